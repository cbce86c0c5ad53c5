package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;

public class GPUImageRGBClosingFilter extends GPUImageFilterGroup {
    public GPUImageRGBClosingFilter(int radius) {
        // Dilation before erosion with the same radius gives a closing; the reverse order would
        // give an opening.
        GPUImageRGBDilationFilter rgbDialationFitler = new GPUImageRGBDilationFilter(radius);
        addFilter(rgbDialationFitler);

        GPUImageRGBErosionFilter rgbErosionFilter = new GPUImageRGBErosionFilter(radius);
        addFilter(rgbErosionFilter);
    }
}
