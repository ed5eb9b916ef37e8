package br.com.dranomex.newland.newlandservice.magreader;

import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener;

interface UMagReader {
    void disableTrack(int trackID);
    void enableTrack(int trackID);
    void searchCard(int timeout, OnSwipeListener listener);
    void stopSearch();
}
