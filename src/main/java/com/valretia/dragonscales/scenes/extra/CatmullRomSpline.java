/*
 * Samples a Catmull-Rom curve through the stored points into a caller-supplied array of existing
 * vectors. It uses cubic Hermite blending, with each tangent equal to half the difference of a
 * point's two neighbours, and keeps those tangents in two reused scratch fields.
 */
package com.valretia.dragonscales.scenes.extra;

import com.badlogic.gdx.math.Vector3;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CatmullRomSpline implements Serializable {
    public List<Vector3> points = new ArrayList<Vector3>();

    Vector3 startTangent = new Vector3();
    Vector3 endTangent = new Vector3();

    public final void addPoint(Vector3 point) {
        points.add(point);
    }

    public final void interpolate(Vector3[] out) {
        if (points.size() < 4) return;

        int resultIndex = 0;
        // Only points 1 to n-2 lie on the curve. Each segment writes its start point plus five
        // samples at t = 1/6 to 5/6, so five points fill 6*2+1 = 13 entries.
        for (int i = 1; i <= points.size() - 3; i++) {
            float t = 1f / 6f, step = 1f / 6f;

            out[resultIndex].set(points.get(i));
            startTangent.set(points.get(i + 1)).sub(points.get(i - 1)).scl(0.5f);
            endTangent.set(points.get(i + 2)).sub(points.get(i)).scl(0.5f);
            resultIndex++;

            for (int k = 0; k < 5; k++, t += step, resultIndex++) {
                Vector3 v = out[resultIndex].set(points.get(i)).scl(2 * t * t * t - 3 * t * t + 1);
                v.add(points.get(i + 1).cpy().scl(-2 * t * t * t + 3 * t * t));
                v.add(startTangent.cpy().scl(t * t * t - 2 * t * t + t));
                v.add(endTangent.cpy().scl(t * t * t - t * t));
            }
        }
        out[resultIndex].set(points.get(points.size() - 2));
    }
}
