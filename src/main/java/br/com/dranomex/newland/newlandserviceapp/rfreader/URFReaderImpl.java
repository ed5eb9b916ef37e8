/*
 * Drives a contactless card reader through the NDK RfCard object and exposes it as a Binder
 * URFReader service for Mifare cards. A search call starts a background task that sets up the RF
 * field and polls with request, anticollision and select until a card answers or the task is
 * cancelled. It then stores the UID, SAK and a card type and reports them to the registered
 * listener on the main thread. The later calls (authentication, block reads and writes, value
 * operations) only reach the reader once the shared found flag is set; otherwise they return
 * -2030. Callers are expected to search, optionally activate, authenticate, and then read, write
 * or change values.
 */
package br.com.dranomex.newland.newlandserviceapp.rfreader;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.rfreader.ApduResponse;
import br.com.dranomex.newland.newlandservice.rfreader.OnPassAndActiveListener;
import br.com.dranomex.newland.newlandservice.rfreader.OnPassListener;
import br.com.dranomex.newland.newlandservice.rfreader.URFReader;
import br.com.dranomex.newland.newlandserviceapp.ISOUtils;
import br.com.dranomex.newland.newlandserviceapp.NDKExecutors;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

import com.newland.ndk.RfCard;

import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

public class URFReaderImpl extends URFReader.Stub {
    /**
     * Holds the most recent search task; a new search replaces it, and the running task compares
     * itself with it to decide whether it may still call stopSearch.
     */
    private static URFReaderAsync searchTask;
    private OnPassListener onPassListener;
    private OnPassAndActiveListener onPassAndActiveListener;
    /**
     * Replaced by a copy of the anticollision bytes, sized to the reported length, each time a
     * card is found or activated.
     */
    private byte[] UID = new byte[6];
    /**
     * Length reported by NDK_M1Anti; it is passed with UID to NDK_M1ExternalAuthen and reset to 0
     * at the start of activate.
     */
    private int UIDLen;
    /**
     * found, started and the search task are static and shared by every instance of this class.
     * UID, type and the listeners belong to each instance.
     */
    private static boolean found;
    private static boolean started;
    /**
     * Card type from MifareGetCardType (0 to 5), handed to onCardPass when a plain search
     * succeeds.
     */
    private int type;
    /**
     * Replaced by the SAK buffer from the latest select; onActivate receives it after
     * searchCardAndActivate.
     */
    private byte[] activateResponseData = new byte[128];
    /**
     * Taken from NewlandServiceApp when the instance is created, so every method here talks to
     * that one RfCard object.
     */
    private RfCard rfCard = NewlandServiceApp.getRfCard();

    // Mifare status codes as single unsigned bytes
    private class detect_return {
        public final int NDK_ERR_MI_NOTAGERR = 0xFF;
        public final int NDK_ERR_MI_CRCERR = 0xFE;
        public final int NDK_ERR_MI_EMPTY = 0xFD;
        public final int NDK_ERR_MI_AUTHERR = 0xFC;
        public final int NDK_ERR_MI_PARITYERR = 0xFB;
        public final int NDK_ERR_MI_CODEERR = 0xFA;
        public final int NDK_ERR_MI_SERNRERR = 0xF8;
        public final int NDK_ERR_MI_KEYERR = 0xF7;
        public final int NDK_ERR_MI_NOTAUTHERR = 0xF6;
        public final int NDK_ERR_MI_BITCOUNTERR = 0xF5;
        public final int NDK_ERR_MI_BYTECOUNTERR = 0xF4;
        public final int NDK_ERR_MI_WriteFifo = 0xF3;
        public final int NDK_ERR_MI_TRANSERR = 0xF2;
        public final int NDK_ERR_MI_WRITEERR = 0xF1;
        public final int NDK_ERR_MI_INCRERR = 0xF0;
        public final int NDK_ERR_MI_DECRERR = 0xEF;
        public final int NDK_ERR_MI_OVFLERR = 0xED;
        public final int NDK_ERR_MI_FRAMINGERR = 0xEB;
        public final int NDK_ERR_MI_COLLERR = 0xE8;
        public final int NDK_ERR_MI_INTERFACEERR = 0xE6;
        public final int NDK_ERR_MI_ACCESSTIMEOUT = 0xE5;
        public final int NDK_ERR_MI_PROTOCOLERR = 0xE4;
        public final int NDK_ERR_MI_QUIT = 0xE2;
        public final int NDK_ERR_MI_PPSErr = 0xE1;
        public final int NDK_ERR_MI_SpiRequest = 0xA0;
        public final int NDK_ERR_MI_NY_IMPLEMENTED = 0x9C;
        public final int NDK_ERR_MI_CardTypeErr = 0x83;
        public final int NDK_ERR_MI_ParaErrInIoctl = 0x82;
        public final int NDK_ERR_MI_Para = 0xA9;
    }

