/*
 * Stores geometries in a growable array, records each added geometry's FID in a set for fast
 * membership tests, and keeps a read cursor so callers can take the entries in order through
 * hasNext and next. Appends and the count are guarded by sizeLock and the cursor by readLock;
 * hasNext and clear take sizeLock before readLock. Clearing drops the references and resets count
 * and cursor but keeps the array's capacity.
 */
package calnovan.view;

import calnovan.geom.ScaleCtrl;
import calnovan.geom.XGeometry;

import java.util.Arrays;
import java.util.HashSet;

public class GeoList {
	/**
	 * Backing array; only slots below size hold entries, and the rest is spare capacity.
	 */
	private XGeometry[] geometries;
	private int size;
	private int readIndex;
	private final Object sizeLock = new Object();
	private final Object readLock = new Object();
	private HashSet fids = null;
	
	public GeoList(){
		this(256);//默认容量
	}

	public GeoList(int capacity) {
		if (capacity < 0){
			throw new IllegalArgumentException("Illegal Capacity: "+capacity);
		}
		this.geometries = new XGeometry[capacity];
		fids = new HashSet(capacity);
	}
	
	public int size(){//实际数量
		synchronized(sizeLock){
			return size;
		}
	}
	
	public boolean isEmpty(){
		synchronized(sizeLock){
			return size == 0;
		}
	}

	public boolean contains(Long fid) {
		return fids.contains(fid);
	}

	public void add(XGeometry geom){
		if (geom == null){
			return;
		}
		synchronized(sizeLock){
			int minCapacity = size + 1;
			int oldCapacity = this.geometries.length;
			if (minCapacity > oldCapacity) {
				// Grows by half plus one: a full 256-slot array becomes 256*3/2+1 = 385 slots, and
				// a capacity of 0 becomes 1.
				int newCapacity = oldCapacity * 3 / 2 + 1;
				if (newCapacity < minCapacity){
					newCapacity = minCapacity;
				}
				this.geometries = Arrays.copyOf(this.geometries, newCapacity);
			}
			this.geometries[size++] = geom;
			this.fids.add(geom.getFID());
		}//end sync
	}
	
	public XGeometry get(int idx){
		if (idx < 0 || idx >= this.size()){
			// An out-of-range index gives null, not an exception.
			return null;
		}else{
			return this.geometries[idx];
		}
	}
	
	public void set(int idx,XGeometry geom){
		if (geom == null){
			return;
		}
		// Replaces the slot in place without changing size; the replaced geometry's FID stays in
		// fids.
		this.geometries[idx] = geom;
		this.fids.add(geom.getFID());
	}
	
	public XGeometry next() {
		synchronized(this.readLock){
			// Returns the entry at the cursor and then advances it, so call hasNext first.
			return geometries[readIndex++];
		}
	}
	
	public boolean hasNext(){
		synchronized(this.sizeLock){
			synchronized(this.readLock){
				return (size > readIndex);
			}
		}
	}

	public void clear(){
		synchronized(sizeLock){
			synchronized(this.readLock){
				int size = this.size;
				for (int i=0; i<size; i++){//释放引用缓存
					this.geometries[i] = null;
				}	
				this.size = 0;//will not shrink memory
				this.readIndex = 0;
				this.fids.clear();
			}
		}
	}
	
	public void setScaleCtrl(ScaleCtrl sc){
		for(int i=0,n=this.size; i<n; i++){
			this.geometries[i].setScaleCtrl(sc);
		}
	}
	
	public XGeometry[] toArray() {
		int n = this.size();
		XGeometry[] geoms = new XGeometry[n];
		System.arraycopy(this.geometries, 0, geoms, 0, n);
		return geoms;
	}
}
