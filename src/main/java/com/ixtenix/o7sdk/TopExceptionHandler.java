package com.ixtenix.o7sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;

/**
 * Saves the stack trace of a crash to a file, then lets the previous handler end the process.
 * On the next start checkAndShowStackTrace shows the saved trace once and offers to send it.
 * An exception the engine reports is only saved, since the process itself is fine.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "TopExceptionHandler";
	private static final String FILE_NAME = "stack.trace";

	private final Context context;
	final Thread.UncaughtExceptionHandler previous;

	TopExceptionHandler(Context context, Thread.UncaughtExceptionHandler previous) {
		this.context = context.getApplicationContext();
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(), FILE_NAME)))) {
			out.println(new Date() + ", thread " + thread.getName());
			e.printStackTrace(out);
		} catch (IOException io) {
			Logger.error(TAG, "cannot save the stack trace: " + io);
		}
		if (!(e instanceof EngineException) && previous != null) {
			previous.uncaughtException(thread, e);
		}
	}

	/**
	 * Shows the trace saved by the last crash, if any, and forgets it.
	 */
	public void checkAndShowStackTrace(final Activity activity) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return;
		}
		final String trace;
		try {
			trace = readFile(file);
		} catch (IOException e) {
			Logger.error(TAG, "cannot read the stack trace: " + e);
			return;
		} finally {
			file.delete();
		}
		new AlertDialog.Builder(activity)
				.setTitle("The app stopped last time")
				.setMessage(trace)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(null, "Crash report", trace);
					}
				})
				.setNegativeButton("Close", null)
				.show();
	}

	/**
	 * Offers the newest maxLogFiles log files of the writable logger by e-mail, after the extra text.
	 */
	public void sendLogs(String email, String appName, String subject, String extraText, int maxLogFiles) {
		StringBuilder body = new StringBuilder(extraText != null ? extraText + "\n" : "");
		File[] logs = Logger.getLogDir(context).listFiles();
		if (logs != null) {
			Arrays.sort(logs);
			for (int i = Math.max(0, logs.length - maxLogFiles); i < logs.length; i++) {
				try {
					body.append("--- ").append(logs[i].getName()).append('\n')
							.append(readFile(logs[i]));
				} catch (IOException e) {
					body.append("(cannot read: ").append(e).append(")\n");
				}
			}
		}
		send(email, appName + ": " + subject, body.toString());
	}

	private void send(String email, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("message/rfc822")
				.putExtra(Intent.EXTRA_SUBJECT, subject)
				.putExtra(Intent.EXTRA_TEXT, text);
		if (email != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		}
		context.startActivity(Intent.createChooser(intent, "Send").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	private static String readFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toString("UTF-8");
	}
}
