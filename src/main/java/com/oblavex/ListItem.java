/*
 * Builds a list row from XML attributes by inflating optional child layouts for an icon, a label
 * with or without a description, and a checkbox, in that order. The two-argument constructor
 * inflates them directly into this layout, while flat mode, used by ListItemMultiUI, first adds a
 * nested horizontal LinearLayout and fills that instead. The setters look views up by id across
 * all descendants, so they work in either mode, and the null-checked ones do nothing when that
 * view was not inflated.
 */
package com.oblavex;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Represents a custom list view item.
 */
public class ListItem extends LinearLayout {
    public ListItem(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public ListItem(Context context, AttributeSet attrs, boolean flatMode) {
        super(context, attrs);

        // ListItemMultiUI passes true to place the item contents in a nested layout
        LinearLayout layout;
        if (flatMode) {
            layout = new LinearLayout(context);
        } else {
            layout = this;
        }

        // The nested layout is added as this item's first child before any inflation, so anything
        // a subclass later adds to this item comes after it.
        if (flatMode) {
            addView(layout);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        Theme theme = context.getTheme();

        // Read attributes from XML definition
        TypedArray array = theme.obtainStyledAttributes(attrs,
                R.styleable.ListItem, 0, 0);

        // The long label is read by ListItemMultiUI. Inflation order fixes child order: icon,
        // label, checkbox.
        if (array.hasValue(R.styleable.ListItem_icon)) {
            inflater.inflate(R.layout.list_icon, layout);

            // Set the icon
            ImageView image = (ImageView) findViewById(R.id.icon);
            image.setImageResource(array.getResourceId(R.styleable.ListItem_icon, 0));
        }

        String description = array.getString(R.styleable.ListItem_description);

        if (description != null) {
            inflater.inflate(R.layout.list_label_with_description, layout);
            // Called only after inflation, because the description view exists only once the
            // described label layout is in place.
            setDescription(description);
        } else {
            inflater.inflate(R.layout.list_label, layout);
        }

        // Set label to provided string
        setLabel(array.getString(R.styleable.ListItem_label));

        if (array.getBoolean(R.styleable.ListItem_checkbox, false)) {
            inflater.inflate(R.layout.list_checkbox, layout);
        }

        // Returns the styled attribute array to the system for reuse, so it must not be read after
        // this line.
        array.recycle();
    }

    /**
     * Call only on items declared with the checkbox attribute set, because the looked-up checkbox
     * is used without a null check.
     */
    public void setCheckboxOnClickListener(View.OnClickListener listener) {
        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox);
        checkbox.setOnClickListener(listener);
    }

    public void setChecked(boolean checked) {
        CheckBox checkbox = (CheckBox) findViewById(R.id.checkbox);

        if (checkbox != null) {
            checkbox.setChecked(checked);
        }
    }

    public void setDescription(String description) {
        TextView descText = (TextView) findViewById(R.id.description);

        if (descText != null) {
            descText.setText(description);
        }
    }

    public void setLabel(String label) {
        TextView labelText = (TextView) findViewById(R.id.label);

        if (labelText != null) {
            labelText.setText(label);
        }
    }

    public void setLabelLong(String label) {
        TextView labelText = (TextView) findViewById(R.id.labelLong);

        if (labelText != null) {
            labelText.setText(label);
        }
    }
}
