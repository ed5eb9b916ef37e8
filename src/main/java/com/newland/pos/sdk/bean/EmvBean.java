/*
 * Holds the state of one EMV card transaction as it is filled in step by step. This covers
 * transaction data such as transType, amount and currency, and card data such as pan, expiry and
 * track 2. It also covers outcome data such as responseCode, isoField55, emvResult and the
 * signature and online PIN flags. Unlike the other beans, it neither extends BaseBean nor
 * implements Serializable. The card type and the two quick-pay values are the only fields whose
 * getters and setters also call LoggerUtils.d on each access.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.util.LoggerUtils;

public class EmvBean {

    /**
     * The three card-type codes. CardType starts at UNKNOWCARD (3) and stays there until
     * setCardType is called.
     */
    public final static int INSIDECARD = 1;

    public final static int OUTSIDECARD = 2;

    public final static int UNKNOWCARD = 3;

    // 交易类型
    private int transType;
    // 交易名称
    private String transName;
    // 交易属性
    private int transAttr;
    // 银行卡号
    private String pan;
    // 交易金额
    private Long amount;
    // 有效期
    private String expDate;
    // 卡片序列号
    private String cardSerialNo;
    // 磁道2数据
    private String trackData2;
    // 交易返回码
    private String responseCode;
    // 联机密码
    private String pinBlock;
    // 货币代码
    private String currency;
    // 发送55域
    private String isoField55;
    // 输卡方式
    private String inputMode;

    /**
     * Only setCardType changes this field, and that setter accepts any int, not just the three
     * codes above.
     */
    private int CardType = UNKNOWCARD;

    // 其他金额
    private Long amountOther;

    // 电子现金余额
    private Long ecBalance;
    // 是否支持仅电子现金
    private boolean isEnableOnlyEc;

    private boolean isTSIComleted;// TSI是否完成

    /**
     * The three Boolean flags start false, but their setters accept null, and a caller that
     * unboxes a null flag to boolean throws NullPointerException.
     */
    private Boolean isTryAgain = false;// 是否重试电子现金

    private int transMode;

    private int emvTransType;

    /**
     * emvResult and emvTransType are plain ints that read 0 until set.
     */
    private int emvResult;

    private Boolean isSignature = false;

    private Boolean isOnlinePin = false;

    public int getTransType() {
        return transType;
    }

    public void setTransType(int transType) {
        this.transType = transType;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public int getTransAttr() {
        return transAttr;
    }

    public void setTransAttr(int transAttr) {
        this.transAttr = transAttr;
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public Long getAmount() {
        return amount;
    }

    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getInputMode() {
        return inputMode;
    }

    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }

    public String getCardSerialNo() {
        return cardSerialNo;
    }

    public void setCardSerialNo(String cardSerialNo) {
        this.cardSerialNo = cardSerialNo;
    }

    public String getTrackData2() {
        return trackData2;
    }

    public void setTrackData2(String trackData2) {
        this.trackData2 = trackData2;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getPinBlock() {
        return pinBlock;
    }

    public void setPinBlock(String pinBlock) {
        this.pinBlock = pinBlock;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getIsoField55() {
        return isoField55;
    }

    public void setIsoField55(String isoField55) {
        this.isoField55 = isoField55;
    }

    public boolean isTSIComleted() {
        return isTSIComleted;
    }

    public void setTSIComleted(boolean isTSIComleted) {
        this.isTSIComleted = isTSIComleted;
    }

    public Long getEcBalance() {
        return ecBalance;
    }

    public void setEcBalance(Long ecBalance) {
        this.ecBalance = ecBalance;
    }

    public boolean isEnableOnlyEc() {
        return isEnableOnlyEc;
    }

    public void setEnableOnlyEc(boolean isEnableOnlyEc) {
        this.isEnableOnlyEc = isEnableOnlyEc;
    }

    public int getTransMode() {
        return transMode;
    }

    public void setTransMode(int transMode) {
        this.transMode = transMode;
    }

    /**
     * Holds a single byte that setL2_9CTransType stores unchanged. It is separate from the int
     * transType and emvTransType, and setting one leaves the others as they were.
     */
    private byte l2_9CTransType;

    public byte getL2_9CTransType() {
        return l2_9CTransType;
    }

    public void setL2_9CTransType(byte transType) {
        this.l2_9CTransType = transType;
    }

    public int getCardType() {
        // The log text is the prefix followed directly by the value with no separator, so an unset
        // card type logs as "sdk getCardType3".
        LoggerUtils.d("sdk getCardType" + CardType);
        return CardType;
    }

    public void setCardType(int cardType) {
        this.CardType = cardType;
        LoggerUtils.d("sdk setCardType" + CardType);
    }

    /**
     * Starts at 0. Both the getter and the setter call LoggerUtils.d, so each read adds a log line
     * as well as each write.
     */
    private int QuickPayByPWD = 0;

    public int getQuickPayByPWD() {
        LoggerUtils.d("sdk getQuickPayByPWD" + QuickPayByPWD);
        return QuickPayByPWD;

    }

    public void setQuickPayByPWD(int quickPayByPWD) {
        QuickPayByPWD = quickPayByPWD;
        LoggerUtils.d("sdk setQuickPayByPWD" + QuickPayByPWD);

    }

    /**
     * Follows the same pattern as QuickPayByPWD: it defaults to 0, and each get or set logs a line
     * such as "sdk setQPSFlag1".
     */
    private int QPSFlag = 0;

    public int getQPSFlag() {
        LoggerUtils.d("sdk getQPSFlag" + QPSFlag);
        return QPSFlag;
    }

    public void setQPSFlag(int qPSFlag) {
        QPSFlag = qPSFlag;
        LoggerUtils.d("sdk setQPSFlag" + QPSFlag);
    }

    /**
     * amount and amountOther are Long and start null, so code that adds them must check for null
     * before unboxing.
     */
    public Long getAmountOther() {
        return amountOther;
    }

    public void setAmountOther(Long amountOther) {
        this.amountOther = amountOther;
    }

    public Boolean getIsTryAgain() {
        return isTryAgain;
    }

    public void setIsTryAgain(Boolean isTryAgain) {
        this.isTryAgain = isTryAgain;
    }

    public int getEmvTransType() {
        return emvTransType;
    }

    public void setEmvTransType(int emvTransType) {
        this.emvTransType = emvTransType;
    }

    public int getEmvResult() {
        return emvResult;
    }

    public void setEmvResult(int emvResult) {
        this.emvResult = emvResult;
    }

    public Boolean getIsSignature() {
        return isSignature;
    }

    public void setIsSignature(Boolean signature) {
        isSignature = signature;
    }

    public Boolean getIsOnlinePin() {
        return isOnlinePin;
    }

    public void setIsOnlinePin(Boolean onlinePin) {
        isOnlinePin = onlinePin;
    }
}
