package calnovan.geom;

import calnovan.utils.LiteList;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 几何对象的常用工具
 */
public class Utility {

    /**
     * 绘制箭头
     * @param len 箭头长度
     * @param alpha 箭头与x轴的夹角
     * @return 箭头形状
     */
    public static Path2D.Double createArrow(int len, double alpha) {
        // The tip is at the origin and points along +x, with the barbs at plus and minus alpha
        // from the -x axis. Example: len 10 and alpha π/6 give barbs at about (-8.66, 5) and
        // (-8.66, -5).
        Path2D.Double arrow = new Path2D.Double();
        arrow.moveTo(0, 0);
        arrow.lineTo(0 - len * Math.cos(+alpha), len * Math.sin(+alpha));
        arrow.lineTo(0 - len * Math.cos(-alpha), len * Math.sin(-alpha));
        arrow.lineTo(0, 0);

        return arrow;
    }

    /**
     * 根据线段两个点,找到线生成线段与x轴正方向的夹角
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return 线段与x轴正方向的夹角(弧度值:-π到π)
     */
    public static double findLineAngle(int x1, int y1, int x2, int y2) {
        // atan2 covers vertical segments and all quadrants, and equal points give 0. Example:
        // (0,0) to (0,1) gives π/2.
        return Math.atan2((y2 - y1), (x2 - x1));
    }

    /**
     * 根据线段两个点,找到线生成线段与x轴正方向的夹角
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return 线段与x轴正方向的夹角(弧度值:-π到π)
     */
    public static double findLineAngle(double x1, double y1, double x2, double y2) {
        return Math.atan2((y2 - y1), (x2 - x1));
    }

