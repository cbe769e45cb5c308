package com.zoho.graphics.common.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.zoho.graphics.common.constants.CodeFormat;
import com.zoho.graphics.common.constants.ImageFormat;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for generating QR Codes from URLs.
 */
public class QRCodeGeneratorUtil {

    private static Logger logger = Logger.getLogger(QRCodeGeneratorUtil.class.getName());

    private static final ImageFormat DEFAULT_FORMAT = ImageFormat.PNG;
    private static final CodeFormat DEFAULT_CODE_FORMAT = CodeFormat.QR_CODE;

    /**
     * Generates a QR code image as a byte array from the provided URL.
     *
     * @param url           The URL to encode into the QR code.
     * @param width         The width of the QR code image.
     * @param height        The height of the QR code image.
     * @param fileFormat    The image format to use (PNG, JPG, etc.). If null, defaults to PNG.
     * @param codeFormat    The barcode format to use (QR_CODE, CODE_128, etc.). If null, defaults to QR_CODE.
     * @return Byte array of the generated QR code image.
     * @throws Exception If QR image generation fails due to content, limits, or invalid arguments.
     */
    public static byte[] getCodeAsByteArray(String url, int width, int height, String fileFormat, String codeFormat) throws Exception {
        // URL is checked before dimensions and before any format lookup, so a bad URL is reported
        // first and unknown formats are never parsed for it.
        validateUrl(url);
        validateDimensions(width, height);
        // Only null selects the default; any other string, including an empty one, goes to the
        // format lookup.
        final ImageFormat imageFormat = (fileFormat == null) ? DEFAULT_FORMAT : ImageFormat.from(fileFormat);
        final CodeFormat finalCodeFormat = (codeFormat == null) ? DEFAULT_CODE_FORMAT : CodeFormat.from(codeFormat);
        return generateCode(url, width, height, imageFormat, finalCodeFormat);
    }

    // ---------------------- Private helpers ----------------------

    /**
     * Validates that the provided URL is not null or blank.
     *
     * @param url The URL string to validate.
     * @throws IllegalArgumentException If the URL is null or blank.
     */
    private static void validateUrl(String url) {
        // isBlank also rejects whitespace-only input such as "   ", not just the empty string.
        if (url == null || url.isBlank()) {
            throw new IllegalArgumentException("URL must not be empty");
        }
    }

    /**
     * Validates that the width and height dimensions are greater than zero.
     *
     * @param width  The width of the QR code.
     * @param height The height of the QR code.
     * @throws IllegalArgumentException If width or height is less than or equal to zero.
     */
    private static void validateDimensions(int width, int height) {
        // Zero counts as invalid, so a 0x0 request fails here rather than inside the encoder.
        if (width <= 0 || height <= 0) {
            logger.log(Level.WARNING, "Width and height must be greater than zero.");
            throw new IllegalArgumentException("Provide valid dimensions.");
        }
    }

    /**
     * Handles the core QR code generation process:
     * - Builds hints for encoding
     * - Encodes the URL as a bit matrix
     * - Converts the matrix into an image and returns it as a byte array
     *
     * @param url         The URL to encode.
     * @param width       The width of the QR code.
     * @param height      The height of the QR code.
     * @param fileFormat  The image format to use.
     * @param codeFormat  The barcode format to use.
     * @return Byte array representing the generated image.
     * @throws Exception If QR code generation fails.
     */
    private static byte[] generateCode(String url, int width, int height, ImageFormat fileFormat, CodeFormat codeFormat) throws Exception {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
            logger.log(Level.INFO, "Generating {0} code for the URL: {1}", new Object[]{codeFormat, url});
            // The quiet zone is one module wide, narrower than the QR default of four, so more of
            // the image goes to the code itself.
            Map<EncodeHintType, Object> hints = Map.of(EncodeHintType.MARGIN, 1);
            // The matrix can come out larger than width x height when the content needs more
            // modules than fit. Content too long or invalid for the chosen barcode format makes
            // this call throw.
            BitMatrix bitMatrix = multiFormatWriter.encode(url, codeFormat.getBarcodeFormat(), width, height, hints);
            // The extension is passed as the ImageIO format name; a name with no registered writer
            // makes this throw an IOException.
            MatrixToImageWriter.writeToStream(bitMatrix, fileFormat.getExtension(), outputStream);
            logger.log(Level.INFO, "{0} code generated successfully for URL: {1}", new Object[]{codeFormat, url});
            return outputStream.toByteArray();
        }
    }
}
