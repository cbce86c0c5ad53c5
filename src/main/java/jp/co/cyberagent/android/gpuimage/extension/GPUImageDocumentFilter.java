package jp.co.cyberagent.android.gpuimage.extension;

import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;

/**
 * The last stage of a colour document. Two inputs: the adaptive threshold's result (the first, white paper and
 * black marks) and the original colour image (the second, which colorGroup hands it). The paper comes out white,
 * and the marks keep their original colour.
 */
public class GPUImageDocumentFilter extends GPUImageTwoInputFilter {
    public static final String DOCUMENT_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp float paper = texture2D(inputImageTexture, textureCoordinate).r;\n" +
            "    lowp vec3 original = texture2D(inputImageTexture2, textureCoordinate2).rgb;\n" +
            "    gl_FragColor = vec4(mix(original, vec3(1.0), paper), 1.0);\n" +
            "}";

    public GPUImageDocumentFilter() {
        super(DOCUMENT_FRAGMENT_SHADER);
    }
}
