// Stand-in for the Gprinter SDK's GpUtils: unboxes a command buffer.
package com.gprinter.io.utils;

public class GpUtils {

    public static byte[] ByteTo_byte(Byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = data[i];
        }
        return out;
    }
}
