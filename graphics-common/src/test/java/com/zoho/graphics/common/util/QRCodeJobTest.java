/*
 * Generates a QR code PNG with QRCodeGeneratorUtil and decodes it back with ZXing to check its
 * format, size and text. It also checks that a blank text and a width below one are rejected.
 */
package com.zoho.graphics.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zoho.graphics.common.server.GraphicsStartupListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J28: QR codes and other barcodes as images. */
class QRCodeJobTest {

    private static final String URL = "https://127.0.0.1:8443/show/open/12345?lang=en";

    @BeforeAll
    static void start() {
        new GraphicsStartupListener().contextInitialized(null);
    }

    /** Reads the image back; returns "format:width:height:decoded text". */
    private static String readBack(byte[] bytes) throws Exception {
        // ImageIO.read gives the pixels; a second stream over the same bytes is needed to ask
        // which reader recognises the format.
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        String format = ImageIO.getImageReaders(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))).next().getFormatName();
        // HybridBinarizer turns the luminance into black and white before MultiFormatReader
        // locates and decodes the code.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(img)))).getText();
        return format.toLowerCase() + ":" + img.getWidth() + ":" + img.getHeight() + ":" + text;
    }

    @Test
    void drawsTheUrlAsQRCodePng() throws Exception {
        // The image must be exactly 240 by 240 pixels and decode to the full URL, query string
        // included.
        assertEquals("png:240:240:" + URL, readBack(QRCodeGeneratorUtil.getCodeAsByteArray(URL, 240, 240, null, null)));
    }

    @Test
    void refusesABlankUrlAndASizeUnderOne() {
        // A text of only spaces counts as blank.
        assertThrows(IllegalArgumentException.class, () -> QRCodeGeneratorUtil.getCodeAsByteArray(" ", 100, 100, null, null));
        // Width 0 is refused even though the height is valid.
        assertThrows(IllegalArgumentException.class, () -> QRCodeGeneratorUtil.getCodeAsByteArray(URL, 0, 100, null, null));
    }
}
