/*
 * Records each uncaught exception's stack trace in a timestamped file under the twmanager folder
 * of external storage, then passes the exception on to the default handler that was installed
 * before this one. register installs it as the process-wide default.
 */
package org.dalnonix.twmanager.main;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exception handler that writes crashes to a file.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;
	private String localPath;
	private static final String LOG_PATH = "/twmanager";
	
	
	/**
	 * The previous default handler is read here, so when register builds this object before
	 * installing it, the chain points at the earlier handler and not at this one.
	 */
	public ExceptionHandler() {
		localPath = Environment.getExternalStorageDirectory().getPath() + LOG_PATH;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // The file is written first, before control passes to the earlier handler.
        writeToErrorLogFile(e);
        defaultHandler.uncaughtException(t, e);
    }    

	protected void writeToErrorLogFile(final Throwable e) {
		// Millisecond precision keeps two crashes within the same second from writing to the same
		// file name.
		DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.getDefault());
		String timestamp = df.format(new Date());
		String filename = timestamp + ".stacktrace";
		
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		final String stacktrace = result.toString();
		printWriter.close();
		try {
			final File logDir = new File(localPath);
			if (!logDir.exists()) {
				// mkdir creates only the last folder; if the file still cannot be opened, the
				// catch below prints the error rather than letting logging throw out of the crash
				// path.
				logDir.mkdir();
			}
			final BufferedWriter bos = new BufferedWriter(new FileWriter(localPath + "/" + filename));
			bos.write(stacktrace);
			bos.flush();
			bos.close();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Register handler for exception
	 */
	public static void register() {
		// The instanceof check stops repeated calls, such as one from each onCreate, from wrapping
		// a handler around itself.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
		}
	}

}
