/*
 * Adds XML-configured bounds to the library number picker: integer min and max attributes in the
 * app's resource namespace set the range, each defaulting to 0 when absent.
 */
package com.oblavex;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends net.simonvt.numberpicker.NumberPicker {
    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        readRangeAttributes(attrs);
    }

    private void readRangeAttributes(AttributeSet attrs) {
        setMinValue(attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                "min", 0));
        setMaxValue(attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto",
                "max", 0));
    }
}
