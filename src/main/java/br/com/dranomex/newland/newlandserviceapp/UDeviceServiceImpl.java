/*
 * Implements the top-level remote interface, which hands out one binder per device. The printer,
 * IC CPU reader, magnetic reader and RF reader binders are cached in static fields, so every
 * client in the process gets the same object. The beeper, LED, scanner, device manager, RF device
 * name and statistics binders are created fresh on each call. register and unregister only log the
 * bundle, and debugLog switches shared logging to info level.
 */
package br.com.dranomex.newland.newlandserviceapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.UDeviceService;
import br.com.dranomex.newland.newlandserviceapp.beeper.UBeeperServiceImpl;
import br.com.dranomex.newland.newlandserviceapp.constants.RFDeviceNameImpl;
import br.com.dranomex.newland.newlandserviceapp.device.UDeviceManagerImpl;
import br.com.dranomex.newland.newlandserviceapp.icreader.UICCpuReaderImpl;
import br.com.dranomex.newland.newlandserviceapp.led.ULedImpl;
import br.com.dranomex.newland.newlandserviceapp.magreader.UMagReaderImpl;
import br.com.dranomex.newland.newlandserviceapp.printer.UPrinterImpl;
import br.com.dranomex.newland.newlandserviceapp.rfreader.URFReaderImpl;
import br.com.dranomex.newland.newlandserviceapp.scanner.UScannerImpl;
import br.com.dranomex.newland.newlandserviceapp.systemstatistics.USystemStatisticsImpl;

public class UDeviceServiceImpl extends UDeviceService.Stub {

    /**
     * Set by the binding service on every bind, so it holds the intent from the most recent bind.
     */
    static public Intent intent;

    /**
     * Static caches, each created on its first request and then kept for the life of the process.
     */
    static IBinder printer;
    static IBinder icCpuReader;
    static IBinder magReader;
    static IBinder rfReader;

    @Override
    public void debugLog(Bundle bundle) {
        // The bundle is ignored, and nothing here switches logging back off.
        NewlandServiceApp.setShowLogs(true);
    }

    @Override
    public void unregister(Bundle bundle) {
        Log.d("unregister:", "data: " + bundle);
    }

    @Override
    public void register(Bundle bundle, IBinder iBinder) {
        Log.d("register:", "data: " + bundle);
    }

    @Override
    public IBinder getBeeper() throws RemoteException {
        return new UBeeperServiceImpl();
    }

    @Override
    public IBinder getRFDeviceName() throws RemoteException {
        return new RFDeviceNameImpl();
    }

    @Override
    public IBinder getDeviceManager() throws RemoteException {
        return new UDeviceManagerImpl();
    }

    @Override
    public IBinder getICCpuReader() throws RemoteException {
        // Lazy creation means every later caller shares this one reader instance.
        if (icCpuReader == null) {
            icCpuReader = new UICCpuReaderImpl();
        }
        return icCpuReader;
    }

    @Override
    public IBinder getLed() throws RemoteException {
        return new ULedImpl();
    }

    @Override
    public IBinder getMagReader() throws RemoteException {
        if (magReader == null) {
            magReader = new UMagReaderImpl();
        }
        return magReader;
    }

    @Override
    public IBinder getPrinter() throws RemoteException {
        if (printer == null) {
            printer = new UPrinterImpl();
        }
        ((UPrinterImpl) printer).setDefaultIfPrinted();
        return printer;
    }

    @Override
    public IBinder getRFReader() throws RemoteException {
        if (rfReader == null) {
            rfReader = new URFReaderImpl();
        }
        return rfReader;
    }

    @Override
    public IBinder getScanner(int scanner_type) throws RemoteException {
        // The requested type goes to a new scanner object on each call, so different types never
        // share state.
        return new UScannerImpl(scanner_type);
    }

    @Override
    public IBinder getSystemStatistics() throws RemoteException {
        return new USystemStatisticsImpl();
    }

    @Override
    public String getVersion() throws RemoteException {
        return "Newland Service 0.50";
    }
}
