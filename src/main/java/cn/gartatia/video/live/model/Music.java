/*
 * Serializable record for one song with plain accessors. Being Serializable lets it ride in a
 * Bundle or Intent extra.
 */
package cn.gartatia.video.live.model;

import java.io.Serializable;

/** A song: its id, title, singer, and the song and lyric paths (server URLs, or local files once downloaded). */
public class Music implements Serializable {
    private int bzid;
    private String name;
    private String singer;
    /**
     * Nothing here records whether a path is a URL or a local file, so callers must tell them
     * apart themselves.
     */
    private String filepath;
    private String lrcpath;

    public int getBzid() { return bzid; }
    public void setBzid(int bzid) { this.bzid = bzid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSinger() { return singer; }
    public void setSinger(String singer) { this.singer = singer; }
    public String getFilepath() { return filepath; }
    public void setFilepath(String filepath) { this.filepath = filepath; }
    public String getLrcpath() { return lrcpath; }
    public void setLrcpath(String lrcpath) { this.lrcpath = lrcpath; }
}
