package calnovan.geom;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;

/**
 * This class represents a 2D coordinate sequence.
 */
public class CoordinateSeq {
  /**
   * valueCount counts doubles, not points: x sits at even slots and y in the next odd slot. Slots
   * past valueCount are spare capacity.
   */
  private transient int    valueCount   = 0;
  transient double[] coords = null;

  public CoordinateSeq() {
    this(256); 
  }//constructor
  
  /**
   * capacity is in points, so the array holds twice as many doubles.
   */
  public CoordinateSeq(int capacity) {
    coords = new double[capacity<<1];
  }//constructor

  /**
   * A point equal to the last stored one is dropped, so consecutive duplicates never occur.
   * Non-adjacent repeats, such as a ring's closing point, are kept.
   */
  public void append(double x, double y) {
	  /**
	   * check for duplicate points
	   */
	  if (valueCount > 1 && coords[valueCount-2]==x && coords[valueCount-1]==y) return;

	  /**
	   * eventually expand array
	   */
    int arrLen = coords.length;
    // Grows by the current length clamped to 2..512 doubles: 8 becomes 16, 2048 becomes 2560, and
    // a zero-length array becomes 2.
    if (valueCount+2 > arrLen) {
      int newSize = arrLen;
      if (newSize>512) newSize=512;
      if (newSize<2) newSize=2;
      coords = Arrays.copyOf(coords, coords.length+newSize);
    }
    
  
    coords[valueCount++] = x;
    coords[valueCount++] = y;

  }

  /**
   * Resets this CoordinateSeq to delete all entries.
   * This keeps the array of coordinates.
   */
  public void reset() {
    valueCount = 0;
  }
    
  public int size() {
    return valueCount/2;
  }

  public double[] toArray() {
    double[] data = new double[valueCount];
    System.arraycopy(coords, 0, data, 0, valueCount);
    return data;
  }

  public GeneralPath toPath() {
    GeneralPath path = new GeneralPath();
    path.moveTo(getX(0),getY(0));
    for(int i=1,n=size();i<n;i++) {
      path.lineTo(getX(i),getY(i));
    }
    return path;
  }
  
    
  public Coordinate[] toCoordinate() {
    int size = size();
    Coordinate[] vertex = new Coordinate[size];
    for(int i=0;i<size;i++) {
      vertex[i]=new Coordinate(getX(i),getY(i));
    }
    return vertex;
  }

  
  
  public Coordinate get(int index) {
    return new Coordinate(coords[index+index],coords[index+index+1]);
  }
  
  public double getX(int index) {
    return coords[index+index];
  }

  public double getY(int index) {
    return coords[index+index+1];
  }

  public void move(double dx, double dy) {
    int n=valueCount/2;
    for(int i=0,j=0;i<n;i++) {
      coords[j++] += dx;
      coords[j++] += dy;
    }
  }

  public void move(double dx, double dy, int index) {
    if ((index<0 || index>=size()) ) return;
    index = index<<1;
    coords[index++] += dx;
    coords[index  ] += dy;
  }
 
  /**
   * Treats the sequence as a closed ring whose first and last points coincide. Moving either end
   * moves both, so the ring stays closed.
   */
  public void moveAtRing(double dx, double dy,int index) {
    if ((index<0 || index>=size()) ) return;
    //edge
    if (index==0 || index==size()-1) {
      coords[0] += dx; coords[1] += dy;       
      coords[valueCount-2] += dx; coords[valueCount-1] += dy;       
    } else {
      index = index<<1;
      coords[index++] += dx;
      coords[index  ] += dy;
    }
  }
  
  
  /**
   * Reallocates to the exact size, so spare capacity is lost. An out-of-range index is ignored.
   */
  public void remove(int index) {
    if ((index<0 || index>=size()) ) return;
    index = index<<1;
    double[] data = new double[valueCount-2];
    System.arraycopy(coords, 0, data, 0, index);
    System.arraycopy(coords, index+2, data, index, valueCount - (index+2));
    coords = data;
    valueCount = coords.length;
  }

  /**
   * Removing either end drops both copies of the closing point and recloses on the next point: A B
   * C A becomes B C B.
   */
  public void removeAtRing(int index) {
    if ((index<0 || index>=size()) ) return;
    //edge
    if (index==0 || index==size()-1) {
      double[] data = new double[valueCount-2];
      System.arraycopy(coords, 2, data, 0, valueCount-4);   
      data[data.length-2]=data[0];
      data[data.length-1]=data[1];
      coords = data;
      valueCount = coords.length;
    } else {
      index = index<<1;
      double[] data = new double[valueCount-2];
      System.arraycopy(coords, 0, data, 0, index);
      System.arraycopy(coords, index+2, data, index, valueCount - (index+2));
      coords = data;
      valueCount = coords.length;
    }
  }

  
  /**
   * Inserts before the point at index, so this cannot add a point after the last one.
   */
  protected void add(int index, double x,double y) {
    if ((index<0 || index>=size()) ) return;
    index = index<<1;
    double[] data = new double[valueCount+2];
    System.arraycopy(coords, 0, data, 0, index);
    data[index++]=x;
    data[index]=y;
    // index now points at the inserted y; the tail starting at the old point shifts two slots
    // right.
    System.arraycopy(coords, index-1, data, index+1, valueCount - (index-1));
    coords = data;
    valueCount = coords.length;
  }


