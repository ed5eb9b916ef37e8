/*
 * Drives the contact and contactless card payment flows by setting option structures and handing
 * them to the EmvModule kernel, then copying the card data it returns into an EmvBean. For contact
 * cards the calls run in order: initEmvApp starts the kernel and reads the card, processApp
 * continues to an offline, decline or online outcome, and completeApp feeds back the host
 * response. For contactless cards, clssPreProcess fills the entry-point options and transaction
 * data, and clssProcess reads the kernel result and card data. The option objects are created in
 * init and reused between steps, so init must run first and each step sees values left by the one
 * before.
 */
package com.newland.pos.sdk.emv;

import android.annotation.SuppressLint;

import com.newland.emv.jni.type.emv_opt;
import com.newland.emv.jni.type.ep_opt;
import com.newland.emv.jni.type.rf_transdata;
import com.newland.pos.sdk.bean.EmvBean;
import com.newland.pos.sdk.bean.MessageTipBean;
import com.newland.pos.sdk.interfaces.EmvUiListener;
import com.newland.pos.sdk.util.BytesUtils;
import com.newland.pos.sdk.util.FormatUtils;
import com.newland.pos.sdk.util.LoggerUtils;
import com.newland.pos.sdk.util.StringUtils;
import com.newland.pos.sdk.util.TimeUtils;

public class EmvProcess {

    /**
     * EMV Module
     */
    private EmvModule emvModule = null;
    /**
     * EMV Operator
     */
    private EmvCoreOperator emvOper = null;
    /**
     * UI Listener
     */
    private EmvUiListener emvUiListener = null;

    /**
     * EMV交易数据结构
     */
    private emv_opt gstEMVOption       ;
    /**
     * Used only by the contactless path. clssPreProcess fills it before sdkClssPreProcess, and
     * clssProcess passes it again to sdkClssGetResult, which leaves the CVM outcome in _OP_cvm.
     */
    private ep_opt gstEntryPointOpt   ;
    private rf_transdata gstTransData   ;

    /**
     * 是否显示tvr tsi
     */
    private boolean           isDispTvrTsi         = false;

    /**
     * 设置 是否显示tvr tsi？
     *
     * @param isDispTvrTsi
     */
    public void setDispTvrTsi(boolean isDispTvrTsi) {
        this.isDispTvrTsi = isDispTvrTsi;
    }

    /**
     * Must be called before any other method: every other method uses emvModule, emvOper or the
     * option objects, which stay null until this runs. Calling it again replaces the option
     * objects and drops any state from an earlier transaction.
     */
    public void init(EmvModule emvModule, EmvUiListener emvUiListener) {
        this.emvModule = emvModule;
        this.emvUiListener = emvUiListener;
        this.emvOper = emvModule.getEmvOperator();
        gstEMVOption = new emv_opt();
        gstEntryPointOpt = new ep_opt();  //clss processing use
        gstTransData = new rf_transdata();

    }

    /**
     * 初始化交易，设置pos输入密码界面标题<br>
     * @param emvBean
     *
     * @return 返回处理结果
     */
    public int initEmvApp(EmvBean emvBean) {
        emvOper.setTitle(emvBean.getTransName());

        emvOper.setAllowInputAmount(true);
        // Clears any PIN block left from an earlier transaction, so processApp cannot copy a stale
        // PIN into the bean.
        emvOper.resetPinBlock();
        // The amount is set when it is positive, or for transaction types 7 and 5 whatever the
        // amount is, so a zero amount is passed on for those two types.
        if (emvBean.getAmount() != null && emvBean.getAmount() > 0
                || emvBean.getEmvTransType() == 7
                || emvBean.getEmvTransType() == 5) {
            emvOper.setAmount(emvBean.getAmount());
        }



        gstEMVOption._request_amt = 0x01;
        // The sequence target set here is 1, so the first startEmv call in emvReadICC stops early.
        // processApp raises it to 8 to run the rest of the flow.
        gstEMVOption._seq_to = 0x01;   //APP選擇
        gstEMVOption._trans_type = (byte) emvBean.getEmvTransType();          //交易類型

        return emvReadICC(emvBean);
    }

