/*
 * Builds an edge-detection pipeline as a filter group run in insertion order. The stages are
 * grayscale conversion, a single-component blur of size 1.0, directional Sobel edge detection,
 * then weak-pixel inclusion. Each stage consumes the previous stage's output, so reordering the
 * addFilter calls changes the result.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWeakPixelInclusionFilter;

public class GPUImageCannyEdgeDetectionFilter extends GPUImageFilterGroup {
    public GPUImageCannyEdgeDetectionFilter() {
        GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
        addFilter(grayscaleFilter);

        GPUImageSingleComponentFastBlurFilter singleComponentFastBlurFilter = new GPUImageSingleComponentFastBlurFilter();
        // Smoothing before the Sobel stage damps pixel noise that would otherwise show up as
        // spurious edges.
        singleComponentFastBlurFilter.setBlurSize(1.0f);
        addFilter(singleComponentFastBlurFilter);

        GPUImageDirectionalSobelEdgeDetectionFilter directionalSobelEdgeDetectionFilter = new GPUImageDirectionalSobelEdgeDetectionFilter();
        addFilter(directionalSobelEdgeDetectionFilter);

        GPUImageWeakPixelInclusionFilter weakPixelInclusionFilter = new GPUImageWeakPixelInclusionFilter();
        addFilter(weakPixelInclusionFilter);
    }
}
