/*
 * Can only be made through ToolbarConfigBuilder, because the constructor is private. build copies
 * the builder's two values into a new config that cannot change.
 */
package models;

import enums.ToolbarStyle;

/**
 * How a screen shows its top bar: the style, and whether it has a back arrow.
 */
public class ToolbarConfig {

    private final ToolbarStyle style;
    private final boolean showBackButton;

    private ToolbarConfig(ToolbarConfigBuilder builder) {
        this.style = builder.style;
        this.showBackButton = builder.showBackButton;
    }

    public ToolbarStyle getStyle() { return style; }

    public boolean isShowBackButton() { return showBackButton; }

    public static class ToolbarConfigBuilder {
        /**
         * These defaults apply to every config: a screen that never calls setStyle gets
         * TOP_BAR_DEFAULT, and showBackButton starts out false.
         */
        private ToolbarStyle style = ToolbarStyle.TOP_BAR_DEFAULT;
        private boolean showBackButton;

        public ToolbarConfigBuilder setStyle(ToolbarStyle style) {
            this.style = style;
            return this;
        }

        public ToolbarConfigBuilder setShowBackButton(boolean showBackButton) {
            this.showBackButton = showBackButton;
            return this;
        }

        /**
         * Each call returns a new config, so one builder can make several configs, and later
         * setter calls do not affect configs already built.
         */
        public ToolbarConfig build() {
            return new ToolbarConfig(this);
        }
    }
}
