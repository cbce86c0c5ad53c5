package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.colorGroup;

/**
 * colorFilter's colour document with the two-pass single-component fast blur in place of the box blur.
 */
public class GPUImageFastDocumentFilter extends colorGroup {
    public GPUImageFastDocumentFilter(float blurSize) {
        addFilter(new GPUImageLightGrayscaleFilter());

        GPUImageSingleComponentFastBlurFilter blurFilter = new GPUImageSingleComponentFastBlurFilter();
        blurFilter.setBlurSize(blurSize);
        addFilter(blurFilter);

        addFilter(new GPUImageAdaptiveThresholdFilter());
        addFilter(new GPUImageDocumentFilter());
    }
}