    /**
     * 判断一组坐标是否是逆时针的
     * @param pts 坐标序列
     * @return 是否是逆时针
     * <p/>
     * 多边形的测试:逆时针的就是外部,顺时针的就是内部
     */
    public static boolean isCCW(final CoordinateSeq pts) {
        //找到最高的点,以便它不会落在直线
        int n = pts.size() - 1;
        // The ring is taken as closed, its last point repeating the first, so indices 0 to n-1 are
        // the distinct vertices. A single point has no orientation and returns false.
        if (n <= 0) {
            return false;
        }

        int iHighPt = 0;
        Coordinate highPoint = pts.get(0);
        for (int i = 1; i <= n; i++) {
            //遍历环去找高点
            Coordinate p = pts.get(i);
            // The strict comparison keeps the first of several equally high points.
            if (p.y > highPoint.y) {
                highPoint = p;
                iHighPt = i;
            }
        }
        //突出的点可以是最后一点,所以要跳过它
        int iPrev = iHighPt;
        // Step backwards, wrapping to n, past copies of the high point so the previous edge has
        // nonzero length. The walk stops if it comes back to the start.
        do {
            iPrev = iPrev - 1;
            if (iPrev < 0) {
                iPrev = n;
            }
        } while (pts.get(iPrev).equals(highPoint) && iPrev != iHighPt);
        int iNext = iHighPt;
        do {
            // The modulo by n never reaches index n, the closing copy of point 0.
            iNext = (iNext + 1) % n;
        } while (pts.get(iNext).equals(highPoint) && iNext != iHighPt);

        Coordinate prevPt = pts.get(iPrev);
        Coordinate nextPt = pts.get(iNext);

        /*如果无法找到一对不等的非水平线,说明线环是退化的。
         遇到这种情况，CCW可以随意指定。
         */
        if (prevPt.equals(highPoint) || nextPt.equals(highPoint) || prevPt.equals(nextPt)) {
            // If every neighbour equals the high point, or both neighbours coincide, the ring is
            // degenerate and false is returned by convention.
            return false;
        }
        //通过前后两条边的叉积符号找到环的取向
        double dx1 = highPoint.x - prevPt.x;
        double dy1 = highPoint.y - prevPt.y;
        double dx2 = nextPt.x - highPoint.x;
        double dy2 = nextPt.y - highPoint.y;

        // 稳健地求2x2行列式 | x1 y1 ; x2 y2 | 的符号,避免浮点误差
        double x2 = dx2;
        double y1 = dy1;
        double x1 = dx1;
        double y2 = dy2;
        // The sign variable records each row swap or negation made below, so that det ends as the
        // sign of x1*y2 - y1*x2 for the original values without forming either product. Example:
        // prev (0,0), high (1,1), next (2,0) give rows (1,1) and (1,-1), the determinant is -2, a
        // right turn, and the ring is clockwise.
        int sign = 1;
        int det;
        detSign:
        {
            // If x1 or y2 is zero the product x1*y2 vanishes, and the outer else returns the sign
            // of -y1*x2.
            if (x1 != 0.0 && y2 != 0.0) {
                if (y1 != 0.0 && x2 != 0.0) {
                    // 调整为 0 < y1 <= y2 的情况
                    if (0.0 < y1) {
                        if (0.0 < y2) {
                            if (!(y1 <= y2)) {
                                sign = -1;
                                double swapX = x1;
                                x1 = x2;
                                x2 = swapX;
                                double swapY = y1;
                                y1 = y2;
                                y2 = swapY;
                            }
                        } else if (y1 <= -y2) {
                            sign = -1;
                            x2 = -x2;
                            y2 = -y2;
                        } else {
                            double swapX = x1;
                            x1 = -x2;
                            x2 = swapX;
                            double swapY = y1;
                            y1 = -y2;
                            y2 = swapY;
                        }
                    } else if (0.0 < y2) {
                        if (-y1 <= y2) {
                            sign = -1;
                            x1 = -x1;
                            y1 = -y1;
                        } else {
                            double swapX = -x1;
                            x1 = x2;
                            x2 = swapX;
                            double swapY = -y1;
                            y1 = y2;
                            y2 = swapY;
                        }
                    } else if (y1 >= y2) {
                        x1 = -x1;
                        y1 = -y1;
                        x2 = -x2;
                        y2 = -y2;
                    } else {
                        sign = -1;
                        double swapX = -x1;
                        x1 = -x2;
                        x2 = swapX;
                        double swapY = -y1;
                        y1 = -y2;
                        y2 = swapY;
                    }
                    // 调整为 0 < x1 <= x2 的情况
                    if (0.0 < x1) {
                        // With 0 < y1 <= y2, x1 > 0 and x2 < 0, both terms of x1*y2 - y1*x2 are
                        // positive. The same holds when x1 > x2 > 0, so the sign is known at once.
                        if (!(0.0 < x2)) {
                            det = sign;
                            break detSign;
                        }
                        if (!(x1 <= x2)) {
                            det = sign;
                            break detSign;
                        }
                    } else {
                        if (0.0 < x2) {
                            det = -sign;
                            break detSign;
                        }
                        if (!(x1 >= x2)) {
                            det = -sign;
                            break detSign;
                        }
                        sign = -sign;
                        x1 = -x1;
                        x2 = -x2;
                    }
                    // 类似辗转相除,逐步缩小两个向量直到能确定符号
                    do {
                        // Each pass subtracts whole multiples of one row from the other, as in a
                        // Euclidean gcd, which keeps the determinant unchanged. The pass stops as
                        // soon as the sign of y1 or y2 settles the answer.
                        double k = Math.floor(x2 / x1);
                        x2 -= k * x1;
                        y2 -= k * y1;
                        if (y2 < 0.0) {
                            det = -sign;
                            break detSign;
                        }
                        if (y2 > y1) {
                            det = sign;
                            break detSign;
                        }
                        if (x1 > x2 + x2) {
                            if (y1 < y2 + y2) {
                                det = sign;
                                break detSign;
                            }
                        } else {
                            if (y1 > y2 + y2) {
                                det = -sign;
                                break detSign;
                            }
                            // Replacing row 2 by row 1 minus row 2 negates the determinant, so
                            // sign flips with it.
                            x2 = x1 - x2;
                            y2 = y1 - y2;
                            sign = -sign;
                        }
                        if (y2 == 0.0) {
                            det = x2 == 0.0 ? 0 : -sign;
                            break detSign;
                        }
                        if (x2 == 0.0) {
                            det = sign;
                            break detSign;
                        }
                        k = Math.floor(x1 / x2);
                        x1 -= k * x2;
                        y1 -= k * y2;
                        if (y1 < 0.0) {
                            det = sign;
                            break detSign;
                        }
                        if (y1 > y2) {
                            det = -sign;
                            break detSign;
                        }
                        if (x2 > x1 + x1) {
                            if (y2 < y1 + y1) {
                                det = -sign;
                                break detSign;
                            }
                        } else {
                            if (y2 > y1 + y1) {
                                det = sign;
                                break detSign;
                            }
                            x1 = x2 - x1;
                            y1 = y2 - y1;
                            sign = -sign;
                        }
                        if (y1 == 0.0) {
                            det = x1 == 0.0 ? 0 : sign;
                            break detSign;
                        }
                    } while (x1 != 0.0);
                    det = -sign;
                } else {
                    // Here y1 or x2 is zero, so only x1*y2 remains and its sign is the answer.
                    det = y2 > 0.0 ? (x1 > 0.0 ? 1 : -1) : (x1 > 0.0 ? -1 : 1);
                }
            } else {
                det = y1 != 0.0 && x2 != 0.0 ? (y1 > 0.0 ? (x2 > 0.0 ? -1 : 1) : (x2 > 0.0 ? 1 : -1)) : 0;
            }
        }

        boolean ringCCW;
        // Collinear neighbours of the top point lie on one line through it, so a previous point to
        // the right of the next one means the ring passes right to left along the top.
        if (det == 0) {
            // 共线时按前后点的x坐标决定方向
            ringCCW = prevPt.x > nextPt.x;
        } else {
            // A positive determinant is a left turn, and at the topmost vertex that means the ring
            // runs counter-clockwise.
            ringCCW = det > 0;
        }
        return ringCCW;
    }

