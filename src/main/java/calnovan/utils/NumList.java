/*
 * A growable array of doubles: count marks how many slots are in use, capacity grows by half plus
 * one (5, 8, 13), and sort orders only the used slots, leaving spare zeros out.
 */
package calnovan.utils;

import java.util.Arrays;

/**
 * Numeric List
 */
public class NumList {

	private transient int count = 0;
	private transient double[] values = null;
	
	public NumList() {
		this(5);
	}
	
	public NumList(int size) {
		this.values = new double[size];
	}
	
	public void add(double v) {
		ensureCapacity(this.count + 1);
		this.values[this.count++] = v;
	}
	
	public int size() { return this.count; }
	
	private void ensureCapacity(int minCapacity) {
		int capacity = this.values.length;
		if(minCapacity > capacity) {
			capacity = capacity * 3 /2 + 1;
			if(capacity < minCapacity) capacity = minCapacity;			
			this.values = Arrays.copyOf(this.values, capacity);
		}
	}	
	
	public void sort() {
		Arrays.sort(this.values , 0, this.count);
	}
	
	public double get(int index) {
		return this.values[index];
	}
	

}
