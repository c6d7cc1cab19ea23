package app.rtree;

import calnovan.utils.IOUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Ist eine Instanz der R-Tree Implementation.
 */
public final class RTree extends RectGeometry {
    /**
     * Der Root des RTree.
     */
    private Node[] root;

    /**
     * Der Umriss des kompletten RTree.
     */
    private float[] bounds;

    /**
     * Die maximale Anzahl an Kindern eines Node.
     */
    private int maxEntries = 128;

    /**
     * Minimale Anzahl an Kindern eines Nodes außerhalb des Root-Nodes.
     */
    private int minEntries;

    /**
     * Dieses Flag wird falsch, sobald eine Suche mindestens das Zehnfache von maxEntries an Einträgen sammelt.
     */
    private boolean complete = true;

    /**
     * Erzeugt eine neue RTree-Instanz des Feldes.
     *
     * @param envelope Wird zu den Grenzen des Baumwurzelknotens.
     * @param maxEntries Ist der Grenzwert für Einträge pro Knoten.
     */
    public RTree (float[] envelope, int maxEntries) {
        if (envelope == null) {
            throw new NullPointerException ("The root envelope may not be null");
        }

        // The bounds are copied, so later changes to the caller's array do not move the tree
        // bounds.
        this.bounds = Arrays.copyOf (envelope, envelope.length);

        // A maxEntries of zero or less keeps the default of 128.
        if (maxEntries > 0) {
            this.maxEntries = maxEntries;
        }

        // minEntries is a fifth of maxEntries, but at least 1. For example, 128 gives 25 and 4
        // gives 1.
        this.minEntries = (this.maxEntries / 5) == 0 ? 1 : this.maxEntries / 5;

        this.root = null;
    }

    /**
     * Envelope layout is xmin, ymin, xmax, ymax, both here and in writeEnvelope.
     */
    private static float[] readEnvelope (DataInputStream stream) throws IOException {
        float envelope[] = new float[4];

        envelope[0] = stream.readFloat();
        envelope[1] = stream.readFloat();
        envelope[2] = stream.readFloat();
        envelope[3] = stream.readFloat();

        return envelope;
    }

    /**
     * Sucht eine Anfrage im RTree, die durch den querying Umriss definiert ist.
     * 
     * @param queryEnvelope Der Umriss zum Anfragen innerhalb des RTree.
     * @return Ein LinkedList mit allen Einträgen, die sich mit dem angefragten Umriss schneiden.
     */
    public final LinkedList search (float[] queryEnvelope) {
        // Returns an empty list if there is no root or if the query misses the tree bounds. A null
        // query passes intersects and matches every entry.
        return ((this.root == null) || !intersects (queryEnvelope, this.bounds)) ? new LinkedList() : collectMatches (queryEnvelope, this.root);
    }

    private LinkedList collectMatches (float[] queryEnvelope, Node[] nodes) {
        final LinkedList entries = new LinkedList();

        // Empty slots are null and are skipped. A node without children is a leaf entry, and its
        // value is collected.
        for (Node node : nodes) {
            if ((node != null) && intersects (queryEnvelope, node.mbr)) {
                if (node.children == null) {
                    entries.add (node.value);
                    // Once any result list reaches ten times maxEntries (1280 with the default),
                    // complete is set to false. Nothing shown sets it back.
                    if ((entries.size() >= (this.maxEntries * 10)) && this.complete)
                        this.complete = false;
                }
                else {
                    entries.addAll (collectMatches (queryEnvelope, node.children));
                    if ((entries.size() >= (this.maxEntries * 10)) && this.complete)
                        this.complete = false;
                }
            }
        }
        return entries;
    }

    /**
     * Entfernt des gesamte RTree, das aus dem Arbeitsspeicher geleert wird.
     */
    public final void clear() {
        // Only the root is dropped. The bounds, maxEntries and the complete flag stay.
        this.root = null;
    }

	private static double area (float[] rect) {
		// Area is width times height. It is computed in float and then widened.
		return (rect[2] - rect[0]) * (rect[3] - rect[1]);
	}

