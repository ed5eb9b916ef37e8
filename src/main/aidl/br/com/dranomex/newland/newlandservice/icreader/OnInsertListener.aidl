package br.com.dranomex.newland.newlandservice.icreader;

interface OnInsertListener {
    void onCardInsert();
    void onFail(int error);
}
