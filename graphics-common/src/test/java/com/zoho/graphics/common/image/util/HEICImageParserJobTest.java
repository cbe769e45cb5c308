/*
 * Builds ISO base-media box files byte by byte and checks HEICImageParser. isHeicImage must accept
 * a file whose ftyp box names heic brands, and leave the stream at its start whether or not it is
 * buffered, so a parser can read it afterwards. getOriginalDimension is expected to return the
 * larger of two ispe sizes, though the smaller comes first. A PNG and an ISO box file of other
 * brands must be refused, and parsing the PNG must throw IOException.
 */
package com.zoho.graphics.common.image.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J11: a HEIC stream told from other images, and its size read from the ispe boxes. */
public class HEICImageParserJobTest {

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    @Test
    void heicIsToldFromOtherImagesAndItsSizeRead() throws Exception {
        // An ispe payload: 4 zero bytes of version and flags, then width and height as big-endian
        // ints.
        byte[] ispeSmall = box("ispe", new byte[4], integer(640), integer(480));
        byte[] ispeLarge = box("ispe", new byte[4], integer(4032), integer(3024));
        // The meta box has its own 4 zero bytes. The 12000-byte idat puts the ispe boxes over
        // 12000 bytes into the file.
        byte[] meta = box("meta", new byte[4], box("hdlr", new byte[8], ascii("pict"), new byte[13]),
                box("idat", new byte[12000]), box("iprp", box("ipco", ispeSmall, ispeLarge)));
        // ftyp first, then meta, then a 64-byte mdat, so the probe sees the brands in the file's
        // opening bytes.
        byte[] heic = join(box("ftyp", ascii("heicmif1"), new byte[4], ascii("mif1heic")), meta, box("mdat", new byte[64]));
        InputStream in = new BufferedInputStream(new ByteArrayInputStream(heic));
        assertTrue(HEICImageParser.isHeicImage(in));
        HEICImageParser parser = new HEICImageParser(in); // the probe left the stream at its start
        assertArrayEquals(new int[] { 4032, 3024 }, parser.getOriginalDimension());
        parser.close();
        InputStream plain = new ByteArrayInputStream(heic); // not buffered: the probe must leave it at its start too
        assertTrue(HEICImageParser.isHeicImage(plain));
        assertArrayEquals(new int[] { 4032, 3024 }, new HEICImageParser(plain).getOriginalDimension());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        assertFalse(HEICImageParser.isHeicImage(new ByteArrayInputStream(png.toByteArray())));
        assertThrows(IOException.class, () -> new HEICImageParser(new ByteArrayInputStream(png.toByteArray())).getOriginalDimension());
        // a Canon CR3 raw image is an ISO box file too, of other brands: only its ftyp box tells
        byte[] cr3 = join(box("ftyp", ascii("crx "), new byte[4], ascii("crx isom")), box("mdat", new byte[20000]));
        assertFalse(HEICImageParser.isHeicImage(new ByteArrayInputStream(cr3)));
    }

    static byte[] box(String type, byte[]... payload) {
        byte[] body = join(payload);
        // The size field counts the 8 header bytes. For example, box("mdat", new byte[64]) is 72
        // bytes long and starts with 72.
        return join(integer(body.length + 8), ascii(type), body);
    }

    static byte[] integer(int value) {
        // ByteBuffer is big-endian by default, as box sizes and ispe fields need.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    static byte[] ascii(String text) {
        // US-ASCII gives one byte per character, so each four-letter type fills exactly 4 bytes.
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Concatenates the parts in order; with no parts it gives an empty array.
     */
    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
