package br.com.dranomex.newland.newlandservice.magreader;

interface OnSwipeListener {
    void onSuccess(in Bundle track);
    void onError(int error);
    void onTimeout();
}
