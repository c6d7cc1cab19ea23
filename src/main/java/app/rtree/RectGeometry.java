package app.rtree;

/**
 * Abstrakte Klasse zum Beschreiben von rechteckigen Geometrien.
 */
public abstract class RectGeometry
{

    private static final boolean containsPoint (float[] rect, int coordDim, float x, float y)
    {
        // Bounds are inclusive, so a point on an edge is contained.
        return (rect[0] <= x) && (x <= rect[2]) && (rect[1] <= y) && (y <= rect[3]);
    }

    /**
     * Ähnlich zum Orientierungstest. Stellt sicher, dass in jeder Dimension ein Rechteck R ein vollständig in einem Rechteck S enthalten ist:
     * Überschneidung von zwei umgebenden Rechtecken bedeutet:
     * <pre>
     * 	{@code
     * 	p.left &lt= q.right
     * 	p.right &gt= q.left
     * 	p.top &gt= q.bottom
     * 	p.bottom &lt= q.top
     *	}
     * </pre>
     */
    private static final boolean containsRect (float[] rectA, float[] rectB, int coordDim) {
        return (rectA[0] <= rectB[0]) && (rectB[1] <= rectA[1]) && (rectB[2] <= rectA[2]) && (rectA[3] <= rectB[3]);
    }

    /**
     * Prüft ob zwei Rechtecke sich schneiden
     *@param box1 Ein rechteckiger Umriss mit angegebener Koordinate.
     *@param box2 Ein rechteckiger Umriss mit angegebener Koordinate.
     *
     *@return Wahr, falls die beiden Umrisse sich schneiden oder einer der Umrisse null ist. Ansonsten gib falsch zurück.
     */
    protected static boolean intersects (float[] box1, float[] box2) {
        // A null box on either side counts as intersecting. Otherwise a corner of one box must lie
        // inside the other, or one box must contain the other.
        return (box1 == null) ||
               (box2 == null) ||
               containsPoint (box2, 2, box1[0], box1[3]) ||
               containsPoint (box2, 2, box1[0], box1[1]) ||
               containsPoint (box2, 2, box1[2], box1[3]) ||
               containsPoint (box2, 2, box1[2], box1[1]) ||
               containsPoint (box1, 2, box2[0], box2[3]) ||
               containsPoint (box1, 2, box2[0], box2[1]) ||
               containsPoint (box1, 2, box2[2], box2[3]) ||
               containsPoint (box1, 2, box2[2], box2[1]) ||
               containsRect (box1, box2, 2) ||
               containsRect (box2, box1, 2);
    }

}
