// Stand-in for ZXing's com.google.zxing.qrcode.encoder.QRCode under the obfuscated name
// e.d.e.n.c.f_2 that the decompiled e/d/e/n/a.java uses; it hands on to the real QRCode.
package e.d.e.n.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

public final class f_2 {
    private final QRCode code;

    f_2(QRCode code) {
        this.code = code;
    }

    /** getMatrix() */
    public b a() {
        ByteMatrix matrix = code.getMatrix();
        return matrix == null ? null : new b(matrix);
    }
}
