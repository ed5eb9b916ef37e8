package br.com.dranomex.newland.newlandservice.led;

interface ULed {
    void turnOn(int id);
    void turnOff(int id);
}
