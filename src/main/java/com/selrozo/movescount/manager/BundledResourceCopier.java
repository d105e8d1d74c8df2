/*
 * Copies four raw resources packaged with the app into the app's private files directory under
 * fixed file names, replacing any earlier copies each time copyBundledResources runs. Each file is
 * streamed in 1 KB chunks, and both streams are closed in a finally block.
 */
package com.selrozo.movescount.manager;

import android.content.Context;

import com.selrozo.movescount.android.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BundledResourceCopier {

    private final Context context;

    public BundledResourceCopier(Context context) {
        this.context = context;
    }

    /**
     * An IOException on one resource stops the remaining copies, and the error is only printed.
     * For example, a failure on the second file leaves the third and fourth uncopied.
     */
    public final void copyBundledResources() {
        try {
            this.copyResource(R.raw.devices, "Devices.xml");
            this.copyResource(R.raw.cacert, "cacert.pem");
            this.copyResource(R.raw.kompostisettings, "KompostiSettings.xml");
            this.copyResource(R.raw.serviceadapter, "ServiceAdapter.xml");

        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private void copyResource(int resIdToCopy, String destinationResName) throws IOException {

        InputStream in = null;
        FileOutputStream out = null;

        try {

            in = this.context.getResources().openRawResource(resIdToCopy);
            out = this.context.openFileOutput(destinationResName, Context.MODE_PRIVATE);

            byte[] buff = new byte[1024];
            int read = 0;

            // read returns -1 only at end of stream. Only the bytes actually read are written, so
            // a final chunk of 300 bytes writes 300 bytes, not 1024.
            while ((read = in.read(buff)) != -1) {

                out.write(buff, 0, read);

            }

        } finally {

            if (out != null)
                out.close();

            if (in != null)
                in.close();
        }
    }
}
