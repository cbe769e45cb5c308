// Stand-in for the Kafka topic of the maker's Preview Engine: the conversion events produced, in memory,
// key (the resource space) -> event bytes in the order sent. The Preview Engine stand-in reads them.
package com.zoho.previewengine.client;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewEngineEvents {

    public static final Map<String, List<byte[]>> EVENTS = new ConcurrentHashMap<>();

    static void add(String key, byte[] event) {
        EVENTS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(event);
    }
}
