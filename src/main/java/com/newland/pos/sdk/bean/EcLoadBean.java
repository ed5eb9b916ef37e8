/*
 * Collects the fields of one load record from two sources. The byte-array constructor splits a
 * response into p1, p2 and the old and new balances. setValueWithTLV copies selected tagged values
 * into merchant name, date, time, country code and trade count. Both paths only assign fields, so
 * a bean can be filled from the response and then from any number of TLVs, in either order.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.util.BytesUtils;

import java.io.UnsupportedEncodingException;

public class EcLoadBean extends BaseBean {

    private static final long serialVersionUID = 8216088497759289803L;

    private String merchantName;
    private String tradeDate;
    private String tradeTime;
    private String p1;
    private String p2;
    private String balanceOld;
    private String balanceNew;

    private String countryCode;
    private String tradeCount;

    /**
     * Chooses the field by tag. A repeated tag overwrites the earlier value, and any tag not
     * listed falls to default and leaves the bean unchanged.
     */
    public void setValueWithTLV(EmvTLV tlv) {
        switch (tlv.getTag()) {
            case 0x9F1A:

                setCountryCode(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F4E:
                try {
                    // Decodes the first tlv.getLen() bytes of the value as GBK text. On
                    // UnsupportedEncodingException the stack trace is printed and merchantName
                    // keeps its old value.
                    setMerchantName(new String(tlv.getValue(), 0, tlv.getLen(),
                            "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0x9A:

                setTradeDate(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));

                break;
            case 0x9F21:

                setTradeTime(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));

                break;
            case 0x9F36:
                setTradeCount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));

                break;

            default:
                break;
        }
    }

    public EcLoadBean() {

    }

    public EcLoadBean(byte[] ecRespData) {

        // Only the first 14 bytes are converted. The substrings below read characters 0 to 28 of
        // the result, so text shorter than 28 characters makes substring throw
        // StringIndexOutOfBoundsException.
        String content = BytesUtils.bytesToHex(ecRespData, 14);

        this.p1 = content.substring(0, 2);
        this.p2 = content.substring(2, 4);
        // Each balance is a 12-character slice, right after the two-character p1 and p2:
        // balanceOld is characters 4 to 15 and balanceNew is characters 16 to 27.
        this.balanceOld = content.substring(4, 16);

        this.balanceNew = content.substring(16, 28);

    }

    public String getP1() {
        return p1;
    }

    public void setP1(String p1) {
        this.p1 = p1;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String p2) {
        this.p2 = p2;
    }

    public String getTradeDate() {
        return tradeDate;
    }

    public void setTradeDate(String tradeDate) {
        this.tradeDate = tradeDate;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(String tradeCount) {
        this.tradeCount = tradeCount;
    }

    public String getBalanceOld() {
        return balanceOld;
    }

    public void setBalanceOld(String balanceOld) {
        this.balanceOld = balanceOld;
    }

    public String getBalanceNew() {
        return balanceNew;
    }

    public void setBalanceNew(String balanceNew) {
        this.balanceNew = balanceNew;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
