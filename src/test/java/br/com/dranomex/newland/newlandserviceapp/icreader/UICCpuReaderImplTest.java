package br.com.dranomex.newland.newlandserviceapp.icreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener;
import br.com.dranomex.newland.newlandservice.icreader.UICCpuReader;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UICCpuReaderImplTest extends BoundClient {

    @Test
    public void insertedCardIsReportedUntilSearchStops() throws Exception {
        UICCpuReader ic = UICCpuReader.Stub.asInterface(svc.getICCpuReader());
        OnInsertListener listener = new OnInsertListener.Stub() {
            public void onCardInsert() { calls.add("onCardInsert"); }
            public void onFail(int error) { calls.add("onFail " + error); }
        };
        ic.searchCard(listener);
        SimTerminal.insertIcCard("A0000000031010");
        assertEquals("onCardInsert", next());
        SimTerminal.removeIcCard();
        ic.searchCard(listener);
        ic.stopSearch();
        SimTerminal.insertIcCard("A0000000031010");
        Thread.sleep(1200); // more than two polls
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }

    /** A client's listener that records which search called it. */
    private OnInsertListener listener(String name) {
        return new OnInsertListener.Stub() {
            public void onCardInsert() { calls.add(name + " onCardInsert"); }
            public void onFail(int error) { calls.add(name + " onFail " + error); }
        };
    }

    @Test
    public void readerBoundOnItsOwnTakesOverTheSearch() throws Exception {
        UICCpuReader.Stub.asInterface(svc.getICCpuReader()).searchCard(listener("first"));
        UICCpuReader second = UICCpuReader.Stub.asInterface(
                Robolectric.buildService(UICCpuReaderBind.class).create().get().onBind(null));
        second.searchCard(listener("second"));
        SimTerminal.insertIcCard("A0000000031010");
        assertEquals("second onCardInsert", next());
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty()); // the first search was stopped
    }
}
