/*
 * Builds per-app directory paths under fixed sdcard roots, each ending in the app id and a slash.
 * The app id is looked up once, at construction, by querying a content provider with this package
 * name. If that yields nothing, the first getter called falls back to the package name and stores
 * it in appId, and later calls reuse it. Paths are only built as strings; nothing here creates or
 * checks a directory.
 */
package com.newland.mtms.imp;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.newland.mtms.imp.util.Logger;
import com.newland.mtms.inf.IFilePathManager;

@SuppressLint("SdCardPath")
public class FilePathProvider implements IFilePathManager {

    private String appId;

    private Context context;

    private Logger logger = new Logger(getClass());

    private final String logDir = "/mnt/sdcard/mtms/log/";

    private final String advDir = "/mnt/sdcard/mtms/adv/";

    private final String scriptDir = "/mnt/sdcard/mtms/script/";

    private final String signaturesDir = "/mnt/sdcard/mtms/signatures/";

    private final String transWaterDir = "/mnt/sdcard/mtms/transWater/";

    private final String appDataDir = "/mnt/sdcard/appData/";

    private final String appsInfoUri = "content://com.newland.mtms.provider/newland/mtms/apps_info.properties";

    @SuppressLint("SdCardPath")
    public FilePathProvider(Context context) {

        this.context = context;

        appId = queryAppId(context);

    }

    @Override
    public String getLogPath() {

        // appId is filled lazily here and shared with the other getters, so after the first
        // fallback every path uses the package name. For example, package com.example.app gives
        // /mnt/sdcard/mtms/log/com.example.app/.
        if (appId == null) {

            appId = context.getPackageName();

        }

        return logDir + appId + "/";

    }

    @SuppressLint("SdCardPath")
    @Override
    public String getAdvPath() {

        if (appId == null) {

            appId = context.getPackageName();

        }

        return advDir + appId + "/";
    }

    @Override
    public String getScriptPath() {

        if (appId == null) {

            appId = context.getPackageName();

        }

        return scriptDir + appId + "/";
    }

    @Override
    public String getSignaturesPath() {

        if (appId == null) {

            appId = context.getPackageName();

        }

        return signaturesDir + appId + "/";
    }

    @Override
    public String getTranslinePath() {

        if (appId == null) {

            appId = context.getPackageName();

        }

        return transWaterDir + appId + "/";
    }

    @Override
    public String getAppdatasPath() {

        if (appId == null) {

            appId = context.getPackageName();

        }

        return appDataDir + appId + "/";
    }

    private String queryAppId(Context context) {

        ContentResolver contentResolver = context.getContentResolver();

        Uri uri = Uri.parse(appsInfoUri);

        String appId = null;

        Cursor cursor = null;

        // A null resolver returns null before any query, which sends the getters to their
        // package-name fallback.
        if (contentResolver == null) {

            return appId;

        }

        try {
            // The package name goes in the selection position; projection, selection arguments and
            // sort order are all null.
            cursor = contentResolver.query(uri, null, context.getPackageName(), null, null);

        }catch (Exception e){

            // Only IllegalArgumentException is logged, as a debug message. Any exception leaves
            // cursor null, so appId stays null.
            if (e instanceof  IllegalArgumentException){

                logger.d("未安装mtms客户端");

            }

        }

        // Only the first row is used, and its second column (index 1) is taken as the app id; any
        // further rows are ignored.
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToNext();

            appId = cursor.getString(1);

            cursor.close();

        } else if (cursor != null) {
            // An empty cursor is still closed, and appId stays null.
            cursor.close();
        }

        return appId;
    }


}
