/*
 * Implements the EMV kernel's callback interface by answering each kernel request in one of two
 * ways: UI requests build a bean, hand it to the EmvUiListener and map its step result back to an
 * integer code, while card requests go to the reader through PublicLibJNIService. Fields carry
 * state across callbacks. The amount fixed by setAmount or entered in emv_get_bcdamt is shown
 * again on the PIN screen, and an online PIN block captured in emv_get_pinentry stays readable
 * through getPinBlock until resetPinBlock. The transaction counter is loaded lazily from the
 * listener in inc_tsc and written back only by saveEmvTransSerial.
 */
package com.newland.pos.sdk.emv;

import android.annotation.SuppressLint;

import com.newland.emv.jni.type.candidate;
import com.newland.emv.jni.type.emv_oper;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.publickey;
import com.newland.emv.jni.type.ui_request_data;
import com.newland.pos.sdk.bean.AmountBean;
import com.newland.pos.sdk.bean.MenuSelectBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.bean.PasswordBean;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.PublicLibJNIService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <pre>
 *  EMV核心的回调接口
 * </pre>
 */
public class EmvCoreOperator implements emv_oper {

    /**
     * Receives every prompt and supplies and stores the transaction serial; each UI callback's
     * return value is derived from the bean this listener hands back.
     */
    private EmvUiListener emvUiLisner;
    private String title = "";
    private Long amount = 0L;
    private String pan = "";           //PAN
    /**
     * When false, emv_get_bcdamt skips the prompt and reports the stored amount; setAmount clears
     * this flag, and setAllowInputAmount also resets the amount to 0.
     */
    private boolean allowInputAmount = true; //是否允许输入金额
    private String pinBlock = "";
    /**
     * A value of 0 means the counter has not yet been loaded from the listener, so inc_tsc loads
     * it on the next call.
     */
    private int tsc = 0; //EMV流水号
    /**
     * Set as soon as the kernel asks for a PIN, even if entry is later cancelled, and cleared only
     * by resetPinBlock or setEmvInputPin.
     */
    private boolean isEmvInputPin = false;

    public EmvCoreOperator(EmvUiListener emvUiLisner) {
        this.emvUiLisner = emvUiLisner;
    }

    @Override
    public int cert_confirm(byte type, byte[] number, int len) {
        LoggerUtils.d("111 执行回调--出示证件~~~~~~");
        // The card's type byte is used directly as an index into this table, so 0 shows ID and 5
        // shows Other.
        String[] names = {"ID", "Military officer", "Passport", "Entry permit", "Temporary ID", "Other"};
        String certType = names[type];
        String certNumber = new String(number, 0, len);
        MessageTipBean messageTipBean = new MessageTipBean();
        messageTipBean.setTitle("Please show document");
        messageTipBean.setContent(MessageFormat.format("Type:{0}\r\nidentification number:{1}", certType, certNumber));
        messageTipBean.setCancelable(true);
        MessageTipBean _messageTipBean = this.emvUiLisner.showUIMessageTip(messageTipBean);
        // Only a successful dialog that the cardholder confirmed yields 1; cancel, timeout or any
        // other step result yields 0.
        switch (_messageTipBean.getStepResult()) {
            case SUCCESS:
                if (_messageTipBean.getResult()) {
                    return 1; //证件正确，继续交易
                } else {
                    return 0; //证件不正确，终止交易
                }
            default:
                return 0;
        }
    }

    @Override
    public int send_msg(ep_opt opt) {
        // Kernel messages sent here are ignored and always acknowledged with 0.
        return 0;
    }

