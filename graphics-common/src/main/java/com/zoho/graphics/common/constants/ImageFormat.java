package com.zoho.graphics.common.constants;

/**
 * Image formats that QRCodeGeneratorUtil can write, each with its ImageIO format name.
 */
public enum ImageFormat {

    PNG("png"),
    JPG("jpg");

    private final String extension;

    ImageFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * @param name format name or extension, any case ("PNG", "jpg")
     * @throws IllegalArgumentException for a name that is no supported format
     */
    public static ImageFormat from(String name) {
        for (ImageFormat format : values()) {
            // Matches either the constant name or the extension, ignoring case and surrounding
            // spaces. "jpeg" matches neither form.
            if (format.name().equalsIgnoreCase(name.trim()) || format.extension.equalsIgnoreCase(name.trim())) {
                return format;
            }
        }
        throw new IllegalArgumentException("Unsupported image format: " + name);
    }
}
