/*
 * Answers device-information queries from Binder clients using three sources: native calls through
 * the SysN handle cached at construction, Android telephony services, and build constants. The
 * native getters fill a fixed buffer and keep the text only up to the first zero or negative
 * element, so output with no terminator fills the whole buffer. The telephony getters return an
 * empty string unless READ_PHONE_STATE has been granted at run time. No getter needs another to
 * have run first.
 */
package br.com.dranomex.newland.newlandserviceapp.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.newland.os.NlBuild;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import br.com.dranomex.newland.newlandservice.device.DeviceInfo;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

import com.newland.ndk.SysN;
import com.newland.ndk.h.EM_SYS_HWINFO;
import com.newland.pos.sdk.util.PublicLibJNIService;

public class DeviceInfoImpl extends DeviceInfo.Stub {

    private static String TAG = "DeviceInfo";
    private SysN ndkDevice;
    NewlandServiceApp serviceApp;

    /**
     * Package-private, so only classes in this package, such as UDeviceManagerImpl, can create it;
     * both handles come from the application's static accessors.
     */
    DeviceInfoImpl() {
        ndkDevice = NewlandServiceApp.getDevice();
        serviceApp = NewlandServiceApp.getInstance();
    }

    @Override
    public int describeContents() throws RemoteException {
        return 0;
    }

    @Override
    public String getAndroidKernelVersion() throws RemoteException {
        byte[] readContent = new byte[1024];

        ndkDevice.NDk_SysGetK21Version(readContent);

        // Length of the text up to the first non-positive byte
        int i = 0;
        while (i < readContent.length) {
            // Bytes of 0x80 and above are negative in Java, so a non-ASCII byte also ends the
            // text; for example 'A','B',0 gives i = 2 and the string "AB".
            if (readContent[i] <= 0) {
                break;
            }
            i++;
        }

        // Decoded with the platform default charset, which is UTF-8 on Android.
        return new String(readContent, 0, i);
    }

    @Override
    public String getAndroidOSVersion() throws RemoteException {
        String SDK_INT = "";
        // Appending the int to a String yields its decimal form, so API level 28 becomes "28".
        SDK_INT += Build.VERSION.SDK_INT;

        Log.d(TAG, "OSVersion " + SDK_INT);

        return SDK_INT;
    }

    @Override
    public String getFirmwareVersion() throws RemoteException {
        int[] ret = new int[1024];
        ndkDevice.NDK_SysGetFirmwareInfo(ret);
        int i = 0;
        while (i < ret.length) {
            // The first zero or negative entry ends the text here too; any positive entry above
            // U+10FFFF would make the String constructor throw IllegalArgumentException.
            if (ret[i] <= 0) {
                break;
            }
            i++;
        }

        // Code points up to the first non-positive entry
        return new String(ret, 0, i);
    }

    @Override
    public String getHardWareSn() throws RemoteException {
        byte[] ret = new byte[1024];
        int []len = new int[1];
        // len starts at 0 and is not read afterwards; the length comes from the terminator scan
        // below.
        ndkDevice.NDK_SysGetPosInfo(EM_SYS_HWINFO.SYS_HWINFO_GET_POS_PSN,len, ret);
        int i = 0;
        while (i < ret.length) {
            if (ret[i] <= 0) {
                break;
            }
            i++;
        }

        String value = new String(ret, 0, i);

        Log.d(TAG, "HWINFOSN " + value);
        return value;
    }

    @Override
    public String getHardwareVersion() throws RemoteException {
        byte[] ret = new byte[1024];
        int []len = new int[1];

        // Same read-and-scan pattern as getHardWareSn, with the hardware-info selector.
        ndkDevice.NDK_SysGetPosInfo(EM_SYS_HWINFO.SYS_HWINFO_GET_HARDWARE_INFO,len, ret);
        int i = 0;
        while (i < ret.length) {
            if (ret[i] <= 0) {
                break;
            }
            i++;
        }

        String value = new String(ret, 0, i);

        Log.d(TAG, "HWINFO " + value);
        return value;
    }

    @Override
    public String getICCID() throws RemoteException {
        SubscriptionManager sm = SubscriptionManager.from(NewlandServiceApp.getContext());
        // Without the runtime grant an empty string is returned, so the subscription query, which
        // needs this permission, is not reached.
        if (ActivityCompat.checkSelfPermission(NewlandServiceApp.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        List<SubscriptionInfo> simList = sm.getActiveSubscriptionInfoList();
        // No active SIM
        if (simList == null || simList.isEmpty()) {
            return "";
        }
        // Only the first active subscription is reported, so on a dual-SIM device the second
        // card's ICCID is not returned.
        SubscriptionInfo simInfo =  simList.get(0);
        Log.d(TAG, "ICCID " + simInfo.getIccId());
        return simInfo.getIccId();
    }

    /**
     * TelephonyManager.getImei exists only from API 26, so running this on an older release fails
     * with NoSuchMethodError.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public String getIMEI() throws RemoteException {
        if (ActivityCompat.checkSelfPermission(NewlandServiceApp.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) NewlandServiceApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "IMEI " + telephonyManager.getImei());
        return telephonyManager.getImei();
    }

    @Override
    public String getIMSI() throws RemoteException {
        if (ActivityCompat.checkSelfPermission(NewlandServiceApp.getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) NewlandServiceApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId gives the IMSI of the default subscription, or is skipped by the
        // permission gate above.
        String subscriberId = manager.getSubscriberId();

        Log.d(TAG, "IMSI " + subscriberId);
        return subscriberId;
    }

    @Override
    public String getModel() throws RemoteException {
        byte[] ret = new byte[50];
        int [] len = new int[1];
        // Unlike the other POS-info reads, this one passes 50 in len[0], matching the buffer size.
        len[0] = 50;
        ndkDevice.NDK_SysGetPosInfo(EM_SYS_HWINFO.SYS_HWINFO_GET_POS_TYPE,len, ret);
        int i = 0;
        while (i < ret.length) {
            if (ret[i] <= 0) {
                break;
            }
            i++;
        }

        String value = new String(ret, 0, i);

        Log.d(TAG, "MODEL " + value);
        return value;
    }

    @Override
    public String getPsamId() throws RemoteException {
        return "";
    }

    @Override
    public String getRomVersion() throws RemoteException {
        // Taken from the NlBuild constant instead of the native SysN handle.
        return NlBuild.VERSION.NL_FIRMWARE;
    }

    @Override
    public String getSerialNo() throws RemoteException {
        byte[] ret = new byte[599];
        // The serial comes from PublicLibJNIService, not SysN; status 0 means success and any
        // other status yields an empty string.
        int status = PublicLibJNIService.jnigetSN(ret);

        if(status == 0){
            NewlandServiceApp.Log("led", "aRet " + status + " sn " +ret);
            int i = 0;
            while (i < ret.length) {
                if (ret[i] <= 0) {
                    break;
                }
                i++;
            }

            String value = new String(ret, 0, i);

            Log.d(TAG, "SN " + value);

            return value;

        } else{
            return "";
        }
    }

    @Override
    public String getManufacture() throws RemoteException {
        // Fixed text, not read from the hardware.
        return "Newland Payment";
    }
}
