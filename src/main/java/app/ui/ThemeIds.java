/*
 * Holds two static arrays of integer identifiers, five grouped as primary themes and six as accent
 * themes.
 */
package app.ui;

public final class ThemeIds {
    public static final int[] primaryThemes = {
            2130903672,
            2130903673,
            2130903674,
            2130903675,
            2130903676
    };
    public static final int[] accentThemes = {
            2130903096,
            2130903581,
            2130903620,
            2130903684,
            2130903783,
            2130903840
    };
}
