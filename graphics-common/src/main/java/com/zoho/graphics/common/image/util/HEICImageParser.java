package com.zoho.graphics.common.image.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads ISO base media boxes to collect ispe width and height entries. The byte offset is tracked
 * by hand in streamPosition, so every read must add its byte count.
 */
public class HEICImageParser {

    // HEIC file structure constants
    private static final String FTYP_BOX = "ftyp";
    private static final String META_BOX = "meta";
    private static final String IPRP_BOX = "iprp";
    private static final String IPCO_BOX = "ipco";
    private static final String ISPE_BOX = "ispe";

    // HEIC brand identifiers
    private static final String HEIC_BRAND = "heic";
    private static final String HEVC_BRAND = "hevc";
    private static final String MIF1_BRAND = "mif1";
    private static final String AVCI_BRAND = "avci";

    private static class ImageDimension {
        public final int width;
        public final int height;

        public ImageDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    private InputStream inputStream;
    private long streamPosition = 0;
    private List<ImageDimension> dimensions;

    /**
     * size covers header plus body; dataPosition is the offset just after the size and type
     * fields.
     */
    private static class Box {
        public final long size;
        public final String type;
        public final long startPosition;
        public final long dataPosition;

        public Box(long size, String type, long startPosition, long dataPosition) {
            this.size = size;
            this.type = type;
            this.startPosition = startPosition;
            this.dataPosition = dataPosition;
        }
    }

    /**
     * The unbounded mark lets extracAllDimensions reset to byte 0, so the whole file may be kept
     * in the buffer.
     */
    public HEICImageParser(InputStream inputStream) throws IOException {
        // If not BufferedInputStream, wrap it
        if (!(inputStream instanceof BufferedInputStream)) {
            this.inputStream = new BufferedInputStream(inputStream);
        } else {
            this.inputStream = inputStream;
        }

        // Mark the start position for potential reset
        this.inputStream.mark(Integer.MAX_VALUE);
    }

    /**
     * Check if the input stream is a HEIC image
     */
    public static boolean isHeicImage(InputStream inputStream) throws IOException {
        // If mark is not supported, wrap it
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }

        // Mark the stream position to reset later
        inputStream.mark(32);

        // Accepts only a leading ftyp box whose compatible brands include one of the four listed;
        // the major brand is never checked. If the stream was wrapped above, only that wrapper is
        // rewound, so callers wanting the bytes unread must pass a stream that supports mark.
        try {
            byte[] sizeBytes = new byte[4];
            if (inputStream.read(sizeBytes) < 4) {
                return false;
            }

            byte[] typeBytes = new byte[4];
            if (inputStream.read(typeBytes) < 4) {
                return false;
            }

            String boxType = new String(typeBytes, StandardCharsets.US_ASCII);
            if (!boxType.equals(FTYP_BOX)) {
                return false;
            }

            // Check if a compatible brand is one of the supported HEIC brands
            byte[] brandBytes = new byte[4];
            inputStream.skip(8); // Skip major brand and minor version

            // Read compatible brands
            for (int left = java.nio.ByteBuffer.wrap(sizeBytes).getInt() - 16; left >= 4 && inputStream.read(brandBytes) == 4; left -= 4) {
                String brand = new String(brandBytes, StandardCharsets.US_ASCII);
                if (brand.equals(HEIC_BRAND) || brand.equals(HEVC_BRAND) ||
                        brand.equals(MIF1_BRAND) || brand.equals(AVCI_BRAND)) {
                    return true;
                }
            }

            return false;
        } finally {
            // Reset the stream position
            inputStream.reset();
        }
    }

    /**
     * Extract image dimensions from HEIC
     */
    public int[] getOriginalDimension() throws IOException {
        // Throws if no ispe entry was found; otherwise returns {width, height} of the entry with
        // the most pixels, the first one winning ties. The product is int arithmetic, so sizes
        // beyond 46340x46340 wrap.
        extracAllDimensions();

        if (dimensions.isEmpty()) {
            throw new IOException("No image dimensions found in the HEIC file");
        }

        // Find the largest image by pixel count
        ImageDimension largest = dimensions.get(0);
        for (ImageDimension dim : dimensions) {
            if (dim.width * dim.height > largest.width * largest.height) {
                largest = dim;
            }
        }

        return new int[] {largest.width, largest.height};
    }

    /**
     * Extract all image dimensions from the ispe boxes
     */
    private void extracAllDimensions() throws IOException {
        // A fresh list on each call, plus a reset to the constructor's mark, makes repeated calls
        // start again from byte 0.
        dimensions = new ArrayList<>();

        // Reset stream to beginning
        inputStream.reset();
        streamPosition = 0;

        // Verify it's a HEIC file
        Box ftypBox = readBox();
        // ftyp must be the first box.
        if (!ftypBox.type.equals(FTYP_BOX)) {
            throw new IOException("Not a valid HEIC file: missing ftyp box");
        }

        // Skip the ftyp box
        skipToPosition(ftypBox.startPosition + ftypBox.size);

        // Navigate through the boxes to find meta box
        while (streamPosition < Long.MAX_VALUE) {
            // Any IOException here, including end of stream or an error inside parseMetaBox, ends
            // the scan quietly and keeps whatever dimensions were already added.
            try {
                Box box = readBox();

                // meta has 4 bytes of version and flags before its children. skipBytes does not
                // track position, so the count is added by hand.
                if (box.type.equals(META_BOX)) {
                    // Skip version and flags (4 bytes)
                    skipBytes(4);
                    streamPosition += 4;

                    parseMetaBox(box);
                    break;
                } else {
                    skipToPosition(box.startPosition + box.size);
                }
            } catch (IOException e) {
                // End of stream reached
                break;
            }
        }
    }

