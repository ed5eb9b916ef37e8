package br.com.dranomex.newland.newlandserviceapp.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Turns a Bitmap into the 1-bit BMP file that UPrinterImpl.bmp2printbuf reads.
 */
public class BmpUtil {

    private static final int HEADER_SIZE = 62;

    /**
     * A pixel darker than mid grey becomes black (bit 0, palette entry 0), any other white. Rows
     * are written bottom-up, each padded to a multiple of 4 bytes.
     */
    public static byte[] changeToMonochromeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowSize = (width + 31) / 32 * 4;
        int imageSize = rowSize * height;
        byte[] bmp = new byte[HEADER_SIZE + imageSize];

        // File header
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, bmp.length);
        putInt(bmp, 10, HEADER_SIZE);
        // Info header
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 1;
        putInt(bmp, 34, imageSize);
        putInt(bmp, 46, 2);
        // Palette: entry 0 black, entry 1 white
        putInt(bmp, 58, 0x00FFFFFF);

        for (int y = 0; y < height; y++) {
            int row = HEADER_SIZE + (height - 1 - y) * rowSize;
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587
                        + Color.blue(pixel) * 114) / 1000;
                if (luminance >= 128) {
                    bmp[row + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bmp;
    }

    private static void putInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
