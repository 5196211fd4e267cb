// Stand-in for hjy's http-download configuration (not served): where downloads go, how many run at once and at what thread priority.
package com.hjy.http.download;

import android.content.Context;

import java.io.File;

public class DownloadConfiguration {
    final File cacheDir;
    final int maxTaskCount;
    final int threadPriority;

    private DownloadConfiguration(Builder builder) {
        cacheDir = builder.cacheDir;
        maxTaskCount = builder.maxTaskCount;
        threadPriority = builder.threadPriority;
    }

    public static class Builder {
        private File cacheDir;
        private int maxTaskCount = 3;
        private int threadPriority = Thread.NORM_PRIORITY - 1;

        public Builder(Context context) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cacheDir = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        }

        /** Folder the downloaded files are written to. */
        public Builder a(File dir) {
            if (dir != null) {
                cacheDir = dir;
            }
            return this;
        }

        /** Most downloads that run at the same time. */
        public Builder a(int count) {
            maxTaskCount = Math.max(1, count);
            return this;
        }

        /** Priority (1-10) of the download threads. */
        public Builder b(int priority) {
            threadPriority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            return this;
        }

        public DownloadConfiguration a() {
            return new DownloadConfiguration(this);
        }
    }
}
