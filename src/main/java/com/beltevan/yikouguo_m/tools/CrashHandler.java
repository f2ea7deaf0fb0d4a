/*
 * A single process-wide uncaught-exception hook. init installs it in front of the existing default
 * handler. On a crash it writes the time, thread name and stack trace to a timestamped file under
 * external storage plus FinalVarible.Log_PATH. It then passes the exception to the previous
 * handler, so normal crash handling still runs.
 */
package com.beltevan.yikouguo_m.tools;

import android.content.Context;
import android.os.Environment;

import com.beltevan.yikouguo_m.common.FinalVarible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：未捕获的异常写入 SD卡/YiKouGuo_m/crashlog/，再交给系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 设为默认的未捕获异常处理器 */
	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A repeated init keeps the first saved handler; otherwise the hook would chain to itself
		// and loop.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Any failure while writing, such as unwritable storage, is swallowed so the crash
			// still reaches the previous handler.
			saveCrashInfo(thread, ex);
		} catch (Throwable e) {
			// 写日志失败不影响后续处理
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	/** 写入崩溃日志，返回文件 */
	private File saveCrashInfo(Thread thread, Throwable ex) throws Exception {
		Date now = new Date();
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		pw.println("thread=" + (thread == null ? "" : thread.getName()));
		pw.println();
		ex.printStackTrace(pw);
		pw.flush();

		File dir = new File(Environment.getExternalStorageDirectory() + FinalVarible.Log_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The epoch millis keep names unique when two crashes land in the same second.
		File file = new File(dir, "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(now)
				+ "-" + now.getTime() + ".log");
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(writer.toString().getBytes("UTF-8"));
		} finally {
			// The stream is closed even if the write fails.
			out.close();
		}
		Logger.i(TAG, "crash log: " + file.getAbsolutePath());
		return file;
	}
}