    /**
     * Must follow a successful initEmvApp, because it resumes the kernel with the same
     * gstEMVOption. Results 1, 2 and -2 and any unknown code suspend the kernel. Result 3 returns
     * 0 without suspending, so the session stays open for completeApp. A fallback (-2) is mapped
     * to -103 to match emvReadICC, and every other code is returned as it is.
     */
    public int processApp(EmvBean emvBean) {
        gstEMVOption._seq_to = 8;
        int cRet = emvModule.startEmv(gstEMVOption);
        emvBean.setEmvResult(cRet);
        LoggerUtils.d("111 gstEMVOption._advice_req:" + gstEMVOption._advice_req);
        LoggerUtils.d("111 gstEMVOption._signature_req:" + gstEMVOption._signature_req);
        // The kernel writes its signature request into gstEMVOption during startEmv, so this must
        // be read after that call.
        if (gstEMVOption._signature_req == 0x01 ) {
            emvBean.setIsSignature(true);
        }

        displayTvrTsi();
        if (cRet == 1) {//离线
            emvModule.emvSuspend(cRet);
            return cRet;
        } else if (cRet == 2) {//拒绝
            showTipMsg("Decline :" + getEmvErrMsg());
            emvModule.emvSuspend(cRet);
            return cRet;
        } else if (cRet == 3) {//联机
            LoggerUtils.e("getPinBlock = " + (emvOper.getPinBlock() != null ? "***" : null));
            // Only the online branch copies the PIN block, because only that result goes on to a
            // host request that needs it.
            emvBean.setPinBlock(emvOper.getPinBlock());
            return 0;
        } else if (cRet == -2) {//降级
            showTipMsg("FallBack");
            emvModule.emvSuspend(cRet);
            return -103;
        } else {//终止
            showTipMsg("Terminate:" + getEmvErrMsg());
            emvModule.emvSuspend(cRet);
            return cRet;
        }
    }

    /**
     * When onLineResult is false, the online result is set to 5 and no host data is passed.
     * Otherwise the host's field 55 and response code are loaded and the response code picks the
     * result code: "00" gives 6, "01" gives 8, and anything else, null included, gives 7. A kernel
     * result of 1 is returned as 0; every other result is returned unchanged.
     */
    public int completeApp(EmvBean emvBean, boolean onLineResult) {
        LoggerUtils.d("111 completeApp cOnlineResult1:" + onLineResult);

        if (onLineResult) {
            if(emvBean.getIsoField55()!=null ){
                byte[] isoField55 = BytesUtils.hexStringToBytes(emvBean.getIsoField55());
                // Copies at most the size of the kernel buffer, so a longer field 55 is cut short
                // rather than overflowing. For example, 300 bytes into a 256-byte buffer copies
                // 256 and sets the length to 256.
                System.arraycopy(isoField55, 0, gstEMVOption._field55, 0,
                        Math.min(isoField55.length, gstEMVOption._field55.length));//赋值最大不能超过 gstEMVOption._field55

                gstEMVOption._field55_len = Math.min(isoField55.length, gstEMVOption._field55.length);
            }

            if (emvBean.getResponseCode() != null) {
                // Only the first two bytes are copied; a response code shorter than two characters
                // throws ArrayIndexOutOfBoundsException here.
                byte[] authResp = emvBean.getResponseCode().getBytes();
                gstEMVOption._auth_resp_code[0] = authResp[0];
                gstEMVOption._auth_resp_code[1] = authResp[1];
            }


              String  resp = emvBean.getResponseCode();
              LoggerUtils.d(""+resp);
            if ("00".equals(resp)) {
                gstEMVOption._online_result = 6;
            } else if ("01".equals(resp)) {
                gstEMVOption._online_result = 8;
            }else {
                gstEMVOption._online_result = 7;
            }
        } else {
            gstEMVOption._online_result = 5;
        }
        int cRet = emvModule.startEmv(gstEMVOption);
        // The kernel is suspended straight after the final step, so the tag reads below come from
        // data the kernel has already produced.
        emvModule.emvSuspend(cRet);
        LoggerUtils.d("111 gstEMVOption._advice_req:" + gstEMVOption._advice_req);
        LoggerUtils.d("" + gstEMVOption._iss_sres_len);
        LoggerUtils.d("111 gstEMVOption._signature_req:" + gstEMVOption._signature_req);
        emvBean.setEmvResult(cRet);
        // 9B: TSI
        byte[] tsiData = emvModule.getEmvData(0x9B);
        byte[] scriptResults = emvModule.getEmvData(0xDF31);
        LoggerUtils.d("" + BytesUtils.bcdToString(tsiData));
        LoggerUtils.d("" + BytesUtils.bcdToString(scriptResults));
        // Script processing counts as done if the 0x04 bit of the first TSI byte is set, or if the
        // first byte of tag 0xDF31 is zero. For example, a TSI of E8 00 fails the bit test, but
        // tag 0xDF31 starting with 00 still sets the flag true.
        if ((tsiData != null && (tsiData[0] & 0x04) != 0)
                || (scriptResults != null && scriptResults[0] == 0x00)) {
            LoggerUtils.d("111 \u6709\u6267\u884c\u811a\u672c\u66f4\u65b0...");
            emvBean.setTSIComleted(true);
        } else {
            emvBean.setTSIComleted(false);
        }

        displayTvrTsi();
        if (cRet == 1 ) {
            return 0;
        } else {
            return cRet;
        }
    }


