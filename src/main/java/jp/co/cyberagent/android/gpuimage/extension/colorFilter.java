/*
 * Builds a colorGroup with four stages: light grayscale, a box blur sized by the argument,
 * GPUImageAdaptiveThresholdFilter, then GPUImageDocumentFilter, added in that order.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.util.Log;

import jp.co.cyberagent.android.gpuimage.colorGroup;

public class colorFilter extends colorGroup {
    public colorFilter ( float e) {
        Log.e("time","time1");
        //lightgrayscaleFilter
        GPUImageLightGrayscaleFilter grayFilter = new GPUImageLightGrayscaleFilter();
        addFilter(grayFilter);
        //blurFilter
        GPUImageBoxblurAndGrayscaleFilter bgFilter = new GPUImageBoxblurAndGrayscaleFilter(e);
        addFilter(bgFilter);
        //merge
        GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();
        addFilter(thresholdFilter);

        GPUImageDocumentFilter cloFilter = new GPUImageDocumentFilter();
        addFilter(cloFilter);

        Log.e("time","time2");
    }
    /**
     * The no-argument form uses 1.0, the same value as eBlurSize.BLURSIZE_2M.
     */
    public colorFilter (){
        this(1.0f);
    }
}
