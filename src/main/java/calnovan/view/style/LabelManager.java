/*
 * Collects labels for drawing and drops any label whose area overlaps one already accepted, unless
 * the caller asks for no collision test. Accepted areas go into index, which collision checks.
 * Labels go into labelElements, which get reads back by position. Every public instance method
 * synchronizes on the manager.
 */
package calnovan.view.style;

import calnovan.geom.Envelope;
import calnovan.utils.LiteList;

import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;

public class LabelManager {

	public static final int ELEMENTS = 512;

	public static final int COLLISION_BY_MAP = 301;
	public static final int COLLISION_BY_LAYER = 302;
	public static final int NONE_COLLISION = 303;

	/**
	 * Matches case-insensitively; any other name gives -1, and a null id throws.
	 */
	public static int collisonLevel(String id) {
		if (id.equalsIgnoreCase("NONE"))
			return LabelManager.NONE_COLLISION;
		if (id.equalsIgnoreCase("LAYER"))
			return LabelManager.COLLISION_BY_LAYER;
		if (id.equalsIgnoreCase("MAP"))
			return LabelManager.COLLISION_BY_MAP;
		return -1;
	}

	/**
	 * Inverse of collisonLevel; an unknown level gives null.
	 */
	public static String collisionLevel(int ID) {
		switch (ID) {
			case LabelManager.NONE_COLLISION:
				return "NONE";
			case LabelManager.COLLISION_BY_LAYER:
				return "LAYER";
			case LabelManager.COLLISION_BY_MAP:
				return "MAP";
		}
		return null;
	}

	/* -----------------------------------------------------
	 * instance
	 * ---------------------------------------------------
	 */

	protected LiteList index = new LiteList();
	protected LiteList labelElements;

	public LabelManager() {
		labelElements = new LiteList(ELEMENTS);
	}

	public synchronized int size() {
		return labelElements.size();
	}

	public synchronized boolean isEmpty() {
		return labelElements.isEmpty();
	}

	public synchronized void clear() {
		index = new LiteList();
		labelElements.clear();
	}

	public synchronized LabelObject get(int index) {
		return (LabelObject) labelElements.get(index);
	}

	public synchronized void add(LabelObject e, int level) {
		Area a = e.getBounds();
		// Labels without bounds, or whose anchor x or y is zero or negative, are dropped silently.
		if (a == null || e.getAnnoX() <= 0 || e.getAnnoY() <= 0)
			return;
		// NONE_COLLISION labels are kept without recording their area, so they never block later
		// labels. Every other level, including -1, is tested.
		if (level == NONE_COLLISION) {
			labelElements.add(e);
		} else if (!collision(index, a)) {
			labelElements.add(e);
			index.add(a);
		}
	}

	public static boolean collision(LiteList index, Area b) {
		// Walks the list as two halves paired as i and i+n, plus the odd last entry. With 5 areas,
		// n is 2, entry 4 is tested alone, and then pairs (0,2) and (1,3) follow.
		Area[] al = (Area[]) index.toArray(new Area[index.size()]);
		int n = al.length / 2;
		if (al.length % 2 == 1) {
			if (al[al.length - 1].getBounds2D().intersects(b.getBounds2D())) {
				Area a = new Area(b);
				a.intersect(al[al.length - 1]);
				if (!a.isEmpty()) {
					return true;
				}
			}
		}
		for (int i = 0; i < n; i++) {
			Rectangle2D a1 = al[i].getBounds2D();
			Rectangle2D a2 = al[i + n].getBounds2D();
			Rectangle2D a3 = b.getBounds2D();
			// Bounding boxes filter cheaply first, and only then is the exact area overlap
			// computed, so boxes that overlap without the shapes meeting are not collisions.
			if (a1.intersects(a3) || a2.intersects(a3)) {
				Area a = new Area(b);
				a.intersect(al[i]);
				if (!a.isEmpty())
					return true;
				a = new Area(b);
				a.intersect(al[i + n]);
				if (!a.isEmpty())
					return true;
			}
		}
		return false;
	}

	public static Envelope envelope(Area a) {
		Rectangle2D r = a.getBounds2D();
		return new Envelope(r.getMinX(), r.getMinY(), r.getMaxX(), r.getMaxY());
	}


}
