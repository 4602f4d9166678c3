// Stand-in for ZXing's com.google.zxing.WriterException under the obfuscated name e.d.e.h_2 that the
// decompiled e/d/e/n/a.java declares; e.d.e.n.c.c_2 wraps the real WriterException in it.
package e.d.e;

public class h_2 extends Exception {
    public h_2(Throwable cause) {
        super(cause);
    }
}
