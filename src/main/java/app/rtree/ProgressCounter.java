package app.rtree;

/**
 * Zählt die Knoten bei der das RTree auf der Festplatte geschrieben wird.
 */
final class ProgressCounter {
    /**
     * Der Count-Wert, der die Iteration der Knoten nachzählt.
     */
    long count;

    /**
     * Der Konstruktor des ProgressCounter.
     */
    public ProgressCounter() {
        // One counter is shared by all recursive writeNodes calls, so the count runs over the
        // whole save.
        this.count = 0;
    }
}