    /**
     * <p>Gets the signed area of a ring. The signed area is positive if the
     * ring is oriented CW, negative if the ring is oriented CCW, and zero
     * if the ring is degenerate or flat.
     *
     * @param ring the sequence of coordinates forming the ring
     *
     * @return the signed area. If the rings points are given in a consistent
     * order, this value &gt; 0 for shells and &lt; 0 for holes */
    public static double signedArea(CoordinateSeq ring) {
        // toArray is read as interleaved x, y values, so n is the point count.
        double[] coords = ring.toArray();

        int n = coords.length / 2;

        // Fewer than three points enclose no area.
        if (n < 3) {
            return 0.0;
        }

        double sum = 0.0;
        int m = 0;
        // The ring is expected to be closed, so its n-1 edges cover it. Example:
        // (0,0),(1,0),(1,1),(0,1),(0,0) sums to 2 and returns -1, negative for this
        // counter-clockwise square.
        for (int i = 0; i < n - 1; i++) {
            double bx = coords[m];
            double by = coords[m + 1];
            double cx = coords[m + 2];

            sum += (bx + cx) * (coords[m + 3] - by);

            m += 2;
        }

        return -sum / 2.0;
    }

    /**
     * 获取多边形或者线的长度
     *
     * @param cs
     *
     * @return
     */
    public static double length(CoordinateSeq cs) {
        if (cs.isEmpty()) {
            return 0;
        }
        double total = 0;

        double[] coords = cs.toArray();

        int n = coords.length / 2;

        // This sums n-1 segment lengths, so a single point gives 0.
        for (int k = 1, m = 2; k < n; k++, m += 2) {
            total += Point2D.distance(coords[m], coords[m + 1], coords[m - 2], coords[m - 1]);
        }
        return total;
    }

    /**
     * 获取最长的线段
     *
     * @param cs
     *
     * @return
     */
    public static int getLongest(CoordinateSeq cs) {
        // This returns the start index of the longest segment, keeping the earliest on ties. It
        // returns 0 when there are fewer than two points or every segment has zero length.
        double max = 0;
        int num = cs.size();
        int longestIndex = 0;

        for (int i = 0; i < num - 1; i++) {
            double dis = Point2D.distance(cs.getX(i), cs.getY(i), cs.getX(i + 1), cs.getY(i + 1));
            if (dis > max) {
                longestIndex = i;
                max = dis;
            }
        }
        return longestIndex;
    }

    /**
     * 找到距离指定点最近的点
     *
     * @param cs 坐标序列
     * @param x  目标点
     * @param y
     *
     * @return AnyVertex
     */
    public static AnyVertex findShortestPointOnLine(CoordinateSeq cs, double x, double y) {
        AnyVertex vertex = null;
        double min = Double.MAX_VALUE;
        AnyVertex av;

        for (int i = 0; i < cs.size() - 1; i++) {
            av = getShortest(x, y, cs.getX(i), cs.getY(i), cs.getX(i + 1), cs.getY(i + 1));

            // A segment through the point, at distance zero, is the nearest. The result is null
            // when cs has fewer than two points.
            if (av.getLen() >= 0 && min > av.getLen()) {
                min = av.getLen();
                vertex = new AnyVertex(av.getX(), av.getY(), min);
                vertex.setIndex(0, i, -1, -1);
            }
        }
        return vertex;
    }

