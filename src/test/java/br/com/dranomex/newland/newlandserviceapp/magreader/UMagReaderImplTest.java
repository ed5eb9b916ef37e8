/*
 * Exercises the magnetic reader service through its client stub. A search is started with a
 * listener that queues each callback into the shared calls list, and the test then reads the
 * outcome with next(). The tests cover a stopped search that reports nothing, a search that times
 * out, and how the card fields are split out of the swiped tracks.
 */
package br.com.dranomex.newland.newlandserviceapp.magreader;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener;
import br.com.dranomex.newland.newlandservice.magreader.UMagReader;
import br.com.dranomex.newland.newlandserviceapp.BoundClient;

import com.newland.ndk.SimTerminal;

import org.junit.Before;
import org.junit.Test;

public class UMagReaderImplTest extends BoundClient {
    /**
     * Track 1 sent with each swipe; the PAN after its leading letter and the expiry and service
     * code after its second caret are used when track 2 is too short.
     */
    static final String T1 = "B4761739001010119^DOE/JOHN^2412101123456";
    private UMagReader mag;
    /**
     * Each callback becomes one entry in calls: the track Bundle itself, or a string naming the
     * error or the timeout.
     */
    private final OnSwipeListener listener = new OnSwipeListener.Stub() {
        public void onSuccess(Bundle track) { calls.add(track); }
        public void onError(int error) { calls.add("onError " + error); }
        public void onTimeout() { calls.add("onTimeout"); }
    };

    @Before
    public void reader() throws Exception {
        mag = UMagReader.Stub.asInterface(svc.getMagReader());
    }

    @Test
    public void swipeGivesTrack2FieldsAfterStoppedSearch() throws Exception {
        // This first search is stopped while it still polls; the next() below must then yield the
        // second search's Bundle and no callback from this one.
        mag.searchCard(60000, listener);
        Thread.sleep(200); // the search is polling when the client stops it
        mag.stopSearch();
        // After disableTrack(4), TRACK3 comes back as an empty string even though a third track is
        // swiped.
        mag.disableTrack(4);
        SimTerminal.swipeCard(T1, "4761739001010119=25122011234567890", "0123456789");
        mag.searchCard(5000, listener);
        Bundle b = (Bundle) next(); // the stopped search called nobody
        assertEquals(T1, b.getString("TRACK1"));
        assertEquals("4761739001010119=25122011234567890", b.getString("TRACK2"));
        assertEquals("", b.getString("TRACK3"));
        // From track 2, the PAN is the text before the equals sign, EXPIRED_DATE the next four
        // digits and SERVICE_CODE the three after them: 2512 and 201 here.
        assertEquals("4761739001010119", b.getString("PAN"));
        assertEquals("2512", b.getString("EXPIRED_DATE"));
        assertEquals("201", b.getString("SERVICE_CODE"));
    }

    @Test
    public void noSwipeTimesOut() throws Exception {
        // With no card swiped, searchCard(300, ...) ends in onTimeout and not in any success or
        // error callback.
        mag.searchCard(300, listener);
        assertEquals("onTimeout", next());
    }

    @Test
    public void shortTrack2FallsBackToTrack1() throws Exception {
        SimTerminal.swipeCard(T1, "4761=2412101", null);
        mag.searchCard(5000, listener);
        Bundle b = (Bundle) next();
        // Track 2 is returned as swiped, but this short track falls back to track 1, giving the
        // full PAN, expiry 2412 and service code 101.
        assertEquals("4761=2412101", b.getString("TRACK2"));
        assertEquals("4761739001010119", b.getString("PAN"));
        assertEquals("2412", b.getString("EXPIRED_DATE"));
        assertEquals("101", b.getString("SERVICE_CODE"));
    }
}
