package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A lighter grayscale for colour documents: the luminance (the weights of GPUImageGrayscaleFilter) lifted by a
 * gamma of 0.5, so paper and faint shading come out near white while clearly dark marks stay dark.
 */
public class GPUImageLightGrayscaleFilter extends GPUImageFilter {
    public static final String LIGHT_GRAYSCALE_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    float light = sqrt(dot(color.rgb, vec3(0.2125, 0.7154, 0.0721)));\n" +
            "    gl_FragColor = vec4(vec3(light), color.a);\n" +
            "}";

    public GPUImageLightGrayscaleFilter() {
        super(NO_FILTER_VERTEX_SHADER, LIGHT_GRAYSCALE_FRAGMENT_SHADER);
    }
}
