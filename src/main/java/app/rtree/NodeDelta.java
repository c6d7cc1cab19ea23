package app.rtree;

/**
 * Hilfsklasse des RTree-Algorithmus zum Vergleich zweier Knoten.
 */
final class NodeDelta {
    /**
     * Die Referenz des zu vergleichenden Knotens.
     */
    Node node;

    /**
     * Die Vergrößerung des Umfangs des Knotens durch den neuen Eintrag.
     */
    double delta;

    /**
     * Der Index dieser Referenz in einem Knotenfeld.
     */
    int index;
}