    /**
     * Maps a negative NDK return code to its name and logs it under the "rfcard" tag; 0, codes
     * such as -2058, -2024 to -2029, -2006 and -2007, and any other value fall to default and log
     * nothing.
     */
    void RfCardErrorLog(int rc) {
        switch (rc) {
            case -2059:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_Para");
                break;
            case -2057:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_ParaErrInIoctl");
                break;
            case -2056:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_CardTypeErr");
                break;
            case -2055:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_NY_IMPLEMENTED");
                break;
            case -2054:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_SpiRequest");
                break;
            case -2053:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_PPSErr");
                break;
            case -2052:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_QUIT");
                break;
            case -2051:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_PROTOCOLERR");
                break;
            case -2050:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_ACCESSTIMEOUT");
                break;
            case -2049:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_INTERFACEERR");
                break;
            case -2048:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_COLLERR");
                break;
            case -2047:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_FRAMINGERR");
                break;
            case -2046:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_OVFLERR");
                break;
            case -2045:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_DECRERR");
                break;
            case -2044:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_INCRERR");
                break;
            case -2043:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_WRITEERR");
                break;
            case -2042:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_TRANSERR");
                break;
            case -2041:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_WriteFifo");
                break;
            case -2040:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_BYTECOUNTERR");
                break;
            case -2039:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_BITCOUNTERR");
                break;
            case -2038:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_NOTAUTHERR");
                break;
            case -2037:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_KEYERR");
                break;
            case -2036:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_SERNRERR");
                break;
            case -2035:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_CODEERR");
                break;
            case -2034:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_PARITYERR");
                break;
            case -2033:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_AUTHERR");
                break;
            case -2032:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_EMPTY");
                break;
            case -2031:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_CRCERR");
                break;
            case -2030:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_MI_NOTAGERR");
                break;
            case -2023:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_COLLISION_B");
                break;
            case -2022:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_COLLISION_A");
                break;
            case -2021:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_NOTACTIV");
                break;
            case -2020:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_UPED");
                break;
            case -2019:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_ABON");
                break;
            case -2018:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_BSEEK");
                break;
            case -2017:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_ASEEK");
                break;
            case -2016:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_BACTIV");
                break;
            case -2015:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_RATS");
                break;
            case -2014:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_AANTI");
                break;
            case -2013:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_NOTDETE");
                break;
            case -2012:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_NOPICCTYPE");
                break;
            case -2011:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_PROTOCOL");
                break;
            case -2010:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_SEEKING");
                break;
            case -2009:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_MULTICARD");
                break;
            case -2008:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_NOCARD");
                break;
            case -2005:
                NewlandServiceApp.Log("rfcard", "error NDK_ERR_RFID_INITSTA");
                break;

            default:
                break;
        }
    }

    /**
     * Runs two fixed reader sequences: the first opens, initialises, deactivates, sets the type,
     * detects, activates, sends one APDU, closes and reads the version string, and the second
     * repeats the detect and activate steps. A failure is only logged, and the next step runs
     * anyway.
     */
    private void example() {
        RfCard mRfCard = rfCard;
        byte[] snrbuf = new byte[1];
        int atqlen[] = new int[1];


        int ret = -1;
        byte[] buf = new byte[1024];
        byte[] command_4 = {0x00, (byte) 0x84, 0x00, 0x00, 0x08};

        ret = mRfCard.NDK_RfidOpenRf();
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidOpenRf err=" + ret);
        }

