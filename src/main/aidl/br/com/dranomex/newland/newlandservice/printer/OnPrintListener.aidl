package br.com.dranomex.newland.newlandservice.printer;

interface OnPrintListener {
    void onFinish();
    void onError(int error);
}
