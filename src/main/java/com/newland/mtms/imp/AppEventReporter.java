/*
 * Reports app events as broadcasts. A status change carries the package name and a numeric state
 * code. A transaction record carries a type code, the package, a formatted time and a result code.
 * Enums are turned into codes through two lookup maps that are filled when the object is built.
 * The status method and the three-argument transaction method return -1 on a null argument and 1
 * after sending.
 */
package com.newland.mtms.imp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.newland.mtms.inf.IAppEventManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppEventReporter implements IAppEventManager {

    private Context context;

    private String packageName;

    public AppEventReporter(Context context, String packageName) {

        this.context = context;

        this.packageName = packageName;
    }

    @Override
    public int appStatusChange(AppState appState) {

        if (appState == null) {
            return -1;
        }

        Intent intent = new Intent("com.newland.mtms.APP_STATUS_CHANGE");
        intent.putExtra("PACKAGE", packageName);
        // ON_IDLE is sent as 0 and ON_BUSINESS as 1. An AppState with no entry in stateCodes
        // throws NullPointerException when stateCode unboxes the null.
        intent.putExtra("APPSTATUS", stateCode(appState));

        context.sendBroadcast(intent);

        return 1;
    }

    /**
     * Field initializers run during construction, before any method can be called, so this map is
     * already filled when stateCode reads it.
     */
    private Map<AppState, Integer> stateCodes = new HashMap<AppState, Integer>() {{
        put(AppState.ON_IDLE, 0);
        put(AppState.ON_BUSINESS, 1);
    }};

    @Override
    public int transWaterCommit(List<String> transLine) {
        // The line-list form sends nothing and always returns 0.
        return 0;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public int transWaterCommit(AppType appType, Date date, TransResult transResult) {
        if (appType == null || date == null || transResult == null) {
            return -1;
        }
        Intent intent = new Intent("com.newland.mtms.APP_TRANS_LINE_CHANGE");
        intent.putExtra("TYPE", typeCode(appType));
        intent.putExtra("PACKAGE", packageName);
        // HH is the 24-hour field, so a time of 2:05:09 PM is written as 14:05:09 after the date
        // part, in the default time zone.
        intent.putExtra("TRANS_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        // Only SUCCESS maps to 00; every other TransResult value is sent as 01.
        intent.putExtra("TRANS_RESULT", transResult == TransResult.SUCCESS ? "00" : "01");
        context.sendBroadcast(intent);
        return 1;
    }


    private int stateCode(AppState state) {
        return stateCodes.get(state);
    }

    private Map<AppType, String> typeCodes = new HashMap<AppType, String>() {{

        put(AppType.PAYMENT_APP, "01");

        put(AppType.TOOL, "02");

        put(AppType.OTHER, "03");

    }};

    private String typeCode(AppType type) {
        // An AppType with no entry yields null, which goes out as a null TYPE extra instead of
        // throwing.
        return typeCodes.get(type);
    }

}
