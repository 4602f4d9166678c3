// Stand-in for ZXing's com.google.zxing.Writer under the obfuscated name e.d.e.g_2, the interface
// that the decompiled e/d/e/n/a.java (QRCodeWriter) implements.
package e.d.e;

import e.d.e.j.b;

import java.util.Map;

public interface g_2 {
    b a(String contents, a format, int width, int height, Map<c_2, ?> hints) throws h_2;
}
