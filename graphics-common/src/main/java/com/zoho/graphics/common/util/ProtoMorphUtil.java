/*
 * Masks string values in protobuf messages by overwriting them with a fixed placeholder, either
 * for every string field at any depth or only for fields named by dotted paths. Each nested
 * message is copied into its own builder, masked, rebuilt and written back into its parent. For
 * collaboration deltas, each content component's comma-separated field path is resolved against
 * the composer store's root builders to get the message type of its JSON value and old value. Both
 * are parsed, masked by path and printed back as JSON, and then the delta's operation list is
 * replaced.
 */
package com.zoho.graphics.common.util;

import com.show.protobuf.Descriptors;
import com.show.protobuf.Descriptors.FieldDescriptor.Type;
import com.show.protobuf.InvalidProtocolBufferException;
import com.show.protobuf.Message;
import com.zoho.collaboration.CollaborationProtos;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation.Component;
import com.zoho.collaboration.CollaborationProtos.DocumentOperation;
import com.zoho.components.server.util.IOUtil;
import com.zoho.graphics.composer.util.ComposerSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProtoMorphUtil {

    private static final Logger LOGGER = Logger.getLogger(ProtoMorphUtil.class.getName());

    /**
     * Morphs the specified fields in the given Protobuf message.
     *
     * @param msg The Protobuf message to modify.
     * @param fieldsToMorph Fully qualified field names separated by "."
     * @return A new message with the specified fields morphed.
     */
    public static Message morphFields(Message msg, List<String> fieldsToMorph) {
        // Access the builder of the given message
        Message.Builder builder = msg.toBuilder();
        // Morph the fields recursively
        morphFieldsRecursively(builder, fieldsToMorph, "");
        return builder.build();
    }

    /**
     * Builds each field's dotted path from parentFieldName and then picks one of three cases. An
     * exact match masks the field. A path that is a prefix of some listed entry descends and keeps
     * the path. Any other message field is descended with the path reset to empty.
     */
    private static void morphFieldsRecursively(Message.Builder builder, List<String> fieldsToMorph, String parentFieldName) {
        // Get all fields of the message
        Descriptors.Descriptor descriptor = builder.getDescriptorForType();
        for (Descriptors.FieldDescriptor field : descriptor.getFields()) {
            String currentFieldName = parentFieldName.isEmpty() ? field.getName() : parentFieldName + "." + field.getName();
            // An exact match on a message-typed field changes nothing, because morphField only
            // acts on string fields, so listing a parent message does not mask its children.
            if (fieldsToMorph.contains(currentFieldName)) {
                morphField(builder, field);
            } else if (fieldsToMorph.stream().anyMatch(itrField -> itrField.startsWith(currentFieldName))) {
                // Handle nested messages
                if (field.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    // Each repeated element is rebuilt and written back at the same index, so list
                    // order and size are kept.
                    if (field.isRepeated()) {
                        for (int i = 0, count = builder.getRepeatedFieldCount(field); i < count; i++) {
                            Message.Builder subBuilder = ((Message) builder.getRepeatedField(field, i))
                                    .toBuilder();
                            morphFieldsRecursively(subBuilder, fieldsToMorph, currentFieldName);
                            builder.setRepeatedField(field, i, subBuilder.build());
                        }
                    } else {
                        // Only a present sub-message is visited, so an unset one is not turned
                        // into a present one in the output.
                        if (builder.hasField(field)) {
                            Message.Builder subBuilder = ((Message) builder.getField(field)).toBuilder();
                            morphFieldsRecursively(subBuilder, fieldsToMorph, currentFieldName);
                            builder.setField(field, subBuilder.build());
                        }
                    }
                }
            } else {
                // Handle nested messages
                if (field.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                    if (field.isRepeated()) {
                        for (int i = 0, count = builder.getRepeatedFieldCount(field); i < count; i++) {
                            Message.Builder subBuilder = ((Message) builder.getRepeatedField(field, i))
                                    .toBuilder();
                            // The empty prefix makes listed paths match from this nested message.
                            // With the list ["title"], a root field shape that lies on no listed
                            // path is entered this way, so shape's own title field is masked.
                            morphFieldsRecursively(subBuilder, fieldsToMorph, "");
                            builder.setRepeatedField(field, i, subBuilder.build());
                        }
                    } else {
                        if (builder.hasField(field)) {
                            Message.Builder subBuilder = ((Message) builder.getField(field)).toBuilder();
                            morphFieldsRecursively(subBuilder, fieldsToMorph, "");
                            builder.setField(field, subBuilder.build());
                        }
                    }
                }
            }
        }

    }

    /**
     * Masks every string field at every depth in place on the given builder, with no path filter.
     * morphField runs on each field first and is a no-op for non-string types, and then message
     * fields are descended.
     */
    public static void morphAllFields(Message.Builder builder) {

        // Get all fields of the message
        Descriptors.Descriptor descriptor = builder.getDescriptorForType();
        for (Descriptors.FieldDescriptor field : descriptor.getFields()) {
            morphField(builder, field);

            // Handle nested messages
            if (field.getType() == Descriptors.FieldDescriptor.Type.MESSAGE) {
                if (field.isRepeated()) {
                    for (int i = 0, count = builder.getRepeatedFieldCount(field); i < count; i++) {
                        Message.Builder subBuilder = ((Message) builder.getRepeatedField(field, i))
                                .toBuilder();
                        morphAllFields(subBuilder);
                        builder.setRepeatedField(field, i, subBuilder.build());
                    }
                } else {
                    if (builder.hasField(field)) {
                        Message.Builder subBuilder = ((Message) builder.getField(field)).toBuilder();
                        morphAllFields(subBuilder);
                        builder.setField(field, subBuilder.build());
                    }
                }
            }
        }

    }

    /**
     * A singular string field is set even when it was unset, so the output carries the placeholder
     * there too. A repeated field keeps its element count, and fields of other types are left
     * untouched.
     */
    private static void morphField(Message.Builder builder, Descriptors.FieldDescriptor field) {
        // Replace string fields with a fixed value
        if (field.getType() == Descriptors.FieldDescriptor.Type.STRING) {
            if (field.isRepeated()) {
                for (int i = 0; i < builder.getRepeatedFieldCount(field); i++) {
                    builder.setRepeatedField(field, i, "xxxxxxxx");
                }
            } else {
                builder.setField(field, "xxxxxxxx");
            }
        }
    }

    /**
     * Works on the delta builder in place, rebuilding each operation's component list with masked
     * values. Exceptions from resolving a component's field path leave the method.
     */
    public static void morphDelta(CollaborationProtos.DocumentDelta.Builder errorDeltaBuilder, List<String> fieldsToMorph) throws Exception {

        List<DocumentOperation> morphedDocOps = new ArrayList<>();
        for(CollaborationProtos.DocumentOperation docOp: errorDeltaBuilder.getDocOpList()) {
            List<DocumentContentOperation.Component> componentBuilders = new ArrayList<>();
            for(DocumentContentOperation.Component component: docOp.getMutateDocument().getContentOp().getComponentList()) {
                // The builder for the value's message type serves as a shared template for both
                // the value and the old value.
                Message.Builder fieldMessage = getMessage(component.getFields());
                Component.Value value = component.getValue();
                String valueString = value != null ? value.getValue() : null;
                String oldValueString = value != null ? value.getOldValue() : null;
                // Components whose value and old value are both null are not added to the rebuilt
                // list, so they drop out of the output operation.
                if(valueString != null || oldValueString != null) {
                    Message morphedOldValue = morphValueField(fieldsToMorph, oldValueString, fieldMessage);
                    Message morphedValue = morphValueField(fieldsToMorph, valueString, fieldMessage);

                    // A fresh Value builder is used, so only the two masked JSON strings are set
                    // on it, and a side that failed to parse stays unset.
                    Component.Value.Builder morphedValueBuilder = DocumentContentOperation.Component.Value.newBuilder();
                    if(morphedOldValue != null) {
                        morphedValueBuilder.setOldValue(JSONFormatUtil.printToString(morphedOldValue));
                    }
                    if(morphedValue != null) {
                        morphedValueBuilder.setValue(JSONFormatUtil.printToString(morphedValue));
                    }

                    DocumentContentOperation.Component.Builder componentBuilder = component.toBuilder();
                    componentBuilder.setValue(morphedValueBuilder);
                    componentBuilders.add(componentBuilder.build());
                }
            }

            // The content operation, mutate-document part and operation are each copied and
            // rebuilt from the bottom up, so their other fields are kept.
            DocumentContentOperation.Builder contentOpBuilder = docOp.getMutateDocument().getContentOp().toBuilder();
            contentOpBuilder.clearComponent();
            contentOpBuilder.addAllComponent(componentBuilders);
            DocumentOperation.MutateDocument.Builder mutateDocumentBuilder = docOp.getMutateDocument().toBuilder();
            mutateDocumentBuilder.setContentOp(contentOpBuilder);

            DocumentOperation.Builder docOpBuilder = docOp.toBuilder();
            docOpBuilder.setMutateDocument(mutateDocumentBuilder);
            morphedDocOps.add(docOpBuilder.build());
        }
        errorDeltaBuilder.clearDocOp();
        errorDeltaBuilder.addAllDocOp(morphedDocOps);
    }

    /**
     * Parses the JSON into a clone of the template, so the value and the old value never merge
     * into one builder, and then masks the result by path. Returns null for null text, or when
     * parsing fails, in which case the failure is only logged.
     */
    private static Message morphValueField(List<String> fieldsToMorph, String valueString, Message.Builder fieldMessage) {
        Message morphedValue = null;
        if(valueString != null) {
            try {
                Message.Builder valueMessage = fieldMessage.clone();
                JSONFormatUtil.merge(valueString, valueMessage);
                morphedValue = morphFields(valueMessage.build(), fieldsToMorph);
            }
            catch (InvalidProtocolBufferException e) {
                LOGGER.log(java.util.logging.Level.INFO, "Exception while merging oldValueString - {0} to fieldMessage - {1}. Exception - {2}",
                        new String[]{valueString, fieldMessage.toString(), IOUtil.getExceptionAsString(e)});
            }
        }
        return morphedValue;
    }

    /**
     * Walks a comma-separated path. The first token picks a root builder, and each later token is
     * a field number in the current message. A singular message field moves to its nested builder.
     * A repeated message field skips the next token and moves to a fresh builder of the element
     * type. A non-message field leaves the builder unchanged.
     */
    private static Message.Builder getMessage(String fieldStr) throws Exception {
        StringTokenizer stTok = new StringTokenizer(fieldStr, ",");
        Message.Builder tempMsg = ComposerSettings.getComposerStore().getRootBuilder(Integer.parseInt(stTok.nextToken()));
        while (stTok.hasMoreTokens()) {
            String fieldNum = stTok.nextToken();
            Descriptors.Descriptor fieldDesc = tempMsg.getDescriptorForType();
            Descriptors.FieldDescriptor fieldDescriptor = fieldDesc.findFieldByNumber(Integer.parseInt(fieldNum));
            LOGGER.log(Level.INFO, " Inside while loop fieldNum : {0}, File : {1}, IsRepeated : {2}", new String[]{fieldNum, fieldDescriptor.getName(), String.valueOf(fieldDescriptor.isRepeated())});
            if (fieldDescriptor.getType() == Type.MESSAGE) {
                if (fieldDescriptor.isRepeated()) {
                    stTok.nextToken();
                    tempMsg = tempMsg.newBuilderForField(fieldDescriptor);
                } else {
                    tempMsg = tempMsg.getFieldBuilder(fieldDescriptor);
                }
            }
        }
        return tempMsg;
    }
}