    /**
     * 获取由x,y和a,b构成的线段距离点p(x1,y1)最近的点
     *
     * @param x1
     * @param y1
     * @param x
     * @param y
     * @param a
     * @param b
     *
     * @return AnyVertex
     */
    public static AnyVertex getShortest(double x1, double y1, double x, double y, double a, double b) {
        double dx, dy, r;
        double px, py, s;

        // A zero-length segment would divide by zero below, so its single point is returned.
        if (x == a && y == b) {
            return new AnyVertex(x, y, Point2D.distance(x1, y1, x, y));
        }

        dx = a - x;
        dy = b - y;
        // r is the projection of the point onto the segment as a fraction of its length, 0 at
        // (x,y) and 1 at (a,b).
        r = (x1 - x) * dx + (y1 - y) * dy;
        r /= dx * dx + dy * dy;

        if (r <= 0.0) {
            return new AnyVertex(x, y, Point2D.distance(x1, y1, x, y));
        } else if (r >= 1.0) {
            return new AnyVertex(a, b, Point2D.distance(x1, y1, a, b));
        } else {
            px = x + r * (a - x);
            py = y + r * (b - y);
            // The absolute cross product divided by the length is the perpendicular distance.
            // Example: point (1,1) and segment (0,0)-(2,0) give r = 0.5, nearest point (1,0) and s
            // = 1.
            s = Math.abs((dx * (y - y1) - dy * (x - x1)) / (dx * dx + dy * dy));
            s *= Math.sqrt(dx * dx + dy * dy);
            return new AnyVertex(px, py, s);
        }
    }

    /**
     * 获取点P沿着直线x,y,a,b移动distance所处的位置
     *
     * @param x
     * @param y
     * @param a
     * @param b
     * @param distance
     *
     * @return double[x,y]
     */
    public static double[] getAwayPoint(double x, double y, double a, double b, double distance) {
        double len = Point2D.distance(x, y, a, b);
        // A distance beyond the far end gives null.
        if (distance > Math.abs(len)) {
            return null;
        }

        // The point lies distance/len of the way from (x,y) to (a,b); a zero-length segment gives
        // (x,y).
        double r = len == 0 ? 0 : distance / len;
        return new double[]{x + r * (a - x), y + r * (b - y)};
    }

    /**
     * 获取点[x,y,a,b]的中点坐标
     *
     * @param x
     * @param y
     * @param a
     * @param b
     *
     * @return double[x,y]
     */
    public static double[] getMidPoint(double x, double y, double a, double b) {
        return new double[]{(x + a) * (0.5), (y + b) * (0.5)};
    }

    /**
     * 获取线上点P沿此线的移动距离所到位置
     *
     * @param cs
     * @param distance
     *
     * @return AnyVertex
     */
    public static AnyVertex getAwayPoint(CoordinateSeq cs, double distance) {
        //已经移动的距离
        double movedLen = 0.0d;
        int size = cs.size();
        int read;

        for (read = 0; read < size - 1; read++) {
            double len = Point2D.distance(cs.getX(read), cs.getY(read), cs.getX(read + 1), cs.getY(read + 1));
            // The strict > means a distance landing exactly on a vertex moves on to the next
            // segment and starts it with zero left.
            if ((movedLen + Math.abs(len)) > distance) {
                break;
            } else {
                movedLen += len;
            }
        }

        // All segments were passed without covering the distance, so null is returned.
        if (read == size - 1 && movedLen < distance) {
            return null;
        }
        //剩余需要移动的距离
        distance -= movedLen;

        // A distance that reaches the last point exactly leaves read on it, with zero left.
        double[] point = getAwayPoint(cs.getX(read), cs.getY(read),
                cs.getX(Math.min(read + 1, size - 1)), cs.getY(Math.min(read + 1, size - 1)), distance);

        // The length stored here is the remainder within segment read, not the distance passed in.
        return new AnyVertex(point[0], point[1], distance, 0, read, -1, -1);
    }

