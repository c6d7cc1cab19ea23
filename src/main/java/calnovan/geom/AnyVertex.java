/*
 * Holds a point, a length and four indices that place the point in a geometry: the geometry, its
 * vertex, and a hole and that hole's vertex. The snap methods of CoordinateSeq build one with len
 * set to the distance from the query point, then call setIndex with (0, i, -1, -1). Indices
 * default to geomIndex 0 and -1 elsewhere.
 */
package calnovan.geom;

public class AnyVertex {
  private double len       = 0.0;
  private int    geomIndex       = 0;
  private int    geomVertexIndex = -1;
  private int    holeIndex       = -1;
  private int    holeVertexIndex = -1;
 

  private double x;
  private double y;
  
  
  public AnyVertex() {}

  /**
   * Sets all four indices to -1, geomIndex included, unlike the field default of 0 that the no-arg
   * constructor leaves in place.
   */
  public AnyVertex(double x,double y,double len){
    this(x,y,len,-1,-1,-1,-1);
  }  
  
  /**
   * Constructor
   * @param geomIndex1
   * @param geomVertexIndex1
   * @param holeIndex1 (inner ring)
   * @param holeVertexIndex1 (inner ring)
   */
  public AnyVertex(double x,double y,double len,int geomIndex1, int geomVertexIndex1, int holeIndex1, int holeVertexIndex1) {
    this.x = x;
    this.y = y;
    this.len=len;
    this.geomIndex       = geomIndex1;
    this.geomVertexIndex = geomVertexIndex1;
    this.holeIndex       = holeIndex1;
    this.holeVertexIndex = holeVertexIndex1;
  }

  /**
   * Overwrites all four indices at once; a hole index of -1 means the point is not on an inner
   * ring.
   */
  public void setIndex(int geomIndex1, int geomVertexIndex1, int holeIndex1, int holeVertexIndex1){
    this.geomIndex       = geomIndex1;
    this.geomVertexIndex = geomVertexIndex1;
    this.holeIndex       = holeIndex1;
    this.holeVertexIndex = holeVertexIndex1;
  }

  public int getGeomIndex() {
    return geomIndex;
  }
  
  public int getGeomVertexIndex() {
    return geomVertexIndex;
  }
  
  public int getHoleIndex() {
    return holeIndex;
  }
  
  public int getHoleVertexIndex() {
    return holeVertexIndex;
  }
  
  public double getLen(){
    return len;
  }
  
  public double getX() {
    return x;
  }
  
  public double getY() {
    return y;
  }
  
  
  /**
   * Writes the fields in a fixed order as comma-separated key=value pairs, e.g.
   * "x=1.0,y=2.0,len=0.5,geomIndex=0,geomVertexIndex=3,holeIndex=-1,holeVertexIndex=-1".
   */
  @Override   
  public String toString() {
    StringBuilder sb=new StringBuilder(60);
    sb.append("x=").append(x);
    sb.append(",y=").append(y);
    sb.append(",len=").append(len);
    sb.append(",geomIndex=").append(geomIndex);
    sb.append(",geomVertexIndex=").append(geomVertexIndex);
    sb.append(",holeIndex=").append(holeIndex);
    sb.append(",holeVertexIndex=").append(holeVertexIndex);
    return sb.toString();
  }
  

}//class