    /**
     * Parse the meta box to find iprp box
     */
    private void parseMetaBox(Box metaBox) throws IOException {
        long metaEnd = metaBox.startPosition + metaBox.size;

        // Children are read only while more than one 8-byte header remains before the end of meta.
        while (streamPosition < metaEnd - 8) {
            Box box = readBox();

            if (box.type.equals(IPRP_BOX)) {
                parseIprpBox(box);
            }

            // Skip to next box
            skipToPosition(box.startPosition + box.size);
        }
    }

    /**
     * Parse the iprp box to find ipco box
     */
    private void parseIprpBox(Box iprpBox) throws IOException {
        long endPosition = iprpBox.startPosition + iprpBox.size;
        skipToPosition(iprpBox.dataPosition);

        while (streamPosition < endPosition - 8) {
            Box box = readBox();

            if (box.type.equals(IPCO_BOX)) {
                parseIpcoBox(box);
            }

            // Skip to next box
            skipToPosition(box.startPosition + box.size);
        }
    }

    /**
     * Parse the ipco box to find all ispe boxes
     */
    private void parseIpcoBox(Box ipcoBox) throws IOException {
        long endPosition = ipcoBox.startPosition + ipcoBox.size;
        skipToPosition(ipcoBox.dataPosition);

        while (streamPosition < endPosition - 8) {
            Box box = readBox();

            // ispe holds 4 bytes of version and flags, then width and height as big-endian 32-bit
            // values read as signed int.
            if (box.type.equals(ISPE_BOX)) {
                // Save current position to return later
                long savedPosition = streamPosition;

                // Skip to ispe data
                skipToPosition(box.dataPosition);

                // Skip version and flags (4 bytes)
                skipBytes(4);
                streamPosition += 4;

                int width = readInt();
                int height = readInt();

                dimensions.add(new ImageDimension(width, height));

                skipToPosition(savedPosition);
            }

            // Skip to next box
            skipToPosition(box.startPosition + box.size);
        }
    }

    /**
     * Read box header (size and type)
     */
    private Box readBox() throws IOException {
        // A 32-bit size then a 4-character type. Size 1 means a 64-bit size follows the type.
        long startPosition = streamPosition;
        long size = readUnsignedInt();
        byte[] typeBytes = new byte[4];
        int bytesRead = inputStream.read(typeBytes);

        if (bytesRead < 4) {
            throw new IOException("Unexpected end of file");
        }

        streamPosition += 4;
        String type = new String(typeBytes, StandardCharsets.US_ASCII);

        // Handle extended size
        long dataPosition = streamPosition;
        if (size == 1) {
            size = readLong();
        }

        return new Box(size, type, startPosition, dataPosition);
    }

    /**
     * Read a 32-bit integer
     */
    private int readInt() throws IOException {
        byte[] buffer = new byte[4];
        int bytesRead = inputStream.read(buffer);

        if (bytesRead < 4) {
            throw new IOException("Unexpected end of file");
        }

        streamPosition += 4;
        // Big-endian: the first byte is the most significant.
        return ((buffer[0] & 0xFF) << 24) | ((buffer[1] & 0xFF) << 16) |
                ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
    }

    /**
     * Read an unsigned 32-bit integer
     */
    private long readUnsignedInt() throws IOException {
        // The mask keeps sizes of 2^31 and above positive.
        return readInt() & 0xFFFFFFFFL;
    }

    /**
     * Read a 64-bit integer
     */
    private long readLong() throws IOException {
        byte[] buffer = new byte[8];
        int bytesRead = inputStream.read(buffer);

        if (bytesRead < 8) {
            throw new IOException("Unexpected end of file");
        }

        streamPosition += 8;
        return ((long)(buffer[0] & 0xFF) << 56) | ((long)(buffer[1] & 0xFF) << 48) |
                ((long)(buffer[2] & 0xFF) << 40) | ((long)(buffer[3] & 0xFF) << 32) |
                ((long)(buffer[4] & 0xFF) << 24) | ((long)(buffer[5] & 0xFF) << 16) |
                ((long)(buffer[6] & 0xFF) << 8) | ((long)(buffer[7] & 0xFF));
    }

    /**
     * Skip a number of bytes in the stream
     */
    private void skipBytes(long bytesToSkip) throws IOException {
        // skipNBytes throws EOFException if the stream ends early.
        inputStream.skipNBytes(bytesToSkip);
    }

    /**
     * Skip to a specific position in the stream
     */
    private void skipToPosition(long position) throws IOException {
        // Only moves forward. A target at or behind streamPosition leaves both the stream and
        // streamPosition unchanged.
        long bytesToSkip = position - streamPosition;
        if (bytesToSkip > 0) {
            skipBytes(bytesToSkip);
            streamPosition = position;
        }
    }

    /**
     * Close the input stream
     */
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }
}
