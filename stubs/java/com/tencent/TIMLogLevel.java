// Stand-in for the Tencent IM SDK (not served): log levels (ignored here).
package com.tencent;

public enum TIMLogLevel {
    OFF, ERROR, WARN, INFO, DEBUG
}
