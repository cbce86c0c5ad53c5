/*
 * Builds a filter group that adds three stages to the blackGroup parent in this order: grayscale,
 * a box blur sized by the constructor argument, then GPUImageAdaptiveThresholdFilter.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.blackGroup;

public class blackAndWhiteFilter extends blackGroup {
    public blackAndWhiteFilter ( float e) {

        Log.e("time","time1");

        //grayscaleFilter
        GPUImageGrayscaleFilter grayFilter = new GPUImageGrayscaleFilter();
        addFilter(grayFilter);
        //blurFilter
        GPUImageBoxblurAndGrayscaleFilter bgFilter = new GPUImageBoxblurAndGrayscaleFilter(e);
        addFilter(bgFilter);
        //merge
        GPUImageAdaptiveThresholdFilter thresholdFilter = new GPUImageAdaptiveThresholdFilter();
        addFilter(thresholdFilter);

        Log.e("time","time2");
    }
    /**
     * The no-argument form uses 1.0, the same value as eBlurSize.BLURSIZE_2M.
     */
    public blackAndWhiteFilter (){
        this(1.0f);
    }
}
