package app.rtree;

import java.io.Serializable;

/**
 * Eine Klasse, die einen Knoten in einem R-Tree behandelt.
 */
final class Node implements Serializable {
    /**
     * Die Größe das minimalen Rechtecks, das den Eintrag enthält.
     */
    float mbr[];

    /**
     * Das Objekt, das in diesem Knoten des R-Baums enthalten ist.
     */
    Object value;

    /**
     * Felder für Knoten-Kindern (1-dimensional).
     */
    Node children[];
}
