/*
 * Pairs a group name with an index. Equality and hashing use both fields, but ordering compares
 * only the index, so two groups with the same index and different names compare as 0 yet are not
 * equal.
 */
package calnovan.view;

public class LayerGroup implements java.lang.Comparable {
	private String name = "";
	private int index = 0;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LayerGroup other = (LayerGroup) obj;
		if (index != other.index)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public LayerGroup(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String toString() {
		return this.name;
	}

	public int getIndex() {
		return this.index;
	}

	public String getName() {
		return this.name;
	}

	public int compareTo(LayerGroup o) {
		if (index < o.getIndex())
			return -1;
		else if (index > o.getIndex())
			return 1;
		else
			return 0;
	}

	/**
	 * Casts its argument, so comparing with anything other than a LayerGroup throws
	 * ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((LayerGroup) o);
	}
}
