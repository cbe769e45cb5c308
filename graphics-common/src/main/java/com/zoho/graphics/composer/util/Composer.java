package com.zoho.graphics.composer.util;

import com.show.protobuf.InvalidProtocolBufferException;
import com.show.protobuf.Message;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation.Component;
import com.zoho.graphics.common.util.JSONFormatUtil;

public class Composer {

    /**
     * Merges the JSON of a delta component's value into the builder of the message its field path names.
     *
     * @throws InvalidProtocolBufferException when the JSON does not fit the message
     */
    public static void hybridMerge(Component.Value value, Message.Builder builder) throws InvalidProtocolBufferException {
        // value.getValue() is JSON text. Exceptions from the merge reach the caller unchanged.
        JSONFormatUtil.merge(value.getValue(), builder);
    }
}
