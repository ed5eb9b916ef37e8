package br.com.dranomex.newland.newlandservice.beeper;

interface UBeeper {
    int startBeep(long milliseconds);
}
