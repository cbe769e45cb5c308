// Stand-in for the maker's Preview Engine (a renderer: it renders nothing): GET /internalpreviewinfo
// (owner = resource space, resourceId = file id, serviceId) answers {"Preview":{..},"Thumbnail":{..}} from
// the conversion events received through PreviewEngineEventProducer: a file of that service with an event
// is ready (code 200, status SUCCESS, what the event says of it); any other is not found (code 404).
// It records the headers of the last request (the caller's IP, user agent and MDM token) in lastHeaders.
package com.zoho.standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zoho.previewengine.client.PreviewEngineEvents;
import com.zoho.viewer.event.ConversionEventProto.ConversionEvent;
import com.zoho.viewer.event.ConversionEventProto.ImageParams.ImageDimension;
import com.zoho.viewer.event.ConversionEventProto.RequestParams;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class PreviewEngine implements HttpHandler {

    public static volatile Headers lastHeaders = new Headers();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        lastHeaders = exchange.getRequestHeaders();
        Map<String, String> p = StandInServers.params(exchange);
        ConversionEvent event = null;
        for (byte[] bytes : PreviewEngineEvents.EVENTS.getOrDefault(p.getOrDefault("owner", ""), List.of())) {
            ConversionEvent e = ConversionEvent.parseFrom(bytes);
            if (e.getReqFileDetails().getFileId().equals(p.get("resourceId")) && e.getServiceDetails().getServiceId().equals(p.get("serviceId"))) {
                event = e;
            }
        }
        if (event == null) {
            JSONObject missing = new JSONObject().put("code", 404).put("status", "NOT_FOUND").put("original_available", false);
            StandInServers.send(exchange, 200, new JSONObject().put("Preview", missing).put("Thumbnail", missing));
            return;
        }
        RequestParams request = event.getRequestParams();
        JSONObject preview = new JSONObject().put("code", 200).put("status", "SUCCESS").put("original_available", true)
                .put("event_id", event.getEventId()).put("extension", event.getReqFileMeta().getExtension())
                .put("file_size", event.getReqFileMeta().getFileSize()).put("encrypted", request.getEncryptPreview());
        JSONObject thumbnail = new JSONObject().put("code", request.getGenerateThumbnails() ? 200 : 404)
                .put("status", request.getGenerateThumbnails() ? "SUCCESS" : "NOT_FOUND");
        JSONArray sizes = new JSONArray();
        for (ImageDimension size : request.getThumbnailParams().getImageDimensionsList()) {
            sizes.put(new JSONObject().put("width", size.getWidth()).put("height", size.getHeight()).put("quality", size.getQuality()));
        }
        thumbnail.put("dimensions", sizes);
        StandInServers.send(exchange, 200, new JSONObject().put("Preview", preview).put("Thumbnail", thumbnail));
    }
}
