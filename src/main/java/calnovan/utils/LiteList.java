/*
 * A growable array list of non-null objects: add and set ignore null, elements sit in elementData
 * slots 0 to size minus 1, and the backing array only grows.
 */
package calnovan.utils;

import java.util.Arrays;

/**
 * Light-weight List
 */
public class LiteList<T> {

    protected transient Object[] elementData;

    protected int size;
	
	
	public LiteList() { this(10); }
	public LiteList(int initSize) {
		if (initSize < 0) throw new IllegalArgumentException("Illegal Capacity: "+ initSize);
		this.elementData = new Object[initSize];
	}
	public int size() { return this.size; }
	public boolean isEmpty() { return (this.size == 0) ? true : false; }
	
	private void ensureCapacity(int minCapacity) {
		int capacity = this.elementData.length;
		if(minCapacity > capacity) {
			// Growth is by half plus one, so a default list goes 10, 16, 25; a bulk add needing
			// more takes exactly the needed size.
			capacity = capacity * 3 /2 + 1;
			if(capacity < minCapacity) capacity = minCapacity;
			this.elementData = Arrays.copyOf(this.elementData, capacity);
		}
	}
	public void add(Object obj) {
		if(obj == null) return;
		ensureCapacity(size + 1);
		this.elementData[this.size++] = obj;
	}
	
	public void set(int i, Object obj) {
		if(obj == null) return;
		this.elementData[i] = obj;
	}
	
	
	public Object get(int i) {
		return this.elementData[i];
	}
	
	
	public boolean addAll(LiteList c) {
		int count = c.size;
		ensureCapacity(size + count);
		
		// Only the first c.size slots of the other list are copied, never its spare capacity.
		System.arraycopy(c.elementData, 0, this.elementData, size, count);
		this.size = this.size + count;
		return (count != 0) ? true : false;
	}
	
	
	@SuppressWarnings("unchecked")
	public synchronized T[] toArray(T[] a) {
		if(a.length < this.size)
			return (T[]) Arrays.copyOf(elementData, this.size, a.getClass());
		else {
			System.arraycopy(elementData, 0, a, 0, this.size);
			// A longer array gets null right after the last element, marking the end.
			if (a.length > this.size) a[this.size] = null;
			return a;
		}
	}

	
	public void clear() {
		for(int i=0;i<this.size;i++) this.elementData[i] = null;
		this.size = 0;
	}
	

}
