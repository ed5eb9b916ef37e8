/*
 * Holds process-wide state in static fields: the bound service's context, intent and view, the log
 * switch, and the device handles from the NDK manager. getInstance builds the single instance
 * lazily, and its constructor fills every handle, so the hardware getters return null until
 * getInstance has run once. The binding services set the context and intent, and a remote debug
 * call turns the log flag on.
 */
package br.com.dranomex.newland.newlandserviceapp;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.newland.ndk.FileN;
import com.newland.ndk.IcCard;
import com.newland.ndk.MagCard;
import com.newland.ndk.NdkApiManager;
import com.newland.ndk.Print;
import com.newland.ndk.RfCard;
import com.newland.ndk.SysN;

public class NewlandServiceApp {
    /**
     * Acts as the guard that makes the constructor, and so the handle lookup, run once.
     */
    private static NewlandServiceApp INSTANCE;
    private static Context context;
    private static View view;
    private static Intent intent;

    private static NdkApiManager ndkApi;
    private static SysN ndkDevice;
    private static Print ndkPrint;
    private static MagCard ndkMagCard;
    private static IcCard ndkIcCard;
    private static RfCard ndkRfCard;
    private static FileN ndkFile;

    private static boolean showLogs;

    /**
     * The constructor writes static fields, so each handle getter depends on it having run before.
     */
    private NewlandServiceApp(){
        ndkApi = NdkApiManager.getNdkApiManager();
        ndkPrint = ndkApi.getPrint();
        ndkMagCard = ndkApi.getMagCard();
        ndkIcCard = ndkApi.getIcCard();
        ndkRfCard = ndkApi.getRfCard();
        ndkFile = ndkApi.getFileN();
        ndkDevice = ndkApi.getSysN();
    }

    public static NewlandServiceApp getInstance() {
        if (INSTANCE == null)
            INSTANCE = new NewlandServiceApp();
        return INSTANCE;
    }

    /**
     * Any later caller replaces the stored context; the beeper binding only sets it when it is
     * still null.
     */
    public static void setContext(Context context) {
        NewlandServiceApp.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Intent getIntent() { return intent; }

    public static void setIntent(Intent intent) { NewlandServiceApp.intent = intent; }

    public static View getView() {
        return view;
    }

    public static void setView(View view) {
        NewlandServiceApp.view = view;
    }

    public static Print getNdkPrint() {
        return ndkPrint;
    }

    public static MagCard getMagCard() {
        return ndkMagCard;
    }

    public static IcCard getIcCard() {
        return ndkIcCard;
    }

    public static RfCard getRfCard() {
        return ndkRfCard;
    }

    public static FileN getFile() {
        return ndkFile;
    }

    public static SysN getDevice() {
        return ndkDevice;
    }

    public static boolean isShowLogs() {
        return showLogs;
    }

    public static void setShowLogs(boolean showLogs) {
        NewlandServiceApp.showLogs = showLogs;
    }

    /**
     * With showLogs on, messages go out at info level; otherwise they are logged at debug level.
     */
    public static void Log(String tag, String msg) {
        if (isShowLogs()) {
            android.util.Log.i(tag, msg);
        } else {
            android.util.Log.d(tag, msg);
        }
    }
}
