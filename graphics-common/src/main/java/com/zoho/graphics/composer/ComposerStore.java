package com.zoho.graphics.composer;

import com.show.protobuf.Message;
import com.zoho.graphics.common.vo.UserInfo;

/**
 * The product's document model for the composer (class named by the setting ComposerStore).
 */
public interface ComposerStore {

    /**
     * @return a new builder of the root message with this number, the first number of a delta
     *         component's field path
     */
    Message.Builder getRootBuilder(int rootFieldNumber) throws Exception;

    /**
     * @return the project configuration of the document, built when no store holds its file
     */
    Message handleProjectConfigurations(UserInfo ownerInfo, Long projectId, long docId) throws Exception;
}
