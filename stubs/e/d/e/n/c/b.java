// Stand-in for ZXing's com.google.zxing.qrcode.encoder.ByteMatrix under the obfuscated name
// e.d.e.n.c.b that the decompiled e/d/e/n/a.java reads; it hands on to the real ByteMatrix.
package e.d.e.n.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class b {
    private final ByteMatrix matrix;

    b(ByteMatrix matrix) {
        this.matrix = matrix;
    }

    /** get(x, y) */
    public byte b(int x, int y) {
        return matrix.get(x, y);
    }

    /** getHeight() */
    public int d() {
        return matrix.getHeight();
    }

    /** getWidth() */
    public int e() {
        return matrix.getWidth();
    }
}
