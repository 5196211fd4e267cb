// Stand-in for the Tencent AV SDK (not served): a requested view of a member's video.
package com.tencent.av.sdk;

public class AVView {
    public int videoSrcType;
    public int viewSizeType;
}
