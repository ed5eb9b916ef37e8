/*
 * Runs IC card detection in a background AsyncTask and reports the outcome to a client's
 * OnInsertListener. searchCard cancels any search marked as started, stores the callback and
 * launches a task, and stopSearch cancels it. The task polls the native detect call until a card
 * appears, the call fails or the task is interrupted. The task and the started flag are static and
 * shared by all reader instances, while the listener belongs to the instance that started the
 * task.
 */
package br.com.dranomex.newland.newlandserviceapp.icreader;

import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.icreader.OnInsertListener;
import br.com.dranomex.newland.newlandservice.icreader.UICCpuReader;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

import com.newland.ndk.IcCard;

public class UICCpuReaderImpl extends UICCpuReader.Stub {

    private IcCard icCard;
    private OnInsertListener onInsertListener;

    public UICCpuReaderImpl() {
        icCard = NewlandServiceApp.getIcCard();
    }

    /**
     * Inner (non-static) class, so each task reports to the listener of the reader instance that
     * created it.
     */
    private class ICCpuReaderAsync extends android.os.AsyncTask<Integer, Void, Integer> {

        public int thread_num = 0;

        public ICCpuReaderAsync(int thread_num) {
            super();
            this.thread_num = thread_num;
        }

        // Polls the IC slot every 500 ms: 1 = card inserted, -1 = detect error, 0 = cancelled
        @Override
        protected Integer doInBackground(Integer... params) {

            boolean card_detected = false;

            byte[] apdu = {0x00, (byte)0x84, 0x00, 0x00, 0x08};
            try {
                int status= -100;
                int[] iccstatus = new int[1];

                while(true) {

                    // The first detect comes 500 ms after start; cancel(true) interrupts this
                    // sleep, and the catch below turns the InterruptedException into 0.
                    Thread.sleep(500);
                    status = icCard.NDK_IccDetect(iccstatus);
                    if(status == 0){
                        Log.i("UICCpuReader","NDK_IccDetect status = " + iccstatus[0]);
                        if (isCancelled()) {
                            card_detected = false;
                            break;
                        }
                        // iccstatus[0] == 1 counts as a card present, and any other value with
                        // status 0 keeps polling.
                        if (status == 0 && iccstatus[0] == 1) {
                            card_detected = true;
                            break;
                        }
                        if (status == 0) {
                            continue;
                        }
                        card_detected = false;
                        break;
                    }
                    else {
                        Log.i("UICCpuReader","NDK_IccDetect err = " + status);
                        card_detected = false;
                        break;
                    }
                }

                if(card_detected){
                    return 1;
                }
                else {
                    // Only a failed detect call leaves status non-zero here, giving -1; a
                    // cancelled search leaves it at 0.
                    if(status != 0){
                        return -1;
                    }
                    return 0;
                }
            } catch(Exception e) {
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                if (!isCancelled()) {
                    // 1 calls onCardInsert, -1 calls onFail, and 0 (cancelled or interrupted)
                    // calls nothing.
                    if (result == 1) {
                        onInsertListener.onCardInsert();
                    } else if (result != 0) {
                        // onFail receives -1, not the native error code, which is only logged.
                        onInsertListener.onFail(result);
                    }
                }
                return;
            } catch(Exception e) {
                return;
            }
        }
    }

    // Static like started, so a reader bound on its own stops the search of another instance.
    static ICCpuReaderAsync searchTask;
    /**
     * Cleared only by stopSearch, so it stays true after a task ends on its own; the next
     * searchCard then cancels the finished task, which has no effect.
     */
    private static boolean started = false;
    static int thread_counter = 0;

    @Override
    public void stopSearch() throws RemoteException {
        try {
            // Before any search, searchTask is null; the exception that follows is swallowed and
            // started is left unchanged.
            searchTask.cancel(true);
            started = false;
        } catch(Exception e) {
            return;
        }
    }

    @Override
    public void searchCard(OnInsertListener callback) throws RemoteException {
        try {
            // A new search replaces a running one by cancelling it first, so the old task's
            // listener is not called.
            if(started) {
                stopSearch();
            }
            if(!started) {
                started = true;
                onInsertListener = callback;
                searchTask = new ICCpuReaderAsync(thread_counter++);
                // THREAD_POOL_EXECUTOR lets the search run alongside other AsyncTasks instead of
                // queuing on the serial default executor.
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            }
        } catch(Exception e) {
            return;
        }
    }
}