    /**
     * Verzeichnet einen Eintrag / ein Objekt im RTree, welches durch ein Rechteck eingehalten / identifiziert wird.
     * 
     * @param envelope Ein Umriss, welches durch vier float-Werte entsteht und auf ein float-Feld von einer vorgeschriebenen Größe (4) ausgerichtet wird.
     * @param value Erfordert ein Objekt, das dem Umriss befüllt wird.
     * 
     * @return Wahr, sobald die Verzeichnung gelungen ist. 
     */
    public final boolean insert (float[] envelope, Object value) {
        //Start insert at root node
        if ((this.root == null) || Arrays.equals (new Node[this.maxEntries + 1], this.root))     //Special case for empty tree, create a node containing the first entry
        {
            // Empty tree, meaning no root or a root with only null slots. The first entry becomes
            // slot 0 of a new root array.
            final Node rootEntry = new Node();
            // The envelope is stored by reference. Later changes to the caller's array move this
            // entry.
            rootEntry.mbr = envelope;
            rootEntry.value = value;
            rootEntry.children = null;
            // Every node array has maxEntries+1 slots. The extra slot holds one overflow entry
            // until a split happens.
            this.root = new Node[this.maxEntries + 1];
            this.root[0] = rootEntry;
            return true;
        }

        //Find best leaf node containing range of new entry;
        final List path = new ArrayList();        //Stores the path from root (first node) to leaf node having the best mbr range
        // path receives one PathEntry per level, from the root down to the parent of the leaf.
        final Node[] leaf = chooseLeaf (envelope, this.root, path);

        //Create node entry for new object and insert entry into leaf
        final Node newEntry = new Node();
        newEntry.mbr = envelope;
        newEntry.value = value;
        newEntry.children = null;
        // lastOccupiedIndex ignores the overflow slot. So for a leaf already holding maxEntries
        // entries, the new entry lands in slot maxEntries.
        leaf[lastOccupiedIndex (leaf) + 1] = newEntry;

        //After insertion check for split and if true call adjustTree
        if (leaf[this.maxEntries] != null) {
            // chooseSplitIndex may reorder leaf, so the copy below must follow it.
            final int splitIndex = chooseSplitIndex (leaf);
            final Node[] splitEntry = new Node[this.maxEntries + 1];
            Arrays.fill (splitEntry, null);
            // Slots 0..splitIndex stay and the remaining maxEntries-splitIndex entries move. For
            // example, maxEntries 4 and splitIndex 1 keeps 2 entries and moves 3.
            System.arraycopy (leaf, splitIndex + 1, splitEntry, 0, this.maxEntries - splitIndex);
            Arrays.fill (leaf, splitIndex + 1, this.maxEntries + 1, null);
            // path.size()-1 is the level of the leaf's parent. It is -1 when the leaf is the root,
            // which makes propagateSplit create a new root.
            propagateSplit (leaf, splitEntry, path, path.size() - 1);
        } else {
            // Even without a split, the ancestor envelopes must be refitted to cover the new
            // entry.
            propagateSplit (leaf, null, path, path.size() - 1);
        }

        return true;
    }

    /**
     * Lädt ein natives RTree aus einer Datei.
     * 
     * @param fileName Der Pfad mit komplettem Namen der Datei.
     * @return R-Tree als Objekt.
     */
    public static RTree load (String fileName) {

        final File file = new File (fileName);
        DataInputStream stream = null;
        RTree tree = null;
        try {
            // File layout is four floats of bounds, an int maxEntries, then the nodes depth-first.
            // An IOException leaves load unchecked through sneakyThrow.
            stream = new DataInputStream (new FileInputStream (file));

            //Read the bounds describing the tree
            float[] treeBounds = readEnvelope (stream);

            //Read the maxEntries constant
            final int maxEntries = stream.readInt();

            //Construct the new tree
            tree = new RTree (treeBounds, maxEntries);

            //Start reading all the nodes from the file
            tree.root = tree.readNodes (stream);
        } 
        catch (final IOException e) {
            //Rethrown without being declared
            throw sneakyThrow (e);
        }
        finally {
            // The stream is closed in every case, including on a read error.
            IOUtil.close (stream);
        }

        return tree;
    }

