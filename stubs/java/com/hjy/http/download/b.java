// Stand-in for hjy's download manager (not served): fetches URLs with HttpURLConnection on background threads into the configured folder and reports to listeners on the main thread.
package com.hjy.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class b {
    private static b instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadConfiguration config;
    private ExecutorService executor;

    private b(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b(context);
        }
        return instance;
    }

    /** Sets the configuration; the first one given is kept. */
    public synchronized void a(DownloadConfiguration configuration) {
        if (config == null) {
            config = configuration;
        }
    }

    public d a(int type, String id, String url, com.hjy.http.download.a.b listener) {
        return a(type, id, url, listener, null);
    }

    /** Starts downloading url; the file is named after id (plus the URL's extension) in the configured folder. */
    public d a(int type, String id, String url, final com.hjy.http.download.a.b listener,
               final com.hjy.http.download.a.a progress) {
        String name = url == null ? "" : url.replaceFirst("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        ExecutorService pool = pool();
        final d task = new d(type, id, url, new File(config.cacheDir, id + ext));
        pool.execute(new Runnable() {
            @Override
            public void run() {
                fetch(task, listener, progress);
            }
        });
        return task;
    }

    private synchronized ExecutorService pool() {
        if (executor == null) {
            if (config == null) {
                config = new DownloadConfiguration.Builder(context).a();
            }
            final int priority = config.threadPriority;
            executor = Executors.newFixedThreadPool(config.maxTaskCount, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "download");
                    t.setPriority(priority);
                    return t;
                }
            });
        }
        return executor;
    }

    private void fetch(final d task, final com.hjy.http.download.a.b listener, final com.hjy.http.download.a.a progress) {
        HttpURLConnection conn = null;
        File part = new File(task.file.getPath() + ".part");
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            final int status = conn.getResponseCode();
            if (status / 100 != 2) {
                fail(task, listener, status, "HTTP " + status);
                return;
            }
            final long total = conn.getContentLength();
            task.file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            long done = 0;
            long lastReport = 0;
            try {
                byte[] buf = new byte[16384];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (progress != null && SystemClock.uptimeMillis() - lastReport > 200) {
                        lastReport = SystemClock.uptimeMillis();
                        postProgress(task, progress, done, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (task.file.exists()) {
                task.file.delete();
            }
            if (!part.renameTo(task.file)) {
                throw new IOException("cannot write " + task.file);
            }
            if (progress != null) {
                postProgress(task, progress, done, total);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.a(task, task.file);
                    }
                }
            });
        } catch (IOException | RuntimeException e) {
            part.delete();
            fail(task, listener, -1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final d task, final com.hjy.http.download.a.a progress, final long done, final long total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                progress.a(task, done, total);
            }
        });
    }

    private void fail(final d task, final com.hjy.http.download.a.b listener, final int code, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(task, code, message);
                }
            }
        });
    }
}
