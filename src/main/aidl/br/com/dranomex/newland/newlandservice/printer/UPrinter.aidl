package br.com.dranomex.newland.newlandservice.printer;

import br.com.dranomex.newland.newlandservice.printer.OnPrintListener;

interface UPrinter {
    int getStatus();
    void setPrnGray(int level);
    void addText(int align, String text);
    void addImage(int align, in byte[] bmpImg);
    void addBitmap(int align, in Bitmap bmpImg);
    void addBmpImage(int align, in byte[] bmpImg);
    void addBarCode(int align, int barcodeType, int dimensions, String data);
    void addQrCode(int align, int qrcodeSize, int qrcodeLevel, String data);
    void defineFontFormat(int size);
    void startPrint(OnPrintListener listener);
}
