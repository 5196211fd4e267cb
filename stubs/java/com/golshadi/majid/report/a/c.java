// Stand-in for DownloadManagerPro's listener, obfuscated name (not served): told on the main thread about a task's progress, completion or failure.
package com.golshadi.majid.report.a;

/**
 * Only three events exist in this stub; the library's listener also reports start, pause, finish
 * and rebuild.
 */
public abstract class c {
    /** The task finished; its file is complete. */
    public void a(long taskId) {
    }

    /** Bytes arrived; percent is -1 when the server does not say the length. */
    public void a(long taskId, double percent, long downloadedLength) {
    }

    /** The task failed (network, HTTP or file error). */
    public void b(long taskId) {
    }
}
