// Stand-in for hjy's download listener (not served): told on the main thread when a download fails or has finished into a file.
package com.hjy.http.download.a;

import com.hjy.http.download.d;

import java.io.File;

public interface b {
    /** The download failed; errorCode is the HTTP status, or -1 for a network or file error. */
    void a(d task, int errorCode, String message);

    /** The download finished into file. */
    void a(d task, File file);
}
