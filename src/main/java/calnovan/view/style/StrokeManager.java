/*
 * Maps integer line-type codes to java.awt.Stroke objects and back to their names, and hands out
 * strokes through one shared instance. Callers get the instance from getManager and then ask
 * getLine for a type and width. getLine looks that pair up in a map, and only on a miss does it
 * call createStroke. createStroke builds a dashed BasicStroke for the five single-line codes, one
 * of this package's stroke classes for the other codes, and a solid BasicStroke for any unknown
 * code. toString and asString convert between codes and constant names, and the two list methods
 * give callers the codes to enumerate.
 */
package calnovan.view.style;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

public class StrokeManager{
    /**
     * The hundreds digit groups the families: 1xx single lines, 2xx arrow, 3xx brush, 4xx rail,
     * 5xx double lines, 6xx fence, and 999 for the boundary. Every value must stay distinct,
     * because toString and createStroke use them as switch case labels.
     */
    public static final int ONE_LINE_SOLID = 100 ;       // 단일선 - 실선
    public static final int ONE_LINE_DOT = 101 ;          // 단일선 - 점선
    public static final int ONE_LINE_DASH = 102 ;         // 단일선 - 파선
    public static final int ONE_LINE_DASH_DOT = 103 ;   // 단일선 - 파점선
    public static final int ONE_LINE_DASH_2DOT = 104 ;  // 단일선 - 이점쇄선
    public static final int TWO_LINE_SOLID = 500 ;           // 이중선 - 실선
    public static final int TWO_LINE_DOT = 501 ;               // 이중선 - 점선
    public static final int TWO_LINE_DASH = 502 ;             // 이중선 - 파선
    public static final int TWO_LINE_DASH_DOT = 503 ;         // 이중선 - 파점선
    public static final int TWO_LINE_DASH_2DOT = 504 ;      // 이중선 - 이점쇄선
    public static final int MULTI_ARROW = 200 ;                     // 다중화살표선
    public static final int BRUSH_VERTICAL = 300 ;               // 붓 - 수직으로      ||
    public static final int BRUSH_SLASH = 301 ;                        // 붓 - 사선     //
    public static final int BRUSH_BACKSLASH = 302 ;                 // 붓 - 사선    \\
    public static final int ONE_LINE_RAIL = 401 ;                      // 단일철도(||||||||)
    public static final int TWO_LINE_RAIL = 402;                      // 이중철도(+++++++)
    public static final int FENCE_BOX = 600 ;                            // 담장-네모
    public static final int FENCE_CIRCLE = 601 ;                        // 담장-원
    public static final int FENCE_VERTICAL = 602 ;                    // 담장-세로선
    public static final int FENCE_SLASH = 603 ;                          // 담장-사선 //
    public static final int FENCE_BACKSLASH = 604 ;                  // 담장-사선 \\
    public static final int FENCE_ACULEUS = 605 ;                      // 담장-침
    public static final int ADMIN_BOUND = 999 ;                         // 행정구역경계

