/*
 * ToolbarConfig uses TOP_BAR_DEFAULT unless a screen sets another style.
 */
package enums;

/** The kinds of top bar a screen can have. */
public enum ToolbarStyle {
    NO_TOP_BAR, TOP_BAR_DEFAULT, TOP_BAR_CENTERED
}
