// Stand-in for the android image-processing GPU library (not served): an obfuscated colour filter (no GL work).
package project.android.imageprocessing.filter.colour;

import project.android.imageprocessing.filter.a_2;

public class e extends a_2 {
}