    /**
     * 获取一个数组的几何对象和矩形求交点后的几何对象
     *
     * @param cs    数组
     * @param range 矩形范围
     *
     * @return 几何对象
     */
    public static CoordinateSeq[] intersects(final CoordinateSeq[] cs, final Envelope range) {
        ArrayList<CoordinateSeq> hs = new ArrayList<CoordinateSeq>(cs.length);
        CoordinateSeq[] css;
        int i, j;
        // Pieces from every input are flattened into one array.
        for (i = 0; i < cs.length; i++) {
            css = intersects(cs[i], range);
            if (css != null) {
                for (j = 0; j < css.length; j++) {
                    hs.add(css[j]);
                }
            }
        }

        return hs.toArray(new CoordinateSeq[hs.size()]);
    }


    /**
     * 获取几何对象和矩形求交点后的几何对象
     *
     * @param cs    要交的几何对象
     * @param range 矩形范围
     *
     * @return 交点后的几何对象
     */
    public static CoordinateSeq[] intersects(final CoordinateSeq cs, final Envelope range) {
        // This is a closed rectangle ring: points i and i+1 form edge i for i from 0 to 3, in the
        // order bottom, right, top, left.
        final CoordinateSeq MBR = new CoordinateSeq();
        MBR.append(range.minx, range.miny);
        MBR.append(range.maxx, range.miny);
        MBR.append(range.maxx, range.maxy);
        MBR.append(range.minx, range.maxy);
        MBR.append(range.minx, range.miny);

        final int size = cs.size();
        final ArrayList<CoordinateSeq> gs = new ArrayList<CoordinateSeq>();
        CoordinateSeq hs = new CoordinateSeq(size);

        int x1_index, mbr_index;
        double x1, y1, x2, y2;
        for (x1_index = 0; x1_index < size - 1; x1_index++) {
            x1 = cs.getX(x1_index);
            y1 = cs.getY(x1_index);
            x2 = cs.getX(x1_index + 1);
            y2 = cs.getY(x1_index + 1);
            hs.append(x1, y1);

            for (mbr_index = 0; mbr_index < 4; mbr_index++) {
                // 两线段相交
                Point2D.Double p;
                // Crossings are taken in rectangle edge order, not in order along the segment.
                p = intersect(x1, y1, x2, y2, MBR.getX(mbr_index), MBR.getY(mbr_index),
                        MBR.getX(mbr_index + 1), MBR.getY(mbr_index + 1));
                if (p != null) {
                    // A crossing ends the current piece. If the piece lies inside range it is
                    // closed at the crossing and kept when it has two points or more. Otherwise it
                    // is dropped, and a new piece starts at the crossing.
                    if (range.contains(hs.getEnvelope())) {
                        hs.append(p.x, p.y);
                        if (hs.size() > 1) gs.add(hs);
                        hs = new CoordinateSeq(size);
                    } else {
                        hs = new CoordinateSeq(size);

                        hs.append(p.x, p.y);
                    }

                }
            }

        }

        // 终点移动下,追加进HS中
        hs.append(cs.getX(size - 1), cs.getY(size - 1));
        // The last piece is kept only if it lies inside range and has at least two points.
        if (range.contains(hs.getEnvelope()) && hs.size() > 1)
            gs.add(hs);

        return gs.toArray(new CoordinateSeq[gs.size()]);
    }

