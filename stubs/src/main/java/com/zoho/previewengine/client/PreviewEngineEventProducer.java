// Stand-in for the maker's Preview Engine client: hands each conversion event to the Preview Engine
// stand-in (PreviewEngineEvents) in place of Kafka.
package com.zoho.previewengine.client;

public class PreviewEngineEventProducer {

    public static void sendDataToKafka(String key, byte[] data) {
        PreviewEngineEvents.add(key, data);
    }
}
