// Stand-in for ZXing's com.google.zxing.common.BitMatrix under the obfuscated name e.d.e.j.b that the
// decompiled e/d/e/n/a.java fills; it hands on to a real com.google.zxing.common.BitMatrix.
package e.d.e.j;

import com.google.zxing.common.BitMatrix;

public final class b {
    private final BitMatrix matrix;

    public b(int width, int height) {
        this.matrix = new BitMatrix(width, height);
    }

    /** setRegion(left, top, width, height) */
    public void h(int left, int top, int width, int height) {
        matrix.setRegion(left, top, width, height);
    }

    /** The real BitMatrix's rendering: "X " for a set bit, "  " for an unset one, a line per row. */
    @Override
    public String toString() {
        return matrix.toString();
    }
}
