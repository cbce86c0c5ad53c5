package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

/**
 * The group that blackAndWhiteFilter fills, in this order: a grayscale, its blur, then a two-input adaptive
 * threshold. The library hands each pass only the output of the pass before it, so the threshold would get the
 * blur alone; this group also hands it the unblurred grayscale (the texture the blur is drawn from) as its second
 * input.
 */
public class blackGroup extends GPUImageFilterGroup {

    @Override
    public void updateMergedFilters() {
        super.updateMergedFilters();
        if (mFilters.size() > 2) {
            handInput(1, 2);
        }
    }

    /**
     * Hands the texture that the first pass of stage from is drawn from to the later stage to (a
     * GPUImageTwoInputFilter) as its second input: that pass is wrapped in mMergedFilters by one that notes the
     * texture, then draws the pass. The second input's coordinates are lined up with the first input's: every pass
     * into a framebuffer turns the image upside down, except the first, which GPUImage.getBitmapWithFilterApplied
     * draws flipped (so the group's input lies as the first pass's output does), and the library draws the group's
     * last pass flipped when the group has an even number of passes. The lining up holds for the group that GPUImage
     * draws, not for one nested in another group.
     */
    void handInput(int from, int to) {
        final GPUImageTwoInputFilter target = (GPUImageTwoInputFilter) mFilters.get(to);
        GPUImageFilter stage = mFilters.get(from);
        final GPUImageFilter pass = stage instanceof GPUImageFilterGroup ? ((GPUImageFilterGroup) stage).getMergedFilters().get(0) : stage;
        int passIndex = mMergedFilters.indexOf(pass);
        int targetIndex = mMergedFilters.indexOf(target);
        int last = mMergedFilters.size() - 1;
        // the passes between the second input and the first, each turning the image
        boolean turned = (targetIndex - Math.max(passIndex, 1)) % 2 == 1;
        boolean lastFlipped = targetIndex == last && last % 2 == 1;
        target.setRotation(Rotation.NORMAL, false, turned != lastFlipped);

        mMergedFilters.set(passIndex, new GPUImageFilter() {
            @Override
            public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
                target.mFilterSourceTexture2 = textureId;
                pass.onDraw(textureId, cubeBuffer, textureBuffer);
            }
        });
    }
}
