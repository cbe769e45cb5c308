/*
 * Exercises ProtoMorphUtil and ProtoValidationUtil on RequiredCheck messages and on DocumentDelta
 * inserts whose JSON values are merged into a root message. Before any test, the nested Store
 * class is registered as the ComposerStore setting; delta handling uses it to find the builder for
 * a component's first field number. Masking replaces chosen string fields, or all of them, with
 * "xxxxxxxx". Validation reports unset required fields by dotted path with list indexes. It also
 * rejects deltas whose insert JSON does not merge into the builder for its root field.
 */
package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.show.protobuf.FieldMask;
import com.show.protobuf.InvalidProtocolBufferException;
import com.show.protobuf.Message;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation;
import com.zoho.collaboration.CollaborationProtos.DocumentContentOperation.Component;
import com.zoho.collaboration.CollaborationProtos.DocumentDelta;
import com.zoho.collaboration.CollaborationProtos.DocumentOperation;
import com.zoho.common.ProtoExtensionsProtos.RequiredCheck;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.graphics.composer.ComposerStore;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J31: masking and validation of protobuf messages and deltas (IS_PROTO_VALIDATION_ENABLED=true). */
class ProtoValidationJobTest {

    /** The product's ComposerStore, smallest form: root field 1 is a RequiredCheck. */
    public static class Store implements ComposerStore {
        /**
         * Only root field 1 has a builder; any other number gives null, which the delta tests use
         * to reach an unknown root.
         */
        public Message.Builder getRootBuilder(int rootFieldNumber) {
            return rootFieldNumber == 1 ? RequiredCheck.newBuilder() : null;
        }

        /**
         * Returns null because these tests need no project configuration.
         */
        public Message handleProjectConfigurations(UserInfo ownerInfo, Long projectId, long docId) {
            return null;
        }
    }

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
        // Registered after the startup listener has run, so the entry is present when the tests
        // read it.
        ConfigurationUtil.allProperties.put("ComposerStore", Store.class.getName());
    }

    /**
     * The first number in fields picks the root builder from Store, as the test with "9" shows;
     * the JSON becomes the component's value.
     */
    private static Component insert(String fields, String json) {
        return Component.newBuilder().setFields(fields).setValue(Component.Value.newBuilder().setValue(json)).build();
    }

    /**
     * Wraps the components in one content operation inside one mutate operation, the nesting the
     * delta utilities walk.
     */
    private static DocumentDelta delta(Component... components) {
        return DocumentDelta.newBuilder().addDocOp(DocumentOperation.newBuilder().setMutateDocument(
                DocumentOperation.MutateDocument.newBuilder().setContentOp(
                        DocumentContentOperation.newBuilder().addAllComponent(List.of(components))))).build();
    }

    @Test
    void masksAndValidatesMessagesAndDeltas() throws Exception {
        RequiredCheck msg = RequiredCheck.newBuilder().setName("alice").setNote("n")
                .setChild(RequiredCheck.newBuilder().setName("bob")).build();
        // Only the named dotted path is masked; the top-level name and note keep their values.
        RequiredCheck masked = (RequiredCheck) ProtoMorphUtil.morphFields(msg, List.of("child.name"));
        assertEquals(msg.toBuilder().setChild(RequiredCheck.newBuilder().setName("xxxxxxxx")).build(), masked);
        RequiredCheck.Builder all = msg.toBuilder();
        // Works on the builder in place and reaches the nested child, whose note was unset and
        // also ends up as the mask.
        ProtoMorphUtil.morphAllFields(all);
        assertEquals(RequiredCheck.newBuilder().setName("xxxxxxxx").setNote("xxxxxxxx")
                .setChild(RequiredCheck.newBuilder().setName("xxxxxxxx").setNote("xxxxxxxx")).build(), all.build());
        FieldMask.Builder paths = FieldMask.newBuilder().addPaths("a").addPaths("b");
        // Each element of a repeated string field is masked.
        ProtoMorphUtil.morphAllFields(paths);
        assertEquals(List.of("xxxxxxxx", "xxxxxxxx"), paths.getPathsList());

        DocumentDelta.Builder morphed = delta(insert("1,4,0", "{\"name\":\"carol\",\"note\":\"n\"}")).toBuilder();
        // The insert's JSON is masked for the listed field only and written back, so note stays
        // "n" after merging.
        ProtoMorphUtil.morphDelta(morphed, List.of("name"));
        RequiredCheck.Builder value = RequiredCheck.newBuilder();
        // Reads the masked JSON back by merging it into a fresh builder.
        JSONFormatUtil.merge(morphed.getDocOp(0).getMutateDocument().getContentOp().getComponent(0).getValue().getValue(), value);
        assertEquals(RequiredCheck.newBuilder().setName("xxxxxxxx").setNote("n").build(), value.build());

        assertTrue(ProtoValidationUtil.validateRequiredFields(msg));
        // The insert at "1,3" carries a name, so the required check passes on the merged value.
        assertTrue(ProtoValidationUtil.validateRequiredFields(delta(insert("1,3", "{\"name\":\"dan\"}"))));
    }

    @Test
    void reportsEveryUnsetRequiredFieldByPath() {
        // Three required names are missing: the top level, the child and the second item; only the
        // first item sets one.
        RequiredCheck msg = RequiredCheck.newBuilder().setNote("n").setChild(RequiredCheck.getDefaultInstance())
                .addItems(RequiredCheck.newBuilder().setName("x")).addItems(RequiredCheck.getDefaultInstance()).build();
        // Paths use dots for nested messages and brackets with the index for repeated ones, in
        // field order.
        assertEquals(Map.of("isValid", false, "field", List.of("name", "child.name", "items[1].name")),
                ProtoValidationUtil.getValidationDetails(msg));
        assertFalse(ProtoValidationUtil.validateRequiredFields(msg));
    }

    @Test
    void refusesDeltaWhoseInsertDoesNotMergeIntoItsRoot() {
        // an op type other than the inserts is skipped, and the components after it are still checked
        Component other = Component.newBuilder().setFields("1").setOpTypeValue(7).build();
        // "unknown" is not a field of RequiredCheck, so merging the insert fails.
        assertThrows(InvalidProtocolBufferException.class,
                () -> ProtoValidationUtil.validateDelta(delta(other, insert("1", "{\"unknown\":1}"))));
        // Root 9 has no builder in Store.
        assertThrows(InvalidProtocolBufferException.class, () -> ProtoValidationUtil.validateDelta(delta(insert("9", "{}"))));
        // A failed delta is reported under the single marker DELTA_VALIDATION_FAILURE rather than
        // field paths; here child takes a message, not a string.
        assertEquals(Map.of("isValid", false, "field", "DELTA_VALIDATION_FAILURE"),
                ProtoValidationUtil.getValidationDetails(delta(insert("1,3", "{\"child\":\"text\"}"))));
        Component reorder = insert("1,3", "{\"note\":\"n\"}").toBuilder()
                .setOpType(Component.OperationType.REORDER_INSERT).build();
        // A REORDER_INSERT whose JSON merges cleanly passes validateDelta even though it lacks
        // name.
        assertDoesNotThrow(() -> ProtoValidationUtil.validateDelta(delta(other, reorder)));
    }
}
