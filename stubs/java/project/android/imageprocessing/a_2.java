// Stand-in for the android image-processing GPU library (not served): the obfuscated render pipeline (renders nothing).
package project.android.imageprocessing;

public class a_2 extends FastImageProcessingPipeline {
}
