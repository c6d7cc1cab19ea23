package app.rtree;

/**
 * Individuelle Klasse, die beim Erzeugen des Baums in der chooseLeaf-Methode des RTrees verwendet wird.
 */
final class PathEntry {
    /**
     * Eine Verweis auf einen Knoten.
     */
    Node[] nodes;

    /**
     * Ein Index, der angibt, wo ein Kind in den Knoten lokalisiert wird.
     */
    int index;

    /**
     * Der Konstruktor der Klasse.
     * 
     * @param nodes Ein Feld von Knoten-Kindern.
     * @param index Ein Kind eines Knotens.
     */
	public PathEntry (Node[] nodes, int index) {
        // nodes is the parent array and index is the slot descended into. propagateSplit refits
        // nodes[index].
        this.nodes = nodes;
        this.index = index;
	}
}
