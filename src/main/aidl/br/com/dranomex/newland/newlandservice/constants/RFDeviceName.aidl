package br.com.dranomex.newland.newlandservice.constants;

interface RFDeviceName {
}