    /**
     * 开始 接触式  EMV IC卡 交易流程
     *
     * @param emvBean
     * @return
     */
    @SuppressLint("DefaultLocale")
    private int emvReadICC(EmvBean emvBean) {

        emvModule.emvSet9CTransType(emvBean.getL2_9CTransType());
        emvBean.setInputMode("05");
        //启动EMV流程
        int emvResult = emvModule.startEmv(gstEMVOption);
        emvBean.setEmvResult(emvResult);
        // The serial number is saved before the result is checked, so it is saved even when the
        // transaction then ends in fallback or termination.
        emvOper.saveEmvTransSerial(); //保存交易序列号
        if (emvResult == -2) { //降级
            DispOutICC(emvBean.getTransName(), getEmvErrMsg(), "Use mag stripe");
            emvModule.emvSuspend(emvResult);
            return -103;
        } else if (emvResult != 0) {  //终止
            DispOutICC(emvBean.getTransName(), "Terminate", getEmvErrMsg());
            emvModule.emvSuspend(emvResult);
            return -2;
        }

        //获取卡号
        String pan = getPanFrom5A();
        // Tag 5A is tried first; if it is missing, the PAN is taken from the track 2 data in tag
        // 57 instead.
        if (pan == null) {
            pan = getPanFrom57();
            if (pan == null) {
                emvModule.emvSuspend(emvResult);
                showTipMsg("Get PAN failed");
                return -2;
            }
        }
        emvBean.setPan(pan);
        emvOper.setPan(pan);

        //获取二磁道数据
        String track2Data = getTrack2From57();
        if (!StringUtils.isEmpty(track2Data)) {
            emvBean.setTrackData2(track2Data);
        }
        //获取卡序号
        String panSeqNo = emvModule.getEmvDataStr(0x5F34);
        if (!StringUtils.isEmpty(panSeqNo)) {
            // A sequence number such as "01" becomes "001"; a missing tag gives "000".
            emvBean.setCardSerialNo("0" + panSeqNo);
        } else {
            emvBean.setCardSerialNo("000");
        }
        //获取有效期
        String expDate = emvModule.getEmvDataStr(0x5F24);
        if (!StringUtils.isEmpty(expDate)) {
            LoggerUtils.d("111 ExpDate:"+expDate);
            // Keeps the first four characters of the tag value and throws
            // StringIndexOutOfBoundsException if it is shorter than that.
            emvBean.setExpDate(expDate.substring(0, 4));
        }

        return 0;
    }

    public String getPanFrom5A() {
        String pan = emvModule.getEmvDataStr(0x5A);
        if (StringUtils.isEmpty(pan)) {
            LoggerUtils.e("");
            return null;
        }
        // Cuts the value at the first F or f, the padding nibble, so "12345F" gives "12345". An F
        // in the first position gives an empty string, not null.
        for (int i = 0; i < pan.length(); i++) {
            if (pan.charAt(i) == 'f' || pan.charAt(i) == 'F') {
                return pan.substring(0, i);
            }

        }
        return pan;
    }

    public String getPanFrom57() {
        String t2 = emvModule.getEmvDataStr(0x57);
        if (StringUtils.isEmpty(t2)) {
            return null;
        }
        // Cuts track 2 at the first D or d separator, so "1234D5678F" gives "1234". With no
        // separator, the whole value is returned.
        for (int i = 0; i < t2.length(); i++) {
            if (t2.charAt(i) == 'd' || t2.charAt(i) == 'D') {
                return t2.substring(0, i);
            }

        }
        return t2;
    }

    public String getTrack2From57() {
        String t2 = emvModule.getEmvDataStr(0x57);
        if (StringUtils.isEmpty(t2)) {
            return null;
        }
        // Cuts only the trailing F padding and keeps the separator and the data after it, so
        // "1234D5678F" gives "1234D5678".
        for (int i = 0; i < t2.length(); i++) {
            if (t2.charAt(i) == 'f' || t2.charAt(i) == 'F') {
                return t2.substring(0, i);
            }

        }
        return t2;
    }


