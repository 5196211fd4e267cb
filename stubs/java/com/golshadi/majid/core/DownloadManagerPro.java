// Stand-in for DownloadManagerPro (not served): fetches each added task's URL with HttpURLConnection on a background thread into <folder>/<name> and reports to its listener on the main thread.
package com.golshadi.majid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.golshadi.majid.report.a.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagerPro {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Tasks live only in memory in this stub and are lost with the object, and the context goes
     * unused; DownloadManagerPro keeps its tasks in an SQLite database that it opens with that
     * context.
     */
    private final List<String[]> tasks = new ArrayList<String[]>();
    private final List<Boolean> overwrites = new ArrayList<Boolean>();
    private String folder;
    private int maxChunks;
    private c listener;

    public DownloadManagerPro(Context context) {
    }

    /** Folder the files go to, most connections per task (one is used), and the listener. */
    public void init(String saveFolder, int maxChunks, c listener) {
        this.folder = saveFolder;
        this.maxChunks = maxChunks;
        this.listener = listener;
    }

    public void a(String saveFolder, int maxChunks, c listener) {
        init(saveFolder, maxChunks, listener);
    }

    /** Adds a task saving url as saveName; returns its id for startDownload. */
    public synchronized int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        tasks.add(new String[]{saveName, url});
        overwrites.add(overwrite);
        return tasks.size() - 1;
    }

    public int a(String saveName, String url, boolean overwrite, boolean priority) {
        return addTask(saveName, url, overwrite, priority);
    }

    /** Starts the task on a background thread; an existing file is kept unless the task overwrites. */
    public void startDownload(final int taskId) throws IOException {
        final String[] task;
        final boolean overwrite;
        synchronized (this) {
            if (taskId < 0 || taskId >= tasks.size()) {
                throw new IOException("no task " + taskId);
            }
            task = tasks.get(taskId);
            overwrite = overwrites.get(taskId);
        }
        final File dir = new File(folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        final File file = new File(dir, task[0]);
        if (file.exists() && !overwrite) {
            post(taskId, 0, 0, 0);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(taskId, task[1], file);
            }
        }, "download-" + taskId).start();
    }

    public void a(int taskId) throws IOException {
        startDownload(taskId);
    }

    /**
     * This stub fetches in a single stream whatever maxChunks is, and a download cannot be paused
     * or resumed; DownloadManagerPro splits the file into up to maxChunks parts, downloads them in
     * parallel and then rebuilds the file.
     */
    private void fetch(int taskId, String url, File file) {
        File part = new File(file.getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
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
                    if (System.currentTimeMillis() - lastReport > 200) {
                        lastReport = System.currentTimeMillis();
                        post(taskId, 1, total > 0 ? 100.0 * done / total : -1, done);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            file.delete();
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            post(taskId, 1, total > 0 ? 100.0 : -1, done);
            post(taskId, 0, 0, 0);
        } catch (IOException | RuntimeException e) {
            part.delete();
            post(taskId, 2, 0, 0);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** kind 0 completed, 1 progress, 2 failed. */
    private void post(final long taskId, final int kind, final double percent, final long length) {
        final c l = listener;
        if (l == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (kind == 0) {
                    l.a(taskId);
                } else if (kind == 1) {
                    l.a(taskId, percent, length);
                } else {
                    l.b(taskId);
                }
            }
        });
    }
}
