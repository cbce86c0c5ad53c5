/*
 * Blurs with two passes of a five-tap kernel, giving GPUImageTwoPassTextureSamplingFilter the same
 * shaders for both passes; its texel offset uniforms set each pass's sampling direction. The
 * vertex shader places the samples and the fragment shader weights them. The blurSize uniform is
 * uploaded to both pass programs only in onInitialized, so setBlurSize must be called before
 * initialization for the value to reach the GPU.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoPassTextureSamplingFilter;

/**
 * A two pass Gaussian blur filter
 */
public class GPUImageFastBlurFilter extends GPUImageTwoPassTextureSamplingFilter {
        /**
         * Multiplier on the sample offsets; at the default 0 every tap lands on the centre texel,
         * so the output equals the input.
         */
        public float _blurSize = 0.f;
        public float _blurPasses = 0.f;
        
        /**
         * Computes five coordinates per vertex: the centre plus two on each side at 1.3846153846
         * and 3.2307692308 texel offsets, scaled by blurSize. With blurSize 2, the outer taps sit
         * about 6.46 offsets from the centre.
         */
        public static final String FASTBLUR_VERTEX_SHADER = "" +
            "attribute vec4 position;" +
            "attribute vec2 inputTextureCoordinate;" +
            "uniform highp float texelWidthOffset;" +
            "uniform highp float texelHeightOffset;" +
            "uniform highp float blurSize;" +
            "varying highp vec2 centerTextureCoordinate;" +
            "varying highp vec2 oneStepLeftTextureCoordinate;" +
            "varying highp vec2 twoStepsLeftTextureCoordinate;" +
            "varying highp vec2 oneStepRightTextureCoordinate;" +
            "varying highp vec2 twoStepsRightTextureCoordinate;" +
            "void main()" +
            "{" +
            "\tgl_Position = position;" +
            "\tvec2 firstOffset = vec2(1.3846153846 * texelWidthOffset, 1.3846153846 * texelHeightOffset) * blurSize;" +
            "\tvec2 secondOffset = vec2(3.2307692308 * texelWidthOffset, 3.2307692308 * texelHeightOffset) * blurSize;" +
            "\tcenterTextureCoordinate = inputTextureCoordinate;" +
            "\toneStepLeftTextureCoordinate = inputTextureCoordinate - firstOffset;" +
            "\ttwoStepsLeftTextureCoordinate = inputTextureCoordinate - secondOffset;" +
            "\toneStepRightTextureCoordinate = inputTextureCoordinate + firstOffset;" +
            "\ttwoStepsRightTextureCoordinate = inputTextureCoordinate + secondOffset;" +
            "}";


    /**
     * Weights are 0.2270270270 for the centre, 0.3162162162 for each inner tap and 0.0702702703
     * for each outer tap. They sum to 0.2270270270 + 0.6324324324 + 0.1405405406 = 1.0, so overall
     * brightness is kept.
     */
    public static final String FASTBLUR_FRAGMENT_SHADER = "precision highp float;" +
            "uniform sampler2D inputImageTexture;" +
            "varying highp vec2 centerTextureCoordinate;" +
            "varying highp vec2 oneStepLeftTextureCoordinate;" +
            "varying highp vec2 twoStepsLeftTextureCoordinate;" +
            "varying highp vec2 oneStepRightTextureCoordinate;" +
            "varying highp vec2 twoStepsRightTextureCoordinate;" +
            "void main()" +
            "{\tlowp vec4 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate) * 0.2270270270;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate) * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate) * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate) * 0.0702702703;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate) * 0.0702702703;" +
            "\tgl_FragColor = fragmentColor;" +
            "}";

    /**
     * Same kernel applied to rgb only; alpha is forced to 1.0, so any transparency in the input is
     * dropped. Select it through the String constructor.
     */
    public static final String FASTBLUR_IGNORING_ALPHA_FRAGMENT_SHADER = "precision highp float;" +
            "uniform sampler2D inputImageTexture;" +
            "varying highp vec2 centerTextureCoordinate;" +
            "varying highp vec2 oneStepLeftTextureCoordinate;" +
            "varying highp vec2 twoStepsLeftTextureCoordinate;" +
            "varying highp vec2 oneStepRightTextureCoordinate;" +
            "varying highp vec2 twoStepsRightTextureCoordinate;" +
            "void main()" +
            "{\tlowp vec3 fragmentColor = texture2D(inputImageTexture, centerTextureCoordinate).rgb * 0.2270270270;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepLeftTextureCoordinate).rgb * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, oneStepRightTextureCoordinate).rgb * 0.3162162162;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsLeftTextureCoordinate).rgb * 0.0702702703;" +
            "\tfragmentColor += texture2D(inputImageTexture, twoStepsRightTextureCoordinate).rgb * 0.0702702703;" +
            "\tgl_FragColor = vec4(fragmentColor, 1.0);" +
            "}";

    /**
     * Both passes share the standard shaders.
     */
    public GPUImageFastBlurFilter() {
        super(FASTBLUR_VERTEX_SHADER, FASTBLUR_FRAGMENT_SHADER, FASTBLUR_VERTEX_SHADER, FASTBLUR_FRAGMENT_SHADER);
    	
    	_blurPasses = 0;
    	_blurSize = 0;
    	
    }
    
    /**
     * The given fragment shader must declare the same five varyings the vertex shader writes, or
     * the program will not link.
     */
    public GPUImageFastBlurFilter(String fragmentShader) {
        super(FASTBLUR_VERTEX_SHADER, fragmentShader, FASTBLUR_VERTEX_SHADER, fragmentShader);

        _blurPasses = 0;
        _blurSize = 0;
    }
    
    /**
     * Only stores the value; it reaches the shaders when onInitialized runs.
     */
    public void setBlurSize(float size) {
    	_blurSize = size;
    }

    @Override
    public void onInit() {
        super.onInit();
    }
    
    @Override
    public void onInitialized() {
        super.onInitialized();

        // Indices 0 and 1 are the two passes. Each has its own program, so the uniform must be set
        // on both.
        GPUImageFilter filter = mFilters.get(0);
        int blurSizeLocation = GLES20.glGetUniformLocation(filter.getProgram(), "blurSize");
        // glUniform1f targets the program currently in use, so glUseProgram has to come first.
        GLES20.glUseProgram(filter.getProgram()); GLES20.glUniform1f(blurSizeLocation, _blurSize);

        filter = mFilters.get(1);
        blurSizeLocation = GLES20.glGetUniformLocation(filter.getProgram(), "blurSize");
        GLES20.glUseProgram(filter.getProgram()); GLES20.glUniform1f(blurSizeLocation, _blurSize);
    }
}
