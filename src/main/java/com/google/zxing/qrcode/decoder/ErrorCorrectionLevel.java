package com.google.zxing.qrcode.decoder;

/**
 * Each level carries its own value from getBits(), which differs from its ordinal.
 */
public enum ErrorCorrectionLevel {
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    private final int bits;


    ErrorCorrectionLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return this.bits;
    }
}