    private Node[] readNodes (DataInputStream stream) throws IOException {
        final Node[] nodes;
        // A count above maxEntries+1 makes the loop fail with ArrayIndexOutOfBoundsException.
        final int numNodes = stream.readInt();
        try {
            // The array is always maxEntries+1 long, whatever the stored count, so inserts can
            // append to it later.
            nodes = new Node[this.maxEntries + 1];
        } 
        catch (final OutOfMemoryError e) {
            // An allocation failure is reported like a read error.
            throw new IOException ("out of memory");
        }

        for (int i = 0; i < numNodes; i++) {
            nodes[i] = new Node();
            nodes[i].mbr = readEnvelope (stream);
            Long[] id = new Long[3]; 
            id[0] = stream.readLong();
            id[1] = stream.readLong();
            id[2] = stream.readLong();

            //Inner nodes are marked with Long.MIN_VALUE instead of an ID
            if (id[0] == Long.MIN_VALUE) {
                nodes[i].value = null;
                nodes[i].children = readNodes (stream);
            } 
            else {
                // Leaf values come back as Long[3], so only Long[] values survive a save and load
                // cycle.
                nodes[i].value = id;
            }
        }
        return nodes;
    }

     /**
     * Speichert das aktuell gelesene RTree auf der Festplatte.
     * 
     * @param fileName Der Name (Pfad) der zu speichernden (geschriebenen) Datei.
     * @param listener ActionListener mit dem die Knotenaktivität im RTree nachvollzogen werden kann.
     */
    public final void save (String fileName, ActionListener listener) {

        DataOutputStream stream = null;

        try {
            stream = new DataOutputStream (new FileOutputStream (new File (fileName)));

            //First write the bounds
            writeEnvelope (stream, this.bounds);

            //Now write the maxEntries constant
            stream.writeInt (this.maxEntries);

            //Start writing all the nodes to file; an empty tree is written as a root without entries
            writeNodes ((this.root == null) ? new Node[this.maxEntries + 1] : this.root, stream, listener, new ProgressCounter());
        } 
        catch (final IOException e) {
            // The RuntimeException carries only the message of the IOException.
            throw new RuntimeException ("Error while writing tree to disk. " + e.getMessage());
        }
        finally {
            // The stream is closed in every case.
            IOUtil.close (stream);
        }
    }

    private void writeNodes (Node[] nodes, DataOutputStream stream, ActionListener listener, ProgressCounter counter) throws IOException {
        // The count covers slots up to the last occupied one. This matches the i < maxEntries loop
        // below, since the overflow slot is always empty between inserts.
        final int lastOccupiedIndex = lastOccupiedIndex (nodes);
        final int numNodes = lastOccupiedIndex + 1;

        stream.writeInt (numNodes);

        // write out the child nodes
        for (int i = 0; i < this.maxEntries; i++) {
            if (nodes[i] != null) {
                // The write order per entry mirrors readNodes: envelope, three longs, then the
                // children if any.
                writeEnvelope (stream, nodes[i].mbr);

                if (nodes[i].value != null) {
                    // Only Long[] values have the three id longs that readNodes expects; any other
                    // value fails the save.
                    if (nodes[i].value instanceof Long[]) {
                        Long[] id = (Long[]) nodes[i].value;
                        stream.writeLong (id[0]);
                        stream.writeLong (id[1]);
                        stream.writeLong (id[2]);
                    }
                    else {
                        throw new IOException ("Only Long[] values can be saved, not " + nodes[i].value.getClass().getName());
                    }
                    counter.count++;
                    // listener must not be null once a leaf is written. The event source is the
                    // running count, starting at 1.
                    listener.actionPerformed (new ActionEvent (Long.valueOf (counter.count), 1, "RTree"));
                } 
                else {
                    // readNodes tests only the first of these three marker longs.
                    stream.writeLong (Long.MIN_VALUE);  //Inner nodes have value null
                    stream.writeLong (Long.MIN_VALUE);  //Inner nodes have value null
                    stream.writeLong (Long.MIN_VALUE);  //Inner nodes have value null
                }
                if (nodes[i].children != null) {
                    writeNodes (nodes[i].children, stream, listener, counter);
                }
            }
        }

    }

