/*
 * Builds one transaction record from EMV TLV data. setValueWithTLV is called once per TLV and
 * routes each recognised tag into one field, so feeding in every TLV of a record fills the bean.
 * All fields except merchantName hold the hex text of the whole value array, while merchantName
 * holds decoded GBK text. A field whose tag never arrives stays null, except currency, which keeps
 * its default.
 */
package com.newland.pos.sdk.bean;

import com.newland.pos.sdk.emv.EmvTLV;
import com.newland.pos.sdk.util.BytesUtils;

import java.io.UnsupportedEncodingException;

/**
 * PBOC交易明细
 *
 */
public class PbocDetailBean extends BaseBean {

    private static final long serialVersionUID = 8216088497759289803L;

    private String tradeType; // 交易类型
    private String merchantName; // 商户名称
    private String tradeDate; // 交易日期
    private String tradeTime; // 交易时间
    /**
     * This default stays until a TLV with tag 0x5F2A replaces it with the hex text of that TLV's
     * value.
     */
    private String currency = "156";// 交易货币
    /**
     * countryCode, unlike currency, has no default and stays null until a TLV with tag 0x9F1A
     * arrives.
     */
    private String countryCode;// 交易地点(国家代码)
    private String tradeAmount; // 交易金额
    private String otherAmount; // 其他金额
    private String tradeCount; // 交易次数


    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getTradeCount() {
        return tradeCount;
    }

    public void setTradeCount(String tradeCount) {
        this.tradeCount = tradeCount;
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

    public String getTradeAmount() {
        return tradeAmount;
    }

    public void setTradeAmount(String tradeAmount) {
        this.tradeAmount = tradeAmount;
    }

    public String getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(String otherAmount) {
        this.otherAmount = otherAmount;
    }

    /**
     * 按TAG将TLV的值存入对应字段
     *
     * @param tlv
     */
    public void setValueWithTLV(EmvTLV tlv) {
        // Nine tags are handled. Any other tag, such as 0x5F34, hits default and changes nothing,
        // and a tag seen twice keeps only the last value.
        switch (tlv.getTag()) {
            case 0x5F2A:
                this.setCurrency(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F1A:
                this.setCountryCode(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9C:

                // tradeType is stored as hex text, not as a parsed number, so callers compare it
                // as a string.
                this.setTradeType(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;

            case 0x9F4E:
                try {
                    // Reads tlv.getLen() bytes from offset 0, where the other cases use the full
                    // array length. An UnsupportedEncodingException only prints a stack trace and
                    // leaves merchantName as it was.
                    this.setMerchantName(new String(tlv.getValue(), 0, tlv.getLen(),
                            "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 0x9A:
                this.setTradeDate(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F21:
                this.setTradeTime(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F02:
                // Both amounts are kept as hex text of the raw bytes; no numeric conversion
                // happens here.
                this.setTradeAmount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F03:
                this.setOtherAmount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            case 0x9F36:
                // tradeCount comes from tag 0x9F36, the same tag EcLoadBean uses for its
                // tradeCount.
                this.setTradeCount(BytesUtils.bytesToHex(tlv.getValue(),
                        tlv.getValue().length));
                break;
            default:
                break;
        }
    }

}
