package e.d.e.n;

import e.d.e.c_2;
import e.d.e.g_2;
import e.d.e.h_2;
import e.d.e.j.b;
import e.d.e.n.c.f_2;

import java.util.Map;

/**
 * Encodes only the QR_CODE format and scales the resulting matrix into a b of at least the
 * requested size.
 */
public final class a implements g_2 {
    private static b b(f_2 code, int width, int height, int quietZone) {
        e.d.e.n.c.b input = code.a();
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.e();
        int inputHeight = input.d();
        // The quiet zone is added on both sides, so a margin of 4 widens a 25-wide input to 33.
        int qrWidth = inputWidth + (quietZone << 1);
        int qrHeight = inputHeight + (quietZone << 1);
        // A requested size below the code plus quiet zone is raised to that size, so the code is
        // never cropped.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // The smaller whole ratio is used on both axes, so every cell becomes the same square
        // block and the remainder becomes padding.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding includes both the quiet zone and the extra white pixels to accommodate the requested
        // dimensions. For example, if input is 25x25 the QR will be 33x33 including the quiet zone.
        // If the requested size is 200x160, the multiple will be 4, for a QR of 132x132. These will
        // handle all the padding from 100x100 (the actual QR) up to 200x160.
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        b output = new b(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                // Only cells whose value is 1 are filled; all other output pixels are left as the
                // new b holds them.
                if (input.b(inputX, inputY) == 1) {
                    output.h(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public b a(String contents, e.d.e.a format, int width, int height, Map<c_2, ?> hints) throws h_2 {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != e.d.e.a.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        // Zero is accepted; the size is then raised to the code's own size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        // Default error correction for QR codes is L.
        e.d.e.n.b.a errorCorrectionLevel = e.d.e.n.b.a.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(c_2.ERROR_CORRECTION)) {
                // The hint is read through toString, so an enum constant or its name both work; an
                // unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = e.d.e.n.b.a.valueOf(hints.get(c_2.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(c_2.MARGIN)) {
                // A non-numeric MARGIN hint throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(c_2.MARGIN).toString());
            }
        }

        f_2 code = e.d.e.n.c.c_2.n(contents, errorCorrectionLevel, hints);
        return b(code, width, height, quietZone);
    }
}