    private static void writeEnvelope (DataOutputStream stream, float[] envelope) throws IOException {
        stream.writeFloat (envelope[0]);
        stream.writeFloat (envelope[1]);
        stream.writeFloat (envelope[2]);
        stream.writeFloat (envelope[3]);
    }

    /**
     * Climbs from level toward the root. leftNode is the node array at the current level, and
     * rightNode is its split-off sibling or null. A level of -1 stands for the level above the
     * root.
     */
    private void propagateSplit (Node[] leftNode, Node[] rightNode, List path, int level) {
        Node[] pathNode;
        int pathNodeIndex;

        while (true) {
            //No split occured on lower level
            if (rightNode == null) {
                //Reached root stop tree climbing
                if (level < 0)
                    return;

                pathNode = ((PathEntry) path.get (level)).nodes;
                pathNodeIndex = ((PathEntry) path.get (level)).index;

                //Extend the mbr of the parent entry to cover all children before the first free slot
                int firstFreeIndex = -1;
                // Slot maxEntries is free whenever no split occurred, so a free index is found.
                for (int i = 0; i < (this.maxEntries + 1); i++) {
                    if (leftNode[i] == null) {
                        firstFreeIndex = i;
                        break;
                    }
                }

                // The parent envelope is recomputed from the children and assigned as a new array,
                // so it can shrink as well as grow.
                pathNode[pathNodeIndex].mbr = unionAll (envelopesOf (leftNode, 0, firstFreeIndex));

                rightNode = null;
                leftNode = pathNode;
                level--;
            } 
            else {
                //Reached root. root needs to be split
                if (level < 0) {
                    // The root split adds a level. The old root array becomes slot 0 and the right
                    // half goes to slot 1.
                    pathNode = new Node[this.maxEntries + 1];
                    pathNode[0] = new Node();
                    this.root = pathNode;
                    pathNodeIndex = 0;
                } 
                else {
                    pathNode = ((PathEntry) path.get (level)).nodes;
                    pathNodeIndex = ((PathEntry) path.get (level)).index;
                }

                //Adjust mbr of the current left node
                pathNode[pathNodeIndex].mbr = unionAll (envelopesOf (leftNode, 0, lastOccupiedIndex (leftNode) + 1));
                // This matters for a new root entry. For an existing parent, children already
                // points to leftNode.
                pathNode[pathNodeIndex].children = leftNode;

                //Create parent entry for the new right node
                final Node newEntry = new Node();
                newEntry.mbr = unionAll (envelopesOf (rightNode, 0, lastOccupiedIndex (rightNode) + 1));
                newEntry.children = rightNode;

                // now add the new node into the parent where there is an available slot, from the index where the entry currently is
                for (int index = pathNodeIndex + 1; index < (this.maxEntries + 1); index++) {
                    if (pathNode[index] == null) {
                        pathNode[index] = newEntry;
                        break;
                    }
                }

                //Now check for split
                if (pathNode[this.maxEntries] != null) {
                    final int splitIndex = chooseSplitIndex (pathNode);

                    final Node[] splitEntry = new Node[this.maxEntries + 1];
                    Arrays.fill (splitEntry, null);
                    // This is the same split as in insert. The parent's upper entries move to a
                    // new sibling, which the next round places one level up.
                    System.arraycopy (pathNode, splitIndex + 1, splitEntry, 0, this.maxEntries - splitIndex);
                    Arrays.fill (pathNode, splitIndex + 1, this.maxEntries + 1, null);

                    rightNode = splitEntry;
                    leftNode = pathNode;
                    level--;
                } 
                else {
                    //No split return;
                    rightNode = null;
                    leftNode = pathNode;
                    level--;
                }
            }
        }
    }

    /**
     * @return lastOccupiedIndex derived from the current node size, -1 if the node is empty.
     */
    private int lastOccupiedIndex (Node[] node) {
        int lastOccuppiedIndex = -1;
        // Starts below the overflow slot, so an entry in slot maxEntries is never reported.
        // Returns -1 for an empty node.
        for (int i = (this.maxEntries - 1); i >= 0; i--) {
            if (node[i] != null) {
                lastOccuppiedIndex = i;
                break;
            }
        }
        return lastOccuppiedIndex;
    }

