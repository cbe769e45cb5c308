package com.zoho.graphics.common.constants;

import com.google.zxing.BarcodeFormat;

/**
 * Barcode formats that QRCodeGeneratorUtil can draw, each with its zxing format.
 */
public enum CodeFormat {

    QR_CODE(BarcodeFormat.QR_CODE),
    CODE_128(BarcodeFormat.CODE_128);

    private final BarcodeFormat barcodeFormat;

    /**
     * Each constant carries its zxing format, which callers read through getBarcodeFormat.
     */
    CodeFormat(BarcodeFormat barcodeFormat) {
        this.barcodeFormat = barcodeFormat;
    }

    public BarcodeFormat getBarcodeFormat() {
        return barcodeFormat;
    }

    /**
     * @param name format name, any case ("qr_code", "CODE_128")
     * @throws IllegalArgumentException for a name that is no supported format
     */
    public static CodeFormat from(String name) {
        // The name is trimmed and case is ignored, so " qr_code " gives QR_CODE. A null name
        // throws NullPointerException.
        for (CodeFormat format : values()) {
            if (format.name().equalsIgnoreCase(name.trim())) {
                return format;
            }
        }
        throw new IllegalArgumentException("Unsupported code format: " + name);
    }
}
