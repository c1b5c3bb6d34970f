/*
 * Reads a list of rectangular screen areas from JSON through Gson field names, and turns each area
 * into a grid of pixel points at the centres of its cells. Each area gives its left-top and
 * right-bottom corners as percentages of the screen, plus a column and row count. getAreaKeyPoint
 * computes the points and caches them in keyPoints until a forced refresh, and getFirstPoint reads
 * only that cache. A transient point-to-View map sits beside the points: setAreaKeyViewMap fills
 * it, and clear empties it only while it is a HashMap.
 */
package com.quavino.gaming.hex;

import android.graphics.Point;
import android.view.View;

import com.quavino.android.enhance.network.SimpleHttp;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AreaLayout extends SimpleHttp.Response {

    @SerializedName("areas")
    private List<Area> areas;
    /**
     * Cache of the last computed key points; it stays null until getAreaKeyPoint first runs.
     */
    private ArrayList<Point> keyPoints;

    /**
     * Marked transient, so Gson leaves this map out of serialization and deserialization.
     */
    private transient Map<Point, ? extends View> areaPointMap;

    public final void clear() {
        // A map passed in through setAreaPointMap that is not a HashMap is left untouched here.
        if (areaPointMap instanceof HashMap) {
            ((HashMap<?, ?>) areaPointMap).clear();
        }
    }

    /**
     * Returns the cached list unless forceRefresh is set or nothing has been computed yet.
     * Otherwise it rebuilds the list, adding cols × rows points for each valid area, in area
     * order.
     */
    public final List<Point> getAreaKeyPoint(Point screenSize, boolean forceRefresh) {
        Intrinsics.checkParameterIsNotNull(screenSize, "screenSize");
        if (!forceRefresh) {
            List<Point> cached = this.keyPoints;
            if (cached != null) {
                return cached;
            }
        }
        // The list is replaced before the validity check, so an invalid layout caches an empty
        // list that later unforced calls return.
        this.keyPoints = new ArrayList<>();
        if (!isValid()) {
            List<Point> points = this.keyPoints;
            if (points == null) {
                Intrinsics.throwNpe();
            }
            return points;
        }
        List<Area> areaList = this.areas;
        // isValid has already ruled out null, so throwNpe is not reached here.
        if (areaList == null) {
            Intrinsics.throwNpe();
        }
        for (Area area : areaList) {
            // An area that fails Area.isValid adds no points and does not stop the other areas.
            if (area.isValid()) {
                List<Float> rightBottomPos = area.getRightBottomPos();
                if (rightBottomPos == null) {
                    Intrinsics.throwNpe();
                }
                float right = rightBottomPos.get(0).floatValue();
                List<Float> leftTopPos = area.getLeftTopPos();
                if (leftTopPos == null) {
                    Intrinsics.throwNpe();
                }
                float width = right - leftTopPos.get(0).floatValue();
                // Example: left-top (10, 20), right-bottom (50, 60), 2 cols and 4 rows give width
                // 40, cellWidth 20, height 40 and cellHeight 10, all in percent.
                float cellWidth = width / ((float) area.getCols());
                List<Float> rightBottomPos2 = area.getRightBottomPos();
                if (rightBottomPos2 == null) {
                    Intrinsics.throwNpe();
                }
                float bottom = rightBottomPos2.get(1).floatValue();
                List<Float> leftTopPos2 = area.getLeftTopPos();
                if (leftTopPos2 == null) {
                    Intrinsics.throwNpe();
                }
                float height = bottom - leftTopPos2.get(1).floatValue();
                float cellHeight = height / ((float) area.getRows());
                int i = 0;
                // The outer loop walks columns and the inner loop walks rows, so the points run
                // column by column: (col 0, row 0), (col 0, row 1), and so on.
                for (int colCount = area.getCols(); i < colCount; colCount = colCount) {
                    int i2 = 0;
                    for (int rowCount = area.getRows(); i2 < rowCount; rowCount = rowCount) {
                        List<Float> leftTopPos3 = area.getLeftTopPos();
                        if (leftTopPos3 == null) {
                            Intrinsics.throwNpe();
                        }
                        // positions are percentages of the screen size
                        int x = (int) (((((((float) i) + 0.5f) * cellWidth) + leftTopPos3.get(0).floatValue()) * ((float) screenSize.x)) / 100.0f);
                        List<Float> leftTopPos4 = area.getLeftTopPos();
                        if (leftTopPos4 == null) {
                            Intrinsics.throwNpe();
                        }
                        // Continuing the example on a 1000×2000 screen, cell (0, 0) gives x =
                        // (0.5·20 + 10)·1000/100 = 200 and y = (0.5·10 + 20)·2000/100 = 500; the
                        // int cast truncates any fraction.
                        int y = (int) (((((((float) i2) + 0.5f) * cellHeight) + leftTopPos4.get(1).floatValue()) * ((float) screenSize.y)) / 100.0f);
                        List<Point> points = this.keyPoints;
                        if (points == null) {
                            Intrinsics.throwNpe();
                        }
                        points.add(new Point(x, y));
                        i2++;
                    }
                    i++;
                }
            }
        }
        List<Point> points = this.keyPoints;
        if (points == null) {
            Intrinsics.throwNpe();
        }
        return points;
    }

    public final Map<Point, View> getAreaPointMap() {
        // Unchecked cast of the stored map; returns null until a map is set or created.
        return (Map<Point, View>) this.areaPointMap;
    }

    public final List<Area> getAreas() {
        return this.areas;
    }

    public final Point getFirstPoint() {
        Point pos;
        // Reads only the cache, so this is null before getAreaKeyPoint runs or when it produced no
        // points.
        if ((this.keyPoints != null) && (!this.keyPoints.isEmpty())) {
            pos = this.keyPoints.get(0);
        } else {
            pos = null;
        }
        return pos;
    }

    public final boolean isValid() {
        List<Area> list = this.areas;
        return !(list == null || list.isEmpty());
    }

    public final void setAreaKeyViewMap(Point point, View view) {
        Intrinsics.checkParameterIsNotNull(point, "point");
        Intrinsics.checkParameterIsNotNull(view, "view");
        if (this.areaPointMap == null) {
            // Created on first use, so callers need not set a map first.
            this.areaPointMap = new HashMap();
        }
        Map<Point, ? extends View> map = this.areaPointMap;
        // If a non-HashMap was set through setAreaPointMap, the put is skipped without any signal.
        if (map instanceof HashMap) {
            ((HashMap<Point, View>) map).put(point, view);
        }
    }

    public final void setAreaPointMap(Map<Point, ? extends View> map) {
        this.areaPointMap = map;
    }

    public final void setAreas(List<Area> list) {
        this.areas = list;
    }

    /**
     * One rectangle of the layout, with its corners in screen percentages and a grid size.
     */
    public static final class Area extends SimpleHttp.Response {

        @SerializedName("leftTopPos")
        private List<Float> leftTopPos;

        @SerializedName("rightBottomPos")
        private List<Float> rightBottomPos;

        @SerializedName("cols")
        private int cols;

        @SerializedName("rows")
        private int rows;

        public final int getCols() {
            return this.cols;
        }

        public final List<Float> getLeftTopPos() {
            return this.leftTopPos;
        }

        public final List<Float> getRightBottomPos() {
            return this.rightBottomPos;
        }

        public final int getRows() {
            return this.rows;
        }

        /**
         * Both corners need at least an x and a y entry, and cols and rows must be positive, so
         * getAreaKeyPoint never divides by a zero count.
         */
        public final boolean isValid() {
            List<Float> list = this.leftTopPos;
            return list != null && list.size() >= 2
                    && this.rightBottomPos != null && this.rightBottomPos.size() >= 2
                    && this.cols > 0 && this.rows > 0;
        }

        public final void setCols(int i) {
            this.cols = i;
        }

        public final void setLeftTopPos(List<Float> list) {
            this.leftTopPos = list;
        }

        public final void setRightBottomPos(List<Float> list) {
            this.rightBottomPos = list;
        }

        public final void setRows(int i) {
            this.rows = i;
        }
    }
}