        ret = mRfCard.NDK_RfidInit(null);
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidInit err=" + ret);
        }

        ret = mRfCard.NDK_RfidPiccDeactivate((byte) 0x0A);
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidPiccDeactivate err=" + ret);
        }
        ret = mRfCard.NDK_RfidPiccType((byte) 0xCC);
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidPiccType err=" + ret);
        }
        // snrbuf receives the one-byte detect status and is then passed straight to
        // NDK_RfidPiccActivate.
        ret = mRfCard.NDK_RfidPiccDetect(snrbuf);
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidPiccDetect err=" + ret);
        }
        // The return codes of the activate and APDU calls are not checked, so close and version
        // run whatever they give.
        mRfCard.NDK_RfidPiccActivate(snrbuf, atqlen, buf);
        mRfCard.NDK_RfidPiccApdu(command_4.length, command_4, atqlen, buf);
        ret = mRfCard.NDK_RfidCloseRf();
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidCloseRf err=" + ret);
        }
        ret = mRfCard.NDK_RfidVersion(buf);
        if (ret != 0) {
            Log.i("zheng", "NDK_RfidVersion err=" + ret);
        }
        Log.i("zheng", "NDK_RfidVersion =" + new String(buf));

        //M1 example
        mRfCard.NDK_RfidOpenRf();
        mRfCard.NDK_RfidInit(null);
        mRfCard.NDK_RfidPiccDeactivate((byte) 0x0A);
        mRfCard.NDK_RfidPiccType((byte) 0xCC);


        // Unlike the first pass, failures here go through RfCardErrorLog, so known codes are
        // logged by name.
        ret = mRfCard.NDK_RfidPiccDetect(snrbuf);
        NewlandServiceApp.Log("rfcard", "NDK_RfidPiccDetect ret " + ret + " status " + snrbuf[0]);
        if (ret != 0) {
            RfCardErrorLog(ret);
        }

        ret = mRfCard.NDK_RfidPiccActivate(snrbuf, atqlen, buf);
        if (ret != 0) {
            RfCardErrorLog(ret);
        }
        mRfCard.NDK_RfidCloseRf();
    }

    /**
     * Walks a Mifare card through request, anticollision, select and external authentication, and
     * returns at the first nonzero code after logging it. The codes from the first three setup
     * calls are overwritten without being checked.
     */
    private void TestMifare() {
        RfCard mRfCard = NewlandServiceApp.getRfCard();
        int rc;
        rc = rfCard.NDK_RfidPiccDeactivate((byte) 0x000A);

        rc = rfCard.NDK_RfidInit(null);
        rc = rfCard.NDK_RfidPiccType((byte) 0xCC);

        int[] atqlen = new int[2];
        byte[] atq = new byte[2];

        rc = mRfCard.NDK_M1Request((byte) 0x52 /*ISOCHAR_ALL*/, atqlen, atq);
        NewlandServiceApp.Log("rfid", "NDK_M1Request ret " + rc + " atqlen " + atqlen + " atq " + atq);
        if (rc != 0) {
            RfCardErrorLog(rc);
            return;
        }

        int[] snrlen = new int[1];
        byte[] snr = new byte[128];
        rc = mRfCard.NDK_M1Anti(snrlen, snr);
        NewlandServiceApp.Log("rfid", "NDK_M1Anti ret " + rc + " snrlen " + snrlen + " snr " + snr);
        if (rc != 0) {
            RfCardErrorLog(rc);
            return;
        }

        byte[] sak = new byte[32];
        rc = mRfCard.NDK_M1Select(snrlen[0], snr, sak);
        NewlandServiceApp.Log("rfid", "NDK_M1Select ret " + rc + " snr " + snr + " sak " + sak);
        if (rc != 0) {
            RfCardErrorLog(rc);
            return;
        }

        byte[] keydata = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
        // Authenticates block 1 with key type 0 and a six-byte key of 0xFF bytes, passing 4 as the
        // UID length instead of snrlen[0].
        rc = mRfCard.NDK_M1ExternalAuthen(4, snr, (byte) 0, keydata, (byte) 1);
        NewlandServiceApp.Log("rfid", "NDK_M1ExternalAuthen ret " + rc + " snr " + snr + " ucKeytype " + 0 + " psKeydata " + keydata + " ucBlocknum " + 1);
        if (rc != 0) {
            RfCardErrorLog(rc);
            return;
        }

    }

    /**
     * Picks a type from the first SAK byte, but only when the second byte is zero; for example
     * {0x18, 0x00} gives 1, {0x08, 0x00} gives 0, and {0x18, 0x01} or any unlisted first byte
     * gives 5. sak needs at least two bytes.
     */
    private int MifareGetCardType(final byte[] sak) {
        int type;
        if (sak[0] == 0x04 && sak[1] == 0) type = 2;
        else if (sak[0] == 0x18 && sak[1] == 0) type = 1;
        else if (sak[0] == 0x20 && sak[1] == 0) type = 2;
        else if (sak[0] == 0x28 && sak[1] == 0) type = 3;
        else if (sak[0] == 0x38 && sak[1] == 0) type = 4;
        else if (sak[0] == 0x08 && sak[1] == 0) type = 0;
        else type = 5;
        return type;
    }

    /**
     * Starts a background search that ends in OnPassListener.onCardPass or onFail. Any exception
     * while starting is swallowed, so the caller gets no error.
     */
    @Override
    public void searchCard(OnPassListener callback) throws RemoteException {
        try {
            // A search already in progress is closed and cancelled first, so only the newest task
            // and listener are live.
            if (started)
                stopSearch();
            Log.d("URFReader", "Iniciando busca por MIfare");
            started = true;
            onPassListener = callback;
            // Clearing the activate listener is what makes both doInBackground and onPostExecute
            // take the plain-search path.
            onPassAndActiveListener = null;
            searchTask = new URFReaderAsync();
            // The thread pool executor lets this task run while a cancelled earlier task is still
            // finishing.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Same as searchCard, but on success the card stays selected and onActivate receives the SAK
     * bytes.
     */
    @Override
    public void searchCardAndActivate(OnPassAndActiveListener callback) throws RemoteException {
        try {
            if (started)
                stopSearch();
            // started is false here unless stopSearch threw before resetting it; in that case no
            // new search is started.
            if (!started) {
                started = true;
                onPassAndActiveListener = callback;
                onPassListener = null;
                searchTask = new URFReaderAsync();
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the RF field, cancels the current task with interruption, and clears started and
     * found. If no task exists yet, the cancel call throws after the field is closed, the catch
     * swallows it, and both flags keep their values.
     */
    @Override
    public void stopSearch() throws RemoteException {
        try {
            rfCard.NDK_RfidCloseRf();
            // After cancel the task checks isCancelled at the end of its current polling pass, and
            // AsyncTask then calls onCancelled instead of onPostExecute, so no listener fires.
            searchTask.cancel(true);
            started = false;
            found = false;
        } catch (Exception e) {
        }
    }

    /**
     * Authenticates the first block of a sector against the card found by the last search or
     * activate. It returns -6 for a null password, -2030 when no card is found, and otherwise the
     * NDK code, which is logged by name when nonzero.
     */
    @Override
    public int authSector(int sector, int keyType, byte[] password) throws RemoteException {
        try {
            int ret = 0;
            // -2030 is the code RfCardErrorLog logs as NDK_ERR_MI_NOTAGERR; every card operation
            // here returns it when no card has been found.
            if (found) {
                Log.d("rfcard", "authSector - keyType " + keyType);
                //keyType - 0x01=KEY A ,0x02=KEY B

                if (password == null)
                    return -6;

                // Caller key types 1 and 2 become 0 and 1 for the NDK (for example 2 gives 1); any
                // other value is passed on unchanged.
                if (keyType == 0x01 || keyType == 0x02) {
                    keyType--;
                }

                // The helper takes a sector and returns that sector's first block. For example,
                // sector 5 gives block 20.
                int block = MifareGetFirstBlockOfSector(sector);
                Log.d("rfcard", "authSector - block " + block);

                // Uses the UID and UIDLen stored by the search task or by activate, so one of them
                // must have run for the current card.
                ret = rfCard.NDK_M1ExternalAuthen(UIDLen, UID, (byte) keyType, password, (byte) block);
                if (ret != 0) {
                    RfCardErrorLog(ret);
                }

                if (ret == 0)
                    Log.d("rfcard", "authSector - Cartao autenticado");
                else
                    Log.d("rfcard", "authSector - Cartao nao autenticado");
            } else
                return -2030;
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Same as authSector but takes a block number directly, and has no null check on the password.
     */
    @Override
    public int authBlock(int block, int keyType, byte[] password) throws RemoteException {
        try {
            int ret = 0;
            if (found) {
                Log.d("rfcard", "authBlock - keyType " + keyType);
                //keyType - 0x01=KEY A ,0x02=KEY B
                if (keyType == 0x01 || keyType == 0x02) {
                    keyType--;
                }

                ret = rfCard.NDK_M1ExternalAuthen(UIDLen, UID, (byte) keyType, password, (byte) block);
                if (ret != 0)
                    RfCardErrorLog(ret);
            } else
                return -2030;
            return ret;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decrements a value block by value and returns the NDK code, or -2030 when no card is found.
     */
    @Override
    public int decreaseValue(int block, int value) throws RemoteException {
        try {
            if (!found)
                return -2030;
            int ret = 0;
            // value as 4 little-endian bytes
            byte[] dataBytes = new byte[4];
            // Packs the value low byte first; for example 300 (0x012C) becomes {0x2C, 0x01, 0x00,
            // 0x00}, and -1 becomes four 0xFF bytes because the casts keep only the low eight
            // bits.
            dataBytes[0] = (byte) value;
            dataBytes[0] = (byte) (0x000000ff & value);
            dataBytes[1] = (byte) ((0x0000ff00 & value) >> 8);
            dataBytes[2] = (byte) ((0x00ff0000 & value) >> 16);
            dataBytes[3] = (byte) ((0xff000000 & value) >> 24);

            // The block number is narrowed to a byte, so values above 127 are passed as negative
            // bytes.
            ret = rfCard.NDK_M1Decrement((byte) block, 4, dataBytes);
            if (ret != 0)
                RfCardErrorLog(ret);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Mirror of decreaseValue using NDK_M1Increment, with the same little-endian packing and the
     * same -2030 result when no card is found.
     */
    @Override
    public int increaseValue(int block, int value) throws RemoteException {
        try {
            if (found) {
                int ret = 0;
                // value as 4 little-endian bytes
                byte[] dataBytes = new byte[4];
                dataBytes[0] = (byte) value;
                dataBytes[0] = (byte) (0x000000ff & value);
                dataBytes[1] = (byte) ((0x0000ff00 & value) >> 8);
                dataBytes[2] = (byte) ((0x00ff0000 & value) >> 16);
                dataBytes[3] = (byte) ((0xff000000 & value) >> 24);

                ret = rfCard.NDK_M1Increment((byte) block, 4, dataBytes);
                if (ret != 0)
                    RfCardErrorLog(ret);
                return ret;
            } else
                return -2030;

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Passes the block to NDK_M1Restore only after a card is found, returning the NDK code or
     * -2030.
     */
    @Override
    public int restoreRAM(int block) throws RemoteException {
        try {
            if (found) {
                int ret = rfCard.NDK_M1Restore((byte) block);
                if (ret != 0)
                    RfCardErrorLog(ret);
                return ret;
            } else
                return -2030;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Passes the block to NDK_M1Transfer only after a card is found, returning the NDK code or
     * -2030.
     */
    @Override
    public int transferRAM(int block) throws RemoteException {
        try {
            if (found) {
                int ret = rfCard.NDK_M1Transfer((byte) block);
                if (ret != 0)
                    RfCardErrorLog(ret);
                return ret;
            } else
                return -2030;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Reads a block into the caller's array and returns the NDK code, or -2030 with no card. A
     * null array throws a NullPointerException, which is printed and rethrown.
     */
    @Override
    public int readBlock(int block, byte[] returndata) throws RemoteException {
        try {
            Log.d("rfcard", "readBlock");
            if (found) {
                int[] outLen = new int[1];
                // The array length is passed in as the size the NDK may use for the block data.
                outLen[0] = returndata.length;
                int ret = rfCard.NDK_M1Read((byte) block, outLen, returndata);
                if (ret != 0)
                    RfCardErrorLog(ret);
                return ret;
            } else
                return -2030;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Writes the caller's array to a block, passing its length as the data size, and returns the
     * NDK code or -2030.
     */
    @Override
    public int writeBlock(int block, byte[] data) throws RemoteException {
        try {
            if (found) {
                int[] outLen = new int[1];
                outLen[0] = data.length;
                int ret = rfCard.NDK_M1Write((byte) block, outLen, data);
                if (ret != 0)
                    RfCardErrorLog(ret);
                return ret;
            } else
                return -2030;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Selects the found card again without running the search task: deactivate, request,
     * anticollision, then select. It returns the first nonzero NDK code or 0 on success, and
     * stores the new UID and SAK for later calls.
     */
    @Override
    public int activate(int cardType, byte[] atributeRequestData) throws RemoteException {
        try {
            Log.d("rfcard", "activate cardFound=" + found);
            // Cleared before the found check, so a call with no card still leaves UIDLen at 0.
            UIDLen = 0;
            if (found) {
                int ret = rfCard.NDK_RfidPiccDeactivate((byte) 0x00);
                Log.d("rfcard", "NDK_RfidPiccDeactivate(0) retCode = " + ret);
                if (ret != 0)
                    return ret;
                int[] atqlen = new int[2];
                byte[] atqbuf = new byte[2];
                ret = rfCard.NDK_M1Request((byte) 0x52 /*ISOCHAR_ALL*/, atqlen, atqbuf);
                if (ret != 0)
                    return ret;

                int[] snrlen = new int[1];
                byte[] snr = new byte[32];
                Log.d("rfcard", "activate before NDK_M1Anti");
                ret = rfCard.NDK_M1Anti(snrlen, snr);
                if (ret != 0) {
                    RfCardErrorLog(ret);
                    return ret;
                }

                // snr is ready!
                Log.d("rfcard", "UID:" + ISOUtils.hexString(snr, snrlen[0]));
                // The copy is cut to snrlen[0] bytes; for example a length of 4 keeps only the
                // first four of the 32 buffer bytes.
                UID = ArrayUtils.subarray(snr, 0, snrlen[0]);
                UIDLen = snrlen[0];

                Log.d("rfcard", "activate before NDK_M1Select");
                byte[] sak = new byte[32];
                ret = rfCard.NDK_M1Select(snrlen[0], snr, sak);
                if (ret != 0) {
                    RfCardErrorLog(ret);
                    return ret;
                }

                Log.d("rfcard", "SAK:" + ISOUtils.hexString(sak, 1));
                // The whole 32-byte select buffer is kept, although only its first byte is logged.
                activateResponseData = sak;

                NewlandServiceApp.Log("rfcard", " Card activated");
            } else
                return -2030;
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns true if a card is detected. On a first failure it closes, reopens and reinitialises
     * the field and tries once more, returning false only if that second detect also fails.
     */
    @Override
    public boolean isExist() throws RemoteException {
        try {
            Log.d("isExist", "init");
            byte[] status = new byte[1];
            int ret = rfCard.NDK_RfidPiccDetect(status);
            if (ret != 0) {
                Log.d("isExist", "[" + ret + "]Second try");
                rfCard.NDK_RfidCloseRf();
                rfCard.NDK_RfidOpenRf();
                rfCard.NDK_RfidInit(null);
                ret = rfCard.NDK_RfidPiccDetect(status);
                if (ret != 0) {
                    Log.d("isExist", "ret: " + ret);
                    RfCardErrorLog(ret);
                    return false;
                } else {
                    Log.d("isExist", "Card found");
                    return true;
                }
            } else {
                Log.d("isExist", "ret: " + ret);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same as stopSearch: it closes the field and cancels any search.
     */
    @Override
    public void halt() throws RemoteException {
        this.stopSearch();
    }

    /**
     * Returns the stored UID array once a card is found and null otherwise; the argument is not
     * read.
     */
    @Override
    public byte[] getCardSerialNo(byte[] data) throws RemoteException {
        if (found) {
            Log.d("rfcard", "SerialNo: " + ISOUtils.hexString(UID, UIDLen));
            return UID;
        } else {
            Log.d("rfcard", "SerialNo: null");
            return null;
        }
    }

    /**
     * Sends one APDU to the card: it detects, activates, then exchanges. A nonzero exchange code
     * comes back in apduRet with no data, and an out-of-range response length gives null.
     * Otherwise the last two bytes become SW1 and SW2 and the rest becomes data. It does not check
     * found.
     */
    @Override
    public ApduResponse exchangeApdu(byte[] apduRequest) throws RemoteException {
        // The 64 KiB buffer bounds the response length accepted by the check below.
        byte[] buffer = new byte[65536];
        int[] outLen = new int[2];
        int[] atqlen = new int[1];

        ApduResponse resp = new ApduResponse();

        byte[] status = new byte[1];
        byte[] atqbuf = new byte[1024];

        try {
            // The detect and activate codes are overwritten and never checked; only the APDU
            // call's code decides the result.
            int ret = rfCard.NDK_RfidPiccDetect(status);
            ret = rfCard.NDK_RfidPiccActivate(status, atqlen, atqbuf);

            ret = rfCard.NDK_RfidPiccApdu(apduRequest.length, apduRequest, outLen, buffer);
            if (ret != 0) {
                // A nonzero APDU code comes back in resp's apduRet, with no data.
                resp.setApduRet(ret);
                return resp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // A response needs at least the two status bytes; a zero or one-byte length, or one beyond
        // the buffer, returns null rather than a response object.
        if (outLen[0] < 2 || outLen[0] > buffer.length) {
            return null;
        }

        // For a 10-byte reply the data is bytes 0 to 7, SW1 is byte 8 and SW2 is byte 9; a bare
        // 0x90 0x00 gives empty data with SW1 0x90 and SW2 0x00.
        byte sw1 = buffer[outLen[0] - 2];
        byte sw2 = buffer[outLen[0] - 1];

        resp.setApduRet(0);
        resp.setData(Arrays.copyOf(buffer, outLen[0] - 2));
        resp.setSw1(sw1);
        resp.setSw2(sw2);

        return resp;
    }


    // first block of a sector: 4 blocks per sector up to 32, 16 blocks per sector after that
    private int MifareGetFirstBlockOfSector(int sector) {
        int ret = 0;
        // For example sector 31 gives 124, sector 32 gives 128 and sector 33 gives (33 - 32) * 16
        // + 128 = 144.
        if (sector > 31) {
            ret = ((sector - 32) * 16) + 128;
        } else {
            ret = sector * 4;
        }
        return ret;
    }

    /**
     * Background search loop: doInBackground drives the reader on a pool thread and writes the
     * shared fields, and onPostExecute reads them on the main thread to pick the callback.
     */
    private class URFReaderAsync extends AsyncTask<Integer, Void, Integer> {
        /**
         * Set when the task stops because of cancellation, so onPostExecute does not report it as
         * a failure.
         */
        boolean userCancel = false;

        /**
         * Returns 0 when a card is found, on cancellation or on any exception, and otherwise the
         * first failing NDK code. Setup failures call stopSearch before returning, and a select
         * failure closes the field.
         */
        @Override
        protected Integer doInBackground(Integer... integers) {
            int retCode = 0;
            int[] atqlen = new int[2];
            byte[] atqbuf = new byte[2];
            int[] snrlen = new int[1];
            byte[] snr = new byte[128];

            // Cleared first so the card operations return -2030 while this search is running.
            found = false;
            userCancel = false;
            try {
                // Only the init code is checked; the open call's return is ignored.
                retCode = rfCard.NDK_RfidInit(null);
                rfCard.NDK_RfidOpenRf();
                Log.d("rfcard", "NDK_rfidInit retCode = " + retCode);
                if (retCode != 0) {
                    stopSearch();
                    return retCode;
                }
                retCode = rfCard.NDK_RfidPiccDeactivate((byte) 0x00);
                Log.d("rfcard", "NDK_RfidPiccDeactivate(0) retCode = " + retCode);
                if (retCode != 0) {
                    stopSearch();
                    return retCode;
                }

                // Polls for as long as NDKExecutors.isThreadPoolRuning() is true; if it becomes
                // false with no card, the task ends with the last request code.
                while (NDKExecutors.isThreadPoolRuning()) {
                    // The deactivate and type setup is repeated on every pass, and a failure in
                    // either one ends the search with that code.
                    retCode = rfCard.NDK_RfidPiccDeactivate((byte) 0x0A);
                    Log.d("rfcard", "NDK_RfidPiccDeactivate(10) retCode = " + retCode);
                    if (retCode != 0) {
                        stopSearch();
                        return retCode;
                    }

                    retCode = rfCard.NDK_RfidPiccType((byte) 0xCC);
                    Log.d("rfcard", "NDK_RfidPiccType(0xcc) retCode = " + retCode);
                    if (retCode != 0) {
                        stopSearch();
                        return retCode;
                    }

                    retCode = rfCard.NDK_M1Request((byte) 0x52 /*ISOCHAR_ALL*/, atqlen, atqbuf);

                    // A failed request is only logged, and the loop goes on to the cancel check
                    // and the next pass; this is the normal path while no card is in the field.
                    if (retCode != 0)
                        RfCardErrorLog(retCode);
                    else if (retCode == 0) {
                        Log.d("rfcard", "NDK_M1Request: ATQ:" + ISOUtils.hexString(atqbuf, atqlen[0]));
                        retCode = rfCard.NDK_M1Anti(snrlen, snr);
                        if (retCode != 0) {
                            RfCardErrorLog(retCode);
                            return retCode;
                        }

                        // snr is ready!
                        UID = ArrayUtils.subarray(snr, 0, snrlen[0]);
                        // An anticollision failure above returns without stopSearch, leaving
                        // started to be reset by onPostExecute.
                        UIDLen = snrlen[0];

                        byte[] sak = new byte[2];
                        // Selects with the trimmed UID copy; sak is two bytes so MifareGetCardType
                        // can read both.
                        retCode = rfCard.NDK_M1Select(UIDLen, UID, sak);
                        Log.d("rfcard", "SAK:" + ISOUtils.hexString(sak, sak.length));

                        if (retCode != 0) {
                            RfCardErrorLog(retCode);
                            rfCard.NDK_RfidCloseRf();
                            return retCode;
                        }
                        type = MifareGetCardType(sak);

                        // without an activate listener the card is deactivated again
                        if (onPassAndActiveListener == null) {
                            // A deactivate failure here returns the code before found is set, so
                            // onPostExecute reports it through onFail.
                            retCode = rfCard.NDK_RfidPiccDeactivate((byte) 0x0A);
                            if (retCode != 0)
                                return retCode;
                        } else {
                            activateResponseData = sak;
                            NewlandServiceApp.Log("rfcard", " Card found and activated");
                        }
                        // Set only after UID, UIDLen, type and the SAK have been stored, so the
                        // card calls never see found without them.
                        found = true;
                        NewlandServiceApp.Log("rfcard", " Card found");
                        break;
                    }

                    // Checked once per pass, so cancellation takes effect only after the current
                    // reader calls return.
                    if (isCancelled()) {
                        userCancel = true;
                        // A restarted search has replaced this task: stopping again would end it.
                        if (searchTask == this)
                            stopSearch();
                        retCode = 0;
                        break;
                    }
                }
            } catch (Exception e) {
                // Returning 0 with found still false makes onPostExecute fire no callback.
                retCode = 0;
            }
            return retCode;
        }

        /**
         * Runs on the main thread when the task was not cancelled: on success it calls
         * onCardPass(type) or onActivate(SAK), and on a nonzero code it calls onFail on whichever
         * listener is set. A result of 0 without a card calls nothing, and exceptions thrown by a
         * listener are swallowed.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (found) {
                    if (onPassAndActiveListener == null)
                        onPassListener.onCardPass(type);
                    else
                        onPassAndActiveListener.onActivate(activateResponseData);
                } else if (result != 0 && !userCancel) {
                    if (onPassAndActiveListener == null)
                        onPassListener.onFail(result);
                    else
                        onPassAndActiveListener.onFail(result);
                }
            } catch (Exception e) {
            }
            Log.d("URFReader", "OnPostExecute - MiFare finalizado");
            // Reset on every completed run, so a later searchCard does not call stopSearch first.
            started = false;
        }
    }

}
