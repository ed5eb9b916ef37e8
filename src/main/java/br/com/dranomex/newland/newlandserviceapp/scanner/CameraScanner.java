package br.com.dranomex.newland.newlandserviceapp.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.scanner.OnScanListener;
import br.com.dranomex.newland.newlandserviceapp.R;

import com.google.zxing.Result;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Full-screen camera scan that reports exactly one outcome to the remote OnScanListener and then
 * closes. The outcome is success, cancel or timeout.
 */
public class CameraScanner extends Activity implements ZXingScannerView.ResultHandler {

    private OnScanListener listener;
    private ZXingScannerView zXingScannerView;
    private Timer timer;
    private int timeout;
    private int cameraId;
    private BroadcastReceiver receiver;
    /**
     * Set by the first outcome, so the listener gets just one, even from a timeout that is already
     * running when a code is read.
     */
    private final AtomicBoolean reported = new AtomicBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scanner);

        Intent intent = this.getIntent();
        // The default of 1 applies only when the extra is absent. UScannerImpl always sets it.
        cameraId = intent.getExtras().getInt("cameraId", 1);
        // This is the delay in milliseconds before onTimeout fires. UScannerImpl always supplies
        // it, defaulting to 60000.
        timeout = intent.getExtras().getInt("timeout");
        // The listener binder arrives inside a nested Bundle because Bundle.putBinder is how an
        // IBinder can travel in an Intent.
        listener = OnScanListener.Stub.asInterface(getIntent().getExtras().getBundle("bundle").getBinder("listener"));

        zXingScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(zXingScannerView);                // Set the scanner view as the content view

        // Adiciona o ResultHandler a View
        zXingScannerView.setResultHandler(this);

        // This receiver lets UScannerImpl.stopScan close the scan. The listener gets onCancel
        // before the screen closes.
        registerReceiver(receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                if (i.getAction().equals("finish_scanner") && reported.compareAndSet(false, true))
                    try {
                        listener.onCancel();
                    } catch (Exception ignored) {
                    }
                onBackPressed();
            }
        }, new IntentFilter("finish_scanner"));


        timer = new Timer();
        // If nothing is read within timeout ms, the listener gets onTimeout and the screen closes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (reported.compareAndSet(false, true))
                        listener.onTimeout();
                } catch (Exception ignored) {
                }
                onBackPressed();
            }
        }, timeout);

        // A cameraId of 0 opens camera 1, and any other value opens camera 0. UScannerBind passes
        // 0, so camera 1 opens.
        if (cameraId == 0)
            zXingScannerView.startCamera(1);
        else
            zXingScannerView.startCamera(0);
    }

    @Override
    public void handleResult(Result rawResult) {
        //Sempre que um qrcode é lido, a função vem aqui;
        Log.e("Scanned code:", rawResult.toString());

        // Listener errors are ignored so the screen still closes if the caller's process is gone.
        try {
            if (reported.compareAndSet(false, true))
                listener.onSuccess(rawResult.toString());
        } catch (Exception ignored) {
        }

        onBackPressed();
    }


    /**
     * All outcomes exit through here. The timer is cancelled so that no later timeout fires. The
     * user's back button, which reported nothing yet, is a cancel.
     */
    @Override
    public void onBackPressed() {
        try {
            if (reported.compareAndSet(false, true))
                listener.onCancel();
        } catch (Exception ignored) {
        }
        try {
            if (zXingScannerView != null) {
                timer.cancel();
                zXingScannerView.stopCamera();
            }
            this.finish();
        } catch (Exception disconnected) {
            Log.e("Scanner", disconnected.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
