// Stand-in for hjy's progress listener (not served): told on the main thread how many bytes of a download have arrived.
package com.hjy.http.download.a;

import com.hjy.http.download.d;

public interface a {
    /** total is -1 when the server does not say the length. */
    void a(d task, long current, long total);
}
