/*
 * Tests the contactless reader service on a simulated card with a fixed four-byte UID, presented
 * before each test. A search reports the card type to a listener. After it, sector authentication
 * gates block reads and writes, value blocks can be incremented and transferred, and raw APDUs
 * come back with their status words or an error code.
 */
package br.com.dranomex.newland.newlandserviceapp.rfreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import br.com.dranomex.newland.newlandservice.rfreader.ApduResponse;
import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener;
import br.com.dranomex.newland.newlandservice.rfreader.URFReader;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;

public class URFReaderImplTest extends BoundClient {
    static final byte[] UID = {0x1A, 0x2B, 0x3C, 0x4D};
    /**
     * Six 0xFF bytes: the key the simulated card accepts until a sector trailer replaces it.
     */
    static final byte[] FF = {-1, -1, -1, -1, -1, -1};
    private URFReader rf;

    @Before
    public void presentCard() throws Exception {
        // Presented before the stub is fetched, so every test starts with a card in the field;
        // tests that need none remove it first.
        SimTerminal.presentRfCard(UID);
        rf = URFReader.Stub.asInterface(svc.getRFReader());
    }

    /** A client's search: the card passes as type 0 (Mifare 1K). */
    private void search() throws Exception {
        rf.searchCard(new OnPassListener.Stub() {
            public void onCardPass(int type) { calls.add(type); }
            public void onFail(int error) { calls.add("onFail " + error); }
        });
        // The first queued callback must be onCardPass with type 0.
        assertEquals(0, next());
    }

    @Test
    public void mifareBlocksAndValues() throws Exception {
        search();
        // getCardSerialNo returns the presented UID.
        assertArrayEquals(UID, rf.getCardSerialNo(new byte[0]));
        assertEquals(0, rf.activate(0, new byte[0]));
        // Block 5 lies in sector 1 (blocks 4 to 7), so this authentication opens it for the write
        // and read below.
        assertEquals(0, rf.authSector(1, 1, FF));
        byte[] data = "block 5 written!".getBytes();
        assertEquals(0, rf.writeBlock(5, data));
        byte[] read = new byte[16];
        assertEquals(0, rf.readBlock(5, read));
        assertArrayEquals(data, read);
        // 100 plus 25 shows up as 125 in block 6 only after transferRAM, which the read then
        // confirms in value-block layout.
        assertEquals(0, rf.writeBlock(6, valueBlock(100, 6)));
        assertEquals(0, rf.increaseValue(6, 25));
        assertEquals(0, rf.transferRAM(6));
        assertEquals(0, rf.readBlock(6, read));
        assertArrayEquals(valueBlock(125, 6), read);
        // An all-zero key fails with -2033, after which block 5 is unreadable (-2038), so the
        // failed authentication also drops the earlier one.
        assertEquals(-2033, rf.authSector(1, 1, new byte[6]));
        assertEquals(-2038, rf.readBlock(5, read));
    }

    @Test
    public void authSectorOpensTheSectorOfItsKeyType() throws Exception {
        search();
        byte[] read = new byte[16];
        assertEquals(0, rf.authSector(15, 1, FF));
        // Sector 15 covers blocks 60 to 63; block 56 is in sector 14, which is not authenticated.
        assertEquals(0, rf.readBlock(60, read));
        assertEquals(-2038, rf.readBlock(56, read));
        // key B of sector 1 changed: key type 2 is key B, 1 is key A
        assertEquals(0, rf.authSector(1, 1, FF));
        byte[] keyB = {1, 2, 3, 4, 5, 6};
        // 16 bytes: key A as six 0xFF, four access bytes, then the new key B.
        byte[] trailer = ByteBuffer.allocate(16).put(FF).putInt(0xFF078069).put(keyB).array();
        assertEquals(0, rf.writeBlock(7, trailer));
        // Key B of sector 1 is now the written one, so the old 0xFF key is refused with -2033 and
        // the new key opens the sector.
        assertEquals(-2033, rf.authSector(1, 2, FF));
        assertEquals(0, rf.authSector(1, 2, keyB));
        assertEquals(0, rf.readBlock(4, read));
    }

    @Test
    public void getChallengeApdu() throws Exception {
        // A GET CHALLENGE for 8 bytes, sent with no prior searchCard; the presented card still
        // answers with 8 bytes and status 90 00.
        ApduResponse r = rf.exchangeApdu(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        assertEquals(8, r.getData().length);
        assertEquals((byte) 0x90, r.getSw1());
        assertEquals(0x00, r.getSw2());
    }

    @Test
    public void apduWithNoCardGivesTheNdkCode() throws Exception {
        SimTerminal.removeRfCard();
        ApduResponse r = rf.exchangeApdu(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        // With no card, the reader's return code -2008 is put in apduRet, data is null and both
        // status bytes stay 0.
        assertEquals(-2008, r.getApduRet());
        assertNull(r.getData());
        assertEquals(0, r.getSw1());
        assertEquals(0, r.getSw2());
    }

    /** Mifare value block: value, its inverse, value, then address, inverse, address, inverse. */
    static byte[] valueBlock(int v, int addr) {
        // Example: valueBlock(100, 6) holds 100, -101, 100, then the bytes 6, -7, 6, -7.
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(v).putInt(~v).putInt(v)
                .put((byte) addr).put((byte) ~addr).put((byte) addr).put((byte) ~addr).array();
    }

    @Test
    public void restartedSearchFindsTheCard() throws Exception {
        // The card is removed so the first search is still waiting when the second one starts.
        SimTerminal.removeRfCard();
        rf.searchCard(new OnPassListener.Stub() {
            public void onCardPass(int type) { calls.add("first " + type); }
            public void onFail(int error) { calls.add("first onFail " + error); }
        });
        Thread.sleep(100);
        rf.searchCard(new OnPassListener.Stub() {
            public void onCardPass(int type) { calls.add("second " + type); }
            public void onFail(int error) { calls.add("second onFail " + error); }
        });
        Thread.sleep(100);
        SimTerminal.presentRfCard(UID);
        // The first queued callback must be the second listener's card pass, so nothing comes
        // first from the replaced search.
        assertEquals("second 0", next());
    }
}
