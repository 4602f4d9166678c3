// Stand-in for ZXing's com.google.zxing.BarcodeFormat under the obfuscated name e.d.e.a that the
// decompiled e/d/e/n/a.java uses; only the constant it names.
package e.d.e;

public enum a {
    QR_CODE
}
