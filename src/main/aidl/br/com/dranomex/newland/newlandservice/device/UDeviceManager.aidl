package br.com.dranomex.newland.newlandservice.device;

import br.com.dranomex.newland.newlandservice.device.DeviceInfo;

interface UDeviceManager {
    DeviceInfo getDeviceInfo();
    void reboot();
    boolean updateSystemDatetime(String datetime);
}
