/*
 * Holds one entry of a thematic rendering: a theme name and value, the Style used for it, a
 * visibility flag and a sequence number. compareTo orders entries by ascending sequence, so
 * sorting a list puts lower sequence numbers first. Entries with the same sequence compare as
 * equal.
 */
package calnovan.view.style;

/**
 * Theme information
 * 
 */
public class ThemeStyle implements Comparable {

	private String themeName = ""; // theme name
	private String themeValue = ""; // theme value
	private Style style = null; // thematic style
	private int sequence = 0; // sort order
	private boolean visible = true; // visibility

	/**
	 * constructor
	 */
	public ThemeStyle() {
	}

	/**
	 * constructor
	 */
	public ThemeStyle(String themeName, String themeValue, Style style, boolean visible, int sequence) {
		this.themeName = themeName;
		this.themeValue = themeValue;
		this.style = style;
		this.visible = visible;
		this.sequence = sequence;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String theme) {
		this.themeName = theme;
	}

	public String getThemeValue() {
		return themeValue;
	}

	public void setThemeValue(String value) {
		this.themeValue = value;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * Sequences 3 and 5 give -1 and the reverse gives 1; the values are compared directly rather
	 * than subtracted.
	 */
	public int compareTo(ThemeStyle o) {
		int s1 = this.sequence;
		int s2 = o.sequence;

		if (s1 < s2) {
			return -1;
		} else if (s1 == s2) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int compareTo(Object o) {
		// Comparable is raw here, so this method casts; comparing with anything other than a
		// ThemeStyle throws ClassCastException.
		return compareTo((ThemeStyle) o);
	}

}
