/*
 * Chains a box blur of the given size and a grayscale conversion in a filter group, which runs
 * them in the order added. The image is therefore blurred first and the blurred result turned
 * gray.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;

public class GPUImageBoxblurAndGrayscaleFilter extends GPUImageFilterGroup {
    public GPUImageBoxblurAndGrayscaleFilter(float blurSize) {
        GPUImageBoxBlurFilter boxBlurFilter = new GPUImageBoxBlurFilter(blurSize);
        addFilter(boxBlurFilter);

        GPUImageGrayscaleFilter grayScaleFilter = new GPUImageGrayscaleFilter();
        addFilter(grayScaleFilter);
    }
}