    /**
     * Descend from root and find the leaf which needs least enlargement to include the new rectangle. Resolve ties by choosing the entry with the rectangle of smallest area.
     */
    private Node[] chooseLeaf (float[] envelope, Node[] node, List path) {
        //While not reached leaf
        while (node[0].children != null) {

            //Set the default largest possible size of the nodes array
            int numNodes = this.maxEntries;

            //prepare nodeSet with the right size (minimize it if not full. will lose last item)
            for (int i = this.maxEntries; i >= 0; i--) {
                if (node[i] == null) {
                    continue;
                }
                numNodes = i + 1;
                break;
            }

            //The index of the child to descend into
            int nextNodeIndex = -1;

            //Check for entry needing least enlargement
            double minAreaEnlargement = Double.MAX_VALUE;

            //Start from the second child
            for (int i = 1; i < numNodes; i++) {
                // Slot 0 is never picked in this pass. It can only be chosen through the perimeter
                // pass below.
                final float[] mbr = node[i].mbr;

                final double areaEnl = area (unionWith (mbr, new float[][] { envelope })) - area (mbr);

                //Among entries needing no enlargement choose the one with the smallest rectangle
                if ((areaEnl < 0.00001) && (area (node[i].mbr) < minAreaEnlargement)) {
                    minAreaEnlargement = area (node[i].mbr);
                    nextNodeIndex = i;
                }
            }

            //Check for resolve ties using minimal perimeter increase
            if (nextNodeIndex == -1) {
                final double perimEnlarge[] = new double[numNodes];
                for (int i = 0; i < numNodes; i++) {
                    // Perimeter growth is taken for every child, slot 0 included.
                    perimEnlarge[i] = perimeter (unionWith (node[i].mbr, new float[][] { envelope })) - perimeter (node[i].mbr);
                }

                NodeDelta nodeDeltas[] = new NodeDelta[numNodes];
                for (int i = 0; i < numNodes; i++) {
                    nodeDeltas[i] = new NodeDelta();
                    nodeDeltas[i].node = node[i];
                    nodeDeltas[i].delta = perimEnlarge[i];
                    nodeDeltas[i].index = i;
                }
                // Sorts ascending by perimeter growth. Arrays.sort on objects is stable, so ties
                // keep slot order.
                Arrays.sort (nodeDeltas, new DeltaComparator());

                //Find total overlap delta with respect to node with minimum perimeter increase
                double totalPerimeterDiff = 0;
                for (int i = 1; i < numNodes; i++) {
                    totalPerimeterDiff += overlapDifference (nodeDeltas[0].node.mbr, nodeDeltas[i].node.mbr, envelope);
                }

                //If delta overlap is negligible choose according to perimeter
                if (totalPerimeterDiff < 0.00001) {
                    nextNodeIndex = nodeDeltas[0].index;
                } 
                else {
                    //Find node with maximum overlap delta
                    double maxDiff = Double.MIN_VALUE;
                    int maxIndex = -1;
                    for (int i = 1; i < numNodes; i++) {
                        if (overlapDifference (nodeDeltas[0].node.mbr, nodeDeltas[i].node.mbr, envelope) > maxDiff) {
                            maxDiff = overlapDifference (nodeDeltas[0].node.mbr, nodeDeltas[i].node.mbr, envelope);
                            maxIndex = i;
                        }
                    }

                    //outlyers collects all nodes up to maxIndex that can be reached from the node with index 0 over a positive overlap increase
                    final Set outlyers = new HashSet();
                    // Only sorted positions 0..maxIndex take part. Position 0 is always reachable,
                    // so selectedClusterIndex is always set.
                    final double[] clusterPerimDiff = new double[maxIndex + 1];
                    collectReachable (0, maxIndex + 1, nodeDeltas, envelope, false, outlyers, -1, clusterPerimDiff);
                    double minPerimDiff = Double.MAX_VALUE;
                    int selectedClusterIndex = -1;
                    for (Integer clusterIndex : (Set<Integer>) outlyers) {
                        if (clusterPerimDiff[clusterIndex.intValue()] < minPerimDiff) {
                            minPerimDiff = clusterPerimDiff[clusterIndex.intValue()];
                            selectedClusterIndex = clusterIndex.intValue();
                        }
                    }
                    // Maps the sorted position back to the slot in node.
                    nextNodeIndex = nodeDeltas[selectedClusterIndex].index;
                }
            }
            // Records the parent array and the chosen slot, so propagateSplit can refit or split
            // on the way back up.
            path.add (new PathEntry (node, nextNodeIndex));
            node = node[nextNodeIndex].children;
        }
        return node;
    }