    /**
     * Suspends the kernel with 0 before showing the message. The parts are joined with CRLF line
     * breaks, and a null or empty part is left out together with its line break.
     */
    public void DispOutICC(String title, String content, String content2) {
        emvModule.emvSuspend(0);
        StringBuffer sb = new StringBuffer();
        LoggerUtils.d("111 DispOutICC->title:" + title);
        LoggerUtils.d("111 DispOutICC->content:" + content);
        LoggerUtils.d("111 DispOutICC->content2:" + content2);
        if (!StringUtils.isNullOrEmpty(title)) {
            sb.append(title);
            sb.append("\r\n");
        }
        if (!StringUtils.isNullOrEmpty(content)) {
            sb.append(content);
            sb.append("\r\n");
        }
        if (!StringUtils.isNullOrEmpty(content2)) {
            sb.append(content2);
        }
        showTipMsg(sb.toString());
    }

    /**
     * 获取EMV出错信息
     *
     * @return
     */
    public String getEmvErrMsg() {
        // The raw kernel error code is logged and turned into a message by EmvErrorCodeHelper.
        int errCode = emvModule.emvGetErrorCode();
        LoggerUtils.d(""+errCode);
        LoggerUtils.d(""+ EmvErrorCodeHelper.getEmvErrorCode(errCode) + "]");
        return EmvErrorCodeHelper.getEmvErrorCode(errCode);
    }

    public EmvModule getEmvModule() {
        return emvModule;
    }

    /**
     * Messages are dropped when no listener was given to init.
     */
    private void showTipMsg(String msg) {
        if (emvUiListener != null) {
            emvUiListener.showToastMsg(msg);
        }
    }

