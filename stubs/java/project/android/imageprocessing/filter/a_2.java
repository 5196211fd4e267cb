// Stand-in for the android image-processing GPU library (not served): the obfuscated basic filter the app's filter chains use.
package project.android.imageprocessing.filter;

public class a_2 extends BasicFilter {
}
