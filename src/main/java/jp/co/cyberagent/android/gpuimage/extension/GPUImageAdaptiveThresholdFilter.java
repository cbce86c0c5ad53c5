package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * Two grey inputs: the blurred image (the first, as the stage before it hands it on) and the unblurred one (the
 * second, which blackGroup hands it). A pixel comes out white unless it is darker than its blurred neighbourhood
 * by more than 0.05, then black.
 */
public class GPUImageAdaptiveThresholdFilter extends GPUImageTwoInputFilter {
    public static final String ADAPTIVE_THRESHOLD_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp float neighbourhood = texture2D(inputImageTexture, textureCoordinate).r;\n" +
            "    lowp float luminance = texture2D(inputImageTexture2, textureCoordinate2).r;\n" +
            "    gl_FragColor = vec4(vec3(step(neighbourhood - 0.05, luminance)), 1.0);\n" +
            "}";

    public GPUImageAdaptiveThresholdFilter() {
        super(ADAPTIVE_THRESHOLD_FRAGMENT_SHADER);
    }
}
