/*
 * Implements a binder printer service on the Newland NDK that collects print requests and sends
 * them as one job. The add methods, setPrnGray and defineFontFormat only append a PrintItem to
 * printItems. startPrint then walks that queue in order: text, barcode, QR code and font items
 * append commands to the shared scriptBuffer, while image and grey items call the NDK at once, so
 * the pending script is flushed before each image to keep output in order. After the job, the
 * queue and buffer are reset, the printer is reinitialised and the estimated printed height in
 * pixels is added to a stored total. The font set by the last FONT item, kept in currentFontSize,
 * carries over between jobs and decides how text lines are wrapped.
 */
package br.com.dranomex.newland.newlandserviceapp.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.printer.OnPrintListener;
import br.com.dranomex.newland.newlandservice.printer.UPrinter;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;
import br.com.dranomex.newland.newlandserviceapp.R;
import br.com.dranomex.newland.newlandserviceapp.systemstatistics.USystemStatisticsImpl;

import com.newland.ndk.FileN;
import com.newland.ndk.Print;
import com.newland.pos.sdk.util.PublicLibJNIService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class UPrinterImpl extends UPrinter.Stub {

    /**
     * Pending job in call order; created by the first queuing call (the constructor's
     * defineFontFormat) and emptied at the end of every startPrint.
     */
    private ArrayList<PrintItem> printItems;

    enum PrintItemType {
        TEXT,
        IMAGE,
        GREY,
        BARCODE,
        QRCODE,
        FONT,
        BITMAP,
    }

    /**
     * One queued request; only the fields its constructor sets are meaningful, and option and
     * dimension are reused per type: grey level, barcode type and height, QR size and level, or
     * font size.
     */
    public class PrintItem {
        PrintItemType type;
        byte[] img;
        String data;
        Bitmap bitmap;
        int align;
        int option;
        int dimension;

        PrintItem(PrintItemType type, int align, byte[] img) {
            this.type = type;
            this.align = align;
            this.img = img;
        }
        PrintItem(PrintItemType type, int align, String data) {
            this.type = type;
            this.align = align;
            this.data = data;
        }

        PrintItem(PrintItemType type, int align, int option, int dimension, String data) {
            this.type = type;
            this.align = align;
            this.option = option;
            this.dimension = dimension;
            this.data = data;
        }

        PrintItem(PrintItemType type, int option) {
            this.type = type;
            this.option = option;
        }

        PrintItem(PrintItemType type, int align, Bitmap bitmap) {
            this.type = type;
            this.align = align;
            this.bitmap = bitmap;
        }

        /**
         * Splits the text into printable lines and appends one *text command per line to
         * scriptBuffer; nothing reaches the printer here.
         */
        void printText() throws RemoteException {

            int caracs; //Quantidades de caracteres na Linha
            // 108, 99 and 114 are the char codes of l, c and r, the alignment letter written into
            // each *text command; any align other than 1 or 2 stays left.
            char align_char = 108;

            switch (align){
                case 1: //Center
                    align_char = 99;
                    break;
                case 2: //Right
                    align_char = 114;
                    break;
                default: //Left
                    break;
            }


            // Line width in characters follows the font set by the last FONT item processed before
            // this one, so queue order matters: 11 gives 48, 22 gives 24, anything else 32.
            switch (currentFontSize){
                case 11:
                    caracs = 48;
                break;
                case 22:
                    caracs = 24;
                    break;
                default:
                    caracs = 32;
                    break;
            }

            ArrayList<String> strings = new ArrayList();

            strings.add(data);

            // Splits on newlines: the head stays at i and the rest is appended at the end, which
            // is always index i+1, so the loop walks down the remainder. E.g. "a\nb\n" becomes [a,
            // b, ""], and the empty string prints a blank line. A null text throws here and ends
            // the job with -999.
            for(int i = 0; strings.get(i).contains("\n"); i++){
                String first = strings.get(i).substring(0, strings.get(i).indexOf('\n'));
                String second = strings.get(i).substring(strings.get(i).indexOf('\n') + 1);
                strings.add(second);
                strings.set(i, first);
            }

            // Word wrap: a line longer than caracs is cut at the last space at or before index
            // caracs, and the rest is inserted right after it so the same loop wraps it again.
            // With caracs 32, a 40-char line whose last such space is at index 30 becomes 30 and 9
            // characters. A line with no space in indexes 1..caracs is left whole.
            for (int i = 0; i < strings.size(); ++i) {

                if(strings.get(i).length() > caracs) {
                    for (int j = caracs; j > 0; j--) {
                        if (strings.get(i).charAt(j) == ' ') {
                            String first = strings.get(i).substring(0, j);
                            String second = strings.get(i).substring(j + 1);
                            strings.add(i + 1, second);
                            strings.set(i, first);
                            break;
                        }
                    }
                }
            }

            try {

                StringBuffer tmpbuf = new StringBuffer();
                for(String s : strings) {

                    tmpbuf.append("*text ").append(align_char).append(" ").append(s+"\n");

                    // Each line adds the current fontPixels to the job height estimate; fontPixels
                    // changes only through setFontPixels.
                    pixels += getFontPixels();
                }

                scriptBuffer.append(tmpbuf);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike script items, the image goes straight to the NDK, which is why startPrint flushes
         * scriptBuffer before every IMAGE item.
         */
        void printImage() throws RemoteException {
            ImageFromBMP image = bmp2printbuf(img);
            if (image == null) {
                throw new RemoteException("Error adding image: invalid bitmap");
            }
            try {
                // Start position in dots across a 384-dot line: a 200-dot image centred starts at
                // (384-200)/2 = 92, right-aligned at 184.
                int xpos = 0;
                switch (align) {
                    case 1: //center
                        xpos = (384 - image.width) / 2;
                        break;
                    case 2: //right
                        xpos = 384 - image.width;
                        break;
                    default: //left
                        break;
                }
                int ret = ndkPrint.NDK_PrnImage(image.width, image.height, xpos, image.buffer);

                if (ret != 0) {
                    throw new RemoteException("Error adding image: " + ret);
                }

                pixels += image.height;

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        void printBitmap() throws RemoteException {
        }

        /**
         * Applied immediately through the NDK rather than the script, so it affects what is
         * printed after this point in the job.
         */
        void printGrey() throws RemoteException{
            try {
                ndkPrint.NDK_PrnSetGreyScale(option);
            }catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }

        void printBarCode() throws RemoteException{
            int bc_type = option;
            int heigth = dimension;

            try{

                char align_char = 108;

                switch (align){
                    case 1: //Center
                        align_char = 99;
                        break;
                    case 2: //Right
                        align_char = 114;
                        break;
                    default: //Left
                        break;
                }

                // Out-of-range values fall back to type 2 and height 64; the height is then
                // rounded down to a multiple of 8, e.g. 100 becomes 96 and 5 becomes 0.
                if(bc_type < 1 || bc_type > 8) bc_type = 2;
                if(heigth <= 0 || heigth >= 321) heigth = 64;
                heigth -= heigth % 8;

                // The ! line sets type and height before the * line that prints the data with the
                // alignment letter.
                scriptBuffer.append("!barcode " + bc_type + " " + heigth + "\n");

                scriptBuffer.append("*barcode " + align_char + " " + data + "\n");

                pixels += heigth;

            }catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }

        void printQrCode() throws RemoteException{
            int qrcodeSize = option;
            int qrcodeLevel = dimension;

            try{

                char align_char = 108;

                switch (align){
                    case 1: //Center
                        align_char = 99;
                        break;
                    case 2: //Right
                        align_char = 114;
                        break;
                    default: //Left
                        break;
                }

                // A size of 0 or less becomes 100 and a level outside 0..4 becomes 2; the size is
                // also counted as the code's height in pixels.
                if(qrcodeSize <= 0) qrcodeSize = 100;
                if(qrcodeLevel > 4 || qrcodeLevel < 0) qrcodeLevel = 2;

                scriptBuffer.append("!qrcode " + qrcodeSize + " " + qrcodeLevel + "\n");

                scriptBuffer.append("*qrcode " + align_char + " " + data + "\n");

                pixels += qrcodeSize;

            }catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Sets currentFontSize when processed, so it affects wrapping of TEXT items later in the
         * queue and in later jobs; 11 selects the s set, 22 the nl set with height 38, anything
         * else n with height 15.
         */
        void printFont() throws RemoteException{
            try{
                int fontSize = option;
                int height = 15;
                String size;

                switch (fontSize){
                    case 11:
                        size = "s";
                        currentFontSize = 11;
                        break;
                    case 22:
                        size = "nl";
                        currentFontSize = 22;
                        height = 38;
                        break;
                    default:
                        size = "n";
                        currentFontSize = 15;
                        break;
                }

                scriptBuffer.append("!NLFONT " + 0 + " " + height + "\n");
                scriptBuffer.append("!asc " + size + "\n");

            }catch (Exception e){
                e.printStackTrace();
                throw e;
            }
        }

        /**
         * Runs in queue order from startPrint; exceptions from any handler propagate to
         * startPrint, which turns them into error -999.
         */
        void print() throws RemoteException{
            try{
                switch (type){
                    case TEXT:
                        printText();
                        break;
                    case IMAGE:
                        printImage();
                        break;
                    case GREY:
                        printGrey();
                        break;
                    case BARCODE:
                        printBarCode();
                        break;
                    case QRCODE:
                        printQrCode();
                        break;
                    case FONT:
                        printFont();
                        break;
                    case BITMAP:
                        printBitmap();
                        break;
                }
            }catch (Exception e){
                throw e;
            }
        }
    }

    /**
     * Estimated height of the current job in dots, summed from text lines, images, barcodes and QR
     * codes; folded into the stored total and reset by startPrint.
     */
    private long pixels = 0;
    private long fontPixels = 0;

    private FileN ndkFile;
    // PRINT INSTANCES
    private Print ndkPrint;

    /**
     * Builds the font map first and queues a default FONT item (option 0 selects the n set), so
     * printItems is non-null from the start; NDK init errors are ignored.
     */
    public UPrinterImpl() {

        this.ndkPrint = NewlandServiceApp.getNdkPrint();

        startFontPixels();

        try {

            defineFontFormat(0);

            int ndkPrintInit = ndkPrint.NDK_PrnInit(0);
            Log.d("NDK_PrnInit", "ret " + ndkPrintInit);
        }catch (Exception e) {
        }
    }

    /**
     * Script commands gathered since the last flush; startPrint sends it as GBK bytes and then
     * replaces it with a new buffer.
     */
    StringBuffer scriptBuffer = new StringBuffer();

    /**
     * Acts only when no job is pending: resets the wrap width to 15 and sends the n font command
     * straight through JNI, bypassing the queue.
     */
    public void setDefaultIfPrinted(){
        if(printItems.size() == 0) {
            currentFontSize = 15;
            PublicLibJNIService.jniprintscript(("!asc n\n").getBytes(), ("!asc n\n").length());
        }
    }

    @Override
    public int getStatus() throws RemoteException {
        try {
            // The NDK writes the status into the single-element array.
            int[] status = new int[1];
            ndkPrint.NDK_PrnGetStatus(status);
            return status[0];
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void setPrnGray(int level) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.GREY, level);

        if (printItems == null) {
            printItems = new ArrayList<>();
        }

        printItems.add(printItem);
    }

    @Override
    public void addText(int align, String text) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.TEXT, align, text);

        if (printItems == null) {
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);

    }

    @Override
    public void addImage(int align, byte[] bmpImg) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.IMAGE, align, bmpImg);

        if (printItems == null) {
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);

    }

    /**
     * Converts to a monochrome BMP byte array and queues it as an IMAGE item; errors come back as
     * an unchecked IllegalArgumentException, since this method declares no RemoteException.
     */
    @Override
    public void addBitmap(int align, Bitmap bmpImg){

        try {
            addImage(align, BmpUtil.changeToMonochromeBitmap(bmpImg));
        } catch (Exception e) {
            Log.d("addBitmap", "" + e);
            throw new IllegalArgumentException("Error adding bitmap", e);
        }

    }

    /**
     * Same as addImage: both queue an IMAGE item that bmp2printbuf parses at print time.
     */
    @Override
    public void addBmpImage(int align, byte[] bmpImg) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.IMAGE, align, bmpImg);

        if (printItems == null) {
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);

    }

    @Override
    public void addBarCode(int align, int bc_type, int dimensions, String data) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.BARCODE, align, bc_type, dimensions, data);

        if(printItems == null){
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);
    }

    @Override
    public void addQrCode(int align, int qrcodeSize, int qrcodeLevel, String data) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.QRCODE, align, qrcodeSize, qrcodeLevel, data);

        if(printItems == null){
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);
    }

    /**
     * Only queues the change; the font takes effect when startPrint reaches this item.
     */
    @Override
    public void defineFontFormat(int size) throws RemoteException {

        PrintItem printItem = new PrintItem(PrintItemType.FONT, size);

        if(printItems == null){
            printItems = new ArrayList<PrintItem>();
        }

        printItems.add(printItem);
    }

    @Override
    public void startPrint(OnPrintListener listener) throws RemoteException {

        int ret = 0;
        try {

            // ret changes only when a script flush runs, so a failed flush stops the loop before
            // later items and skips NDK_PrnStart.
            for (PrintItem item : printItems) {
                if(item.type == PrintItemType.IMAGE){
                    // Flush pending script commands before an image so text queued earlier prints
                    // above it.
                    if(scriptBuffer.length() > 0) {
                        // Java replaces characters that GBK cannot encode with '?'.
                        byte[] buff = scriptBuffer.toString().getBytes("GBK");
                        ret = ndkPrint.NDK_Script_Print(buff, buff.length);
                        scriptBuffer = new StringBuffer();
                    }
                }

                if(ret == 0) {
                    item.print();
                } else {
                    break;
                }
            }

            if(scriptBuffer.toString().length() > 0) {
                byte[] buff = scriptBuffer.toString().getBytes("GBK");
                ret = ndkPrint.NDK_Script_Print(buff, buff.length);
            }

            // Also starts a page that ends with an image, whose script was sent before it.
            if (ret == 0) {
                ret = ndkPrint.NDK_PrnStart();
            }

        } catch (Exception e) {
            // Any exception, including a RemoteException from an item, reports -999 to the
            // listener.
            ret = -999;
            Log.d("startPrint:", e.getMessage());
        } finally {

            // The finally block runs after success or error: it empties the job, updates
            // statistics, reinitialises the printer and then calls onError or onFinish.
            scriptBuffer = new StringBuffer();

            printItems.clear();

            // Must run before pixels is reset, because it adds this job's pixels to the stored
            // total.
            updateStatistics();

            int ndkPrintInit = ndkPrint.NDK_PrnInit(0);
            Log.d("NDK_PrnInit:", "ret "  + ndkPrintInit);

            pixels = 0;

            if(ret != 0){
                listener.onError(ret);
            }else{
                listener.onFinish();
            }
        }
    }

    /**
     * Printer-ready image: width is the padded row length in bits, so it can exceed the BMP width,
     * and buffer holds height rows of width/8 bytes, top row first.
     */
    private class ImageFromBMP {
        public int width;
        public int height;
        public byte[] buffer;
    }

    /**
     * Ordinals 0..34 line up with the keys of fontPixelMap; each map value equals the glyph height
     * in the constant's name, e.g. ordinal 6, PRN_ZM_FONT_5x7, maps to 7.
     */
    private enum FontSize {
        PRN_ZM_FONT_8x16,
        PRN_ZM_FONT_16x16,
        PRN_ZM_FONT_16x32,
        PRN_ZM_FONT_24x32,
        PRN_ZM_FONT_6x8,
        PRN_ZM_FONT_8x8,
        PRN_ZM_FONT_5x7,
        PRN_ZM_FONT_5x16,
        PRN_ZM_FONT_10x16,
        PRN_ZM_FONT_10x8,
        PRN_ZM_FONT_12x16A,
        PRN_ZM_FONT_12x24A,
        PRN_ZM_FONT_16x32A,
        PRN_ZM_FONT_12x16B,
        PRN_ZM_FONT_12x24B,
        PRN_ZM_FONT_16x32B,
        PRN_ZM_FONT_12x16C,
        PRN_ZM_FONT_12x24C,
        PRN_ZM_FONT_16x32C,
        PRN_ZM_FONT_24x24A,
        PRN_ZM_FONT_32x32A,
        PRN_ZM_FONT_24x24B,
        PRN_ZM_FONT_32x32B,
        PRN_ZM_FONT_24x24C,
        PRN_ZM_FONT_32x32C,
        PRN_ZM_FONT_12x12,
        PRN_ZM_FONT_12x12A,
        PRN_ZM_FONT_12x12B,
        PRN_ZM_FONT_12x12C,
        PRN_ZM_FONT_8x12,
        PRN_ZM_FONT_8x24,
        PRN_ZM_FONT_8x32,
        PRN_ZM_FONT_12x32A,
        PRN_ZM_FONT_12x32B,
        PRN_ZM_FONT_12x32C
    }

    HashMap<Integer, Integer> fontPixelMap;

    /**
     * Parses BMP bytes into the printer raster, returning null when any header check fails so
     * printImage can raise an error.
     */
    private ImageFromBMP bmp2printbuf(byte[] data) {
        // 62 bytes is the 14-byte file header, 40-byte info header and two-entry colour table of a
        // 1-bit BMP; pixel data is taken to start right after it.
        final int headerSize = 62;
        byte[] header = new byte[headerSize];
        if (data == null) {
            return null;
        }
        int datalen = data.length;

        if (datalen == 0 || datalen < headerSize) {
            return null;
        }

        for (int i = 0; i < headerSize; i++) {
            header[i] = data[i];

        }

        // Reads the 16-bit value at offsets 28-29, which the BMP info header uses for bits per
        // pixel, so only 1-bit images pass this check.
        int biPlanes = (header[29] << 8) | header[28];
        if (biPlanes != 1) {
            return null;
        }
        // Height and width are little-endian 32-bit values; a negative height, which marks a
        // top-down BMP, is rejected.
        int biHeight = ((header[25] & 0xff) << 24) | ((header[24] & 0xff) << 16)| ((header[23] & 0xff) << 8) | (header[22] & 0xff);
        if (biHeight <= 0) {
            return null;
        }
        int biWidth = ((header[21] & 0xff) << 24) | ((header[20] & 0xff) << 16)| ((header[19] & 0xff) << 8) | (header[18] & 0xff);
        if (biWidth <= 0) {
            return null;
        }

        int imgsize = datalen - headerSize;
        if (imgsize == 0) {
            return null;
        }
        // Row size comes from the data length, not the header. Example: a 100x50 BMP has
        // 4-byte-aligned rows of 16 bytes, so imgsize 800 gives rowbyte 16, realbyte 12 and
        // linewidth 128.
        int rowbyte = imgsize / biHeight;
        int realbyte = biWidth / 8;
        if (rowbyte == 0) {
            return null;
        }
        int linewidth = rowbyte * 8;

        // rows are stored bottom-up in the BMP, so flip them while copying
        byte[] image = new byte[imgsize];
        Arrays.fill(image, (byte) 0x00);

        for (int i = 0; i < biHeight; i++) {
            for (int j = 0; j < rowbyte; j++) {
                // Bytes past the whole-byte width are row padding; they are set to 0xFF so the
                // inversion below clears them.
                if (j >= realbyte) {
                    image[(biHeight - 1 - i) * rowbyte + j] = (byte) 0xFF;
                } else {
                    image[(biHeight - 1 - i) * rowbyte + j] = data[i* rowbyte + headerSize + j];
                }
            }
        }

        if (biWidth % 8 != 0) {
            for (int i = 0; i < biHeight; i++) {
                for (int j = 0; j < rowbyte - realbyte; j++) {
                    image[(biHeight - 1 - i) * rowbyte + realbyte + j] = (byte) 0xFF;
                }
            }
        }

        // Inverts every bit, turning the 0xFF padding into 0 and flipping each pixel's BMP bit for
        // the printer.
        for (int k = 0; k < imgsize; ++k) {
            image[k] = (byte) ~image[k];
        }
        ImageFromBMP imagefrombmp = new ImageFromBMP();
        imagefrombmp.width = linewidth;
        imagefrombmp.height = biHeight;
        imagefrombmp.buffer = image;

        return imagefrombmp;
    }

    /**
     * Key is a font index and value its line height in dots; setFontPixels accepts only keys
     * 0..34, because a missing key unboxes null and throws.
     */
    void startFontPixels(){
        fontPixelMap = new HashMap<>();
        fontPixelMap.put(0, 16);
        fontPixelMap.put(1, 16);
        fontPixelMap.put(2, 32);
        fontPixelMap.put(3, 32);
        fontPixelMap.put(4, 8);
        fontPixelMap.put(5, 8);
        fontPixelMap.put(6, 7);
        fontPixelMap.put(7, 16);
        fontPixelMap.put(8, 16);
        fontPixelMap.put(9, 8);
        fontPixelMap.put(10, 16);
        fontPixelMap.put(11, 24);
        fontPixelMap.put(12, 32);
        fontPixelMap.put(13, 16);
        fontPixelMap.put(14, 24);
        fontPixelMap.put(15, 32);
        fontPixelMap.put(16, 16);
        fontPixelMap.put(17, 24);
        fontPixelMap.put(18, 32);
        fontPixelMap.put(19, 24);
        fontPixelMap.put(20, 32);
        fontPixelMap.put(21, 24);
        fontPixelMap.put(22, 32);
        fontPixelMap.put(23, 24);
        fontPixelMap.put(24, 32);
        fontPixelMap.put(25, 12);
        fontPixelMap.put(26, 12);
        fontPixelMap.put(27, 12);
        fontPixelMap.put(28, 12);
        fontPixelMap.put(29, 12);
        fontPixelMap.put(30, 24);
        fontPixelMap.put(31, 32);
        fontPixelMap.put(32, 32);
        fontPixelMap.put(33, 32);
        fontPixelMap.put(34, 32);
    }

    long getFontPixels(){
        return fontPixels;
    }

    void setFontPixels(int index){
        fontPixels =  (int)fontPixelMap.get(index);
    }

    /**
     * Font width code used by printText for wrapping (11, 15 or 22); kept across jobs until a FONT
     * item or setDefaultIfPrinted changes it.
     */
    private int currentFontSize = 15;

    /**
     * Adds the total read from USystemStatisticsImpl to this job's pixels and overwrites the
     * private stats file with the sum as decimal text; failures are ignored, so a failed or zero
     * read stores only this job's pixels.
     */
    void updateStatistics(){

        // increment on the system statistics
        USystemStatisticsImpl statistics = new USystemStatisticsImpl();
        try{
            long printerPixels = statistics.getPrintedPixels();
            if(printerPixels > 0) {
                pixels += printerPixels;
            }
        }catch (Exception e){
        }

        Long tmppixels = Long.valueOf(pixels);
        try {
            FileOutputStream fos = NewlandServiceApp.getContext().openFileOutput(
                    NewlandServiceApp.getContext().getString(R.string.prtstats),
                    NewlandServiceApp.getContext().MODE_PRIVATE);
            fos.write(tmppixels.toString().getBytes());
            fos.close();
        }catch (Exception e){}

    }

    private void PublicLibJNIServicePrint() {}
}
