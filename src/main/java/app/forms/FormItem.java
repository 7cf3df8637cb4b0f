/*
 * Immutable pair of an icon string and a RegisterField, set once in the constructor and read
 * through the two getters.
 */
package app.forms;

import models.RegisterField;

/** A row of the account screen: its icon (a glyph or an image URI) and the field it shows. */
public class FormItem {

    private final String icon;
    private final RegisterField field;

    public FormItem(String icon, RegisterField field) {
        this.icon = icon;
        this.field = field;
    }

    public String getIcon() { return icon; }

    public RegisterField getField() { return field; }
}