  public void replace(int index,double x,double y) {
    if ((index<0 || index>=size()) ) return;
    index = index<<1;
    coords[index++] = x;
    coords[index  ] = y;
  }

  /**
   * Either end writes both the first and the last point, so the ring stays closed.
   */
  public void replaceAtRing(int index,double x,double y) {
    if ((index<0 || index>=size()) ) return;
    //edge
    if (index==0 || index==size()-1) {
      coords[0]=x; coords[1]=y;
      coords[valueCount-2]=x; coords[valueCount-1]=y;
    } else {
      index = index<<1;
      coords[index++] = x;
      coords[index  ] = y;
    }
  }


  /**
   * An empty sequence gives a zero-size envelope at the origin, which is not a null Envelope.
   */
  public final Envelope getEnvelope() {
    double minx = 0;
    double maxx,maxy;
    double miny;

    int i=valueCount;
    if (i>0) {
      miny=maxy=coords[--i];
      minx=maxx=coords[--i];
    } else {
      return new Envelope(0.0,0.0,0.0,0.0);
    }

    // Walks the pairs backwards, reading y before x.
    while (i>0) {
      double y = coords[--i];
      double x = coords[--i];
      if (x<minx) minx=x;
      if (y<miny)  miny=y;
      if (x>maxx) maxx=x;
      if (y>maxy)  maxy=y;
    }
    return new Envelope(minx,miny,maxx,maxy);
  }
  
  public boolean isEmpty() {
    if (valueCount==0) return true;
    return false;
  }

  public static void reverse(CoordinateSeq cs) {
    // Swaps points/2 pairs; with an odd count the middle point stays put, e.g. 5 points take 2
    // swaps.
    int len = cs.valueCount/2/2;
    for(int i=0,j=0;i<len;i++) {
      double x1 = cs.coords[j];
      double y1 = cs.coords[j+1];
      int oppX = cs.valueCount-2-j;
      int oppY = cs.valueCount-j-1;
      cs.coords[j  ]=cs.coords[oppX];
      cs.coords[j+1]=cs.coords[oppY];
      cs.coords[oppX]=x1;
      cs.coords[oppY]=y1;
      j+=2;
    }
  }
  
  @Override
  public String toString() {
    int n=size();
    StringBuilder buf = new StringBuilder(8192);
    buf.append("(");
    for(int i=0,j=0;i<n;i++) {
      double x = coords[j];
      double y = coords[j+1];
      if (j==0) {
    	  buf.append(x).append(" ").append(y);
      } else {
    	  buf.append(",").append(x).append(" ").append(y);
      }
      j+=2;
    }//for
    buf.append(")");
    return buf.toString();
  }

  /**
   * Return the nearest point on a segment to x,y if it lies within tolerance,
   * otherwise null.
   * @param x
   * @param y
   * @param tolerance max distance point to snap segment
   * @return
   */
  public AnyVertex getLineSnap(double x, double y,double tolerance) {
    AnyVertex any=null;
    double minDist = Double.MAX_VALUE;
    int size = size();
    for(int i=0,j=0;i<size-1;i++) {
      //make point to segment distance using calnovan.geom.Utility.getShortest
      AnyVertex av = Utility.getShortest(x,y, coords[j  ],coords[j+1], coords[j+2],coords[j+3]);
      // A distance of zero, a point on the segment, is the nearest, and ties keep the earliest
      // segment. The stored vertex index is the segment's start point.
      if (av.getLen()>=0) {
        if (minDist>av.getLen()) {
          minDist=av.getLen();
          any = new AnyVertex(av.getX(),av.getY(),minDist);
          any.setIndex(0, i, -1, -1);
        }
      }
      j+=2;
    }//for
    // The tolerance is applied only after the nearest segment has been found.
    if (any==null) return null;
    if (any.getLen()>tolerance) return null;
    return any;
  }
  

  /**
   * Return true if point x,y is on a segment...with some tolerance
   * @param x
   * @param y
   * @param tolerance max distance point to snap segment
   * @return
   */
  public boolean isLineSnap(double x, double y,double tolerance) {
    int size = size();
    // Segment i runs from point i to point i+1, so fewer than two points never match.
    for(int i=0,j=0;i<size-1;i++) {
      if (Line2D.ptSegDist(coords[j  ],coords[j+1], coords[j+2],coords[j+3], x,y )<=tolerance)
        return true;
      j+=2;
    }//for
    return false;
  }

  
  /**
   * Return a point snapped (or not) to a vertex.
   * @param x
   * @param y
   * @param tolerance - max distance point to snap vertex
   * @return
   */
  public AnyVertex getVertexSnap(double x, double y,double tolerance) {
    int size = size();
    // Returns the first vertex within tolerance in sequence order, not the nearest one.
    for(int i=0,j=0;i<size;i++) {
      double vx=coords[j  ];
      double vy=coords[j+1];
      double dist=Point2D.distance(vx,vy, x,y);
      if (dist<=tolerance) {
          //return a snap vertex with distance=dist
          AnyVertex any = new AnyVertex(vx,vy,dist);
          any.setIndex(0,i,-1,-1);
          return any;
      }
      j+=2;
    }//for
    return null;
  }
  


}//class
