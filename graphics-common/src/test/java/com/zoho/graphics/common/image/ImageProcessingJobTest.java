/*
 * Runs conversion, resize and convert-and-resize of PNGs kept in the Files table, with
 * image-server calls going to local HTTPS servers started in setup. Setup puts TestDFSStore and
 * the two nested classes into configuration properties before the servers start, and stop shuts
 * them down after all tests. Helpers create Files rows and write a 40x30 PNG through the row's
 * store. After a resize, stored records the returned block id in the row so the store can read the
 * result. read reports format, width and height. A second test checks the retry counter of a
 * conversion that keeps failing.
 */
package com.zoho.graphics.common.image;

import static com.zoho.graphics.common.store.dfs.DFSStoreJobTest.user;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.zoho.conf.Configuration;
import com.zoho.graphics.common.db.util.QueryUtil;
import com.zoho.graphics.common.image.conversion.api.ImageConversionAPI;
import com.zoho.graphics.common.image.conversion.util.ImageConversionUtil;
import com.zoho.graphics.common.image.conversion.util.ImageConvertResizeUtil;
import com.zoho.graphics.common.image.resize.util.ImageResizeUtil;
import com.zoho.graphics.common.image.util.ImageProcessingProps;
import com.zoho.graphics.common.image.util.ImageProcessingStore;
import com.zoho.graphics.common.image.util.ImageProcessingUtil;
import com.zoho.graphics.common.image.vo.ImageProcessFileVO;
import com.zoho.graphics.common.lookup.CommonAPILookUp;
import com.zoho.graphics.common.server.GraphicsStartupListener;
import com.zoho.graphics.common.store.Store;
import com.zoho.graphics.common.store.StoreFactory;
import com.zoho.graphics.common.store.StoreUtil;
import com.zoho.graphics.common.store.TestDFSStore;
import com.zoho.graphics.common.util.ConfigurationUtil;
import com.zoho.graphics.common.vo.UserInfo;
import com.zoho.standin.StandInServers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J10: images converted, resized and converted-and-resized by the image server, over the caller's image table (Files). */
public class ImageProcessingJobTest {

    /**
     * Set in start and shut down in stop, so all tests share one set of servers.
     */
    static StandInServers servers;

    @BeforeAll
    static void start() throws Exception {
        new GraphicsStartupListener().contextInitialized(null);
        ConfigurationUtil.allProperties.put("Collab_DFSStore", TestDFSStore.class.getName());
        // The library builds these nested classes from their names in the properties.
        ConfigurationUtil.allProperties.put("ImageProcessingProps", Props.class.getName());
        ConfigurationUtil.allProperties.put("ImageProcessingStore", Stores.class.getName());
        servers = StandInServers.start();
    }

    @AfterAll
    static void stop() {
        servers.stop();
    }

    @Test
    void imagesAreConvertedAndResized() throws Exception {
        UserInfo user = user("t8-img");
        // Only this test's space is added to TestDFSStore.EAR_SPACES; the failing test's space is
        // not.
        TestDFSStore.EAR_SPACES.add("t8-img");
        // The source VO names the Files table with its id and extension columns and key k1.
        ImageProcessFileVO source = ImageProcessingUtil.getImageProcessFileVO(user, image(user, "k1"), "k1", "Files", "FILE_ID", "FILE_EXTN");
        ImageConversionAPI api = CommonAPILookUp.getInstance().getImageConversionAPI("t8-img");
        // The 77L passed here reappears as the converted image's ENCRYPTION_KEY_ID "77".
        ImageConversionUtil.convertImage(user, source, "jpg", 77L);
        Map<String, Object> row = api.getConvertedImageInfo(user, source.getImageId(), "jpg");
        // After one successful try the row shows STATUS 2 and RETRIED 1, with a block id set.
        assertEquals(List.of(2, 1), List.of(row.get("STATUS"), row.get("RETRIED")));
        assertNotNull(row.get("BLOCK_ID"));
        Long converted = (Long) row.get("CONVERTED_IMAGE_ID");
        assertEquals("77", StoreUtil.getUniqueKeyData(user, converted, "ImageConversion", "CONVERTED_IMAGE_ID").get("ENCRYPTION_KEY_ID"));
        InputStream in = CommonAPILookUp.getInstance().getImageConversionDataAPI("t8-img").readConvertedImage(user, 77L, converted, "jpg");
        // The JPEG keeps the source's 40x30 size.
        assertEquals(List.of("jpeg", 40, 30), read(in));
        ImageConversionUtil.convertImage(user, source, "jpg", 77L); // converted already: no second conversion
        // The second call leaves the row unchanged.
        assertEquals(row, api.getConvertedImageInfo(user, source.getImageId(), "jpg"));

        Long big = target(user, "png"), small = target(user, "png");
        // The result is keyed by each target id as a string. Each value is the map stored checks,
        // holding storeType and blockId.
        Map result = ImageResizeUtil.resizeImage(user, source, List.of(resized(user, big, 20f, 15f), resized(user, small, 8f, 6f)));
        // Each target gets its own size: 20x15 and 8x6 from one 40x30 source.
        assertEquals(List.of("png", 20, 15), read(stored(user, big, "png", (Map) result.get(String.valueOf(big)))));
        assertEquals(List.of("png", 8, 6), read(stored(user, small, "png", (Map) result.get(String.valueOf(small)))));
        Long gif = target(user, "gif");
        // Unlike resizeImage, the combined call returns the single written map directly.
        result = ImageConvertResizeUtil.convertAndResizeImage(user, source, resized(user, gif, 16f, 12f));
        assertEquals(List.of("gif", 16, 12), read(stored(user, gif, "gif", result)));
    }

