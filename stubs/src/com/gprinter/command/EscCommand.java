// Stand-in for the Gprinter SDK's EscCommand: builds the ESC/POS bytes of one receipt (text in GB2312).
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    public enum FONT {
        FONTA, FONTB
    }

    public enum ENABLE {
        OFF, ON
    }

    public enum JUSTIFICATION {
        LEFT, CENTER, RIGHT
    }

    private final Vector<Byte> command = new Vector<>();

    private void add(byte... bytes) {
        for (byte b : bytes) {
            command.add(b);
        }
    }

    public void addInitializePrinter() {
        add((byte) 0x1B, (byte) 0x40);
    }

    public void addSelectPrintModes(FONT font, ENABLE emphasized, ENABLE doubleHeight, ENABLE doubleWidth,
            ENABLE underline) {
        int n = (font == FONT.FONTB ? 0x01 : 0)
                | (emphasized == ENABLE.ON ? 0x08 : 0)
                | (doubleHeight == ENABLE.ON ? 0x10 : 0)
                | (doubleWidth == ENABLE.ON ? 0x20 : 0)
                | (underline == ENABLE.ON ? 0x80 : 0);
        add((byte) 0x1B, (byte) 0x21, (byte) n);
    }

    public void addSelectJustification(JUSTIFICATION justification) {
        add((byte) 0x1B, (byte) 0x61, (byte) justification.ordinal());
    }

    public void addText(String text) {
        add(text.getBytes(Charset.forName("GB2312")));
    }

    /**
     * GS v 0: the bitmap scaled to nWidth dots (padded to a whole byte), one bit per dot, 1 = black.
     */
    public void addRastBitImage(Bitmap bitmap, int nWidth, int nMode) {
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        int height = bh * nWidth / bw;
        int rowBytes = (nWidth + 7) / 8;
        add((byte) 0x1D, (byte) 0x76, (byte) 0x30, (byte) nMode,
                (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8));
        for (int y = 0; y < height; y++) {
            for (int xb = 0; xb < rowBytes; xb++) {
                int b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xb * 8 + bit;
                    if (x < nWidth) {
                        int c = bitmap.getPixel(x * bw / nWidth, y * bh / height);
                        int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                        if (Color.alpha(c) > 127 && gray < 128) {
                            b |= 0x80 >> bit;
                        }
                    }
                }
                add((byte) b);
            }
        }
    }

    public void addPrintAndFeedLines(byte n) {
        add((byte) 0x1B, (byte) 0x64, n);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
