/*
 * Static helpers that run GPUImage filters on bitmaps and build a loading dialog. Each process
 * method creates a fresh GPUImage, sets one filter or filter group on it and returns
 * getBitmapWithFilterApplied, so no state is shared between calls. The Uri overloads first decode
 * through decodeFile, readStream and getPicFromBytes, which downsamples large images, and return
 * null when decoding fails. The two "fast" paths use the filter groups blackAndWhiteFilter and
 * colorFilter, sized by an eBlurSize value.
 */
package jp.co.cyberagent.android.gpuimage.extension;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.R;

public class GPUImageWrapper {


    /**
     * Each constant carries the float that getValue passes to the
     * GPUImageBoxblurAndGrayscaleFilter constructor, either directly or through
     * blackAndWhiteFilter and colorFilter; the values fall from 24 down to 1 in declaration order.
     */
    public enum eBlurSize {

        BLURSIZE_2(24), //4*blockSize(6)
        BLURSIZE_1(12),
        BLURSIZE_BASE(6),
        BLURSIZE_1M(3), //0.5*blockSize
        BLURSIZE_2M(1);

        private float _value;

        eBlurSize(float value) {
            _value = value;
        }

        public float getValue() {
            return _value;
        }
    }

    /**
     * A new GPUImage is built per call, so a filter set here never leaks into another helper.
     */
    public static Bitmap processGrayscale(Context context, Bitmap originalBmp) {
        GPUImage _gPUImage = new GPUImage(context);
        GPUImageGrayscaleFilter _grayFilter = new GPUImageGrayscaleFilter();
        _gPUImage.setFilter(_grayFilter);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }

    /**
     * fgSharpness is passed unchanged to GPUImageSharpenFilter.
     */
    public static Bitmap processSharpen(Context context, float fgSharpness, Bitmap originalBmp) {
        GPUImage _gPUImage = new GPUImage(context);
        GPUImageSharpenFilter _sharpenFilter = new GPUImageSharpenFilter(fgSharpness);
        _gPUImage.setFilter(_sharpenFilter);
        return  _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }

