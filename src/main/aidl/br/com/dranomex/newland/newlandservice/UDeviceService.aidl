package br.com.dranomex.newland.newlandservice;

interface UDeviceService {
    void debugLog(in Bundle bundle);
    void unregister(in Bundle bundle);
    void register(in Bundle bundle, IBinder listener);
    IBinder getBeeper();
    IBinder getRFDeviceName();
    IBinder getDeviceManager();
    IBinder getICCpuReader();
    IBinder getLed();
    IBinder getMagReader();
    IBinder getPrinter();
    IBinder getRFReader();
    IBinder getScanner(int scannerType);
    IBinder getSystemStatistics();
    String getVersion();
}
