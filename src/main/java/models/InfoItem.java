/*
 * Tutorial steps are made with TutorialItemBuilder, which writes straight into one InfoItem and
 * returns that same object from build. After that, only checked can change, through setChecked.
 */
package models;

/**
 * One tutorial step: a title, the layout of its body and whether the body is shown.
 */
public class InfoItem {

    private String title;
    private int layout;
    private boolean checked;

    public String getTitle() { return title; }

    public int getLayout() { return layout; }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) { this.checked = checked; }

    public static class TutorialItemBuilder {

        /**
         * The builder hands out this very instance. Calling a setter after build() changes the
         * built item, and calling build() twice returns the same object.
         */
        private final InfoItem item = new InfoItem();

        public TutorialItemBuilder setTitle(String title) {
            item.title = title;
            return this;
        }

        public TutorialItemBuilder setChecked(boolean checked) {
            item.checked = checked;
            return this;
        }

        /** Sets the layout resource of the step's body. */
        public TutorialItemBuilder setLayout(int layout) {
            item.layout = layout;
            return this;
        }

        public InfoItem build() {
            return item;
        }
    }
}
