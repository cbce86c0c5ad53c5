/*
 * Performs morphological closing: dilation followed by erosion with the same radius, run in that
 * order by the filter group. Small dark gaps are filled while larger shapes keep roughly their
 * size.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;

public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {
    public GPUImageRGBClosingFilter(int radius) {
        GPUImageRGBDilationFilter rgbDilationFilter = new GPUImageRGBDilationFilter(radius);
        addFilter(rgbDilationFilter);

        GPUImageRGBErosionFilter rgbErosionFilter = new GPUImageRGBErosionFilter(radius);
        addFilter(rgbErosionFilter);
    }
}
