package com.google.zxing.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import java.util.EnumMap;
import java.util.Map;
import org.junit.Test;

/** The QR writer encodes text as a QR code scaled into a bit matrix with a quiet zone. */
public class QrWriterTest {

    private static String[] encode(String text, int w, int h, Object ec, Object margin) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        if (ec != null) hints.put(EncodeHintType.ERROR_CORRECTION, ec);
        if (margin != null) hints.put(EncodeHintType.MARGIN, margin);
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, hints).toString().split("\n");
    }

    /** Reads the modules back (origin and module size in pixels) and compares them with ZXing's encoder's matrix. */
    private static void assertCode(String[] rows, int left, int top, int size, String text, ErrorCorrectionLevel level)
            throws WriterException {
        ByteMatrix code = Encoder.encode(text, level, null).getMatrix();
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                assertEquals(code.get(x, y) == 1, rows[top + y * size].charAt(2 * (left + x * size)) == 'X');
    }

    @Test
    public void encodesTextAsQrCodeWithQuietZone() throws Exception {
        String[] rows = new QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 0, 0, null).toString().split("\n");
        // 21 modules (version 1) plus the default margin of 4 on each side, one pixel per module
        assertEquals(29, rows.length);
        assertEquals(2 * 29, rows[0].length());
        assertTrue(rows[0].trim().isEmpty() && rows[3].trim().isEmpty() && rows[25].trim().isEmpty());
        assertCode(rows, 4, 4, 1, "hello", ErrorCorrectionLevel.L);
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
        assertCode(rows, 50, 30, 4, text, ErrorCorrectionLevel.L);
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
        String[] h = encode("hello world", 0, 0, ErrorCorrectionLevel.H, 0);
        assertEquals(25, h.length);
        assertCode(h, 0, 0, 1, "hello world", ErrorCorrectionLevel.H);
        assertCode(encode("hello world", 0, 0, "Q", 0), 0, 0, 1, "hello world", ErrorCorrectionLevel.Q);
        // margin as number or text, on both sides
        String[] m = encode("hello world", 0, 0, null, "2");
        assertEquals(25, m.length);
        assertCode(m, 2, 2, 1, "hello world", ErrorCorrectionLevel.L);
        assertEquals(23, encode("hello world", 0, 0, null, 1).length);
    }

    @Test
    public void refusals() {
        QRCodeWriter writer = new QRCodeWriter();
        assertEquals("Found empty contents", assertThrows(IllegalArgumentException.class,
                () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10, null)).getMessage());
        assertEquals("Can only encode QR_CODE, but got null", assertThrows(IllegalArgumentException.class,
                () -> writer.encode("x", null, 10, 10, null)).getMessage());
        assertEquals("Requested dimensions are too small: -1x10", assertThrows(IllegalArgumentException.class,
                () -> writer.encode("x", BarcodeFormat.QR_CODE, -1, 10, null)).getMessage());
        assertEquals("Requested dimensions are too small: 10x-1", assertThrows(IllegalArgumentException.class,
                () -> writer.encode("x", BarcodeFormat.QR_CODE, 10, -1, null)).getMessage());
        assertThrows(IllegalArgumentException.class, () -> encode("x", 0, 0, "X", null));
        assertThrows(NumberFormatException.class, () -> encode("x", 0, 0, null, "wide"));
        // more than version 40 holds
        assertThrows(WriterException.class, () -> encode("x".repeat(3000), 0, 0, null, null));
    }
}
