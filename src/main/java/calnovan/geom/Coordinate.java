package calnovan.geom;

/**
 * A coordinate pair. Two coordinates are equal when their x and y are.
 */
public class Coordinate {
    public double x;
    public double y;

    public Coordinate(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Coordinate)) return false;
        Coordinate c = (Coordinate) obj;
        return Double.compare(x, c.x) == 0 && Double.compare(y, c.y) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return x + " " + y;
    }
}
