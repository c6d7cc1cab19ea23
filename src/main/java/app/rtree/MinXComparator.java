package app.rtree;

import java.util.Comparator;

/**
 * Vergleicht zwei Knoten anhand des minimalen x-Wertes ihres Rechtecks.
 */
final class MinXComparator implements Comparator {
    /**
     * Vergleich der minimalen x-Werte der Rechtecke zweier Knoten.
     * 
     * @param node1 Referenz für den ersten Knoten.
     * @param node2 Referenz für den zweiten Knoten.
     * 
     * @return Gibt 1 zurück, wenn node1 größer als node2, -1 wenn node1 kleiner als node2 und 0 wenn die Werte übereinstimmen.
     */
    @Override
    public final int compare (Object node1, Object node2) {
        final Node n1 = (Node) node1;
        final Node n2 = (Node) node2;

        // Index 0 is xmin, and the order is ascending. A NaN coordinate compares as equal to every
        // value.
        if (n1.mbr[0] < n2.mbr[0])
            return -1;

        if (n1.mbr[0] > n2.mbr[0])
            return 1;

        return 0;
    }
}
