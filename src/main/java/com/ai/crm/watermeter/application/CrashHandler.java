/*
 * Records uncaught exceptions. init must run first, because uncaughtException reads the context
 * that init stores and hands each exception on to the handler that was the default before.
 */
package com.ai.crm.watermeter.application;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/** Writes each uncaught exception to a new file in files/crash, logs it, then passes it on. */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Skipping itself keeps a second init from making the handler pass exceptions to itself
        // forever; init only records the handler and does not install this one.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception", ex);
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        // createTempFile picks a fresh name, so a report never overwrites an earlier one.
        try (PrintWriter out = new PrintWriter(File.createTempFile("crash-", ".log", dir))) {
            out.println(new Date());
            ex.printStackTrace(out);
        } catch (IOException e) {
            Log.e("CrashHandler", "crash report not written", e);
        }
        // With no earlier handler, the exception stops here after being written.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
