package br.com.dranomex.newland.newlandservice.rfreader;

interface URFReader {
    void searchCard(OnPassListener listener);
    void searchCardAndActivate(OnPassAndActiveListener listener);
    void stopSearch();
    int authSector(int sector, int keyType, in byte[] password);
    int authBlock(int block, int keyType, in byte[] password);
    int decreaseValue(int block, int value);
    int increaseValue(int block, int value);
    int restoreRAM(int block);
    int transferRAM(int block);
    int readBlock(int block, out byte[] data);
    int writeBlock(int block, in byte[] data);
    int activate(int cardType, in byte[] data);
    boolean isExist();
    void halt();
    byte[] getCardSerialNo(in byte[] data);
    ApduResponse exchangeApdu(in byte[] apdu);
}
