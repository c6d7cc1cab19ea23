/*
 * Event carrying the polygon of a selected search area, fixed in the constructor and without
 * setters.
 */
package calnovan.view;

import calnovan.geom.XPolygon;

/**
 * 영역선택 이벤트.
 */
public class SrchAreaEvent {

    /**
     * 선택된(검색된) 영역.
     */
    private XPolygon area = null;

    public SrchAreaEvent(XPolygon area) {
        this.area = area;
    }

    public XPolygon getArea() {
        return area;
    }

}
