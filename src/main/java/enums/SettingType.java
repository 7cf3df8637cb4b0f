/*
 * MenuItem2 starts as DEFAULT, and SWITCH rows also use the checked state.
 */
package enums;

/** How a row of the settings list is shown. */
public enum SettingType {
    DEFAULT, SWITCH, VERSION_APP
}
