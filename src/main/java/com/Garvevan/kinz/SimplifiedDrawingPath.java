/*
 * Records one drawn stroke with its tool, color, width and alpha. It keeps an android Path for
 * drawing and, alongside it, the list of points that built that Path. moveTo and lineTo extend
 * both together. simplifyPath thins the points with Ramer-Douglas-Peucker and rebuilds the Path
 * from what remains. Serialization writes the points by hand and leaves path null, so recreatePath
 * must run after reading before the stroke is drawn.
 */
package com.Garvevan.kinz;

import android.graphics.Path;
import android.graphics.PointF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimplifiedDrawingPath implements Serializable {
    /**
     * Largest perpendicular distance, in coordinate units, at which an interior point may still be
     * dropped from a segment.
     */
    private static final float EPSILON = 5.0f;
    int alpha;
    int color;
    DrawingView.DrawingTool tool;
    transient Path path = new Path();
    /**
     * PointF is not Serializable, so writeObject and readObject carry the points as coordinates.
     */
    transient List<PointF> keyPoints = new ArrayList<>();
    float strokeWidth;

    public SimplifiedDrawingPath(DrawingView.DrawingTool tool, int color, float width, int alpha) {
        this.tool = tool;
        this.color = color;
        this.strokeWidth = width;
        this.alpha = alpha;
    }

    public void moveTo(float x, float y) {
        this.path.moveTo(x, y);
        this.keyPoints.add(new PointF(x, y));
    }

    public void lineTo(float x, float y) {
        this.path.lineTo(x, y);
        this.keyPoints.add(new PointF(x, y));
    }

    public void simplifyPath() {
        // With two or fewer points there is no interior point left to remove.
        if (this.keyPoints.size() <= 2) {
            return;
        }
        this.keyPoints = douglasPeucker(this.keyPoints, 0, this.keyPoints.size() - 1, EPSILON);
        recreatePath();
    }

    // Ramer-Douglas-Peucker simplification over keyPoints[startIndex..endIndex]
    private List<PointF> douglasPeucker(List<PointF> keyPoints, int startIndex, int endIndex, float epsilon) {
        // One or two adjacent indices have no interior points, so the range is returned unchanged.
        if (endIndex <= startIndex + 1) {
            return new ArrayList<>(keyPoints.subList(startIndex, endIndex + 1));
        }
        double maxDistance = 0.0;
        int splitIndex = 0;
        PointF startPoint = keyPoints.get(startIndex);
        PointF endPoint = keyPoints.get(endIndex);
        for (int i = startIndex + 1; i < endIndex; i++) {
            PointF keyPoint = keyPoints.get(i);
            double distance = perpendicularDistance(keyPoint, startPoint, endPoint);
            if (distance > maxDistance) {
                splitIndex = i;
                maxDistance = distance;
            }
        }
        List<PointF> result = new ArrayList<>();
        // Example: for (0,0), (10,8), (20,0) the middle point lies 8 from the chord, which is more
        // than 5, so the path is split there and all three points stay. With (10,3) in the middle,
        // only the two ends would remain.
        if (maxDistance > epsilon) {
            List<PointF> leftSubKeyPoints = douglasPeucker(keyPoints, startIndex, splitIndex, epsilon);
            List<PointF> rightSubKeyPoints = douglasPeucker(keyPoints, splitIndex, endIndex, epsilon);
            // The split point ends the left half and starts the right half, so dropping the left
            // half's last element keeps that point only once.
            result.addAll(leftSubKeyPoints.subList(0, leftSubKeyPoints.size() - 1));
            result.addAll(rightSubKeyPoints);
        } else {
            result.add(startPoint);
            result.add(endPoint);
        }
        return result;
    }

    private double perpendicularDistance(PointF point, PointF start, PointF end) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        double norm = Math.sqrt((dx * dx) + (dy * dy));
        // When start and end coincide, norm is 0 and the direction stays (0,0), so the result is
        // the plain distance from start.
        if (norm > 0.0) {
            dx /= norm;
            dy /= norm;
        }
        double pvx = point.x - start.x;
        double pvy = point.y - start.y;
        // Projects the offset onto the unit direction and subtracts that part, leaving the
        // perpendicular component. Example: start (0,0), end (10,0), point (5,3) gives dot 5, px
        // 0, py 3 and distance 3.
        double dotProduct = (dx * pvx) + (dy * pvy);
        double px = pvx - (dx * dotProduct);
        double py = pvy - (dotProduct * dy);
        return Math.sqrt((px * px) + (py * py));
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The count goes first so readObject knows how many x,y pairs follow, and both methods
        // must keep the same order.
        out.writeInt(keyPoints.size());
        for (PointF point : keyPoints) {
            out.writeFloat(point.x);
            out.writeFloat(point.y);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Field initializers of transient fields do not run during deserialization, so the list is
        // created here, and path stays null until recreatePath.
        keyPoints = new ArrayList<>();
        for (int count = in.readInt(); count > 0; count--) {
            keyPoints.add(new PointF(in.readFloat(), in.readFloat()));
        }
    }

    /**
     * Replaces path with a new Path that joins keyPoints in order with straight lines. An empty
     * list leaves an empty Path.
     */
    public void recreatePath() {
        this.path = new Path();
        if (this.keyPoints.isEmpty()) {
            return;
        }
        PointF startPoint = this.keyPoints.get(0);
        this.path.moveTo(startPoint.x, startPoint.y);
        for (int i = 1; i < this.keyPoints.size(); i++) {
            PointF point = this.keyPoints.get(i);
            this.path.lineTo(point.x, point.y);
        }
    }
}
