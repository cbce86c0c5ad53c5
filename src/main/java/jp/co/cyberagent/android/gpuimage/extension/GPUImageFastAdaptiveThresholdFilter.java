package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.blackGroup;

/**
 * blackAndWhiteFilter's adaptive threshold with the two-pass single-component fast blur in place of the box blur.
 */
public class GPUImageFastAdaptiveThresholdFilter extends blackGroup {
    public GPUImageFastAdaptiveThresholdFilter(float blurSize) {
        addFilter(new GPUImageGrayscaleFilter());

        GPUImageSingleComponentFastBlurFilter blurFilter = new GPUImageSingleComponentFastBlurFilter();
        blurFilter.setBlurSize(blurSize);
        addFilter(blurFilter);

        addFilter(new GPUImageAdaptiveThresholdFilter());
    }
}