    /** Thread safe initialize singleton object holder */
    private static volatile StrokeManager manager = null;
    /**
     * Raw map from the String key built in getLine to its Stroke. HashMap itself is not
     * thread-safe, so access is serialized by the synchronized getLine and destroy. Entries are
     * never evicted, so one entry stays for each distinct type and width pair ever requested.
     */
    private Map strokeCache = null ;  // STROKE 별로 캐시처리,키("line-type"+width)/불변객체
/*----------------------------------------------------------------------------*/
    /** Get All BasicStroke Line Types */
    public static int [] getBasicLineTypes(){
        // Returns a new array on each call, so a caller may change it. These five are exactly the
        // codes that createStroke turns into a plain BasicStroke with a dash array.
        return new int[]{ONE_LINE_SOLID, ONE_LINE_DOT, ONE_LINE_DASH, ONE_LINE_DASH_DOT, ONE_LINE_DASH_2DOT};
    }
    /** Get All Line Types */
    public static int [] getAllLineTypes(){
        // Lists all 23 codes in family order rather than numeric order (the 500s come before 200).
        // Keep it in step with toString, asString and createStroke when a code is added.
        return new int[]{
            ONE_LINE_SOLID, ONE_LINE_DOT, ONE_LINE_DASH, ONE_LINE_DASH_DOT, ONE_LINE_DASH_2DOT,
            TWO_LINE_SOLID, TWO_LINE_DOT, TWO_LINE_DASH, TWO_LINE_DASH_DOT, TWO_LINE_DASH_2DOT,
            MULTI_ARROW,
            BRUSH_VERTICAL, BRUSH_SLASH, BRUSH_BACKSLASH,
            ONE_LINE_RAIL, TWO_LINE_RAIL,
            FENCE_BOX, FENCE_CIRCLE, FENCE_VERTICAL, FENCE_SLASH, FENCE_BACKSLASH, FENCE_ACULEUS,
            ADMIN_BOUND
        };
    }
/*----------------------------------------------------------------------------*/
    /** Double Check Locking Singleton Pattern */
    public static StrokeManager getManager(){
        // The first, unlocked check avoids locking once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each creating one. The
        // volatile field makes the fully built instance visible to other threads.
        if(manager == null){
            synchronized(StrokeManager.class){
                if(manager == null){
                    manager = new StrokeManager() ;
                }//end if
            }//end synchronized
        }//end if
        return manager;
    }
    /** to String */
    public static String toString(int lineType){
        String rs = "" ;
        // An unknown code yields the text "Unknown Type" instead of an exception, unlike asString;
        // for example, toString(105) returns "Unknown Type".
        switch(lineType){
            case ONE_LINE_SOLID : rs = "ONE_LINE_SOLID" ; break ;
            case ONE_LINE_DOT :  rs = "ONE_LINE_DOT" ; break ;
            case ONE_LINE_DASH : rs = "ONE_LINE_DASH" ; break ;
            case ONE_LINE_DASH_DOT : rs = "ONE_LINE_DASH_DOT" ; break ;
            case ONE_LINE_DASH_2DOT : rs = "ONE_LINE_DASH_2DOT" ; break ;

            case TWO_LINE_SOLID : rs = "TWO_LINE_SOLID" ; break ;
            case TWO_LINE_DOT :  rs = "TWO_LINE_DOT" ; break ;
            case TWO_LINE_DASH : rs = "TWO_LINE_DASH" ; break ;
            case TWO_LINE_DASH_DOT : rs = "TWO_LINE_DASH_DOT" ; break ;
            case TWO_LINE_DASH_2DOT : rs = "TWO_LINE_DASH_2DOT" ; break ;

            case MULTI_ARROW:  rs = "MULTI_ARROW" ; break ;

            case BRUSH_VERTICAL : rs = "BRUSH_VERTICAL" ; break ;
            case BRUSH_SLASH : rs = "BRUSH_SLASH" ; break ;
            case BRUSH_BACKSLASH : rs = "BRUSH_BACKSLASH" ; break ;
            case ONE_LINE_RAIL : rs = "ONE_LINE_RAIL" ; break ;
            case TWO_LINE_RAIL : rs = "TWO_LINE_RAIL" ; break ;

            case FENCE_BOX : rs = "FENCE_BOX" ; break ;
            case FENCE_CIRCLE : rs = "FENCE_CIRCLE" ; break ;
            case FENCE_VERTICAL : rs = "FENCE_VERTICAL" ; break ;
            case FENCE_SLASH : rs = "FENCE_SLASH" ; break ;
            case FENCE_BACKSLASH : rs = "FENCE_BACKSLASH" ; break ;
            case FENCE_ACULEUS : rs = "FENCE_ACULEUS" ; break ;
            case ADMIN_BOUND : rs = "ADMIN_BOUND" ; break ;
            default :rs = "Unknown Type" ;
        }
        return rs ;
    }
    /** as Number from String type */
    public static int asString(final String typeName){
        // Matching ignores case, so "one_line_dot" gives 101. A name that matches nothing throws
        // IllegalArgumentException, and a null name throws NullPointerException at this first
        // call. The strings mirror toString, so asString(toString(t)) returns t for every listed
        // code.
        if(typeName.equalsIgnoreCase("ONE_LINE_SOLID"))  return ONE_LINE_SOLID ;
        else if(typeName.equalsIgnoreCase("ONE_LINE_DOT"))  return ONE_LINE_DOT ;
        else if(typeName.equalsIgnoreCase("ONE_LINE_DASH"))  return ONE_LINE_DASH ;
        else if(typeName.equalsIgnoreCase("ONE_LINE_DASH_DOT"))  return ONE_LINE_DASH_DOT ;
        else if(typeName.equalsIgnoreCase("ONE_LINE_DASH_2DOT"))  return ONE_LINE_DASH_2DOT ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_SOLID"))  return TWO_LINE_SOLID ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_DOT"))  return TWO_LINE_DOT ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_DASH"))  return TWO_LINE_DASH ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_DASH_DOT"))  return TWO_LINE_DASH_DOT ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_DASH_2DOT"))  return TWO_LINE_DASH_2DOT ;
        else if(typeName.equalsIgnoreCase("MULTI_ARROW"))  return MULTI_ARROW ;
        else if(typeName.equalsIgnoreCase("BRUSH_VERTICAL"))  return BRUSH_VERTICAL ;
        else if(typeName.equalsIgnoreCase("BRUSH_SLASH"))  return BRUSH_SLASH ;
        else if(typeName.equalsIgnoreCase("BRUSH_BACKSLASH"))  return BRUSH_BACKSLASH ;
        else if(typeName.equalsIgnoreCase("ONE_LINE_RAIL"))  return ONE_LINE_RAIL ;
        else if(typeName.equalsIgnoreCase("TWO_LINE_RAIL"))  return TWO_LINE_RAIL ;
        else if(typeName.equalsIgnoreCase("FENCE_BOX"))  return FENCE_BOX ;
        else if(typeName.equalsIgnoreCase("FENCE_CIRCLE"))  return FENCE_CIRCLE ;
        else if(typeName.equalsIgnoreCase("FENCE_VERTICAL"))  return FENCE_VERTICAL ;
        else if(typeName.equalsIgnoreCase("FENCE_SLASH"))  return FENCE_SLASH ;
        else if(typeName.equalsIgnoreCase("FENCE_BACKSLASH"))  return FENCE_BACKSLASH ;
        else if(typeName.equalsIgnoreCase("FENCE_ACULEUS"))  return FENCE_ACULEUS ;
        else if(typeName.equalsIgnoreCase("ADMIN_BOUND"))  return ADMIN_BOUND ;
        else throw new IllegalArgumentException("Unknown TypeName. " + typeName);
    }
