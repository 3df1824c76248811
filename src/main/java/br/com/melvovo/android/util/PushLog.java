/*
 * Appends timestamped lines to melvovo.log in the app's external files directory and mirrors each
 * line to logcat. One lazily created instance holds the file, and its stream is opened on the
 * first log call and kept open in append mode.
 */
package br.com.melvovo.android.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

@TargetApi(8)
public class PushLog {
	private BufferedOutputStream out = null;
	private File fp;

	/**
	 * Created on the first getInstance call; contexts passed to later calls are ignored.
	 */
	private static PushLog pushLog;

	private PushLog(Context context) {
		// Both branches resolve the directory through the application context.
		if (context instanceof Application) {
			fp = new File(context.getExternalFilesDir(null), "melvovo.log");
		} else {
			fp = new File(context.getApplicationContext().getExternalFilesDir(null), "melvovo.log");
		}
	}

	private void openLogFile() {
		if (out == null) {
			try {
				// Append mode keeps earlier entries; if opening fails, out stays null and the next
				// log call tries again.
				out = new BufferedOutputStream(new FileOutputStream(fp, true));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static PushLog getInstance(Context context) {
		if (pushLog == null) {
			pushLog = new PushLog(context);
		}
		return pushLog;
	}

	public void log(String s) {
		openLogFile();
		Date now = new Date();
		// The Date is prefixed in its default toString form.
		s = "[" + now + "] " + s;
		Log.d("melvovo", s);
		// the log file could not be opened
		if (out == null) {
			return;
		}
		try {
			out.write(s.getBytes());
			out.write("\n".getBytes());
			// Flushed after each line, so entries reach the file even though the stream is never
			// closed.
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
