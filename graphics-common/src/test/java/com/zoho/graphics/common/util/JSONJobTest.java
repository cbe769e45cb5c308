package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zoho.viewer.object.ServiceProto.Service;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** J3: maps and lists to JSON text and back; protobuf messages to JSON and back. */
class JSONJobTest {

    @Test
    void mapsAndListsRoundTrip() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "deck \"one\"");
        map.put("count", 3);
        map.put("tags", Arrays.asList("a", "b"));
        Map<?, ?> back = JSONUtil.toMap(JSONUtil.toJSONString(map));
        assertEquals("deck \"one\"", back.get("name"));
        assertEquals("3", back.get("count")); // the writer gives every scalar as text
        assertEquals(Arrays.asList("a", "b"), back.get("tags"));
        assertFalse(JSONUtil.isValidJSON("{broken"));
    }

    @Test
    void nestedListsTrailingNullsAndControlCharacters() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("rows", Arrays.asList(Arrays.asList("a", "b"), "c", null));
        map.put("text", "a\tb");
        assertEquals("{\"rows\":[[\"a\",\"b\"],\"c\"],\"text\":\"a\\u0009b\"}", JSONUtil.toJSONString(map));
        assertEquals("[\"a\",[\"b\"]]", JSONUtil.toJSONString(Arrays.asList("a", Arrays.asList("b"))));
    }

    @Test
    void protobufRoundTrip() throws Exception {
        Service service = Service.newBuilder().setServiceId("GraphicsService").setOwnerZID("42").build();
        Service.Builder builder = Service.newBuilder();
        JSONFormatUtil.merge(JSONFormatUtil.printToString(service, true), builder);
        assertEquals(service, builder.build());
    }
}
