// Stand-in for hjy's download task (not served): one download - its type, id, URL and the file it is written to.
package com.hjy.http.download;

import java.io.File;

public class d {
    public final int type;
    public final String id;
    public final String url;
    public final File file;

    d(int type, String id, String url, File file) {
        this.type = type;
        this.id = id;
        this.url = url;
        this.file = file;
    }
}