    /**
     * 两个线段的交点及其它们的共线的情况:不共线,重合,平行
     *
     * @param x1 线段1起点
     * @param y1
     * @param x2 线段1终点
     * @param y2
     * @param x3 线段2起点
     * @param y3
     * @param x4 线段2终点
     * @param y4
     *
     * @return Point2D.Double
     */
    public static Point2D.Double intersect(final double x1, final double y1, final double x2, final double y2,
                                           final double x3, final double y3, final double x4, final double y4) {

        // 线段 L1 (x1,y1) to (x2,y2)
        // 线段 L2 (x3,y3) to (x4,y4)

        // s =  (y4 - y3)*(x2 - x1) - (x4 - x3)*(y2 - y1)
        // t =  (x4 - x3)*(y1 - y3) - (y4 - y3)*(x1 - x3)
        // u =  (x2 - x1)*(y1 - y3) - (y2 - y1)*(x1 - x3)

        double s, t, u;
        s = ((y4 - y3) * (x2 - x1)) - ((x4 - x3) * (y2 - y1));
        // A zero denominator means parallel or collinear segments, which give no point even when
        // they overlap.
        if (s == 0) {
            return null;
        }

        t = ((x4 - x3) * (y1 - y3)) - ((y4 - y3) * (x1 - x3));
        u = ((x2 - x1) * (y1 - y3)) - ((y2 - y1) * (x1 - x3));

        // t is the position on segment 1 and u the position on segment 2, each 0 at the start and
        // 1 at the end.
        t = t / s;
        u = u / s;

        // T,U < 0 或 > 1
        if (t < 0 || t > 1 || u < 0 || u > 1) {
            return null;
        }

        // T,U = 0
        if (t == 0 && u == 0) {
            // Segments meeting at both start points count as no intersection. Other endpoint
            // contacts are returned.
            return null;
        }

        // A intersection point between the segments is found.
        // We can then compute the point's actual coordinates:
        double ix, iy; // 交点
        ix = x1 + (t * (x2 - x1));
        iy = y1 + (t * (y2 - y1));

        return new Point2D.Double(ix, iy);
    }

    /**
     * 获取相交的交点
     *
     * @param b1
     * @param e1
     * @param b2
     * @param e2
     *
     * @return Point2D.Double
     */
    public static Point2D.Double intersect(final Point2D.Double b1, final Point2D.Double e1,
                                           final Point2D.Double b2, final Point2D.Double e2) {
        return intersect(b1.x, b1.y, e1.x, e1.y, b2.x, b2.y, e2.x, e2.y);
    }


    /**
     * 计算多边形的重心
     *
     * @param polygon 多边形
     *
     * @return 重心点坐标
     */
    public static Coordinate getCentre(final XPolygon polygon) {
        Coordinate centroid = new Coordinate(0.0d, 0.0d);
        Coordinate centroidTwo = new Coordinate(0.0d, 0.0d);
        double area = 0.0d;
        Coordinate[] res = polygon.getExterior().toCoordinate();
        // Triangles fan out from res[0]. temp is twice the signed area of triangle res[0], res[i],
        // res[i+1], and the summed coordinates are three times its centroid. Holes are ignored.
        // Example: square (0,0),(2,0),(2,2),(0,2),(0,0) gives two triangles of temp 4, a total of
        // 8 and sums of (24,24), so the centroid is (1,1).
        for (int i = 0; i < res.length - 1; i++) {
            centroidTwo.x = res[0].x + res[i].x + res[i + 1].x;
            centroidTwo.y = res[0].y + res[i].y + res[i + 1].y;
            double temp = (res[i].x - res[0].x) * (res[i + 1].y - res[0].y) - (res[i + 1].x - res[0].x)
                    * (res[i].y - res[0].y);
            centroid.x += temp * centroidTwo.x;
            centroid.y += temp * centroidTwo.y;
            area += temp;
        }
        // A ring of zero area gives NaN or infinite coordinates here.
        centroid.x = centroid.x / 3.0d / area;
        centroid.y = centroid.y / 3.0d / area;

        return new Coordinate(centroid.x, centroid.y);
    }

    // 将多个面的形状合并成一个形状
    public static Area toArea(XMultiPolygon mp) {
        // This is the union of all polygons, starting from polygon 0.
        Area area = toArea(mp.getPolygon(0));

        if (mp.getNumPolygon() > 1) {
            for (int i = 1; i < mp.getNumPolygon(); i++) {
                area.add(toArea(mp.getPolygon(i)));
            }
            return area;
        }
        return area;
    }

    /**
     * 返回面的形状
     *
     * @param polygon
     *
     * @return 外圈形状减去所有内圈后的形状
     */
    public static Area toArea(XPolygon polygon) {
        CoordinateSeq[] interior = polygon.getInterior();
        Area area = toArea(polygon.getExterior());//外圈

        if (interior == null || interior.length == 0) {
            return area;
        }

        // Each hole is cut out of the exterior, and the order of the holes does not change the
        // result.
        for (int i = 0; i < interior.length; i++) {
            area.subtract(toArea(interior[i]));
        }
        return area;
    }

    /**
     * 将坐标数组绘制成面形状
     *
     * @param cs 坐标数组
     *
     * @return 形状
     */
    public static Area toArea(CoordinateSeq cs) {
        return new Area(cs.toPath());
    }


