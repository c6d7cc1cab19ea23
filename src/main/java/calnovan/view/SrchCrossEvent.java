/*
 * Event carrying the start and end coordinates of a cross-section line; both are fixed in the
 * constructor and have no setters.
 */
package calnovan.view;

import calnovan.geom.Coordinate;

/**
 * 단면도정보.
 */
public class SrchCrossEvent {

    /**
     * 단면도 시작점.
     */
    private Coordinate start = null;


    /**
     * 단면도 끝점.
     */
    private Coordinate end = null;

    public SrchCrossEvent(Coordinate start, Coordinate end) {
        this.start = start;
        this.end = end;
    }

    public Coordinate getStart() {
        return start;
    }

    public Coordinate getEnd() {
        return end;
    }


}
