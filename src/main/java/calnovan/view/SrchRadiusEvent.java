/*
 * Event carrying a radius search's center coordinate and length, both fixed in the constructor;
 * the length is stored with no range check.
 */
package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * 반경선택 이벤트.
 */
public class SrchRadiusEvent {

    /**
     * 검색 중심 좌표.
     */
    private Coordinate center = null;

    /**
     * 반경거리.
     */
    private double length = 0;


    public SrchRadiusEvent(Coordinate center, double length) {
        this.center = center;
        this.length = length;
    }

    public Coordinate getCenter() {
        return center;
    }

    public double getLength() {
        return length;
    }


}
