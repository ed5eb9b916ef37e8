/*
 * Tests the printer service: content is queued with add calls, startPrint renders it onto the
 * simulated paper and reports onFinish or onError to the listener, and the statistics service adds
 * up the printed height. It also checks the helper that turns a Bitmap into a 1-bit BMP, the
 * format the image calls print.
 */
package br.com.dranomex.newland.newlandserviceapp.printer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import br.com.dranomex.newland.newlandservice.printer.OnPrintListener;
import br.com.dranomex.newland.newlandservice.printer.UPrinter;
import br.com.dranomex.newland.newlandservice.systemstatistics.USystemStatistics;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class UPrinterImplTest extends BoundClient {
    /**
     * Callbacks are queued as strings so next() can compare them directly.
     */
    private final OnPrintListener listener = new OnPrintListener.Stub() {
        public void onFinish() { calls.add("onFinish"); }
        public void onError(int error) { calls.add("onError " + error); }
    };

    @Test
    public void receiptComesOutInOrder() throws Exception {
        UPrinter p = UPrinter.Stub.asInterface(svc.getPrinter());
        p.defineFontFormat(22); // 24 characters a line
        p.setPrnGray(3);
        // At 24 characters a line this 30-character text wraps at a space: "PAGAMENTO APROVADO
        // COM" is 22 characters and adding the next word would pass 24, so SUCESSO goes onto a
        // second text line.
        p.addText(1, "PAGAMENTO APROVADO COM SUCESSO");
        p.addBarCode(1, 2, 64, "7891234567895");
        p.addQrCode(1, 120, 2, "https://dranomex.com.br");
        // Widths 16 and 20 both print 32 dots wide, a whole 4-byte BMP row; alignment 1 places the
        // image at 176 and alignment 2 at 352.
        p.addBmpImage(1, bmp(16, 2));
        p.addBitmap(2, Bitmap.createBitmap(20, 4, Bitmap.Config.ARGB_8888));
        p.startPrint(listener);
        assertEquals("onFinish", next());
        assertEquals("text: PAGAMENTO APROVADO COM\ntext: SUCESSO\nbarcode: 7891234567895\n"
                + "qrcode: https://dranomex.com.br\nimage 32x2 at 176\nimage 32x4 at 352\n", SimTerminal.getPaper());
    }

    @Test
    public void outOfPaperGivesError() throws Exception {
        UPrinter p = UPrinter.Stub.asInterface(svc.getPrinter());
        // With the paper out, startPrint reports onError -2, getStatus then returns 2, and nothing
        // reaches the paper.
        SimTerminal.setPaperOut(true);
        p.addText(0, "NOT PRINTED");
        p.startPrint(listener);
        assertEquals("onError -2", next());
        assertEquals(2, p.getStatus());
        assertEquals("", SimTerminal.getPaper());
    }

    @Test
    public void printedPixelsGrowByBarcodeQrAndImageHeights() throws Exception {
        USystemStatistics stats = USystemStatistics.Stub.asInterface(svc.getSystemStatistics());
        long before = stats.getPrintedPixels();
        UPrinter p = UPrinter.Stub.asInterface(svc.getPrinter());
        p.addBarCode(0, 2, 70, "123"); // height rounded down to 64
        p.addBmpImage(0, bmp(8, 3));
        p.startPrint(listener);
        // Only heights are counted: 64 from the barcode plus 3 from the image gives 67 over the
        // starting total.
        assertEquals(before + 67, stats.getPrintedPixels());
        p.addQrCode(0, 120, 2, "abc");
        p.startPrint(listener);
        // The QR code of size 120 adds 120 more for 187, so the counter keeps adding across print
        // jobs.
        assertEquals(before + 187, stats.getPrintedPixels());
    }

    @Test
    public void bitmapBecomesBottomUpOneBitBmp() {
        Bitmap bm = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.rgb(0xE0, 0xE0, 0xE0)); // light: white
        bm.setPixel(1, 0, Color.rgb(0x20, 0x20, 0x20)); // dark: black
        bm.setPixel(8, 1, Color.BLACK);
        // Read little-endian, the byte order of BMP header fields.
        ByteBuffer b = ByteBuffer.wrap(BmpUtil.changeToMonochromeBitmap(bm)).order(ByteOrder.LITTLE_ENDIAN);
        // 62 header bytes plus two rows of 4 bytes; 10 one-bit pixels fill only 2 bytes of each
        // row.
        assertEquals(62 + 2 * 4, b.capacity()); // rows padded to 4 bytes
        // Offsets 18, 22 and 28 hold the width, height and bits per pixel of the BMP info header.
        assertEquals(10, b.getInt(18));
        assertEquals(2, b.getInt(22));
        assertEquals(1, b.getShort(28));
        // first stored row is the bottom one; bit 7 is the leftmost pixel, 0 is black
        assertEquals(0xFF, b.get(62) & 0xFF);
        // Bottom row: pixel 8 is bit 7 of the second byte and is 0, while pixel 9 next to it is 1,
        // so the two masked top bits read 0x40.
        assertEquals(0x40, b.get(63) & 0xC0);
        // Top row: only pixel 1 is dark, which clears bit 6 of the first byte, so 0xFF less 0x40
        // gives 0xBF.
        assertEquals(0xBF, b.get(66) & 0xFF);
        assertEquals(0xC0, b.get(67) & 0xC0);
    }

    /** A 1-bit BMP of w x h black dots. */
    static byte[] bmp(int w, int h) {
        return BmpUtil.changeToMonochromeBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
    }
}
