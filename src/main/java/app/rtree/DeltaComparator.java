package app.rtree;

import java.util.Comparator;

/**
 * DeltaComparator vergleicht zwei Knoten anhand ihres Deltas.
 */
final class DeltaComparator implements Comparator {
    /**
     * Vergleich zweier Knoten eines Baumfeldes.
     * 
     * @param node1 Referenz für den ersten Knoten.
     * @param node2 Referenz für den zweiten Knoten.
     * 
     * @return Gibt 1 zurück, wenn node1 größer als node2, -1 wenn node1 kleiner als node2 und 0 wenn sie übereinstimmen.
     */
	@Override
	public final int compare (Object node1, Object node2) {
        final NodeDelta n1 = (NodeDelta) node1;
        final NodeDelta n2 = (NodeDelta) node2;

        // Ascending by perimeter growth, so chooseLeaf finds the node growing least at position 0.
        if (n1.delta < n2.delta)
            return -1;

        if (n1.delta == n2.delta)
            return 0;

        return 1;
	}
}
