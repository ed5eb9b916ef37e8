/*
 * Reads a printed-pixel count that is stored as decimal text in a private app file, whose name
 * comes from a string resource, and returns it as a long.
 */
package br.com.dranomex.newland.newlandserviceapp.systemstatistics;

import android.os.RemoteException;

import br.com.dranomex.newland.newlandservice.systemstatistics.USystemStatistics;
import br.com.dranomex.newland.newlandserviceapp.NewlandServiceApp;
import br.com.dranomex.newland.newlandserviceapp.R;

import java.io.FileInputStream;

public class USystemStatisticsImpl extends USystemStatistics.Stub {
    @Override
    public long getPrintedPixels() throws RemoteException {
        // Only the first 32 bytes are read. Unused bytes stay zero, and trim strips them along
        // with any whitespace before parsing.
        byte[] count = new byte[32];
        long result = 0;

        try {
            FileInputStream inputStream = NewlandServiceApp.getContext().openFileInput(NewlandServiceApp.getContext().getString(R.string.prtstats));

            inputStream.read(count);
            inputStream.close();

            // A missing file, a read error or non-numeric text is swallowed, and the method
            // returns 0.
            result = Long.parseLong(new String(count).trim());
        } catch (Exception ignored) {

        }

        return result;
    }
}
