// Stand-in for ZXing's com.google.zxing.EncodeHintType under the obfuscated name e.d.e.c_2 that the
// decompiled e/d/e/n/a.java uses; only the constants it names. e.d.e.n.c.c_2 hands them on to the
// real EncodeHintType of the same name.
package e.d.e;

public enum c_2 {
    ERROR_CORRECTION,
    MARGIN
}
