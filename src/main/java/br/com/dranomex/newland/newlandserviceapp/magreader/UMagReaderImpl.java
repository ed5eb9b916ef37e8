/*
 * Serves magnetic card reads over a binder interface. searchCard starts a MagReaderAsync on the
 * thread pool, which opens the reader, polls for a swipe until the timeout or a cancel, reads
 * three track buffers and closes the reader. onPostExecute then parses the tracks into a Bundle
 * and calls the listener's onSuccess, onError or onTimeout. started and searchTask are static, so
 * a new search on any instance first stops the running one and waits for it. Track enable flags
 * belong to each instance and are copied into the task when it starts.
 */
package br.com.dranomex.newland.newlandserviceapp.magreader;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import br.com.dranomex.newland.newlandservice.magreader.OnSwipeListener;
import br.com.dranomex.newland.newlandservice.magreader.UMagReader;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;

import com.newland.ndk.MagCard;

public class UMagReaderImpl extends UMagReader.Stub {
    /**
     * Native card reader obtained from the application class; the task calls open, swipe poll,
     * read and close on it.
     */
    private MagCard magCard = NewlandServiceApp.getMagCard();
    /**
     * Holds the last timeout passed to searchCard; the task takes its own copy through the execute
     * arguments.
     */
    private int timeout;
    private OnSwipeListener onSwipeListener;
    /**
     * Static, so one running search marks every reader instance busy. The task clears it in its
     * finally block, and onPostExecute or onCancelled clear it while the task is still the latest.
     */
    private static volatile boolean started;
    /**
     * One flag per track: slot 0 for track 1, slot 1 for track 2, slot 2 for track 3; 1 means
     * enabled, 0 disabled.
     */
    private int[] trackEnabled = new int[3];

    /**
     * Holds the last task that was started, by any instance, like started. stopSearch cancels
     * this one.
     */
    static MagReaderAsync searchTask;

    /**
     * All three tracks start enabled.
     */
    public UMagReaderImpl() {
        for (int i = 0; i < trackEnabled.length; i++) {
            trackEnabled[i] = 1;
        }
    }

    /**
     * Track IDs 1, 2 and 4 select slots 0, 1 and 2; any other ID throws RemoteException and
     * changes nothing. A change made during a search does not reach the running task, which was
     * given the flags' values at start.
     */
    @Override
    public void disableTrack(int trackID) throws RemoteException {
        switch (trackID) {
            case 1:
                trackEnabled[0] = 0;
                break;
            case 2:
                trackEnabled[1] = 0;
                break;
            case 4:
                trackEnabled[2] = 0;
                break;
            default:
                throw new RemoteException("Invalid TrackID");
        }
    }

    /**
     * Uses the same ID mapping as disableTrack, setting the slot back to 1.
     */
    @Override
    public void enableTrack(int trackID) throws RemoteException {
        switch (trackID) {
            case 1:
                trackEnabled[0] = 1;
                break;
            case 2:
                trackEnabled[1] = 1;
                break;
            case 4:
                trackEnabled[2] = 1;
                break;
            default:
                throw new RemoteException("Invalid TrackID");
        }
    }

