/*
 * Holds the four settings of one terms checkbox. All of them are final and set only by the
 * constructor, so a checkbox cannot change once it is made. The text is kept exactly as given, and
 * turning its HTML into something displayable is left to the reader.
 */
package models;

/**
 * A condition the user accepts with a checkbox on the login screen: its text (HTML), the title
 * named when it is missing, whether it must be ticked and whether its text opens a page.
 */
public class TermsCheckBox {

    private final String text;
    private final String title;
    private final boolean required;
    private final boolean textClickable;

    public TermsCheckBox(String text, String title, boolean required, boolean textClickable) {
        this.text = text;
        this.title = title;
        this.required = required;
        this.textClickable = textClickable;
    }

    public String getText() { return text; }

    public String getTitle() { return title; }

    public boolean isRequired() { return required; }

    public boolean isTextClickable() { return textClickable; }
}