/*----------------------------------------------------------------------------*/
    /** Construct */
    private StrokeManager(){
        // Initial capacity 30: with the default load factor, the table grows only after about two
        // dozen entries, which is room for every type at one width.
        strokeCache = new HashMap(30);
    }
    /** Destroy */
    public synchronized void destroy(){
        // Synchronized like getLine, so it cannot interleave with a lookup or insert on the same
        // map.
        strokeCache.clear();
        strokeCache = null;
    }
/*----------------------------------------------------------------------------*/
    /** Default Line */
    public Stroke getDefaultLine(){
        // Shares the cache entry under key "100-0.25" with any caller that asks getLine for the
        // same pair.
        return getLine(ONE_LINE_SOLID, 0.25F);
    }
    /** getLine */
    public synchronized Stroke getLine(final int lineType, final float width ){
        // The key joins the code and Float.toString of the width; for example, type 101 at width
        // 2.0f gives "101-2.0". Every caller with the same key receives the same stroke object, so
        // no caller gets a fresh one.
        String key = String.valueOf(lineType) + "-" + width ;

        Stroke stroke = null;
        // A hit returns the stored stroke without building anything.
        if( (stroke = (Stroke)strokeCache.get(key) ) != null ) return stroke ; //Stroke 반환
        else{
            // The stroke is built while the lock is held, so concurrent misses on one key create
            // only one stroke. An unknown code is cached too, under its own key, holding the solid
            // fallback.
            Stroke stroke2 = createStroke(lineType, width);
            strokeCache.put(key, stroke2 ); // 캐시에 저장
            return stroke2 ; //Stroke 반환
        }//end if
    }
    /** createStroke */
    public Stroke createStroke(final int lineType, final float width ){
        // Always builds a new stroke and never reads or fills the cache; use getLine to reuse
        // strokes.
        Stroke stroke = null;
        switch(lineType){
            case ONE_LINE_SOLID :
                stroke = new BasicStroke(width);
            break;
            case ONE_LINE_DOT :
                // Dash lengths scale with width, so the pattern keeps its proportions: at width 2
                // the dot pattern is 4 on, 4 off. CAP_BUTT keeps each dash at its listed length,
                // the miter limit of 10 has no effect with a round join, and phase 0 starts the
                // pattern at the path's start.
                stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F, new float[] {2*width, 2*width}, 0);
            break;
            case ONE_LINE_DASH :
                // At width 2 this is 12 on, 12 off.
                stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F, new float[] {6*width, 6*width}, 0);
            break;
            case ONE_LINE_DASH_DOT :
                // At width 2 the cycle is 12 dash, 4 gap, 2 dot, 4 gap, which is 24 units long.
                stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F, new float[] {6*width, 2*width, 1.0f*width, 2*width}, 0);
            break;
            case ONE_LINE_DASH_2DOT :
                // Adds a second dot and gap: at width 2 the cycle is 12, 4, 2, 4, 2, 4, which is
                // 28 units long.
                stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0F, new float[] {6*width, 2*width, 1.0f*width,2*width,1.0f*width,2*width}, 0);
            break;
            case TWO_LINE_SOLID :
                // From here on, each code passes the width and a variant constant to a stroke
                // class in this package. The variant constants belong to those classes, not to the
                // codes here.
                stroke = new calnovan.view.style.TwoLineStroke(width, TwoLineStroke.SOLID);
            break;
            case TWO_LINE_DOT:
                stroke = new calnovan.view.style.TwoLineStroke(width, TwoLineStroke.DOT);
            break;
            case TWO_LINE_DASH:
                stroke = new calnovan.view.style.TwoLineStroke(width, TwoLineStroke.DASH);
            break;
            case TWO_LINE_DASH_DOT:
                stroke = new calnovan.view.style.TwoLineStroke(width, TwoLineStroke.DASH_DOT);
            break;
            case TWO_LINE_DASH_2DOT:
                stroke = new calnovan.view.style.TwoLineStroke(width, TwoLineStroke.DASH_2DOT);
            break;
            case MULTI_ARROW :
                stroke = new calnovan.view.style.SeparateArrowStroke(width);
            break;
            case BRUSH_VERTICAL :
                stroke = new calnovan.view.style.BrushStroke(width, BrushStroke.VERTICAL);
            break;
            case BRUSH_SLASH:
                stroke = new calnovan.view.style.BrushStroke(width, BrushStroke.SLASH);
            break;
            case BRUSH_BACKSLASH:
                stroke = new calnovan.view.style.BrushStroke(width, BrushStroke.BACKSLASH);
            break;
            case ONE_LINE_RAIL:
                stroke = new calnovan.view.style.RailStroke(width, RailStroke.ONE_RAIL);
            break;
            case TWO_LINE_RAIL:
                stroke = new calnovan.view.style.RailStroke(width, RailStroke.TWO_RAIL);
            break;
            case FENCE_BOX:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.BOX);
            break;
            case FENCE_CIRCLE:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.CIRCLE);
            break;
            case FENCE_VERTICAL:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.VERTICAL);
            break;
            case FENCE_SLASH:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.SLASH);
            break;
            case FENCE_BACKSLASH:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.BACKSLASH);
            break;
            case FENCE_ACULEUS:
                stroke = new calnovan.view.style.FenceStroke(width, FenceStroke.ACULEUS);
            break;
            case ADMIN_BOUND:
                stroke = new calnovan.view.style.AdminBoundStroke(width);
            break;
            default :
                // An unknown code falls back to a solid line of the requested width instead of
                // failing, so this method never returns null.
                stroke = new BasicStroke(width); //Default
        }//end switch
        return stroke ;
    }
}
