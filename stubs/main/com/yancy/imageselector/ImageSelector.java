// Stand-in for com.yancy.imageselector (an image picker library that is not served): opens the
// stand-in picker, ImageSelectorActivity, for a result.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public final class ImageSelector {

    /** The request code when the picker is opened from a Fragment. */
    public static final int IMAGE_REQUEST_CODE = 1002;
    /** The result's extra: an ArrayList<String> of the chosen files' paths. */
    public static final String EXTRA_RESULT = "select_result";

    private ImageSelector() {
    }

    public static void open(Activity activity, ImageConfig config) {
        activity.startActivityForResult(intent(activity, config), config.getRequestCode());
    }

    public static void open(Fragment fragment, ImageConfig config) {
        fragment.startActivityForResult(intent(fragment.getActivity(), config), IMAGE_REQUEST_CODE);
    }

    private static Intent intent(Context context, ImageConfig config) {
        return new Intent(context, ImageSelectorActivity.class).putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
    }
}
