package com.ixtenix.funnetworks.util;

import android.content.Context;
import android.util.Log;

import com.ixtenix.funnetworks.AppConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Log lines of the libraries and the app. Debug lines are written only while debug logging is on
 * (off in release builds until turned on); warnings and errors always. With the writable logger
 * on, every written line also goes to a log file of this process start, under files/logs.
 */
public class Logger {

	private static final String DEFAULT_TAG = "O7";
	private static final String LOG_DIR = "logs";

	private static volatile boolean sDebugEnabled = !AppConfig.RC;
	private static Writer sFileWriter;

	public static void setDebugEnabled(boolean enabled) {
		sDebugEnabled = enabled;
	}

	public static boolean isDebugEnabled() {
		return sDebugEnabled;
	}

	/**
	 * A line under the default tag; with args, msg is a format (see format).
	 */
	public static void debug(String msg, Object... args) {
		debug(DEFAULT_TAG, msg, args);
	}

	public static void debug(String tag, String msg, Object... args) {
		if (sDebugEnabled) {
			String line = format(msg, args);
			Log.d(tag, line);
			writeToFile("D", tag, line);
		}
	}

	public static void warning(String tag, String msg, Object... args) {
		String line = format(msg, args);
		Log.w(tag, line);
		writeToFile("W", tag, line);
	}

	public static void error(String tag, String msg, Object... args) {
		String line = format(msg, args);
		Log.e(tag, line);
		writeToFile("E", tag, line);
	}

	/**
	 * msg is used as is without args, else as a String.format format; a Throwable as the last
	 * arg also adds its stack trace.
	 */
	private static String format(String msg, Object... args) {
		String line = String.valueOf(msg);
		if (args.length == 0) {
			return line;
		}
		try {
			line = String.format(Locale.US, line, args);
		} catch (IllegalFormatException e) {
			line = line + " " + Arrays.toString(args);
		}
		Object last = args[args.length - 1];
		return last instanceof Throwable ? line + "\n" + Log.getStackTraceString((Throwable) last) : line;
	}

	/**
	 * The directory the writable logger writes into, one file per process start.
	 */
	public static File getLogDir(Context context) {
		return new File(context.getFilesDir(), LOG_DIR);
	}

	/**
	 * Turning it on opens a new log file (once per process); turning it off closes it.
	 */
	public static synchronized void toggleWritableLogger(Context context, boolean enabled) {
		if (enabled && sFileWriter == null) {
			File dir = getLogDir(context);
			dir.mkdirs();
			String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
			try {
				sFileWriter = new FileWriter(new File(dir, name), true);
			} catch (IOException e) {
				Log.e(DEFAULT_TAG, "cannot open log file: " + e);
			}
		} else if (!enabled && sFileWriter != null) {
			try {
				sFileWriter.close();
			} catch (IOException e) {
				// closing anyway
			}
			sFileWriter = null;
		}
	}

	private static synchronized void writeToFile(String level, String tag, String msg) {
		if (sFileWriter == null) {
			return;
		}
		try {
			String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
			sFileWriter.write(time + " " + level + "/" + tag + ": " + msg + "\n");
			sFileWriter.flush();
		} catch (IOException e) {
			Log.e(DEFAULT_TAG, "cannot write log file: " + e);
		}
	}
}