    public String getEmvOrgSheet() {
        // 9F06: AID
        byte[] aid = emvModule.getEmvData(0x9F06);

        if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            return "";
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            return "";
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            return "";
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            return "";
        } else if (BytesUtils.compareBytes(aid, new byte[]{}, 5)) {
            return "";
        }
        return "   ";
    }

    private void displayTvrTsi() {
        // Does nothing unless setDispTvrTsi(true) was called. Tags 95 and 9B are read and
        // formatted, and a 20-second message that cannot be cancelled is shown only when the
        // result is not empty.
        if (!isDispTvrTsi) {
            return;
        }
        String tsitvr = "";
        byte[] tvr = emvModule.getEmvData(0x95);
        if (tvr != null) {
            tsitvr = String.format("", tvr[0], tvr[1], tvr[2], tvr[3], tvr[4]);
        }
        byte[] tsi = emvModule.getEmvData(0x9B);
        if (tsi != null) {
            tsitvr += String.format("", tsi[0], tsi[1]);
        }
        if (!StringUtils.isEmpty(tsitvr)) {
            MessageTipBean messageTipBean = new MessageTipBean();
            messageTipBean.setContent(tsitvr);
            messageTipBean.setTimeOut(20);
            messageTipBean.setCancelable(false);
            messageTipBean.setTitle("");
            emvUiListener.showUIMessageTip(messageTipBean);
        }
    }

    public boolean checkInputPin() {
        return emvOper.isEmvInputPin();

    }


    /**
     * 非接EMV预处理
     *
     * @param emvBean
     * @return
     */
    public boolean clssPreProcess(EmvBean emvBean) {
        // Clears the PIN block from any earlier transaction, as the contact path does in
        // initEmvApp.
        emvOper.resetPinBlock();
        gstTransData.nAmount = emvBean.getAmount();
        gstTransData.nAmountOther = emvBean.getAmountOther();
        //get today date
        String date = TimeUtils.getCurrentTime("");
        BytesUtils.hexToBytes(date);
        // System.arraycopy throws if the converted date is shorter than 7 bytes.
        System.arraycopy(BytesUtils.hexToBytes(date), 0, gstTransData.usDate, 0, 7);
        // The restart flag is set only when the bean marks this as a retry, so a first attempt
        // always starts with it cleared.
        if (emvBean.getIsTryAgain()) {
            gstEntryPointOpt.ucRestart = 0x01;
        } else {
            gstEntryPointOpt.ucRestart = 0x00;
        }

        //判断金额是否大于0
        if (gstTransData.nAmount > 0) {// 有金额
            gstEntryPointOpt.nRequestAmt = 0;
        } else {
            gstEntryPointOpt.nRequestAmt =3;
        }
        gstEntryPointOpt.ucTransType = (byte) emvBean.getEmvTransType();
        gstEntryPointOpt.emSeqTo = 8;
        gstEntryPointOpt.ucCardNo = (byte) 0xa1;
        gstEntryPointOpt.emSeqStart = 0;
        gstEntryPointOpt._UI_message_id = 22;
        gstEntryPointOpt.nForceOnlineEnable = 0;
        gstEntryPointOpt._UI_status = 1;
        gstEntryPointOpt._OP_status = (byte) 0xf0;
        gstEntryPointOpt._OP_start = (byte) 0xf0;
        gstEntryPointOpt._OP_cvm = (byte) 0xf0;
        gstEntryPointOpt._OP_ui_request_on_outcome_present = 0x00;
        gstEntryPointOpt._OP_data_record_present = 0x00;
        gstEntryPointOpt._OP_discretionary_data_present = 0x00;
        gstEntryPointOpt._OP_receipt = 0x00;
        gstEntryPointOpt._OP_alternate_interface_preference =(byte) 0xf0;
        gstEntryPointOpt._OP_field_off_request = (byte) 0xff;
        gstEntryPointOpt._OP_online_response_data = (byte) 0xf0;
        LoggerUtils.d("111 pre-process.start");
        int ret = emvModule.sdkClssPreProcess(gstEntryPointOpt, gstTransData);
        LoggerUtils.d(""+ret);
        // Only a return of 16 counts as success. Any other value suspends the entry point and
        // returns false, so clssProcess should not be called.
        if (16 != ret) {
            LoggerUtils.e("111 Pre-process fail.");
            emvModule.sdkEntryPointSuspend(ret);
            return false;
        }
        return true;
    }

    /**
     * 非接EMV业务流程
     *
     * @param emvBean
     * @return
     */
    public int clssProcess(EmvBean emvBean) {
        emvBean.setInputMode("07");
        // Uses the gstEntryPointOpt and gstTransData filled by clssPreProcess, so that method must
        // run first.
        int ret = emvModule.sdkClssGetResult(gstEntryPointOpt, gstTransData);
        LoggerUtils.d("111 kernel result=" + ret);
        LoggerUtils.d("111 kernel_id=0x" + BytesUtils.byteToHex(gstTransData.usKernelId[0]));
        LoggerUtils.d("" + BytesUtils.byteToHex(gstEntryPointOpt._OP_cvm));
        //要求输入联机密码
        if(gstEntryPointOpt._OP_cvm  == (byte)0x20){
            emvBean.setIsOnlinePin(true);
            LoggerUtils.d("111 cvm request online pin~");
        }

        //获取卡号
        String pan = getPanFrom5A();
        if (pan == null) {
            pan = getPanFrom57();
            // Unlike the contact path, a missing PAN here returns -2 without suspending any
            // kernel.
            if (pan == null) {
                showTipMsg("Get PAN failed");
                return -2;
            }
            LoggerUtils.d("" + FormatUtils.formatCardNoWithStar(pan));
        }
        emvBean.setPan(pan);
        emvOper.setPan(pan);

        //获取二磁道数据
        String track2Data = getTrack2From57();
        if (!StringUtils.isEmpty(track2Data)) {
            emvBean.setTrackData2(track2Data);
        }
        //获取卡序号
        String panSeqNo = emvModule.getEmvDataStr(0x5F34);//5F34
        if (!StringUtils.isEmpty(panSeqNo)) {
            emvBean.setCardSerialNo("0" + panSeqNo);
        } else {
            emvBean.setCardSerialNo("000");
        }
        //获取有效期
        String expDate = emvModule.getEmvDataStr(0x5F24); // 5F24
        if (!StringUtils.isEmpty(expDate)) {
            LoggerUtils.d("111 ExpDate:"+expDate);
            emvBean.setExpDate(expDate.substring(0, 4));
        }

        // The kernel result is returned unchanged, not mapped as processApp does, so callers must
        // handle the raw codes.
        return ret;
    }

    /**
     * Suspends the entry point and each contactless kernel with the same result and then exports
     * the debug log. The return values are summed, so a nonzero total does not show which suspend
     * call returned it.
     */
    public int clssSuspend(int result){
        int ret=0;
        ret += emvModule.sdkEntryPointSuspend(result);

        ret += emvModule.sdkPayPassSuspend(result);
        ret += emvModule.sdkPayWaveSuspend(result);
        ret += emvModule.sdkQpbocSuspend(result);
        ret += emvModule.sdkExpressSuspend(result);
        ret += emvModule.sdkDiscoverSuspend(result);
        emvModule.exportEmvDebugLog();
        return ret;
    }

    public int clssComplete(EmvBean emvBean){
        return 0;
    }

}
