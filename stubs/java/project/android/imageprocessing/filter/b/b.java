// Stand-in for the android image-processing GPU library (not served): the obfuscated beauty filter (keeps its level; no GL work).
package project.android.imageprocessing.filter.b;

import project.android.imageprocessing.filter.a_2;

public class b extends a_2 {
    public final int level;

    public b(int level) { this.level = level; }
}
