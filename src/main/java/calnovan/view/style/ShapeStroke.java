/*
 * Strokes a path by stamping copies of the given shapes along it at a fixed spacing, each turned
 * to follow the local direction. Curves are first flattened into straight segments, and a distance
 * counter is carried across segment boundaries so the spacing stays even around corners. The
 * shapes are used in order and, because repeating is true, wrap around cyclically.
 */
package calnovan.view.style;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Stroke that places the given shapes at fixed intervals along the path,
 * rotated to follow its direction.
 */
public class ShapeStroke implements Stroke{
    /**
     * Shapes to place, centred on the origin
     */
    private Shape[] shapes;
    /**
     * Distance between consecutive shapes along the path
     */
    private float spacing;
    /**
     * If true the shapes are repeated cyclically
     */
    private boolean repeating=true;
    /**
     * Reusable transform
     */
    private AffineTransform trans=new AffineTransform();
    /**
	 * Width of the original line
	 */    
    protected float width;
    
    public ShapeStroke(Shape[] 	s,float spacing,float width){  	
	    	this.spacing=spacing;  	
    		this.shapes=new Shape[s.length];
    		this.width = width;
    		for(int i=0;i<this.shapes.length;i++)
    		{
    			Rectangle2D bounds=s[i].getBounds2D();  		
    			// Each shape is moved so the centre of its bounds sits at the origin, so the
    			// placement point falls at the middle of each copy.
    			trans.setToTranslation(-bounds.getCenterX(), -bounds.getCenterY());
		    	this.shapes[i]=trans.createTransformedShape(s[i]);
    		}
	    	
	  }

    @Override
    public Shape createStrokedShape(Shape p){
    	GeneralPath result=new GeneralPath();
        // A flatness of 30 turns curves into line segments, so only move, line and close segments
        // reach the loop.
        PathIterator it = new FlatteningPathIterator(p.getPathIterator
                       (null), 30);
        float points[] = new float[6];	
        float moveX = 0, moveY = 0;
        float lastX = 0, lastY = 0;
        float thisX = 0, thisY = 0;
        int type = 0;
        float next = 0;
    	int currentShape=0;
    	int len=shapes.length;
        while (currentShape<len && !it.isDone()) {
            type = it.currentSegment(points);
            switch(type){
            case PathIterator.SEG_MOVETO:
                moveX = lastX = points[0];
                moveY = lastY = points[1];
                result.moveTo(moveX, moveY);
                // Each subpath starts with a shape placed exactly at its first point.
                next = 0;
                break;

            case PathIterator.SEG_CLOSE:
                // A close segment is treated as a straight line back to the subpath's start point.
                points[0] = moveX;
                points[1] = moveY;
            // Fall into....

            case PathIterator.SEG_LINETO:
                thisX = points[0];
                thisY = points[1];
                float dx = thisX-lastX;
                float dy = thisY-lastY;
                float distance = (float)Math.sqrt(dx*dx+dy*dy);
                if (distance >= next) {
                	float r=1.0f/distance;    	
            	    float angle = (float)Math.atan2(dy, dx);
                    while (currentShape<len && distance >= next) {
                    	// Copies are placed at offsets next, next+spacing and so on along the
                    	// segment. With length 10 and spacing 4, they land at 0, 4 and 8, and next
                    	// ends at 12.
                    	trans.setToTranslation(lastX+next*dx*r, lastY+next*dy*r);
                        trans.rotate(angle);
                        result.append(trans.createTransformedShape(shapes[currentShape]),false);
                        next += spacing;
                        currentShape++;
                        if(repeating){
                        	// With repeating on, the index wraps to 0, so the loop ends only when
                        	// the path is exhausted.
                        	currentShape%=len;
                        }
                    }
                }
                // The remainder carries into the next segment: 12 - 10 = 2, so the next copy sits
                // 2 units into the following segment.
                next = next - distance;
                lastX = thisX;
                lastY = thisY;
                break;
            }
            it.next();
        }
        return result;
    }
}
