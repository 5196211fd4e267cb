// Stand-in for the Tencent AV SDK renderer (not served): a manager that renders nothing.
package com.tencent.av.opengl;

public class GraphicRendererMgr {
    private static final GraphicRendererMgr INSTANCE = new GraphicRendererMgr();

    public static GraphicRendererMgr getInstance() { return INSTANCE; }
}
