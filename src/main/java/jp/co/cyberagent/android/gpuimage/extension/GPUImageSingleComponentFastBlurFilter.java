package jp.co.cyberagent.android.gpuimage.extension;

/**
 * GPUImageFastBlurFilter over the red channel only, for a grey input: the same five taps and weights, and the
 * blurred value is written out as an opaque grey.
 */
public class GPUImageSingleComponentFastBlurFilter extends GPUImageFastBlurFilter {
    /**
     * Declares the varyings of FASTBLUR_VERTEX_SHADER, as the String constructor requires.
     */
    public static final String SINGLE_COMPONENT_FASTBLUR_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "varying highp vec2 centerTextureCoordinate, oneStepLeftTextureCoordinate, oneStepRightTextureCoordinate,\n" +
            "        twoStepsLeftTextureCoordinate, twoStepsRightTextureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp float intensity = texture2D(inputImageTexture, centerTextureCoordinate).r * 0.2270270270;\n" +
            "    intensity += (texture2D(inputImageTexture, oneStepLeftTextureCoordinate).r\n" +
            "            + texture2D(inputImageTexture, oneStepRightTextureCoordinate).r) * 0.3162162162;\n" +
            "    intensity += (texture2D(inputImageTexture, twoStepsLeftTextureCoordinate).r\n" +
            "            + texture2D(inputImageTexture, twoStepsRightTextureCoordinate).r) * 0.0702702703;\n" +
            "    gl_FragColor = vec4(vec3(intensity), 1.0);\n" +
            "}";

    public GPUImageSingleComponentFastBlurFilter() {
        super(SINGLE_COMPONENT_FASTBLUR_FRAGMENT_SHADER);
    }
}
