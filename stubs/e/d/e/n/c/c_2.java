// Stand-in for ZXing's com.google.zxing.qrcode.encoder.Encoder under the obfuscated name
// e.d.e.n.c.c_2 that the decompiled e/d/e/n/a.java calls. The encoding is done by the real
// com.google.zxing.qrcode.encoder.Encoder (com.google.zxing:core), with the real
// ErrorCorrectionLevel and EncodeHintType of the same names.
package e.d.e.n.c;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.Encoder;

import java.util.EnumMap;
import java.util.Map;

public final class c_2 {
    private c_2() {
    }

    /** Encoder.encode(content, ecLevel, hints) */
    public static f_2 n(String content, e.d.e.n.b.a ecLevel, Map<e.d.e.c_2, ?> hints) throws e.d.e.h_2 {
        Map<EncodeHintType, Object> realHints = null;
        if (hints != null) {
            realHints = new EnumMap<>(EncodeHintType.class);
            for (Map.Entry<e.d.e.c_2, ?> hint : hints.entrySet()) {
                Object value = hint.getValue();
                if (value instanceof e.d.e.n.b.a) {
                    value = ErrorCorrectionLevel.valueOf(((e.d.e.n.b.a) value).name());
                }
                realHints.put(EncodeHintType.valueOf(hint.getKey().name()), value);
            }
        }
        try {
            return new f_2(Encoder.encode(content, ErrorCorrectionLevel.valueOf(ecLevel.name()), realHints));
        } catch (WriterException e) {
            throw new e.d.e.h_2(e);
        }
    }
}
