// Stand-in for FlycoDialog's button-click listener (not served): a() runs when its dialog button is clicked.
package com.flyco.dialog.a;

public interface a {
    void a();
}
