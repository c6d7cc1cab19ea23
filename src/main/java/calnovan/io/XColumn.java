/*
 * Describes one table column by name, numeric type code, value, display alias, visibility and a
 * size string, and renders it as an SQL column definition. getColName and getPrefix split a dotted
 * name at its first dot, while sql lowercases and quotes the whole name. The static getGeom scans
 * an array for the first column whose type code marks geometry.
 */
package calnovan.io;

public class XColumn {
	private String name = null;
	private int type = -1;
	private String value = null;
	private String alias = null;
	private boolean visible = false;
	/**
	 * Pasted verbatim inside the parentheses of the SQL type, so the default gives NUMERIC(26,6).
	 * A text column also gets VARCHAR(26,6) unless the size is set first.
	 */
	private String size = "26,6";

	/**
	 * Needs a non-null name. Example: "T.Area" with type 25 gives  "t.area"  NUMERIC(26,6) default
	 * 0.0. Any type code not listed, the geometry codes included, yields only the quoted name.
	 */
	public String sql() {
		StringBuilder sb = new StringBuilder(50);
		sb.append(" \"").append(name.toLowerCase()).append("\" ");
		switch (type) {
		// text column
		case 27:
			sb.append("VARCHAR(").append(size).append(")").append(" default null ");

			break;
		// decimal columns
		case 25:
		case 26:
			sb.append(" NUMERIC(").append(size).append(")").append(" default 0.0");
			break;
		// integral columns
		case 21:
		case 22:
		case 23:
		case 24:
			sb.append(" NUMERIC(").append(size).append(")").append(" default 0");
			break;
		}

		return sb.toString();
	}

	@Override
	public XColumn clone() {
		XColumn cln = new XColumn();
		cln.name = this.name;
		cln.type = this.type;
		cln.value = this.value;
		cln.alias = this.alias;
		cln.visible = this.visible;
		cln.size = this.size;
		return cln;
	}

	public XColumn() {
	}

	@Override
	public String toString() {
		return alias;
	}

	public XColumn(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public XColumn(String name, int type, String value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public XColumn(String name, int type, String value, String alias) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.alias = alias;
	}

	public XColumn(String name, int type, String value, String alias,
			boolean visible) {
		this.name = name;
		this.type = type;
		this.value = value;
		this.alias = alias;
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	/**
	 * "a.b.c" gives "b.c", and a name without a dot comes back unchanged.
	 */
	public String getColName() {
		if(name==null) return null;
		if (name.contains("."))
			return name.substring(name.indexOf(".") + 1);
		else
			return name;
	}

	/**
	 * "a.b.c" gives "a"; without a dot there is no prefix and the result is null.
	 */
	public String getPrefix() {
		if(name==null) return null;
		if (name.contains("."))
			return name.substring(0, name.indexOf("."));
		else
			return null;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public boolean isGeom() {
		// type codes 15 and 13 mark geometry columns
		if (type == 15
				|| type == 13)
			return true;
		else
			return false;
	}

	/**
	 * Returns the first match in array order, or null for a null array or one with no geometry
	 * column.
	 */
	public static XColumn getGeom(XColumn[] columns) {
		if (columns == null)
			return null;

		for (XColumn col : columns) {
			if (col.isGeom())
				return col;
		}

		return null;
	}
}
