/*
 * Holds one label's source column, the scale range it applies to, its display text and its
 * position. getVisibleScale merges the ranges of several items.
 */
package calnovan.view.style;

/**
 * LabelItem
 */

public class LabelItem {
	private String column = "";
	private int minScale = 0;
	private int maxScale = 0;
	private String value = "";
	private int locX = 0;
	private int locY = 0;

	/**
	 * constructor
	 *
	 * @param column   column名
	 * @param minScale 最小スケール
	 * @param maxScale 最大スケール
	 */
	public LabelItem(String column, int minScale, int maxScale) {
		this.column = column;
		this.minScale = minScale;
		this.maxScale = maxScale;
	}

	/**
	 * Label表示位置
	 */
	public int getLocX() {
		return locX;
	}

	public int getLocY() {
		return locY;
	}

	public void setLocXY(int x, int y) {
		locX = x;
		locY = y;
	}

	/**
	 * 表示文字列
	 */
	public String getValue() {
		return this.value;
	}

	public void setValue(String val) {
		value = val;
	}

	/**
	 * Only the column and scale range appear here; value and position are left out.
	 */
	public String toString() {
		StringBuilder buf = new StringBuilder()
			.append("LabelItem[ name=").append(column)
			.append(",minScale=").append(minScale)
			.append(",maxScale=").append(maxScale)
			.append("]");
		return buf.toString();
	}

	public void setMaxScale(int maxScale) {
		this.maxScale = maxScale;
	}

	public void setMinScale(int minScale) {
		this.minScale = minScale;
	}

	public int getMaxScale() {
		return this.maxScale;
	}

	public int getMinScale() {
		return this.minScale;
	}

	/**
	 * column名
	 *
	 * @return column
	 */
	public String getColumn() {
		return this.column;
	}

	/**
	 * Copies all six fields into a new item.
	 */
	public LabelItem clone() {
		LabelItem li = new LabelItem(column, minScale, maxScale);
		li.value = value;
		li.locX = locX;
		li.locY = locY;
		return li;
	}

	/**
	 * Label表示範囲
	 */
	public static int[] getVisibleScale(LabelItem[] items) {
		// Null or empty input yields null instead of a range.
		if (items == null || items.length == 0)
			return null;
		// Starts from the widest possible sentinels so the first item sets both ends; items (100,
		// 500) and (50, 300) give [50, 500]. Every element must be non-null.
		int[] scales = new int[]{Integer.MAX_VALUE, Integer.MIN_VALUE};
		for (int i = 0; i < items.length; i++) {
			int min = items[i].getMinScale();
			int max = items[i].getMaxScale();
			if (scales[0] > min)
				scales[0] = min;
			if (scales[1] < max)
				scales[1] = max;
		}
		return scales;
	}
}
