// Stand-in for the Tencent IM SDK internals (not served): gives a fixed tiny id.
package com.tencent.openqq;

public class IMSdkInt {
    private static final IMSdkInt INSTANCE = new IMSdkInt();

    public static IMSdkInt get() { return INSTANCE; }

    public long getTinyId() { return 0L; }
}
