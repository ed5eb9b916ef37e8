package br.com.dranomex.newland.newlandservice.icreader;

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener;

interface UICCpuReader {
    void searchCard(OnInsertListener listener);
    void stopSearch();
}
