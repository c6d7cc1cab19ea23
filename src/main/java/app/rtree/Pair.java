package app.rtree;

/**
 * Diese Klasse beschreibt ein Paar von zwei Objekten.
 * <pre>
 * {@code
 * Pair owner = new Pair ("Der Besitzer", "Die Immobilie des Besitzers");
 * }
 * </pre>
 */
public final class Pair {
    /**
     * Das erste Element des Paars.
     */
    public Object first;

    /**
     * Das zweite Element des Paars.
     */
    public Object second;

    /**
     * Spezifischer Konstruktor der Klasse.
     * 
     * @param first Das erste Element des Paars.
     * @param second Das zweite Element des Paars.
     */
    public Pair (Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Konstruktor der Klasse.
     */
    public Pair() {}

    /**
     * Vergleicht ein anderes Objekt innerhalb eines Paars mit dem des aufrufenden Paars.
     * Ist dieses gleich, so gibt die Methode wahr, ansonsten falsch.
     * 
     * @param pair Ein Paar beliebigen Inhaltes.
     * 
     * @return Wahr - Beide Elemente der Paare sind jeweils gleich oder beide null.
     * @return Falsch - Das übergebene Objekt ist kein Paar oder die Elemente unterscheiden sich.
     */
    @Override
    public final boolean equals (Object pair) {
        // Both elements must match; a null element only matches a null element, and anything that
        // is not a Pair is unequal.
        if (pair == null || !(pair instanceof Pair))
            return false;
        final Pair aPair = (Pair) pair;
        return (this.first == null ? aPair.first == null : this.first.equals (aPair.first)) &&
               (this.second == null ? aPair.second == null : this.second.equals (aPair.second));
    }

    /**
     * Berechnet den HashCode des aufrufenden Paars.
     * 
     * @return Den Hashcode des aufrufenden Paars.
     */
    @Override
    public final int hashCode() {
        // Both elements add hashCode times 37 to the same start value, so <A, B> and <B, A> get
        // the same hash.
        long hash = 32452843L;
        if (first != null)
            hash = first.hashCode()*37+hash;
        if (second != null)
            hash = second.hashCode()*37+hash;

        // Folds the upper 32 bits into the lower ones. With both elements null, 32452843 has no
        // upper bits and is returned unchanged.
        return (int) (hash >>> 32) ^  (int) hash;
    }

    /**
     * Erzeugt eine String-Repräsentation des aufrufenden Paars.
     * Es stellt das Paar als Paar von spitzen Klammern <>
     * dar (z.B. <A, B>).
     * 
     * @return Ein String, der das Paar im Format {@code <first, second>} darstellt.
     */
    @Override
    public final String toString() {
        // Null elements print as "null", e.g. <null, B>.
        return (new StringBuilder ("<")).append (first).append (", ").append (second).append (">").toString();
    }
}
