/*
 * Holds one settings row and is made with one of three constructors. The second constructor is for
 * plain rows with a count. The third is for typed rows such as switches, and it fixes count at 0.
 * A new row starts with type DEFAULT, unchecked and valueColor -1, and only hasAction, type and
 * valueColor can change afterwards.
 */
package models;

import enums.SettingType;

/**
 * One settings row: an action code (id), its texts, an optional count, and the row type (default,
 * switch or version) with the switch state.
 */
public class MenuItem2 {

    private int id;
    private String title;
    private String subtitle;
    private String value;
    private boolean hasAction;
    private int count;
    private SettingType type = SettingType.DEFAULT;
    private boolean checked;
    private int valueColor = -1;

    /**
     * Leaves every field at its start value: id 0, null texts, no action, count 0, DEFAULT,
     * unchecked and valueColor -1.
     */
    public MenuItem2() {
    }

    public MenuItem2(int id, String title, String subtitle, String value, boolean hasAction, int count) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.value = value;
        this.hasAction = hasAction;
        this.count = count;
    }

    public MenuItem2(int id, String title, String subtitle, String value, boolean hasAction, SettingType type, boolean checked) {
        // Reuses the count constructor with count 0 and then sets type and checked on top of it.
        // For example, a switch row built this way always has getCount() equal to 0.
        this(id, title, subtitle, value, hasAction, 0);
        this.type = type;
        this.checked = checked;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getSubtitle() { return subtitle; }

    public String getValue() { return value; }

    public boolean hasAction() { return hasAction; }

    public void setHasAction(boolean hasAction) { this.hasAction = hasAction; }

    public int getCount() { return count; }

    public SettingType getType() { return type; }

    public void setType(SettingType type) { this.type = type; }

    public boolean isChecked() { return checked; }

    public int getValueColor() { return valueColor; }

    public void setValueColor(int valueColor) { this.valueColor = valueColor; }
}
