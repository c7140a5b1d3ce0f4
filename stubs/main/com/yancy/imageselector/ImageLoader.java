// Stand-in for com.yancy.imageselector (an image picker library that is not served):
// how the picker shows an image; the app passes utils.GlideLoader.
package com.yancy.imageselector;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Context context, String path, ImageView imageView);
}
