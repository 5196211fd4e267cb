// Stand-in for the Tencent AV SDK (not served): a room member, never with camera video here.
package com.tencent.av.sdk;

public class AVEndpoint {
    private final String id;

    AVEndpoint(String id) { this.id = id; }

    public String getId() { return id; }

    public boolean hasCameraVideo() { return false; }
}
