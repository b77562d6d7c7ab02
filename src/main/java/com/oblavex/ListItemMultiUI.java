/*
 * Extends ListItem with a second presentation: the standard row sits in a nested layout, and an
 * optional long label is stacked beneath it. setUI switches between a basic view, which shows only
 * the centred long label, and a detailed view, which shows the short label and two-line item
 * instead. The constructor applies the stored BasicView preference, which defaults to basic.
 */
package com.oblavex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

public class ListItemMultiUI extends ListItem {
    public ListItemMultiUI(Context context, AttributeSet attrs) {
        // Flat mode makes the superclass put its row in a nested layout, so the vertical
        // orientation set here stacks that row above the long label inflated below.
        super(context, attrs, true);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        Theme theme = context.getTheme();

        // Read attributes from XML definition
        TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.ListItem, 0, 0);

        // The long label is inflated into this below the nested layout.
        if (array.hasValue(R.styleable.ListItem_labelLong)) {
            inflater.inflate(R.layout.list_label_long, this);
            setLabelLong(array.getString(R.styleable.ListItem_labelLong));
        }

        array.recycle();

        // Get user interface preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setUI(prefs.getBoolean("BasicView", true));
    }

    /**
     * Every view lookup is null-checked, so this can be called again at runtime, and on items that
     * lack any of these views, to switch presentation.
     */
    public void setUI(boolean basic) {
        setGravity(basic ? Gravity.CENTER : Gravity.CENTER_VERTICAL);

        TextView name = (TextView) findViewById(R.id.label);

        if (name != null) {
            name.setVisibility(basic ? View.GONE : View.VISIBLE);
        }

        TwoLineListItem item = (TwoLineListItem) findViewById(R.id.twoLineListItem);

        if (item != null) {
            item.setVisibility(basic ? View.GONE : View.VISIBLE);
        }

        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox);

        if (checkbox != null) {
            checkbox.setGravity(basic ? Gravity.CENTER_VERTICAL : Gravity.CENTER);
        }

        TextView labelLong = (TextView) findViewById(R.id.labelLong);

        if (labelLong != null) {
            labelLong.setVisibility(basic ? View.VISIBLE : View.GONE);
            labelLong.setGravity(basic ? Gravity.CENTER : Gravity.NO_GRAVITY);
        }
    }
}
