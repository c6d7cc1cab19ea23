/*
 * Keeps an axis-aligned bounding box in four public fields. Its empty state is marked by maxx <
 * minx. setToNull writes that state, and isNull tests for it. Every containment and intersection
 * test checks isNull first, so an empty box contains and meets nothing, and area, width and height
 * are 0. reset puts each axis in min-to-max order. The expandToInclude methods grow the box, and
 * when it is empty they take the incoming values as the whole box.
 */
package calnovan.geom;

public class Envelope implements Cloneable {
  public double minx;
  public double miny;
  public double maxx;
  public double maxy;
  
  public Envelope() {
    setToNull();
  }//constructor
  
  public Envelope(double xmin, double ymin, double xmax, double ymax){
    reset(xmin,ymin,xmax,ymax);
  }//constructor
  
  /**
   * Swaps a reversed pair on each axis, e.g. reset(5,0,1,3) gives minx=1, maxx=5, miny=0, maxy=3;
   * equal values give a zero-width axis.
   */
  public void reset(double xmin, double ymin, double xmax, double ymax) {
    if (xmin < xmax) {
      minx = xmin;
      maxx = xmax;
    } else {
      minx = xmax;
      maxx = xmin;
    }

    if (ymin < ymax) {
      miny = ymin;
      maxy = ymax;
    } else {
      miny = ymax;
      maxy = ymin;
    }
  }
  
  /**
   * isNull inspects only the x pair, so minx=0 with maxx=-1 is what marks the box empty.
   */
  public void setToNull() {
    minx=0; maxx=-1;
    miny=0; maxy=-1;
  }
  
  public boolean isNull() {
    if (maxx<minx) return true;
    return false;
  }
 
  /**
   * Takes a point. The first point added to a null envelope makes it zero-size.
   */
  public void expandToInclude(double x,double y) {
    if (isNull() ) {
      minx=x;
      maxx=x;
      miny=y;
      maxy=y;
    } else {
      if(x<minx) minx = x;
      if(x>maxx) maxx = x;
      if(y<miny) miny = y;
      if(y>maxy) maxy = y;
    }
  }

  
  public void expandToInclude(Envelope bnd) {
    if (bnd.isNull()) return;
    expandToInclude(bnd.minx, bnd.miny, bnd.maxx, bnd.maxy);
  }
  
  /**
   * Values are taken as given and never swapped, so callers must pass xmin <= xmax and ymin <=
   * ymax.
   */
  public void expandToInclude(double xmin,double ymin,double xmax, double ymax) {
    if (isNull() ) {
      minx=xmin;
      maxx=xmax;
      miny=ymin;
      maxy=ymax;
    } else {
      if(xmin<minx) minx = xmin;
      if(xmax>maxx) maxx = xmax;
      if(ymin<miny) miny = ymin;
      if(ymax>maxy) maxy = ymax;
    }
  }

  public boolean contains(double xmin,double ymin,double xmax, double ymax) {
    if (isNull() ) return false;
    if ( xmin>=minx && xmax<=maxx && ymin>=miny && ymax<=maxy) return true;
    return false;
  }
  
  public boolean contains(double x,double y) {
    if (isNull() ) return false;
    if ( x>=minx && x<=maxx && y>=miny && y<=maxy) return true;
    return false;
  }

  public boolean contains(Envelope bnd) {
    if (isNull() ) return false;
    if ( bnd.minx>=minx && bnd.maxx<=maxx && bnd.miny>=miny && bnd.maxy<=maxy) return true;
    return false;
  }
  
  /**
   * Comparisons are strict, so boxes that only touch count as intersecting, e.g. x ranges [0,1]
   * and [1,2].
   */
  public boolean intersect(Envelope e2) {
    if (e2==null || isNull() || e2.isNull()) return false;
    if (e2.minx>maxx || e2.maxx<minx) return false;
    if (e2.miny>maxy || e2.maxy<miny) return false;
    return true;
  }
  
  public double area() {
    if (isNull()) return 0;
    return Math.abs(maxx - minx) * Math.abs(maxy - miny);
  }
  
  public Coordinate center() {
    return new Coordinate(minx + (maxx - minx) / 2.0D, miny + (maxy - miny) / 2.0D);
  }
 
  public double width() {
    if (isNull()) return 0;
    return maxx-minx;
  }
  
  public double height() {
    if (isNull()) return 0;
    return maxy-miny;
  }
  
  @Override
  public String toString() {
    return new String(""+minx+","+miny+","+maxx+","+maxy);
  }
  
  /**
   * Copies the fields directly rather than through reset, so an empty box stays empty in the copy.
   */
  @Override
  public Envelope clone() {
    Envelope bx = new Envelope();
    bx.minx=this.minx;
    bx.miny=this.miny;
    bx.maxx=this.maxx;
    bx.maxy=this.maxy;
    return bx;
  }
  
 /**
  * Returns null when either box is null or empty; otherwise it takes the larger minimum and the
  * smaller maximum on each axis, e.g. x ranges [0,4] and [2,6] give [2,4].
  */
 public static Envelope intersection(Envelope bbox1, Envelope bbox2) {
   if (bbox1==null|| bbox2==null||bbox1.isNull() || bbox2.isNull() ) return null;
   double dminx = Math.max(bbox1.minx, bbox2.minx);
   double dminy = Math.max(bbox1.miny, bbox2.miny);
   double dmaxx = Math.min(bbox1.maxx, bbox2.maxx);
   double dmaxy = Math.min(bbox1.maxy, bbox2.maxy);
   return new Envelope(dminx,dminy,dmaxx,dmaxy);
 }

    
}//class
