package com.oblavex;

/**
 * The styleable attribute sets that the custom views read.
 */
public final class Styleables {
    private Styleables() {
    }

    public static final class ListItemAttrs {
        public static final int[] ListItem = R.styleable.ListItem;

        private ListItemAttrs() {
        }
    }
}
