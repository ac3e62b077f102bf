/*
 * Records crashes to a single crash.log file under the device storage path. init sets that path
 * and installs a CrashHandler as the default uncaught exception handler. On a Java crash it writes
 * the stack traces to the file, then passes the crash on to whichever handler was installed
 * before. loadCrashInfo later reads that file and deletes it. startCrashWriter instead flags a
 * native crash in the proxy cache and starts a thread that streams logcat DEBUG output into the
 * same file. init must run before any other method, because every path lookup reads crashFilePath.
 */
package com.tm.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.tm.sdk.proxy.ProxyService;
import com.tm.sdk.utils.DeviceUtils;
import com.tm.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public final class CrashHandler implements UncaughtExceptionHandler {

    /**
     * Stays null until init runs; new File(null) throws NullPointerException, so loading or saving
     * before init fails.
     */
    private static String crashFilePath;

    private static String TAG = "CrashHandler";

    /**
     * Evaluated when the instance is constructed, which in init happens before
     * setDefaultUncaughtExceptionHandler, so it holds the previously installed handler (possibly
     * null); a second init call would chain to the first CrashHandler.
     */
    private final UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    private CrashHandler() {

    }

    public static void init(Context context) {
        crashFilePath = DeviceUtils.getStoragePath(context) + File.separator + "crash.log";
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        LogUtil.d(TAG, "handle exception");
        // A null throwable writes nothing, but it is still forwarded below.
        if (ex != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            // After the full trace, each cause in the chain is printed again in turn into the same
            // buffer.
            for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(printWriter);
            }
            printWriter.close();
            // saveCrash opens the file without append mode, so only the most recent crash text
            // survives.
            saveCrash(stringWriter.toString());
        }
        // Forwarding keeps the earlier handler's behaviour; without it, that handler would never
        // see the crash.
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Builds the same text that uncaughtException assembles: the full trace followed by each
     * cause's trace.
     */
    private static String stackTraceOf(Throwable ex) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        printWriter.close();
        return stringWriter.toString();
    }

    private static String getCrashFilePath() {
        return crashFilePath;
    }

    /**
     * Returns null when the file is absent or CrashInfo.fromFile yields null.
     */
    public static CrashInfo loadCrashInfo() {
        CrashInfo info = null;
        String filePath = getCrashFilePath();

        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.d("CrashInfo", filePath + " is not exist");
        } else {
            info = CrashInfo.fromFile(file);
        }

        // The file is deleted only after a non-null result, so one that fails to load stays on
        // disk for a later attempt.
        if (info != null) {
            File crashFile = new File(getCrashFilePath());
            crashFile.delete();
        }

        return info;
    }

    /**
     * Marks a native crash in the proxy cache (so that the next start waits for auth), then starts
     * a thread that copies logcat output into the crash file.
     */
    public static void startCrashWriter() {
        // The mark is set before the file is opened, so it stays set even if opening fails and no
        // writer starts.
        ProxyService.getProxyCache().setNdkCrashMark(true);

        startFileWriter();
    }

    /**
     * Opens the crash file (truncating it) and hands the open stream to a CrashWriter, which
     * becomes responsible for closing it; on an IOException no thread is started.
     */
    private static void startFileWriter() {
        FileOutputStream out = null;
        try {
            File file = new File(crashFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
        } catch (IOException e) {
            LogUtil.d(TAG, "create crash file error: " + e.getMessage());
            return;
        }

        new CrashWriter(out).start();
    }

    /**
     * write crash into a file.
     */
    static final class CrashWriter extends Thread {

        /**
         * Shared by both read loops of this thread; each closes it when its loop ends.
         */
        private FileOutputStream out;

        public CrashWriter(FileOutputStream out) {
            this.out = out;
        }

        /**
         * Copies the stream to out in 1024-byte chunks until read returns -1, then closes out even
         * after a read or write error.
         */
        private void pipeToFile(InputStream inputStream) {
            try {
                byte[] buffer = new byte[1024];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count == -1) {
                        LogUtil.d(TAG, "read -1 break");
                        break;
                    } else if (count > 0) {
                        LogUtil.d(TAG, "read count: " + count);
                        out.write(buffer, 0, count);
                        out.flush();
                    }
                }

            } catch (IOException e) {
                LogUtil.e(TAG, "failed to save crash to file: " + e.getMessage());
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        public final void run() {
            try {
                // -s DEBUG silences every tag except DEBUG, and threadtime adds date, time, pid
                // and tid to each line; without -d logcat keeps streaming, so the loop normally
                // waits for new output rather than ending.
                Process process = Runtime.getRuntime().exec(new String[]{
                        "logcat", "-v", "threadtime", "-s", "DEBUG"});
                InputStream inputStream = process.getInputStream();
                byte[] buffer = new byte[1024];
                try {
                    while (true) {
                        int count = inputStream.read(buffer);
                        if (count == -1) {
                            LogUtil.d(TAG, "read -1 break");
                            break;
                        } else if (count > 0) {
                            LogUtil.d(TAG, "read count: " + count);
                            out.write(buffer, 0, count);
                            // Each chunk is flushed at once so captured output reaches the file
                            // even if the process is killed later.
                            out.flush();
                        }
                    }

                } catch (IOException e) {
                    LogUtil.e(TAG, "failed to save crash to file: " + e.getMessage());
                } finally {
                    // Stops logcat and closes the file whether the loop ended normally or with an
                    // error.
                    process.destroy();
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
                LogUtil.d(TAG, "save crash to file");
            } catch (IOException e) {
                LogUtil.d(TAG, "failed to exec logcat: " + e.getMessage());
            }
        }
    }

    /**
     * Opens the crash file itself (truncating it), then copies the stream in 1024-byte chunks
     * until end of stream, closing the file afterwards.
     */
    private static void pipeToFile(InputStream inputStream) {
        FileOutputStream out = null;
        try {
            // open file
            File file = new File(crashFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            while (true) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    LogUtil.d(TAG, "read -1 break");
                    break;
                } else if (count > 0) {
                    LogUtil.d(TAG, "read count: " + count);
                    out.write(buffer, 0, count);
                    out.flush();
                }
            }

        } catch (IOException e) {
            LogUtil.e(TAG, "failed to save crash to file: " + e.getMessage());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns true only if the file was created or opened, written as UTF-8 and closed without
     * error; empty or null text returns false without touching the file.
     */
    private static boolean saveCrash(String trace) {
        boolean result = false;
        if (TextUtils.isEmpty(trace)) {
            LogUtil.d(TAG, "crash content is empty!");

        } else {
            FileOutputStream out = null;
            try {
                // open file
                File file = new File(crashFilePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                // write into the file
                out.write(trace.getBytes("utf-8"));
            } catch (IOException e) {
                LogUtil.e(TAG, "failed to save crash to file: " + e.getMessage());
                // The finally block still runs and closes the stream before this false is
                // returned.
                return result;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // a failed close counts as a failed save
                    return result;
                }
            }
            result = true;
            LogUtil.d(TAG, "succeed to save crash to file");
        }
        return result;
    }

    /**
     * Writes the same trace text as uncaughtException but does not forward to the previous
     * handler.
     */
    private void recordException(Throwable ex) {
        LogUtil.d(TAG, "handle exception");
        if (ex != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            Throwable cause = ex.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            saveCrash(stringWriter.toString());
        }
    }
}
