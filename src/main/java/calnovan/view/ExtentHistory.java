/*
 * Keeps a back/forward history of map extents, holding at most 10 entries. add drops any forward
 * entries past the current one before appending, like a browser history. prev and next move the
 * cursor and return that entry; callers check hasPrev or hasNext first, since stepping outside the
 * list makes get throw IndexOutOfBoundsException.
 */
package calnovan.view;

import calnovan.geom.Envelope;

import java.util.ArrayList;

/** 
 * <strong> </strong>  맵의 viewBBox 관리<BR>
 */
public class ExtentHistory {

	private ArrayList extents = new ArrayList();
	
	/**
	 * -1 means empty; otherwise it is the index of the extent being shown.
	 */
	private int currentIndex = -1;
	
	public ExtentHistory(){}
	
	public void add(Envelope env){
		// Drops redo entries; e.g. with A, B, C and the cursor on A, adding D leaves A, D with the
		// cursor on D.
		extents.subList(this.currentIndex+1, extents.size()).clear();
		extents.add(env);
		
		// Over the limit the oldest entry goes, so with 11 entries the list returns to 10 and the
		// cursor lands on index 9.
		if(extents.size()>10) 
			extents.remove(0);
		
		this.currentIndex = extents.size()-1;
	}
	
	public Envelope next(){
		this.currentIndex++;
		return current();
	}
	
	public Envelope prev(){
		this.currentIndex--;
		return current();
	}
	
	private Envelope current(){
		return (Envelope)extents.get(this.currentIndex);
	}
	
	public boolean hasPrev(){
		// True only when an entry lies before the current one, so a single entry gives false.
		if(this.currentIndex > 0 )
			return true;
		return false;
	}
	
	public boolean hasNext(){
		if(this.currentIndex < extents.size()-1 )
			return true;
		return false;
	}
}
