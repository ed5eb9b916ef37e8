package br.com.dranomex.newland.newlandservice.device;

interface DeviceInfo {
    int describeContents();
    String getAndroidKernelVersion();
    String getAndroidOSVersion();
    String getFirmwareVersion();
    String getHardWareSn();
    String getHardwareVersion();
    String getICCID();
    String getIMEI();
    String getIMSI();
    String getModel();
    String getPsamId();
    String getRomVersion();
    String getSerialNo();
    String getManufacture();
}
