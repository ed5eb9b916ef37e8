/*
 * Runs contact and contactless EMV sales end to end against a simulated IC card, with EmvModule
 * setting up the kernel and EmvProcess running the transaction steps. A scripted Ui answers every
 * cardholder prompt and records each message it is shown, so tests can check what the cardholder
 * saw. Each test starts from a reset terminal and emptied AID and CAPK stores, with one AID
 * loaded. A sale then calls initEmvApp, processApp and completeApp in that order, and the host's
 * answer is set on the bean before completion.
 */
package com.newland.pos.sdk.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newland.emv.jni.type.capk;
import com.newland.emv.jni.type.emvparam;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.ndk.SimTerminal;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.EmvBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.common.TransConst.StepResult;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmvTest {
    static final String AID = "A0000000031010";
    // Visa-style AID parameters: 9F06 9F08 DF11 DF12 DF13 9F1B DF15 DF16 DF17 DF14 DF18 DF01
    static final String AID_TLV = "9F0607" + AID + "9F08020096" + "DF1105D84000A800" + "DF1205D84004F800"
            + "DF13050010000000" + "9F1B0400000000" + "DF150400000000" + "DF160199" + "DF170199"
            + "DF14039F3704" + "DF180101" + "DF010100";
    /**
     * Key index 92 with a 16-byte modulus (DF02 length 10 hex) and a one-byte exponent (DF04), all
     * read back in emvModuleStoresAidsAndCapks.
     */
    static final String CAPK_TLV = "9F0605A000000003" + "9F220192" + "DF050420291231" + "DF060101" + "DF070101"
            + "DF0210" + "00112233445566778899AABBCCDDEEFF" + "DF040103"
            + "DF0314" + "0102030405060708090A0B0C0D0E0F1011121314";
    // record 1: PAN, track 2, expiry, PAN sequence; record 2: CVM list, online PIN first
    static final String REC1 = "5A084761739001010010" + "57104761739001010010D25122011234567F" + "5F2403251231"
            + "5F340101";
    /**
     * The first CVM rule is 42 03, and 42 masked with 3F gives method 02, which the kernel takes
     * as online PIN.
     */
    static final String REC2 = "8E0E000000000000000042031E031F03";

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** The cardholder: enters PIN 1234 (or cancels when pin is null), records what it was shown. */
    static class Ui implements EmvUiListener {
        /**
         * Returned as the PIN block; the contact test expects exactly this string back from
         * getPinBlock.
         */
        String pin = "041234FFFFFFFFFF";
        final List<String> shown = new ArrayList<>();
        int serial;

        public MessageTipBean showUIMessageTip(MessageTipBean b) {
            shown.add(b.getContent());
            return b;
        }

        public AmountBean showUIInputAmount(AmountBean b) {
            b.setAmount(500L);
            b.setStepResult(StepResult.SUCCESS);
            return b;
        }

        public PasswordBean showUIPinInput(boolean offline, PasswordBean b) {
            shown.add((offline ? "offline " : "") + b.getContent());
            b.setPin(pin);
            // A null PIN reports FAIL, which the kernel treats as a refused PIN entry and answers
            // with -13.
            b.setStepResult(pin == null ? StepResult.FAIL : StepResult.SUCCESS);
            return b;
        }

        public MenuSelectBean showUIMenuSelect(MenuSelectBean b) {
            b.setStepResult(StepResult.SUCCESS);
            return b;
        }

        public int getEmvTransSerial() {
            return serial;
        }

        public void setEmvTransSerial(int s) {
            serial = s;
        }

        public void showToastMsg(String msg) {
            shown.add(msg);
        }
    }

    Ui ui = new Ui();
    EmvModule module = new EmvModule();
    /**
     * One EmvProcess is reused across the sales of a test, and sale() re-initialises it for each
     * one.
     */
    EmvProcess process = new EmvProcess();

    @Before
    public void setUp() throws Exception {
        // The kernel's lists and tag data live for the whole process, so each test resets the
        // terminal and empties both stores before loading its AID.
        SimTerminal.reset();
        module.initEmvEnv(ui, dir.getRoot().getPath() + "/emv", false);
        module.clearAllAID();
        module.clearAllCAPK();
        assertTrue(module.setAID(AID_TLV, true));
    }

    /** A new transaction: the process starts afresh, as a client does for each sale. */
    EmvBean sale(long amount) {
        process.init(module, ui);
        EmvBean bean = new EmvBean();
        bean.setTransName("SALE");
        bean.setAmount(amount);
        return bean;
    }

    /** A card inserted and read, PIN taken and ARQC asked: the state a host is asked in. */
    EmvBean online() {
        SimTerminal.insertIcCard(AID, REC1, REC2);
        EmvBean bean = sale(1000);
        assertEquals(0, process.initEmvApp(bean));
        // processApp runs cardholder verification and the first GENERATE AC, so a 0 here means an
        // ARQC was asked for.
        assertEquals(0, process.processApp(bean));
        return bean;
    }

    @Test
    public void emvModuleStoresAidsAndCapks() throws Exception {
        // DF17 01 20 is expected back as target percent 20, which means the value byte is read as
        // BCD and not as 32.
        assertTrue(module.setAID(AID_TLV.replace("DF170199", "DF170120"), true)); // same AID: replaced
        assertTrue(module.setCAPK(CAPK_TLV));
        List<emvparam> aids = module.getAIDList();
        assertEquals(1, aids.size());
        assertEquals(AID, BytesUtils.bytesToHex(aids.get(0)._aid, aids.get(0)._aid_len));
        assertEquals("D84000A800", BytesUtils.bytesToHex(aids.get(0)._tac_default));
        assertEquals(20, aids.get(0)._target_percent);
        List<capk> keys = module.getCAPKList();
        assertEquals(1, keys.size());
        assertEquals("A000000003", BytesUtils.bytesToHex(keys.get(0)._rid));
        assertEquals((byte) 0x92, keys.get(0)._index);
        assertEquals(16, keys.get(0).pk_mod_len);
        assertArrayEquals(new byte[]{0, 0, 3}, keys.get(0).pk_exponent); // one-byte exponent moved to the end

        // a TLV missing DF11 (TAC default) is refused and stores nothing
        assertFalse(module.setAID(AID_TLV.replace("9F0607" + AID, "9F0607A0000000041010")
                .replace("DF1105D84000A800", ""), true));
        assertEquals(1, module.getAIDList().size());

        // the terminal id goes into the configuration that later AIDs start from
        assertFalse(module.emvSetTerminalId("1234"));
        assertTrue(module.emvSetTerminalId("87654321"));
        assertTrue(module.setAID(AID_TLV.replace("9F0607" + AID, "9F0607A0000000041010"), true));
        assertEquals("87654321", new String(module.getAIDList().get(1)._terminal_id));
        assertTrue(module.getEmvVersion().contains("stand-in"));
    }

    @Test
    public void contactTransactionGoesOnlineAndCompletes() {
        SimTerminal.insertIcCard(AID, REC1, REC2);
        EmvBean bean = sale(1000);
        assertEquals(0, process.initEmvApp(bean));
        // PAN, track 2, card sequence number (5F34 01 read as 001) and expiry (the YYMM of 5F24
        // 251231) all come from REC1 during initEmvApp.
        assertEquals("4761739001010010", bean.getPan());
        // The F pad nibble after track 2 is dropped, and both sides are compared in upper case.
        assertEquals("4761739001010010D25122011234567", bean.getTrackData2().toUpperCase());
        assertEquals("001", bean.getCardSerialNo());
        assertEquals("2512", bean.getExpDate());

        assertEquals(0, process.processApp(bean));
        assertTrue(ui.shown.contains("Enter online pin:"));
        assertEquals("041234FFFFFFFFFF", bean.getPinBlock());
        String arqc = BytesUtils.bytesToHex(module.getEmvData(0x9F26));
        // The 8-byte cryptogram read from 9F26 is expected in field 55 as 9F26 08 followed by its
        // value; packField55(true) leaves 9F26 out.
        assertTrue(module.packField55(false).toUpperCase().contains("9F2608" + arqc.toUpperCase()));
        assertFalse(module.packField55(true).toUpperCase().contains("9F2608"));
        // The amount 1000 is held as 12 BCD digits in 9F02.
        assertEquals("000000001000", module.getEmvDataStr(0x9F02));

        // approved, with an issuer script (72: 9F18 id, one 86 command) for the card
        bean.setResponseCode("00");
        bean.setIsoField55("72169F180411223344860D84240000081122334455667788");
        assertEquals(0, process.completeApp(bean, true));
        // The response code is stored in 8A as its two ASCII bytes.
        assertArrayEquals("00".getBytes(), module.getEmvData(0x8A));
        // One script result: the result byte 20, kept because no command failed, followed by the
        // 4-byte script id 11223344.
        assertEquals("2011223344", module.getEmvDataStr(0xDF31));
        assertTrue(bean.isTSIComleted());

        // the next sale on the same EmvProcess runs the whole flow again; this one is declined
        EmvBean next = new EmvBean();
        next.setTransName("SALE");
        next.setAmount(2000L);
        assertEquals(0, process.initEmvApp(next));
        assertEquals(0, process.processApp(next));
        // The card's transaction counter 9F36 is expected at 0003, because the first sale's two
        // GENERATE AC commands used 0001 and 0002.
        assertEquals("0003", module.getEmvDataStr(0x9F36));
        next.setResponseCode("05");
        // Response code 05 is a decline, so completeApp returns 2 and the second GENERATE AC
        // raises the counter to 0004.
        assertEquals(2, process.completeApp(next, true));
        assertEquals("0004", module.getEmvDataStr(0x9F36));
    }

    @Test
    public void declinesAndCancelledPin() {
        EmvBean bean = online();
        bean.setResponseCode("05");
        assertEquals(2, process.completeApp(bean, true));
        assertFalse(bean.isTSIComleted());

        assertEquals(2, process.completeApp(online(), false)); // host unreachable: declined offline

        ui.pin = null;
        SimTerminal.insertIcCard(AID, REC1, REC2);
        bean = sale(1000);
        assertEquals(0, process.initEmvApp(bean));
        // The cancelled PIN stops cardholder verification, so processApp fails and never asks the
        // card for a cryptogram.
        assertEquals(-13, process.processApp(bean));
        assertTrue(ui.shown.contains("Terminate:Cardholder verification failed"));
    }

    @Test
    public void noCardOrNoMatchingAidEndsTheRead() {
        // After the reset no card is inserted, so power-up fails; this case and the unmatched AID
        // below both give -2 from initEmvApp, and only the message shown tells them apart.
        assertEquals(-2, process.initEmvApp(sale(1000)));
        assertTrue(ui.shown.get(0).contains("Unable to activate ICC"));

        SimTerminal.insertIcCard("A0000000041010", REC1, REC2);
        assertEquals(-2, process.initEmvApp(sale(1000)));
        assertTrue(ui.shown.get(1).contains("No match for aid"));
    }

    @Test
    public void contactlessReadOfTappedCard() {
        SimTerminal.tapIcCard(AID, REC1, REC2);
        rf_transdata trans = new rf_transdata();
        trans.nAmount = 1000;
        // Preprocessing stores the amount 1000 in 9F02 as 000000001000; 16 is the result the test
        // expects from a successful preprocess.
        assertEquals(16, module.sdkClssPreProcess(new ep_opt(), trans));
        EmvBean bean = sale(1000);
        assertEquals(0, process.clssProcess(bean));
        assertEquals("4761739001010010", bean.getPan());
        // Online PIN is chosen because REC2's first CVM rule asks for it.
        assertTrue(bean.getIsOnlinePin());
        assertEquals("000000001000", module.getEmvDataStr(0x9F02));
    }

    @Test
    public void contactlessPanFromTrack2IsMaskedInTheLog() {
        SimTerminal.tapIcCard(AID, REC1.replace("5A084761739001010010", ""), REC2);
        assertEquals(16, module.sdkClssPreProcess(new ep_opt(), new rf_transdata()));
        EmvBean bean = sale(1000);
        assertEquals(0, process.clssProcess(bean));
        assertEquals("4761739001010010", bean.getPan());
        // Every log line is checked, so the full PAN must not appear whichever code path wrote it.
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("4761739001010010"));
    }

    @Test
    public void paddedPanFrom5AReachesTheOperator() {
        // 5A holds 15 digits plus an F pad nibble, and both getPanFrom5A and the operator must
        // drop the pad.
        module.setEmvData(0x5A, BytesUtils.hexToBytes("476173900101001F"));
        assertEquals("476173900101001", module.getPanFrom5A());
        assertEquals("476173900101001", module.getEmvOperator().getPan());
    }
}
