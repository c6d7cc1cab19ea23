/*
 * Static in-place sorts on lists. Theme styles are ordered by ascending sequence and layers by
 * ascending z-index, each by insertion sort. Geometries in a GeoList are ordered by descending
 * envelope miny with a three-way-partition quicksort. The insertion sorts swap only on strictly
 * greater keys, so equal keys keep their order; the quicksort does not keep it.
 */
package calnovan.view;

import calnovan.geom.XGeometry;
import calnovan.view.style.ThemeStyle;

import java.util.ArrayList;

/**
 * 각종 정렬처리 담당.
 */
public class Sorter {

    /**
     * ThemeStyleList 정렬처리 - sequence 적용.
     *
     * @param themeStyleList
     */
    public static void sortThemeStyle(ArrayList themeStyleList) {
        // Every element must be a ThemeStyle, or the cast throws ClassCastException; an empty list
        // is left unchanged.
        int n = themeStyleList.size();
        ArrayList a = themeStyleList;
        for (int i = 0; i < n; i++) {
            for (int j = i; j > 0 && ((ThemeStyle) a.get(j - 1)).getSequence() > ((ThemeStyle) a.get(j)).getSequence(); j--) {
                ThemeStyle t = (ThemeStyle) a.get(j);
                a.set(j, a.get(j - 1));
                a.set(j - 1, t);
            }
        }
    }

    /**
     * Layer를 ZOrder으로 정렬. ( 큰 값이 위, 낮은 값이 아래.)
     *
     * @param layerList
     */
    public static void sortLayerByOrder(ArrayList layerList) {
        // Every element must be a MapLayer; after sorting, the lowest zIndex comes first.
        int n = layerList.size();
        ArrayList a = layerList;
        for (int i = 0; i < n; i++) {
            for (int j = i; j > 0 && ((MapLayer) a.get(j - 1)).getLayerInfo().getZIndex() > ((MapLayer) a.get(j)).getLayerInfo().getZIndex(); j--) {
                MapLayer t = (MapLayer) a.get(j);
                a.set(j, a.get(j - 1));
                a.set(j - 1, t);
            }
        }
    }

    /**
     * 지오메트리의 높이값으로 정렬. (큰 것이 위로.)
     *
     * @param list
     */
    public static void sortGeomByHeight(GeoList list) {
        // Descending by miny; for example, minys 5, 1, 3 become 5, 3, 1.
        quickSort(list, 0, list.size());
    }

    //퀵소트
    private static void quickSort(GeoList x, int off, int len) {
        // Insertion sort on smallest arrays
        if (len < 7) {
            // Insertion sort for slices under 7 elements, moving a larger miny ahead of a smaller
            // one.
            for (int i = off; i < len + off; i++) {
                for (int j = i; j > off && x.get(j - 1).getEnvelope().miny < x.get(j).getEnvelope().miny; j--) {
                    swap(x, j, j - 1);
                }
            }
            return;
        }

        // Choose a partition element, v
        int m = off + (len >> 1);       // Small arrays, middle element
        if (len > 7) {
            int l = off;
            int n = off + len - 1;
            // Above 40 elements the pivot is a median of three medians; for example, len 48 gives
            // s = 6.
            if (len > 40) {        // Big arrays, pseudomedian of 9
                int s = len / 8;
                l = selectPivot(x, l, l + s, l + 2 * s);
                m = selectPivot(x, m - s, m, m + s);
                n = selectPivot(x, n - 2 * s, n - s, n);
            }
            m = selectPivot(x, l, m, n); // Mid-size, med of 3
        }
        XGeometry v = x.get(m);

        // Establish Invariant: v* (<v)* (>v)* v*
        int a = off, b = a, c = off + len - 1, d = c;
        // The comparisons are reversed for descending order: values equal to the pivot collect at
        // both ends, larger ones after the left end, smaller ones before the right end.
        while (true) {
            // b advances over values at or above the pivot, moving exact ties to the front block.
            while (b <= c && x.get(b).getEnvelope().miny >= v.getEnvelope().miny) {
                if (x.get(b).getEnvelope().miny == v.getEnvelope().miny) {
                    swap(x, a++, b);
                }
                b++;
            }
            // c retreats over values at or below the pivot, moving exact ties to the back block.
            while (c >= b && x.get(c).getEnvelope().miny <= v.getEnvelope().miny) {
                if (x.get(c).getEnvelope().miny == v.getEnvelope().miny) {
                    swap(x, c, d--);
                }
                c--;
            }
            if (b > c) {
                break;
            }
            swap(x, b++, c--);
        }

        // Swap partition elements back to middle
        int s, n = off + len;
        // Swaps the two blocks of pivot ties into the middle, between the larger and smaller runs.
        s = Math.min(a - off, b - a);
        swapRange(x, off, b - s, s);
        s = Math.min(d - c, n - d - 1);
        swapRange(x, b, n - s, s);

        // Recursively sort non-partition-elements
        if ((s = b - a) > 1) {
            // b - a elements greater than the pivot now start at off; d - c smaller ones end the
            // slice and are sorted next.
            quickSort(x, off, s);
        }
        if ((s = d - c) > 1) {
            quickSort(x, n - s, s);
        }
    }

    /**
     * Returns the index of the middle miny of three; for example, pa=3, pb=1, pc=2 gives index c.
     */
    private static int selectPivot(GeoList x, int a, int b, int c) {
        double pa = x.get(a).getEnvelope().miny;
        double pb = x.get(b).getEnvelope().miny;
        double pc = x.get(c).getEnvelope().miny;
        if (pa > pb) {
            return (pb > pc ? b : (pa > pc ? c : a));
        } else {
            return (pb < pc ? b : (pa < pc ? c : a));
        }
    }

    /**
     * Swaps x[a] with x[b].
     */
    private static void swap(GeoList x, int a, int b) {
        XGeometry t = x.get(a);
        x.set(a, x.get(b));
        x.set(b, t);
    }

    /**
     * Swaps x[a .. (a+n-1)] with x[b .. (b+n-1)].
     */
    private static void swapRange(GeoList x, int a, int b, int n) {
        // With n = 0, nothing is swapped.
        for (int i = 0; i < n; i++, a++, b++) {
            swap(x, a, b);
        }
    }
}
