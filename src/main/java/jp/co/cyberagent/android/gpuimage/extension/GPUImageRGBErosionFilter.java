package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * The erosion twin of GPUImageRGBDilationFilter: each pass takes the per-channel minimum of the pixel and its
 * neighbours along one axis instead of the maximum, so dark features grow and light ones shrink by radius pixels.
 */
public class GPUImageRGBErosionFilter extends GPUImageTwoPassTextureSamplingFilter {
    public GPUImageRGBErosionFilter(int radius) {
        this(dilationShaders(radius));
    }

    /**
     * Both passes run the dilation's vertex shader and its fragment shader with each max taken as a min.
     */
    private GPUImageRGBErosionFilter(String[] dilation) {
        super(dilation[0], dilation[1].replace("max", "min"), dilation[0], dilation[1].replace("max", "min"));
    }

    /**
     * The dilation's vertex and fragment shader for the radius. It supports radii 1 to 4: 0 is taken as 1, and any
     * other value as 4.
     */
    private static String[] dilationShaders(int radius) {
        switch (radius) {
            case 0:
            case 1:
                return new String[] {GPUImageRGBDilationFilter.VERTEX_SHADER_1, GPUImageRGBDilationFilter.FRAGMENT_SHADER_1};
            case 2:
                return new String[] {GPUImageRGBDilationFilter.VERTEX_SHADER_2, GPUImageRGBDilationFilter.FRAGMENT_SHADER_2};
            case 3:
                return new String[] {GPUImageRGBDilationFilter.VERTEX_SHADER_3, GPUImageRGBDilationFilter.FRAGMENT_SHADER_3};
            default:
                return new String[] {GPUImageRGBDilationFilter.VERTEX_SHADER_4, GPUImageRGBDilationFilter.FRAGMENT_SHADER_4};
        }
    }
}