    /**
     * Renders the three-stage blackAndWhiteFilter group in one pass. originalBmp must be non-null
     * because its size is logged before any work. The rendered result is also read for logging, so
     * a null result would throw a NullPointerException here.
     */
    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize blurSize, Bitmap originalBmp) {
        Log.e("GPUImageWrapper", "Image byte counts: " + originalBmp.getByteCount() + "; width: " + originalBmp.getWidth() + "; height: " + originalBmp.getHeight());

        blackAndWhiteFilter _threshMergeBlueFilter = new blackAndWhiteFilter(blurSize.getValue());
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_threshMergeBlueFilter);
        Bitmap retBitmap = _gPUImage.getBitmapWithFilterApplied(originalBmp);
        Log.e("GPUImageWrapper", "Image process done" + retBitmap.getByteCount() + "; width: " + retBitmap.getWidth() +"; height: " + retBitmap.getHeight());
        return retBitmap;
    }

    /**
     * Builds the same three filters, in the same order as blackAndWhiteFilter, as a plain list and
     * hands them to GPUImage.getBitmapForMultipleFilters with null as the third argument.
     */
    public static void domyown(eBlurSize blurSize, Bitmap originalBmp){


        GPUImageGrayscaleFilter _grayFilter = new GPUImageGrayscaleFilter();
        GPUImageBoxblurAndGrayscaleFilter _blurGrayFilter = new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue());
        GPUImageAdaptiveThresholdFilter _thresholdFilter = new GPUImageAdaptiveThresholdFilter();

        List<GPUImageFilter> mlist = new ArrayList<GPUImageFilter>();
        mlist.add(_grayFilter);
        mlist.add(_blurGrayFilter);
        mlist.add(_thresholdFilter);

        GPUImage.getBitmapForMultipleFilters(originalBmp, mlist, null);

    }

    /**
     * Decodes the Uri and hands the result to the Bitmap overload; a failed decode returns null, as
     * every Uri overload does.
     */
    public static Bitmap processFastAdaptiveThreshold(Context context, eBlurSize blurSize,  Uri bmpUri) {
        Bitmap originalBmp = decodeFile(context, bmpUri);
        return originalBmp == null ? null : processFastAdaptiveThreshold(context,blurSize, originalBmp);
    }

    /**
     * Wraps GPUImageCannyEdgeDetectionFilter in a fresh GPUImage; the Uri overload below decodes
     * first and returns null when decoding fails.
     */
    public static Bitmap processCannyEdgeDetection(Context context, Bitmap originalBmp) {
        GPUImageCannyEdgeDetectionFilter _cannyEdgeDetectionFilter = new GPUImageCannyEdgeDetectionFilter();
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_cannyEdgeDetectionFilter);

        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }

    public static Bitmap processCannyEdgeDetection(Context context, Uri bmpUri) {
        Bitmap originalBmp = decodeFile(context, bmpUri);
        return originalBmp == null ? null : processCannyEdgeDetection(context, originalBmp);
    }


    /**
     * Applies on its own the box-blur-and-grayscale stage that blackAndWhiteFilter and colorFilter
     * use as their second step.
     */
    private static Bitmap processBoxblurAndGrayscale(Context context, Bitmap originalBmp, eBlurSize blurSize) {
        GPUImage _gPUImage = new GPUImage(context);
        GPUImageBoxblurAndGrayscaleFilter _bgFilter = new GPUImageBoxblurAndGrayscaleFilter(blurSize.getValue());
        _gPUImage.setFilter(_bgFilter);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }


    /**
     * Decodes the Uri, then delegates to the Bitmap overload, or returns null when decoding fails.
     */
    public static Bitmap processRGBClosing(Context context, int degree, Uri bmpUri) {
        Bitmap originalBmp = decodeFile(context, bmpUri);
        return originalBmp == null ? null : processRGBClosing(context, degree, originalBmp);
    }

    public static Bitmap processRGBClosing(Context context, int degree, Bitmap originalBmp) {

        GPUImage _gPUImage = new GPUImage(context);
        GPUImageRGBClosingFilter _rgbClosing = new GPUImageRGBClosingFilter(4);
        _gPUImage.setFilter(_rgbClosing);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }




    /**
     * Reads the whole content stream into memory through the ContentResolver, then decodes it with
     * downsampling. Any exception, including a missing file, is printed and leaves mContent null.
     * getPicFromBytes turns that into a null bitmap, which is the value every Uri overload checks.
     */
    private static Bitmap decodeFile(Context context, Uri data) {
        ContentResolver contentRes = context.getContentResolver();
        byte[] mContent = null;
        try {
            mContent = readStream(contentRes.openInputStream(Uri.parse(data.toString())));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getPicFromBytes(mContent);
    }


    /**
     * Copies the stream in 1024-byte chunks until read returns -1, so input of any length is
     * handled. Both streams are closed only after a full read, and any exception from read reaches
     * decodeFile.
     */
    private static byte[] readStream(InputStream inStream) throws Exception {
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Decodes in two passes: a bounds-only pass to learn the size, then a real decode with a
     * power-of-two inSampleSize.
     */
    private static Bitmap getPicFromBytes(byte[] bytes) {
        if (bytes != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;  //只构建框架，不去分配内存来读取图片
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            int bitmapSampleSize = 1;

            double targetWidth = 1024.0; //设置目标图片大小
            double targetHeight = 1024.0;

            // The loop doubles the sample size while halving once more would still leave either
            // side at 1024 or more, using integer division. Example: at 4000x3000 with size 1,
            // 4000/1/2 = 2000 ≥ 1024, so the size becomes 2; then 1000 and 750 are both below
            // 1024, so the loop stops and the image decodes at about 2000x1500. Each decoded side
            // stays under about 2048. If the bounds pass fails, outWidth is -1 and the size stays
            // 1.
            while (opts.outWidth / bitmapSampleSize / 2 >= targetWidth || opts.outHeight / bitmapSampleSize / 2 >= targetHeight) {

                bitmapSampleSize *= 2;

            }
            // A new Options object is used so that inJustDecodeBounds from the first pass does not
            // carry over and pixels are actually decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = bitmapSampleSize;
            Log.i("GPUImage", "scale = " + bitmapSampleSize);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } else {
            return null;
        }
    }

    private static int getFitnessImageSize(Context context, int inWidth, int inHeight, int outWidth, int
            outHeight) {
        return 1;
    }

    /**
     * Decodes the Uri and applies only GPUImageGrayscaleFilter, returning null early if decoding
     * failed.
     */
    public static Bitmap processTestFilter(Context context, int degree, Uri bmpUri) {
        Bitmap originalBmp = decodeFile(context, bmpUri);
        if (originalBmp == null) {
            return null;
        }
        GPUImageGrayscaleFilter _grayFilter = new GPUImageGrayscaleFilter();
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_grayFilter);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }


    /**
     * Same single-filter pattern, using GPUImageLightGrayscaleFilter.
     */
    public static Bitmap processLightGrayscale(Context context, Bitmap  originalBmp) {

        GPUImage _gPUImage = new GPUImage(context);
        GPUImageLightGrayscaleFilter _lightGrayscale = new GPUImageLightGrayscaleFilter();
        _gPUImage.setFilter(_lightGrayscale);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }

    /**
     * Decodes the Uri, then delegates to the Bitmap overload, or returns null when decoding fails.
     */
    public static Bitmap processFastDocument(Context context, eBlurSize blurSize, Uri bmpUri) {
        Bitmap originalBmp = decodeFile(context, bmpUri);
        return originalBmp == null ? null : processFastDocument(context, blurSize, originalBmp);
    }

    /**
     * Follows the same steps as the Bitmap processFastAdaptiveThreshold, but runs colorFilter.
     * That group starts with light grayscale and adds GPUImageDocumentFilter after the threshold;
     * the same null rules apply to the input and the result.
     */
    public static Bitmap processFastDocument(Context context, eBlurSize blurSize, Bitmap originalBmp) {
        Log.e("GPUImageWrapper", "Image byte counts: " + originalBmp.getByteCount() + "; width: " + originalBmp.getWidth() + "; height: " + originalBmp.getHeight());

        colorFilter _threshMergeBlueFilter = new colorFilter(blurSize.getValue());
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_threshMergeBlueFilter);
        Bitmap retBitmap = _gPUImage.getBitmapWithFilterApplied(originalBmp);
        Log.e("GPUImageWrapper", "Image process done" + retBitmap.getByteCount() + "; width: " + retBitmap.getWidth() +"; height: " + retBitmap.getHeight());
        return retBitmap;

    }

    //==================== for test =====================

    public static Bitmap testprocessFastAdaptiveThreshold(Context context, float blurSize, Bitmap originalBmp) {
        // The test helpers take the blur size as a raw float instead of an eBlurSize, so any value
        // can be tried. They apply a single GPUImageFastAdaptiveThresholdFilter or
        // GPUImageFastDocumentFilter rather than a group.
        GPUImageFastAdaptiveThresholdFilter _thresholdFilter = new GPUImageFastAdaptiveThresholdFilter(blurSize);
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_thresholdFilter);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);
    }


    public static Bitmap testprocessFastDocument(Context context, float blurSize, Bitmap originalBmp){
        GPUImageFastDocumentFilter _thresholdFilter = new GPUImageFastDocumentFilter(blurSize);
        GPUImage _gPUImage = new GPUImage(context);
        _gPUImage.setFilter(_thresholdFilter);
        return _gPUImage.getBitmapWithFilterApplied(originalBmp);

    }

    /**
     * Delegates to the int overload with a rotation of 0 degrees.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return createLoadingDialog(context, 0);

    }


    /**
     * Inflates loading_dialog, starts loading_animation on its image and rotates the root layout
     * by degree. It then sets that layout as the full-window content of a dialog and returns the
     * dialog without showing it, so the caller must show and dismiss it.
     */
    public static Dialog createLoadingDialog(Context context, int degree) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so its root layout params are not applied;
        // full-size params are supplied again in setContentView.
        View v = inflater.inflate(R.layout.loading_dialog, null);
        RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);

        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
            context, R.anim.loading_animation);
        // 使用ImageView显示动画
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);

        layout.setRotation(degree);
        // The dialog cannot be cancelled by the user, so only code can dismiss it.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        return loadingDialog;

    }

}
