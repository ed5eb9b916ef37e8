package br.com.dranomex.newland.newlandservice.rfreader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of URFReader.exchangeApdu: the return code of the exchange, the response data and the
 * status words SW1 and SW2.
 */
public class ApduResponse implements Parcelable {
    private int apduRet;
    private byte[] data;
    private byte sw1;
    private byte sw2;

    public ApduResponse() {
    }

    protected ApduResponse(Parcel in) {
        apduRet = in.readInt();
        data = in.createByteArray();
        sw1 = in.readByte();
        sw2 = in.readByte();
    }

    public static final Creator<ApduResponse> CREATOR = new Creator<ApduResponse>() {
        @Override
        public ApduResponse createFromParcel(Parcel in) {
            return new ApduResponse(in);
        }

        @Override
        public ApduResponse[] newArray(int size) {
            return new ApduResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(apduRet);
        dest.writeByteArray(data);
        dest.writeByte(sw1);
        dest.writeByte(sw2);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getApduRet() {
        return apduRet;
    }

    public void setApduRet(int apduRet) {
        this.apduRet = apduRet;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte getSw1() {
        return sw1;
    }

    public void setSw1(byte sw1) {
        this.sw1 = sw1;
    }

    public byte getSw2() {
        return sw2;
    }

    public void setSw2(byte sw2) {
        this.sw2 = sw2;
    }
}