    private int chooseSplitIndex (Node[] node)
    {
        //If the children are leafs sort copies of the node along the x and the y axis and calculate margin sums
        if (node[0].children == null) {
            // Only leaf entries are sorted. Inner entries are split in their stored order.
            Node[] xSortList = Arrays.copyOf (node, this.maxEntries + 1);

            //Sort by xmin, then stably by xmax
            Arrays.sort (xSortList, new MinXComparator());
            Arrays.sort (xSortList, new MaxXComparator());

            // The margins sum over the same splits of the sorted copy that the loop below scores.
            double xMargin = 0;
            for (int k = this.minEntries - 1; k < (this.maxEntries + 1 - this.minEntries); k++) {
                final float[][] groupA = envelopesOf (xSortList, 0, k + 1);
                final float[][] groupB = envelopesOf (xSortList, k + 1, this.maxEntries + 1);
                xMargin = xMargin + perimeter (unionAll (groupA)) + perimeter (unionAll (groupB));
            }

            Node[] ySortList = Arrays.copyOf (node, this.maxEntries + 1);

            //Sort by ymin, then stably by ymax
            Arrays.sort (ySortList, new MinYComparator());
            Arrays.sort (ySortList, new MaxYComparator());

            double yMargin = 0;
            for (int k = this.minEntries - 1; k < (this.maxEntries + 1 - this.minEntries); k++) {
                final float[][] groupA = envelopesOf (ySortList, 0, k + 1);
                final float[][] groupB = envelopesOf (ySortList, k + 1, this.maxEntries + 1);
                yMargin = yMargin + perimeter (unionAll (groupA)) + perimeter (unionAll (groupB));
            }

            //Choose the one with smallest sum of margin
            if (xMargin < yMargin) {
                // node is reordered in place. The caller splits by slot right afterwards, so this
                // order decides the two groups. Equal margins choose the y order.
                for (int i = 0; i < (this.maxEntries + 1); i++) {
                    node[i] = xSortList[i];
                }
            } 
            else {
                for (int i = 0; i < (this.maxEntries + 1); i++) {
                    node[i] = ySortList[i];
                }
            }
        }

        double minLoss = Double.MAX_VALUE;
        int minLossIndex = -1;
        //Start from minimum possible entries in the left group
        for (int k = this.minEntries - 1; k < (this.maxEntries + 1 - this.minEntries); k++) {
            final float[][] groupA = envelopesOf (node, 0, k + 1);
            final float[][] groupB = envelopesOf (node, k + 1, this.maxEntries + 1);
            final double loss;

            // Disjoint groups multiply the margin by the weight and overlapping groups divide by
            // it.
            if (!intersects (unionAll (groupA), unionAll (groupB))) {
                loss = marginIncrease (groupA, groupB) * distribution (k);
            } 
            else {
                loss = marginIncrease (groupA, groupB) / distribution (k);
            }

            if (loss < minLoss) {
                minLoss = loss;
                minLossIndex = k;
            }
        }
        // Returns -1 if no candidate was scored.
        return minLossIndex;
    }

    /**
     * Bias split point to middle.
     *
     * @param index the index of the split point. Corresponds to the last element in the left group.
     */
    private final double distribution (int index) {
        final double b = 1 - ((2.0 * this.minEntries) / (this.maxEntries + 1));
        final double x = ((2.0 * index) / (this.maxEntries + 1)) - 1;
        final double sigma = 0.5 * (1 + Math.abs (b));
        final double C = Math.exp (-4.0);
        // A Gaussian bump in x, centred on b with width sigma, scaled by 1/(1-C) and lowered by C
        // = e^-4.
        return ((1 / (1 - C)) * Math.exp (-((x - b) / sigma) * ((x - b) / sigma))) - C;
    }

