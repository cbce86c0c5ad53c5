package jp.co.cyberagent.android.gpuimage;

/**
 * The group that colorFilter fills: blackGroup's three stages, then a two-input document stage, which this group
 * also hands the group's own input (the original colour image) as its second input.
 */
public class colorGroup extends blackGroup {

    @Override
    public void updateMergedFilters() {
        super.updateMergedFilters();
        if (mFilters.size() > 3) {
            handInput(0, 3);
        }
    }
}