    @Test
    void aFailedConversionIsRetriedAtMostThreeTimes() throws Exception {
        UserInfo user = user("t8-img-fail");
        ImageProcessFileVO source = ImageProcessingUtil.getImageProcessFileVO(user, image(user, "k2"), "k2", "Files", "FILE_ID", "FILE_EXTN");
        ImageConversionAPI api = CommonAPILookUp.getInstance().getImageConversionAPI("t8-img-fail");
        // Each failed try raises RETRIED by one while STATUS stays 3; the error message must name
        // webp.
        for (int retried = 1; retried <= 3; retried++) { // the image server has no writer for webp: it answers EXCEPTION
            Exception e = assertThrows(Exception.class, () -> ImageConversionUtil.convertImage(user, source, "webp", 5L));
            assertTrue(e.getMessage().contains("webp"), e.getMessage());
            Map<String, Object> row = api.getConvertedImageInfo(user, source.getImageId(), "webp");
            assertEquals(List.of(3, retried), List.of(row.get("STATUS"), row.get("RETRIED")));
        }
        // The fourth call returns without throwing, and the counter stays at 3.
        ImageConversionUtil.convertImage(user, source, "webp", 5L); // no fourth try
        assertEquals(3, api.getConvertedImageInfo(user, source.getImageId(), "webp").get("RETRIED"));
    }

    /** A 40x30 PNG stored for a new Files row, as the caller's image table holds it. */
    static Long image(UserInfo user, String key) throws Exception {
        // The row must exist first so the store can be found by its id.
        Long id = target(user, "png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Pixel content is not checked, only format and the 40x30 size.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        store(user, id).write(id, "png", new ByteArrayInputStream(png.toByteArray()), key);
        return id;
    }

    /** A Files row with a new unique key and no content yet. */
    static Long target(UserInfo user, String extn) throws Exception {
        Row row = new Row("Files");
        row.set("FILE_EXTN", extn);
        // Each row gets a new unique key id from the space, which the store lookup uses.
        row.set("UNIQUE_KEY_ID", StoreUtil.getUniqueKeyId(user.getResourceSpace()));
        // addNewRow returns the stored row, from which the generated FILE_ID is taken.
        return (Long) QueryUtil.addNewRow(user.getResourceSpace(), row).get("FILE_ID");
    }

    static Store store(UserInfo user, Long id) throws Exception {
        return StoreFactory.getInstance().getStore(user, id, StoreUtil.FILES_STORE);
    }

    static ImageProcessFileVO resized(UserInfo user, Long id, Float width, Float height) throws Exception {
        // The key is fixed at k1, matching the source key of the first test.
        return ImageProcessingUtil.getImageProcessFileVOForResize(user, id, "k1", "Files", "FILE_ID", "FILE_EXTN", width, height);
    }

    /** The caller records the block the image server wrote, then reads the image through its store. */
    static InputStream stored(UserInfo user, Long id, String extn, Map written) throws Exception {
        // Only a DFS result is expected, since its blockId is what the row records.
        assertEquals("DFS", written.get("storeType"));
        // Writes the returned block id into BLOCK_ID of the row with this FILE_ID, so the store
        // read below finds the bytes.
        QueryUtil.update("Files", new Criteria(Column.getColumn("Files", "FILE_ID"), id, 0), Map.of("BLOCK_ID", written.get("blockId")), user.getResourceSpace());
        return store(user, id).read(id, extn, "k1");
    }

    static List<Object> read(InputStream in) throws Exception {
        try (in; ImageInputStream image = ImageIO.createImageInputStream(in)) {
            // Takes the first reader for the detected format; next() throws if ImageIO knows none.
            ImageReader reader = ImageIO.getImageReaders(image).next();
            reader.setInput(image);
            // The format name is lowercased, so JPEG compares as "jpeg". Width and height come
            // from image index 0.
            return List.of(reader.getFormatName().toLowerCase(), reader.getWidth(0), reader.getHeight(0));
        }
    }

    /** The product's image-server settings: the image server stand-in. */
    public static class Props implements ImageProcessingProps {
        public String getImageProcessingDomain() {
            // Host and port come from the STANDIN_HTTPS_PORT setting, so calls stay on the local
            // machine.
            return "127.0.0.1:" + Configuration.getString("STANDIN_HTTPS_PORT");
        }
    }

    /** The product's store of converted images: the library's store of the ImageConversion table. */
    public static class Stores implements ImageProcessingStore {
        public Store getImageConversionStore(UserInfo user, Long imageId) throws Exception {
            // Converted images are read and written through the library's CONVERTED_IMAGE_STORE
            // for the given id.
            return StoreFactory.getInstance().getStore(user, imageId, StoreUtil.CONVERTED_IMAGE_STORE);
        }
    }
}
