package com.valretia.dragonscales.boards;

public final class Triangles {
    /**
     * Signed value whose sign tells on which side of the line through
     * (ox, oy) and (tx, ty) the point (x, y) lies.
     */
    private static float cross(float x, float y, float ox, float oy, float tx, float ty) {
        return (x - tx) * (oy - ty) - (ox - tx) * (y - ty);
    }

    /**
     * Tells whether (x, y) lies inside the triangle (x1, y1), (x2, y2), (x3, 0).
     */
    public static boolean insideTriangle(float x, float y, float x1, float y1, float x2, float y2, float x3) {
        boolean d1 = cross(x, y, x1, y1, x2, y2) < 0;
        boolean d2 = cross(x, y, x2, y2, x3, 0) < 0;
        boolean d3 = cross(x, y, x3, 0, x1, y1) < 0;

        return d1 == d2 && d2 == d3;
    }
}