    /**
     * @param groupA The envelopes of the left group.
     * @param groupB The envelopes of the right group.
     * @return The perimeter of the intersection of the mbrs of groupA and groupB, or a margin measure of both groups if they do not intersect.
     */
    private double marginIncrease (float[][] groupA, float[][] groupB) {
        try {
            // Overlapping groups score the half-perimeter of their overlap.
            return perimeter (intersection (unionAll (groupA), unionAll (groupB)));
        } 
        catch (NoIntersectionException e) {
            // the groups do not intersect, continue below
        }

        float[][] allGroup = new float[groupA.length + groupB.length][];

        for (int i = 0; i < groupA.length; i++) {
            allGroup[i] = groupA[i];
        }
        System.arraycopy (groupB, 0, allGroup, groupA.length, groupB.length);

        final double perimA = perimeter (unionAll (groupA));
        final double perimB = perimeter (unionAll (groupB));
        final double perimChange = perimA + perimB;

        final double commonPerim = 2 * perimeter (unionAll (allGroup));
        final double xIncrease = 2 * (unionAll (allGroup) [2] - unionAll (allGroup) [0]);
        final double yIncrease = 2 * (unionAll (allGroup) [3] - unionAll (allGroup) [1]);
        if (xIncrease < yIncrease) {
            // Example: A=[0,0,1,1] and B=[2,0,3,1] give 2+2-(8-2) = -2. Disjoint groups can score
            // negative.
            return perimChange - (commonPerim - xIncrease);
        } 
        else {
            return perimChange - (commonPerim - yIncrease);
        }
    }

    private static float[][] envelopesOf (Node[] nodes, int fromIndex, int toIndex) {
        // Null slots stay null in the result and are skipped by unionAll. The returned envelopes
        // are the nodes' own arrays, not copies.
        final float[][] envelopes = new float[toIndex - fromIndex][];
        for (int i = fromIndex; i < toIndex; i++) {
            if (nodes[i] != null) {
                envelopes[i - fromIndex] = nodes[i].mbr;
            }
        }
        return envelopes;
    }

    /**
     * Depth-first walk over positions 0..clusterSize-1, where a positive overlapIncrease joins two
     * nodes. findFirst stops after the first branch. clusterPerimDiff sums the increases seen from
     * every visited vertex.
     */
    private void collectReachable (int vertex, int clusterSize, NodeDelta[] nodes, float[] rect, boolean findFirst, Set reachable, int calledFrom, double[] clusterPerimDiff) {
        reachable.add (Integer.valueOf (vertex));
        for (int i = 0; i < clusterSize; i++) {
            if (i == vertex)
                continue;
            //a positive overlap increase connects the nodes
            final double overlapDiff = overlapIncrease (nodes[vertex].node.mbr, nodes[i].node.mbr, rect);
            //summing up the overlap increase
            clusterPerimDiff[i] += overlapDiff;

            if ((overlapDiff > 0) && !reachable.contains (Integer.valueOf (i))) {
                collectReachable (i, clusterSize, nodes, rect, findFirst, reachable, calledFrom, clusterPerimDiff);
                if (findFirst)
                    return;
            }
        }
    }

    private static double overlapIncrease (float[] rectA, float[] rectB, float[] newRect) {
        double overlap = 0;

        try {
            // If the enlarged rectangle misses rectB, the original misses it too, and the result
            // stays 0.
            overlap = area (intersection (unionWith (rectA, new float[][] {newRect}), rectB));
        } 
        catch (NoIntersectionException e) {
            //no area increase
        }

        try {
            overlap -= area (intersection (rectA, rectB));
        } 
        catch (NoIntersectionException e) {
            //all good
        }

        return overlap;
    }

