package com.zalrenia.glyboardcorse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The time text of a challenge row (ChallengeFragment sets it with setText).
 */
public class ShowTiemTextView extends TextView {

    public ShowTiemTextView(Context context) {
        super(context);
    }

    public ShowTiemTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowTiemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