    /**
     * Stores the listener and timeout, stops any running search, then starts a new task with the
     * timeout and the three track flags as arguments. The listener must be stored before the task
     * is created, because the task's field initializer reads it then.
     */
    @Override
    public void searchCard(int timeout, OnSwipeListener onSwipeListener) throws RemoteException {
        this.onSwipeListener = onSwipeListener;
        this.timeout = timeout;
        try {
            // stopSearch blocks this binder thread until the previous task has cleared started.
            if(started){
                stopSearch();
            }

            // Set before execute, so another searchCard that arrives while this task is starting
            // sees the reader busy.
            started = true;
            searchTask = new MagReaderAsync();

            // Arguments follow the order doInBackground reads them: timeout in ms, then the track
            // 1, 2 and 3 flags. Example: timeout 30000 with track 3 disabled passes 30000, 1, 1,
            // 0.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    timeout,
                    trackEnabled[0],
                    trackEnabled[1],
                    trackEnabled[2]
            );
        } catch (Exception ignored) {
            // If creating or starting the task throws, the flag is reset so later searches do not
            // wait on a task that never ran.
            started = false;
        }
    }

    @Override
    public void stopSearch() throws RemoteException {
        try {
            // The wait ends when the task's finally block, or onCancelled for a task that never
            // ran, clears started. After cancel, AsyncTask runs onCancelled instead of
            // onPostExecute, so a stopped search calls back nobody. Any exception here is swallowed.
            searchTask.cancel(true);
            while (started) {
                // Aguarda a tarefa em segundo plano terminar.
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Records why a task ended without success; doInBackground sets it and onPostExecute chooses
     * the listener call from it.
     */
    private enum ErrorType {
        ERROR_TYPE_RET,
        ERROR_TYPE_TIMEOUT,
        ERROR_TYPE_ERR,
        ERROR_TYPE_SLEEP,
        ERROR_TYPE_USERCANCEL
    }

    /**
     * Runs the blocking reader calls off the binder thread. doInBackground returns 0 on a good
     * read and a nonzero code otherwise. The buffers it fills are read afterwards by onPostExecute
     * on the main thread.
     */
    private class MagReaderAsync extends android.os.AsyncTask<Integer, Void, Integer> {

        /**
         * The listener of the search that started this task. A later searchCard replaces the
         * reader's own field, so a pending result still goes to the caller that asked for it.
         */
        OnSwipeListener onSwipeListener = UMagReaderImpl.this.onSwipeListener;

        /**
         * Out-parameter for NDK_MagSwiped; the loop treats slot 0 equal to 1 as a swiped card.
         */
        byte[] status = new byte[1];

        /**
         * Out-parameter for NDK_MagReadNormal, holding a track error code that is checked after a
         * zero return.
         */
        int[] err = new int[1];

        /**
         * Track buffers filled by NDK_MagReadNormal; getTrack keeps only the text before the first
         * zero byte.
         */
        byte[] t1 = new byte[128];
        byte[] t2 = new byte[128];
        byte[] t3 = new byte[128];

        /**
         * Overwritten by args[0]. The value is in milliseconds, since it is compared with a
         * difference of currentTimeMillis values.
         */
        int timeout = 3000;
        int[] trackEnabled = new int[3];
        /**
         * Result code handed to onPostExecute; the poll loop sets -1 for a timeout or cancel.
         */
        int ret = -1;
        ErrorType errorType;

        @Override
        protected Integer doInBackground(Integer... args) {
            try {
                // timeout, trackEnabled[x]
                timeout = args[0];
                trackEnabled[0] = args[1];
                trackEnabled[1] = args[2];
                trackEnabled[2] = args[3];

                // Aguarda e espera o usuario passar o cartao
                // Recebe parametros para poder fazer operações e enviar para os callbacks

                ret = magCard.NDK_MagOpen();

                // A failed open returns its code at once; the finally block still closes the
                // reader and clears started.
                if (ret != 0) {
                    errorType = ErrorType.ERROR_TYPE_RET;
                    return ret;
                } else {
                    long startTime = System.currentTimeMillis();
                    // Each pass checks for a cancel first, then the timeout, then polls once for a
                    // swipe. Example: timeout 5000 and no swipe; on the first pass where more than
                    // 5000 ms have passed since startTime, the loop sets TIMEOUT and ret -1.
                    do {
                        long now = System.currentTimeMillis();

                        // isCancelled turns true after stopSearch cancels the task, which ends the
                        // loop on its next pass.
                        if (this.isCancelled()) {
                            errorType = ErrorType.ERROR_TYPE_USERCANCEL;
                            ret = -1;
                            break;
                        } else if (now - startTime > timeout) {
                            errorType = ErrorType.ERROR_TYPE_TIMEOUT;
                            ret = -1;
                            break;
                        }
                        ret = magCard.NDK_MagSwiped(status);
                        // A nonzero poll result ends the task with that code and RET.
                        if (ret != 0) {
                            errorType = ErrorType.ERROR_TYPE_RET;
                            return ret;
                        } else if (status[0] == 1) {
                            errorType = ErrorType.ERROR_TYPE_RET;
                            ret = 0;
                            break;
                        }
                    } while (true);

                    // Only a swipe gets here with ret 0; after a timeout or cancel, ret is -1 and
                    // the read is skipped.
                    if (ret != -1) {
                        ret = magCard.NDK_MagReadNormal(t1, t2, t3, err);

                        // A nonzero read result is reported as RET. A zero result whose err[0] is
                        // neither 0 nor one of the three listed codes is reported as ERR, with
                        // err[0] as ret. Those three codes pass through as if they were 0.
                        if (ret != 0) {
                            errorType = ErrorType.ERROR_TYPE_RET;
                            return ret;
                        } else if (err[0] != 0 &&
                                err[0] != 0x00000C08 &&
                                err[0] != 0x00000C02 &&
                                err[0] != 0x00000C01
                                ) {
                            errorType = ErrorType.ERROR_TYPE_ERR;
                            ret = err[0];
                            return ret;
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception is printed and any other Throwable dropped; the method then returns
                // ret as it stood.
                ex.printStackTrace();
            } catch (Throwable ignored) {
            } finally {
                // Runs on every exit, including the early returns, so the reader is closed and
                // started cleared before onPostExecute runs.
                magCard.NDK_MagClose();
                started = false;
            }
            return ret;
        }

        /**
         * Decodes the buffer with the default charset and keeps the text before the first zero
         * character. With no zero byte, indexOf gives -1 and substring throws, and onPostExecute's
         * catch absorbs it.
         */
        private String getTrack(byte[] data) {

            String track_data = new String(data);
            int index = track_data.indexOf(0);

            track_data = track_data.substring(0, index);

            return track_data;
        }

        /**
         * Returns the text before the first '='. Example: "1234567890123456=2512101" gives
         * "1234567890123456". No '=' or a null input gives null.
         */
        private String getPanFromTrack2(String track2) {

            if (track2 != null) {
                int separatorIndex = track2.indexOf('=');
                if (separatorIndex != -1) {
                    return track2.substring(0, separatorIndex);
                } else {
                    return null;
                }
            }

            return null;
        }

        /**
         * Returns what follows 'B' up to the first '^'. For example, "%B1234^NAME^2512101" gives
         * "1234".
         */
        private String getPanFromTrack1(String track1) {

            if (track1 != null) {

                int formatCodeIndex = track1.indexOf('B');
                int separatorIndex = track1.indexOf('^');

                if (formatCodeIndex != -1 && separatorIndex != -1) {

                    return track1.substring(formatCodeIndex + 1, separatorIndex);
                } else {
                    return null;
                }
            }

            return null;
        }

        /**
         * Takes the three characters that start five after '=', skipping the four-character
         * expiry. Example: in "1234567890123456=2512101", '=' is at 16, and substring(21, 24)
         * gives "101". Fewer than seven characters after '=' make substring throw.
         */
        private String getServiceCodeFromTrack2(String track2) {

            if (track2 != null) {
                int separatorIndex = track2.indexOf('=');
                if (separatorIndex != -1) {
                    return track2.substring(separatorIndex + 4 + 1, separatorIndex + 7 + 1);
                } else {
                    return null;
                }
            }

            return null;
        }

        /**
         * Works like the track 2 version but counts from the second '^'. Example:
         * "%B1234^NAME^2512101" has its second '^' at 11, and substring(16, 19) gives "101". Fewer
         * than two '^' gives null.
         */
        private String getServiceCodeFromTrack1(String track1) {

            if (track1 != null) {
                int separatorIndex = track1.indexOf('^');

                if (separatorIndex != -1) {

                    separatorIndex = track1.indexOf('^', separatorIndex + 1);
                    if (separatorIndex != -1) {
                        return track1.substring(separatorIndex + 4 + 1, separatorIndex + 7 + 1);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            return null;

        }

        /**
         * Returns the four characters right after '='. Example: "1234567890123456=2512101" gives
         * substring(17, 21) = "2512".
         */
        private String getExpiredDateFromTrack2(String track2) {

            if (track2 != null) {
                int separatorIndex = track2.indexOf('=');
                if (separatorIndex != -1) {
                    return track2.substring(separatorIndex + 1, separatorIndex + 4 + 1);
                } else {
                    return null;
                }
            } else {
                return null;
            }

        }

        /**
         * Returns the four characters after the second '^'. Example: "%B1234^NAME^2512101" gives
         * substring(12, 16) = "2512".
         */
        private String getExpiredDateFromTrack1(String track1) {

            if (track1 != null) {
                int separatorIndex = track1.indexOf('^');

                if (separatorIndex != -1) {

                    separatorIndex = track1.indexOf('^', separatorIndex + 1);
                    if (separatorIndex != -1) {
                        return track1.substring(separatorIndex + 1, separatorIndex + 4 + 1);
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            }

            return null;

        }

        /**
         * Runs on the main thread after doInBackground, unless the task was cancelled. Result 0
         * fills the Bundle and calls onSuccess; any other result is routed by errorType.
         */
        @Override
        protected void onPostExecute(Integer result) {

            Bundle bundle = new Bundle();
            String track1;
            String track2;
            String track3;
            String accountNumber = null;
            String expiredDate = null;
            String serviceCode = null;
            Log.d("MagReader", "onPostExecute result=" + result + " ErrorType=" + errorType);
            try {
                if (result == 0) {
                    track1 = getTrack(t1);
                    track2 = getTrack(t2);
                    track3 = getTrack(t3);

                    // PAN, expiry and service code come from track 2 when it is enabled and longer
                    // than 16 characters, otherwise from track 1 under the same test. If neither
                    // passes, they stay null and go out as empty strings.
                    if (trackEnabled[1] == 1 && track2 != null && track2.length() > 16) {
                        accountNumber = getPanFromTrack2(track2);
                        expiredDate = getExpiredDateFromTrack2(track2);
                        serviceCode = getServiceCodeFromTrack2(track2);
                    } else if (trackEnabled[0] == 1 && track1 != null && track1.length() > 16) {
                        accountNumber = getPanFromTrack1(track1);
                        expiredDate = getExpiredDateFromTrack1(track1);
                        serviceCode = getServiceCodeFromTrack1(track1);
                    }

                    // Each TRACK key holds the track text only when its flag is 1 and the text is
                    // not empty, otherwise an empty string, so every Bundle given to onSuccess
                    // carries all six keys.
                    if (trackEnabled[0] == 1 && track1 != null && track1.length() > 0) {
                        bundle.putString("TRACK1", track1);
                    } else {
                        bundle.putString("TRACK1", "");
                    }

                    if (trackEnabled[1] == 1 && track2 != null && track2.length() > 0) {
                        bundle.putString("TRACK2", track2);
                    } else {
                        bundle.putString("TRACK2", "");
                    }

                    if (trackEnabled[2] == 1 && track3 != null && track3.length() > 0) {
                        bundle.putString("TRACK3", track3);
                    } else {
                        bundle.putString("TRACK3", "");
                    }

                    bundle.putString("PAN", accountNumber == null ? "" : accountNumber);
                    bundle.putString("EXPIRED_DATE", expiredDate == null ? "" : expiredDate);
                    bundle.putString("SERVICE_CODE", serviceCode == null ? "" : serviceCode);

                    // This goes to the listener the task captured when it was created; a
                    // RemoteException from it lands in the catch below.
                    onSwipeListener.onSuccess(bundle);
                } else {
                    // RET passes ret, the native code, to onError. TIMEOUT calls onTimeout. ERR
                    // reports -2 in place of the card error. SLEEP reports -3. USERCANCEL reaches
                    // default and calls nothing.
                    switch (errorType) {
                        case ERROR_TYPE_RET:
                            onSwipeListener.onError(ret);
                            break;
                        case ERROR_TYPE_TIMEOUT:
                            onSwipeListener.onTimeout();
                            break;
                        case ERROR_TYPE_ERR:
                            onSwipeListener.onError(-2);
                            break;
                        case ERROR_TYPE_SLEEP:
                            onSwipeListener.onError(-3);
                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // A newer search may be running by now: its flag is left as it is.
                if (searchTask == this) {
                    started = false;
                }
            }

        }

        /**
         * A task cancelled before it ran never reaches doInBackground's finally, so started is
         * cleared here, or stopSearch would wait forever.
         */
        @Override
        protected void onCancelled() {
            if (searchTask == this) {
                started = false;
            }
        }
    }

}