    private static double overlapDifference (float[] rectA, float[] rectB, float[] newRect) {
        double overlap = 0;

        try {
            // The enlarged rectangle contains rectA, so its overlap with rectB is never smaller.
            // The result is zero or positive.
            overlap = perimeter (intersection (unionWith (rectA, new float[][] {newRect}), rectB));
        } 
        catch (NoIntersectionException e) {
            //will deduct later
        }

        try {
            overlap -= perimeter (intersection (rectA, rectB));
        } 
        catch (NoIntersectionException e) {
            //good
        }

        return overlap;
    }

    /**
     * Returns the intersection of the rectangles specified by rect1 and rect2.
     * 
     * @param rect1 One rectangle.
     * @param rect2 The other rectangle.
     * @return The intersection.
     */
    private static float[] intersection (float[] rect1, float[] rect2) throws NoIntersectionException {
        final float xmin = (rect2[0] > rect1[0]) ? rect2[0] : rect1[0];
        final float xmax = (rect2[2] < rect1[2]) ? rect2[2] : rect1[2];
        final float ymin = (rect2[1] > rect1[1]) ? rect2[1] : rect1[1];
        final float ymax = (rect2[3] < rect1[3]) ? rect2[3] : rect1[3];
        final float[] intersection;

        //If the two rectangles do not intersect
        if ((xmin > xmax) || (ymin > ymax)) {
            new StringBuilder ("Areas ").append (Arrays.toString (rect1)).append (" and ").append (Arrays.toString (rect2)).append (" do not intersect!");
            throw new NoIntersectionException();
        }
        intersection = new float[4];
        intersection[0] = xmin;
        intersection[1] = ymin;
        intersection[2] = xmax;
        intersection[3] = ymax;

        return intersection;
    }

    /**
     * Returns the half perimeter (width plus height) of the rectangle specified by rect.
     * 
     * @param rect The rectangle.
     * @return Width plus height of the rectangle.
     */
    private static double perimeter (float[] rect) {
        // This is the half perimeter. For example, [0,0,3,1] gives 4.
        return rect[2] - rect[0] + rect[3] - rect[1];
    }

    /**
     * Returns the smallest possible rectangle that covers rect and newRect
     * 
     * @param rect A rectangle.
     * @param newRect Another rectangle.
     * @return The smallest possible rectangle that covers rect and newRect
     */
    private static float[] unionWith (float[] rect, float[] ... newRect) {
        //merge both rectangles

        float xMin = rect[0];
        float yMin = rect[1];
        float xMax = rect[2];
        float yMax = rect[3];

        // Only newRect[0] is merged. Any further arguments are ignored.
        for (int i = 0; i <= 0; i++) {
            if (newRect[i][0] < xMin)
                xMin = newRect[i][0];
            if (newRect[i][1] < yMin)
                yMin = newRect[i][1];
            if (xMax < newRect[i][2])
                xMax = newRect[i][2];
            if (yMax < newRect[i][3])
                yMax = newRect[i][3];
        }

        return new float[] { xMin, yMin, xMax, yMax };
    }

    /**
     * Returns the smallest possible rectangle that covers all rectangles in rectSet.
     * 
     * @param rectSet A set of rectangles.
     * @return The smallest possible rectangle that covers all non-null rectangles in rectSet.
     */
    private static float[] unionAll (float[] ... rectSet) {
        //merge rectangles
        float xMin = rectSet[0][0];
        float yMin = rectSet[0][1];
        float xMax = rectSet[0][2];
        float yMax = rectSet[0][3];
        for (int i = 1; i < rectSet.length; i++) {
            if (rectSet[i] == null)
                continue;

            if (rectSet[i][0] < xMin)
                xMin = rectSet[i][0];
            if (rectSet[i][1] < yMin)
                yMin = rectSet[i][1];
            if (xMax < rectSet[i][2])
                xMax = rectSet[i][2];
            if (yMax < rectSet[i][3])
                yMax = rectSet[i][3];
        }
        return new float[] { xMin, yMin, xMax, yMax };
    }

    /**
     * Wirft die übergebene Ausnahme, ohne dass sie deklariert werden muss.
     */
    @SuppressWarnings ("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow (Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable escapes undeclared. The return
        // type lets callers write throw.
        throw (T) thrown;
    }
}
