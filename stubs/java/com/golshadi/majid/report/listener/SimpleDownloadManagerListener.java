// Stand-in for DownloadManagerPro's SimpleDownloadManagerListener (not served): the listener with readable names; override the events wanted.
package com.golshadi.majid.report.listener;

import com.golshadi.majid.report.a.c;

public class SimpleDownloadManagerListener extends c {
    @Override
    public final void a(long taskId) {
        OnDownloadCompleted(taskId);
    }

    @Override
    public final void a(long taskId, double percent, long downloadedLength) {
        onDownloadProcess(taskId, percent, downloadedLength);
    }

    @Override
    public final void b(long taskId) {
        connectionLost(taskId);
    }

    public void OnDownloadCompleted(long taskId) {
    }

    public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
    }

    public void connectionLost(long taskId) {
    }
}
