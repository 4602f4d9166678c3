package e.d.e.n;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.common.DecoderResult;
import com.google.zxing.qrcode.decoder.Decoder;
import e.d.e.c_2;
import e.d.e.h_2;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

/** J16: the decompiled QR writer encodes text as a QR code scaled into a bit matrix with a quiet zone. */
public class QrWriterTest {

    private static String[] encode(String text, int w, int h, Object ec, Object margin) throws h_2 {
        Map<c_2, Object> hints = new EnumMap<>(c_2.class);
        if (ec != null) hints.put(c_2.ERROR_CORRECTION, ec);
        if (margin != null) hints.put(c_2.MARGIN, margin);
        return new a().a(text, e.d.e.a.QR_CODE, w, h, hints).toString().split("\n");
    }

    /** Reads the modules back (origin and module size in pixels) and decodes them with ZXing's decoder. */
    private static DecoderResult decode(String[] rows, int left, int top, int size, int modules) throws Exception {
        boolean[][] bits = new boolean[modules][modules];
        for (int y = 0; y < modules; y++)
            for (int x = 0; x < modules; x++) bits[y][x] = rows[top + y * size].charAt(2 * (left + x * size)) == 'X';
        return new Decoder().decode(bits);
    }

    @Test
    public void encodesTextAsQrCodeWithQuietZone() throws Exception {
        String[] rows = new a().a("hello", e.d.e.a.QR_CODE, 0, 0, null).toString().split("\n");
        // 21 modules (version 1) plus the default margin of 4 on each side, one pixel per module
        assertEquals(29, rows.length);
        assertEquals(2 * 29, rows[0].length());
        assertTrue(rows[0].trim().isEmpty() && rows[3].trim().isEmpty() && rows[25].trim().isEmpty());
        assertEquals("hello", decode(rows, 4, 4, 1, 21).getText());
    }

    @Test
    public void sizeRules() throws Exception {
        // 27 bytes need version 2: a 25-module code, margin 4 gives 33; into 200x160 the multiple is
        // min(200/33, 160/33) = 4, so the code is 100x100 at (50, 30)
        String text = "https://example.org/q?x=123";
        String[] rows = encode(text, 200, 160, null, null);
        assertEquals(160, rows.length);
        assertEquals(400, rows[0].length());
        int minX = 200, maxX = -1, minY = 160, maxY = -1;
        for (int y = 0; y < 160; y++)
            for (int x = 0; x < 200; x++)
                if (rows[y].charAt(2 * x) == 'X') {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
        assertEquals("50,149,30,129", minX + "," + maxX + "," + minY + "," + maxY);
        assertEquals(text, decode(rows, 50, 30, 4, 25).getText());
        // a finder pattern's top edge is 7 modules = 28 pixels wide
        assertEquals("X ".repeat(28) + "  ", rows[30].substring(100, 158));
        // a requested size below code plus quiet zone is raised to it; the remainder is split as padding
        assertEquals(33, encode(text, 10, 0, null, null).length);
        assertEquals(2 * 33, encode(text, 10, 0, null, null)[0].length());
        String[] odd = encode(text, 70, 67, null, null); // multiple 2, code 50x50, padding 10 left, 8 top
        assertTrue(odd[8].charAt(2 * 10) == 'X' && odd[7].charAt(2 * 10) == ' ' && odd[8].charAt(2 * 9) == ' ');
    }

    @Test
    public void errorCorrectionAndMarginHints() throws Exception {
        // default L: 11 bytes fit version 1 (21); H, as constant or name, needs version 2 (25)
        assertEquals(21, encode("hello world", 0, 0, null, 0).length);
        String[] h = encode("hello world", 0, 0, e.d.e.n.b.a.H, 0);
        assertEquals(25, h.length);
        DecoderResult r = decode(h, 0, 0, 1, 25);
        assertEquals("hello world/H", r.getText() + "/" + r.getECLevel());
        assertEquals("Q", decode(encode("hello world", 0, 0, "Q", 0), 0, 0, 1, 21).getECLevel());
        // margin as number or text, on both sides
        String[] m = encode("hello world", 0, 0, null, "2");
        assertEquals(25, m.length);
        assertEquals("hello world", decode(m, 2, 2, 1, 21).getText());
        assertEquals(23, encode("hello world", 0, 0, null, 1).length);
    }

    @Test
    public void refusals() {
        a writer = new a();
        assertEquals("Found empty contents", assertThrows(IllegalArgumentException.class,
                () -> writer.a("", e.d.e.a.QR_CODE, 10, 10, null)).getMessage());
        assertEquals("Can only encode QR_CODE, but got null", assertThrows(IllegalArgumentException.class,
                () -> writer.a("x", null, 10, 10, null)).getMessage());
        assertEquals("Requested dimensions are too small: -1x10", assertThrows(IllegalArgumentException.class,
                () -> writer.a("x", e.d.e.a.QR_CODE, -1, 10, null)).getMessage());
        assertEquals("Requested dimensions are too small: 10x-1", assertThrows(IllegalArgumentException.class,
                () -> writer.a("x", e.d.e.a.QR_CODE, 10, -1, null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> encode("x", 0, 0, "X", null));
        assertThrows(NumberFormatException.class, () -> encode("x", 0, 0, null, "wide"));
        // more than version 40 holds: the library's WriterException comes wrapped in h_2
        h_2 tooBig = assertThrows(h_2.class, () -> encode("x".repeat(3000), 0, 0, null, null));
        assertEquals("com.google.zxing.WriterException", tooBig.getCause().getClass().getName());
    }
}