    /**
     * 面形状转面
     *
     * @param area
     *
     * @return
     */
    public static XMultiPolygon toPolygon(Area area) {
        PathIterator path = area.getPathIterator(null);

        LiteList<CoordinateSeq> seqs = new LiteList<CoordinateSeq>();
        LiteList<CoordinateSeq> holes = new LiteList<CoordinateSeq>();
        CoordinateSeq cs = new CoordinateSeq();

        // 每个面的起始点下标
        int[] partIndex = new int[1];
        int partCount = 0;
        while (!path.isDone()) {
            // xy holds one point, enough for move and line segments. A path with curves would
            // write more values.
            double[] xy = new double[2];
            // 得到当前的坐标
            int type = path.currentSegment(xy);

            // 每一个面都有最后一个点所对应的Int类型时一个:
            // SEG_CLOSE,它标志着面已经构建完毕
            if (type == PathIterator.SEG_CLOSE) {
                int csize = cs.size();
                if (!cs.get(0).equals(cs.get(csize - 1))) {
                    // 不封面,合之
                    cs.append(cs.getX(0), cs.getY(0));
                }
                // Area's path gives holes the opposite orientation to outer rings and closes a
                // hole before the outer ring around it; holes wait for that ring.
                if (isCCW(cs)) {
                    holes.add(cs);
                } else {
                    // The outer ring takes the waiting holes it contains, which go before it.
                    Path2D outer = cs.toPath();
                    LiteList<CoordinateSeq> others = new LiteList<CoordinateSeq>();
                    for (int i = 0; i < holes.size(); i++) {
                        CoordinateSeq hole = (CoordinateSeq) holes.get(i);
                        if (outer.contains(hole.getX(0), hole.getY(0))) {
                            seqs.add(hole);
                        } else {
                            others.add(hole);
                        }
                    }
                    holes = others;

                    // partIndex grows one slot at a time and ends with one entry per outer ring,
                    // or a single 0 when there is none.
                    if (partCount > partIndex.length - 1) {
                        partIndex = Arrays.copyOf(partIndex, partIndex.length + 1);
                    }

                    // This records the index in seqs of the outer ring, the last of its part.
                    partIndex[partCount++] = seqs.size();
                    seqs.add(cs);
                }
                cs = new CoordinateSeq();
            } else {
                cs.append(xy[0], xy[1]);
            }
            path.next();
        }

        return new XMultiPolygon(seqs.toArray(new CoordinateSeq[seqs.size()]), partIndex);
    }

    /**
     * 判断两条线段是否相交(不包括在端点相交)
     *
     * @param ax first point of segment 1
     * @param ay
     * @param bx second point of segment 1
     * @param by
     * @param cx first point of segment 2
     * @param cy
     * @param dx second point of segment 2
     * @param dy
     * @return boolean 如果线段相交,返回true
     */
    public static boolean isCross(double ax, double ay, double bx, double by, double cx, double cy, double dx, double dy) {

        if (ax > bx) {
            double tmpx = ax;
            double tmpy = ay;
            ax = bx;
            ay = by;
            bx = tmpx;
            by = tmpy;
        }

        if (cx > dx) {
            double tmpx = cx;
            double tmpy = cy;
            cx = dx;
            cy = dy;
            dx = tmpx;
            dy = tmpy;
        }

        double check1 = ccw(ax, ay, bx, by, cx, cy);
        double check2 = ccw(ax, ay, bx, by, dx, dy);
        double check3 = ccw(cx, cy, dx, dy, ax, ay);
        double check4 = ccw(cx, cy, dx, dy, bx, by);
        // Each segment's endpoints must lie strictly on opposite sides of the other, so touching
        // or collinear segments return false.
        return (check1 * check2 < 0 && check3 * check4 < 0);
    }

    /**
     * This is the sign of the cross product (b-a) x (c-a): 1 when c is left of the line a to b, -1
     * when right, 0 when collinear. Example: a (0,0), b (1,0), c (0,1) gives 1.
     */
    public static int ccw(double ax, double ay, double bx, double by, double cx, double cy) {
        double sign = (bx * cy) - (ay * bx) - (ax * cy) - (by * cx) + (ax * by) + (ay * cx);
        if (sign > 0) return 1;
        if (sign < 0) return -1;
        return 0;  // colineal
    }
}
