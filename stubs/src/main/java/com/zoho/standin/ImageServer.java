// Stand-in for the maker's image server: /conversion, /convertAndResize and /resize (GET, the parameters
// ImageConversionUtil, ImageConvertResizeUtil and ImageResizeUtil send) read the source image of the space
// `owner` from the DFS stand-in (decrypted when its encrypt status is 1), convert it to the asked format
// and/or scale it to the asked sizes with ImageIO, write each result to the DFS stand-in at the asked path
// (encrypted when asked) and answer {"<target id>":{"STORE_TYPE":"DFS","STORE_WRITE_STATUS":"true",
// "BLOCK_ID":..}}, or {"EXCEPTION":msg} when the request cannot be done (a failed /resize target gets
// STORE_WRITE_STATUS "false"). GET /image (owner, path, blockid)
// answers a stored file as it is, typed from its bytes: an image at a web address, for NetworkUtils.executeGetBytesForImages.
package com.zoho.standin;

import com.adventnet.dfs.DFSClient;
import com.adventnet.dfs.DFSClientPool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.zoho.ear.fileencryptagent.FileEncryptAgent;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.imageio.ImageIO;

class ImageServer implements HttpHandler {

    private static final Logger LOGGER = Logger.getLogger(ImageServer.class.getName());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = StandInServers.params(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject answer = new JSONObject();
        try {
            String owner = need(p, "owner");
            switch (path) {
                case "/image" -> {
                    byte[] bytes;
                    try (InputStream in = DFSClientPool.getDFSClient(owner, null).read(need(p, "path"), p.get("blockid"), true)) {
                        bytes = in.readAllBytes();
                    }
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
                    exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                    exchange.sendResponseHeaders(200, bytes.length);
                    exchange.getResponseBody().write(bytes);
                    exchange.close();
                    return;
                }
                case "/conversion" -> {
                    BufferedImage image = read(owner, p.get("blockid"), need(p, "path"), p.get("encryptstatus"), p.get("encrykey"));
                    answer.put(need(p, "convertedImageId"), write(owner, image, 0, 0, need(p, "convertImageExtn"), need(p, "convertpath"),
                            p.get("convertEncryptStatus"), p.get("convertEncryptKey")));
                }
                case "/convertAndResize" -> {
                    BufferedImage image = read(owner, p.get("blockId"), need(p, "path"), p.get("encryptStatus"), p.get("encryptKey"));
                    answer.put(need(p, "resizedImageId"), write(owner, image, size(p.get("width")), size(p.get("height")), need(p, "convertImageExtn"),
                            need(p, "resizedPath"), p.get("resizedEncryptStatus"), p.get("resizedEncryptKey")));
                }
                case "/resize" -> {
                    BufferedImage image = read(owner, p.get("blockid"), need(p, "path"), p.get("encryptstatus"), p.get("encryptkey"));
                    String[] ids = need(p, "resizedimagelist").split(",");
                    String[] paths = need(p, "resizepath").split(",");
                    String[] widths = p.getOrDefault("newwidth", "").split(",", -1);
                    String[] heights = p.getOrDefault("newheight", "").split(",", -1);
                    for (int i = 0; i < ids.length; i++) {
                        try {
                            String format = paths[i].substring(paths[i].lastIndexOf('.') + 1);
                            answer.put(ids[i], write(owner, image, size(i < widths.length ? widths[i] : null), size(i < heights.length ? heights[i] : null),
                                    format, paths[i], p.get("resizeEncryptStatus"), p.get("resizeEncryptkey")));
                        } catch (Exception e) {
                            LOGGER.log(Level.WARNING, "Resize to " + ids[i] + " failed", e);
                            answer.put(ids[i], new JSONObject().put("STORE_TYPE", "DFS").put("STORE_WRITE_STATUS", "false").put("EXCEPTION", String.valueOf(e)));
                        }
                    }
                }
                default -> throw new IllegalArgumentException("No such endpoint: " + path);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Image request " + path + " failed", e);
            answer = new JSONObject().put("EXCEPTION", String.valueOf(e));
        }
        StandInServers.send(exchange, 200, answer);
    }

    private static String need(Map<String, String> p, String name) {
        String value = p.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing parameter " + name);
        }
        return value;
    }

    private static float size(String value) {
        return value == null || value.isEmpty() ? 0 : Float.parseFloat(value);
    }

    private static BufferedImage read(String owner, String blockId, String path, String encryptStatus, String key) throws Exception {
        DFSClient dfs = DFSClientPool.getDFSClient(owner, null);
        try (InputStream in = decrypt(dfs.read(path, blockId, true), owner, encryptStatus, key)) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IOException("Not an image ImageIO can read: " + path);
            }
            return image;
        }
    }

    private static InputStream decrypt(InputStream in, String owner, String encryptStatus, String key) throws Exception {
        return "1".equals(encryptStatus) ? FileEncryptAgent.getInstance().getDecryptInputStream(key, owner, in, false, null) : in;
    }

    // scales to width x height (a missing one keeps the aspect ratio; both missing keep the size), writes it
    // in the format at path and answers the store response of this target
    private static JSONObject write(String owner, BufferedImage source, float width, float height, String format, String path,
            String encryptStatus, String key) throws Exception {
        float w = source.getWidth(), h = source.getHeight();
        int newWidth = Math.max(1, Math.round(width > 0 ? width : height > 0 ? w * height / h : w));
        int newHeight = Math.max(1, Math.round(height > 0 ? height : width > 0 ? h * width / w : h));
        format = format.toLowerCase();
        boolean alpha = source.getColorModel().hasAlpha() && !format.matches("jpe?g|bmp");
        BufferedImage image = new BufferedImage(newWidth, newHeight, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, newWidth, newHeight, alpha ? null : Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (OutputStream out = "1".equals(encryptStatus) ? FileEncryptAgent.getInstance().getEncryptOutputStream(key, owner, bytes, false, null) : bytes) {
            if (!ImageIO.write(image, format, out)) {
                throw new IOException("No ImageIO writer for " + format);
            }
        }
        DFSClient dfs = DFSClientPool.getDFSClient(owner, null);
        try (OutputStream out = dfs.write(path, true)) {
            bytes.writeTo(out);
        }
        return new JSONObject().put("STORE_TYPE", "DFS").put("STORE_WRITE_STATUS", "true").put("BLOCK_ID", dfs.getBlockId());
    }
}