    @Override
    public int lcd_msg(String title, byte[] data, int dataLen, int showConfirm, int timeout) {
        MessageTipBean messageTipBean = new MessageTipBean();
        StringBuffer sb = new StringBuffer();
        // The payload is shown as hex of its first dataLen bytes, not as decoded text.
        sb.append(BytesUtils.bytesToHex(data, dataLen)).append("\r\n");
        // Only showConfirm equal to 1 makes the dialog cancelable and adds the YES/NO hint; the
        // result maps to 1 on confirm and 0 otherwise, as in cert_confirm.
        if (showConfirm == 1) {
            sb.append("YES(Confirm)\r\n NO(Cancel)").append("\r\n");
            messageTipBean.setCancelable(true);
        } else {
            messageTipBean.setCancelable(false);
        }
        messageTipBean.setTitle(title);
        messageTipBean.setContent(sb.toString());
        messageTipBean.setTimeOut(timeout);
        MessageTipBean _messageTipBean = this.emvUiLisner.showUIMessageTip(messageTipBean);
        switch (_messageTipBean.getStepResult()) {
            case SUCCESS:
                if (_messageTipBean.getResult()) {
                    return 1;
                } else {
                    return 0;
                }
            default:
                return 0;
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public int emv_get_bcdamt(byte b, byte[] amountArray, byte[] cashbackArray) {
        LoggerUtils.d("111 emv_get_bcdamt");
        // With a fixed amount, the amount is formatted as 12 decimal digits and parsed as hex,
        // giving a 6-byte BCD value; for example 1234 becomes "000000001234" and then 00 00 00 00
        // 12 34. On this path the cashback buffer is left untouched.
        if (!this.allowInputAmount) {
            String amountTmp = String.format("%012d", amount);
            byte[] byteTmp = BytesUtils.hexStringToBytes(amountTmp);
            System.arraycopy(byteTmp, 0, amountArray, 0, 6);
            return 0;
        }
        AmountBean amountBean = new AmountBean();
        amountBean.setTitle(this.title);
        amountBean.setContent("Enter amount");
        LoggerUtils.d("111 emv befofe AmountBean->showUIInputAmount");
        AmountBean _amountBean = this.emvUiLisner.showUIInputAmount(amountBean);
        switch (_amountBean.getStepResult()) {
            case SUCCESS:
                LoggerUtils.d("111 emv after AmountBean->SUCC");
                // Uses the same 12-digit BCD packing as the fixed path, remembers the amount for
                // the later PIN screen, and zero-fills the cashback buffer. Any step result other
                // than SUCCESS returns -1.
                String amountTmp = String.format("%012d", _amountBean.getAmount());
                byte[] byteTmp = BytesUtils.hexStringToBytes(amountTmp);
                LoggerUtils.d("111 emv after hexStringToBytes");
                amount = _amountBean.getAmount();
                LoggerUtils.d("111 emv after amountBean.getAmount() cashbackPayload:" + cashbackArray.length);
                System.arraycopy(byteTmp, 0, amountArray, 0, 6);
                Arrays.fill(cashbackArray, (byte) 0);

                LoggerUtils.d("111 emv before return 0");
                return 0;
            default:
                return -1;
        }
    }

    @Override
    public int iss_ref(byte[] bytes, int i) {
        // Issuer referral requests always get -1.
        return -1;
    }

    @Override
    public int emv_get_pinentry(int type, publickey pk, byte[] out) {
        LoggerUtils.d("111 call back-emv_get_pinentry");
        LoggerUtils.d("111 emv_get_pinentry type: " + type);
        LoggerUtils.d("111 emv_get_pinentry pinPK: " + pk);
        LoggerUtils.d("111 emv_get_pinentry pinPK.pk_mod_len: " + pk.pk_mod_len);
        String content = "Please enter pin:";
        boolean isOfflinePin = false;
        // Types 1 and 2 are treated as offline PIN and type 3 as online PIN; any other type keeps
        // the generic text and goes down the online path.
        switch (type) {
            case 1:
                content = "Enter offline pin:";
                isOfflinePin = true;
                break;
            case 2:
                content = "Last offline pin try:";
                isOfflinePin = true;
                break;
            case 3:
                content = "Enter online pin:";
                isOfflinePin = false;
                break;
            default:
                break;
        }
        isEmvInputPin = true;
        PasswordBean passwordBean = new PasswordBean();
        passwordBean.setTitle(this.title);
        passwordBean.setAmountContent(this.amount);
        passwordBean.setPan(this.pan);
        passwordBean.setContent(content);
        passwordBean.setPINPK(pk);
        PasswordBean _passwordBean = this.emvUiLisner.showUIPinInput(isOfflinePin, passwordBean);
        LoggerUtils.d("111 emv_get_pinentry return: " + _passwordBean.getStepResult());
        switch (_passwordBean.getStepResult()) {
            case SUCCESS:
                LoggerUtils.d("执行成功");
                LoggerUtils.d("111 passwordBean.getPin() received");
                // A result beginning with sixteen zero characters counts as an empty PIN and is
                // reported as -2 before either path runs.
                if (_passwordBean.getPin().startsWith("0000000000000000")) {
                    LoggerUtils.d("111 输空的pin");
                    return -2;
                }
                // For offline PIN, the listener's result is the card's response in hex. Its first
                // two bytes, the status word, are returned as an int, and no PIN block is kept.
                if (isOfflinePin) {
                    this.pinBlock = "";
                    byte[] cardResp = BytesUtils.hexStringToBytes(_passwordBean.getPin());
                    int sw = BytesUtils.bytesToInt(cardResp, 0, 2);
                    LoggerUtils.d("111 SW=" + sw);
                    return sw;
                }
                // For online PIN, the first 16 hex characters form the PIN block. It is kept for
                // getPinBlock and copied into out, and the converted byte count is returned.
                this.pinBlock = _passwordBean.getPin().substring(0, 16);
                byte[] tmp = BytesUtils.hexToBytes(this.pinBlock);
                LoggerUtils.d("111 tmp len: " + tmp.length);
                System.arraycopy(tmp, 0, out, 0, tmp.length);
                return tmp.length;
            // FAIL maps to -1, and every other non-success step result maps to -3.
            case FAIL:
                return -1;
            default:
                return -3;
        }
    }

    @Override
    public int candidate_sel(candidate[] candidates, int size, int retry) {
        LoggerUtils.d("111 candidate_sel :" + size + " times:" + retry);
        // Maps menu position to index in candidates. Only the first ten listed candidates fit, and
        // later ones are dropped. The loop walks candidates.length rather than size.
        int[] selAidArray = new int[10];
        List<String> aidPrefarray = new ArrayList<String>();
        int selAidIndex = 0;
        for (int i = 0; i < candidates.length; i++) {
            candidate c = candidates[i];
            LoggerUtils.d("111 i:" + i + " c:" + c);
            // Only non-null, enabled candidates with a non-empty AID are offered.
            if (c != null && c._enable != 0 && c._aid_len > 0) {
                if (selAidIndex > 9) {
                    break;
                }
                selAidArray[selAidIndex] = i;
                byte[] aid = new byte[c._aid_len];
                System.arraycopy(c._aid, 0, aid, 0, c._aid_len);
                LoggerUtils.d("111 c._preferred_name_len :" + c._preferred_name_len);
                LoggerUtils.d("111 c._preferred_name len :" + c._preferred_name.length);
                String text = null;
                // The name length is masked to its low byte before testing. The label falls back
                // to the AID in hex when there is no name or decoding throws.
                if ((c._preferred_name_len & 0x0FF) > 0) {
                    try {
                        text = new String(c._preferred_name, 0, c._preferred_name_len);
                    } catch (Exception e) {
                        LoggerUtils.d("111 error:" + e.getMessage());
                    }
                }
                if (text == null) {
                    text = BytesUtils.bytesToHex(aid);
                }
                aidPrefarray.add(text);
                selAidIndex++;
            }
        }
        MenuSelectBean menuSelectBean = new MenuSelectBean();
        menuSelectBean.setCandidates(candidates);
        // A retry count of 0 gives the first-attempt title; any other value gives the reselect
        // title.
        if (retry == 0) {
            menuSelectBean.setTitle("Selecione");
        } else {
            menuSelectBean.setTitle("Selecione Novamente");
        }
        menuSelectBean.setItems(aidPrefarray.toArray(new String[0]));
        MenuSelectBean _menuSelectBean = this.emvUiLisner.showUIMenuSelect(menuSelectBean);
        switch (_menuSelectBean.getStepResult()) {
            case SUCCESS:
                // Translates the menu position back to the kernel's candidate index; for example,
                // with candidate 0 disabled and 1 and 2 enabled, menu item 1 returns 2.
                LoggerUtils.d("选择AID序号:" + selAidArray[_menuSelectBean.getItemIndex()]);
                return selAidArray[_menuSelectBean.getItemIndex()];
            default:
                return -1;
        }
    }

    @Override
    public int acctype_sel() {
        String[] items = {"Default", "Savings", "Cheque/debit", "Credit"};
        MenuSelectBean menuSelectBean = new MenuSelectBean();
        menuSelectBean.setTitle("Please select");
        menuSelectBean.setItems(items);
        MenuSelectBean _menuSelectBean = this.emvUiLisner.showUIMenuSelect(menuSelectBean);
        switch (_menuSelectBean.getStepResult()) {
            case SUCCESS:
                // Menu positions become 1-based codes: Default is 1, Savings 2, Cheque/debit 3 and
                // Credit 4. A cancelled menu returns -1.
                return _menuSelectBean.getItemIndex() + 1;
            default:
                return -1;
        }
    }

    @Override
    public int dek_det(byte b, byte[] bytes, int[] ints) {
        return 0;
    }

    @Override
    public int outcome_msg(ui_request_data ui_request_data) {
        return 0;
    }

    @Override
    public int inc_tsc() {
        // Loads from the listener only while the counter is 0, then increments it, so a stored 41
        // makes the first call return 42. If the increment overflows to a negative value, the
        // counter resets to 0, and the next call reloads it from the listener.
        if (this.tsc == 0) {
            this.tsc = this.emvUiLisner.getEmvTransSerial();
        }
        this.tsc++;
        if (this.tsc < 0) {
            this.tsc = 0x00;
        }
        return this.tsc;
    }

    @Override
    public int emv_ec_switch() {
        // Always answers 1 to the kernel's electronic cash switch query.
        return 1;
    }

    /**
     * Must be called for increments to persist, because inc_tsc never writes the counter back.
     */
    public void saveEmvTransSerial() {
        this.emvUiLisner.setEmvTransSerial(this.tsc);
    }

    @Override
    public int emv_icc_powerup(int[] atrInOut) {
        LoggerUtils.d("111 emv_icc_powerup:" + atrInOut);
        // The ATR is read into a local buffer, and atrInOut is not filled. A nonzero power-up code
        // is returned unchanged, and an exception gives -1.
        byte[] respData = new byte[256];
        int[] respLen = new int[1];
        int ret = 0;
        try {
            ret = PublicLibJNIService.jnicardpowerup(respData, respLen);
            if (ret == 0) {
                LoggerUtils.d("IC POWERUP____SUCC");
            } else {
                LoggerUtils.d("IC POWERUP____FAIL");
                return ret;
            }
        } catch (Exception e) {
            LoggerUtils.e("power on failed!");
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    @Override
    public int emv_icc_rw(int inLength, byte[] inData, int outMax, byte[] outData, int sw) {
        int resp = 0;
        int[] outLen = new int[1];

        try {
            // On success the received length is returned for the kernel to read outData; a driver
            // error or exception returns -1.
            resp = PublicLibJNIService.jnicardrw(inLength, outMax, inData, outLen, outData);
            if (resp == 0) {
                LoggerUtils.e("power on card succ!");
                return outLen[0];
            } else {
                LoggerUtils.e("power on card fail!");
                return -1;
            }
        } catch (Exception e) {
            LoggerUtils.e("emv_icc_rw failed!");
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int emv_rf_powerdown(int i) {
        LoggerUtils.d("111 emv_rf_powerdown:" + i);
        int resp = 0;
        try {
            // The driver's result is returned as-is whether it succeeds or fails, and -1 comes
            // only from an exception; the argument is only logged.
            resp = PublicLibJNIService.jnicardpowerdown();
            if (resp == 0) {
                LoggerUtils.e("power off card succ!");
                return resp;
            } else {
                LoggerUtils.e("power off card fail!");
            }
        } catch (Exception e) {
            LoggerUtils.e("power off failed!");
            e.printStackTrace();
            return -1;
        }
        return resp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        // Fixing an amount also turns off the amount prompt in emv_get_bcdamt.
        this.allowInputAmount = false;
        this.amount = amount;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setAllowInputAmount(boolean allowInputAmount) {
        this.allowInputAmount = allowInputAmount;
        // The stored amount is cleared whichever way the flag is set, so call this before
        // setAmount, not after.
        amount = 0L;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void resetPinBlock() {
        // Clears both the captured online PIN block and the PIN-requested flag, and is meant for
        // use between transactions.
        pinBlock = "";
        isEmvInputPin = false;
    }

    public boolean isEmvInputPin() {
        return isEmvInputPin;
    }

    public void setEmvInputPin(boolean isEmvInputPin) {
        this.isEmvInputPin = isEmvInputPin;
    }

}
