/*
 * Writes the "referrer" extra of a received broadcast into Referrer.dat, or the literal text
 * "null" when the extra is absent. The file sits under a files subfolder of the app's files
 * directory, and each write replaces earlier content.
 */
package com.renririo.lib.mtm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReceiverInstall extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Log.v("MTM", "Recieve install");

        Bundle extras = intent.getExtras();
        String referrer = "null";
        if (extras != null) {
        	if (extras.containsKey("referrer")) {
        		referrer = extras.getString("referrer");
        	}
        }

        // The path nests a second "files" folder inside getFilesDir, and mkdirs creates it on
        // first use.
        String dir_files = context.getFilesDir() + "/" + "files" + "/";
        File files = new File(dir_files);

        if (!files.exists()) {
            files.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            File referrer_output_file = new File(dir_files, "Referrer.dat");
            fos = new FileOutputStream(referrer_output_file);
            fos.write(referrer.getBytes());
            fos.close();
        }
        catch (IOException e) {
            // IO errors are printed, and the broadcast ends without a file being written.
            e.printStackTrace();
        }
    }
}
