/*
 * Checks the R-tree as a spatial index. Three hundred random boxes are inserted with node splits,
 * and search must return exactly the boxes that a plain overlap test picks, and nothing after
 * clear. Save and load must round-trip an empty tree, and save must throw once the tree holds an
 * Integer value.
 */
package app.rtree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RTreeTest {

	/**
	 * This is a closed-interval test on {minx, miny, maxx, maxy}, so boxes that only touch count
	 * as overlapping; for example {0,0,1,1} and {1,1,2,2} share the corner (1,1).
	 */
	static boolean overlaps(float[] a, float[] b) {
		return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
	}

	@Test
	void searchFindsExactlyTheOverlappingEntries() {
		// Four entries per node, so 300 inserts split nodes over several levels.
		RTree tree = new RTree(new float[] { 0, 0, 1000, 1000 }, 4);
		// The fixed seed makes a failing run repeat with the same boxes.
		Random rnd = new Random(7);
		float[][] boxes = new float[300][];
		for (int i = 0; i < boxes.length; i++) {
			float x = rnd.nextInt(990), y = rnd.nextInt(990);
			// x and y are at most 989 and each size is at most 1 + 9, so every box ends at or
			// below 999, inside the tree bounds.
			boxes[i] = new float[] { x, y, x + 1 + rnd.nextInt(10), y + 1 + rnd.nextInt(10) };
			// The clone gives the tree its own array, so the boxes kept for the expected sets stay
			// as generated.
			assertTrue(tree.insert(boxes[i].clone(), Integer.valueOf(i)));
		}
		// Queries include a thin cross-shaped overlap, where no corner of either box lies in
		// the other, and a query outside the tree bounds.
		float[][] queries = { { 100, 100, 300, 250 }, { 0, 0, 1000, 1000 }, { 500, 0, 501, 1000 },
				{ 0, 500, 1000, 501 }, { 2000, 2000, 2100, 2100 } };
		for (float[] q : queries) {
			Set<Object> expected = new HashSet<>();
			for (int i = 0; i < boxes.length; i++)
				if (overlaps(q, boxes[i]))
					expected.add(i);
			// Results are compared as sets, so the order in which the tree walks its nodes does
			// not matter.
			Set<Object> found = new HashSet<>(tree.search(q));
			assertEquals(expected, found);
		}
		assertEquals(300, tree.search(new float[] { 0, 0, 1000, 1000 }).size());
		tree.clear();
		assertTrue(tree.search(new float[] { 0, 0, 1000, 1000 }).isEmpty());
	}

	@Test
	void saveWritesAnEmptyTreeAndFailsOnValuesLoadCannotRead(@TempDir Path dir) {
		String file = dir.resolve("tree.rtr").toString();
		RTree tree = new RTree(new float[] { 0, 0, 100, 100 }, 4);
		tree.save(file, e -> { });
		RTree loaded = RTree.load(file);
		assertTrue(loaded.search(new float[] { 0, 0, 100, 100 }).isEmpty());
		assertTrue(loaded.insert(new float[] { 1, 1, 2, 2 }, new Long[] { 1L, 2L, 3L }));
		assertEquals(1, loaded.search(new float[] { 0, 0, 100, 100 }).size());

		// This is the same tree that was saved empty above, now holding one Integer value.
		tree.insert(new float[] { 1, 1, 2, 2 }, Integer.valueOf(1));
		assertThrows(RuntimeException.class, () -> tree.save(file, e -> { }));
	}
}
