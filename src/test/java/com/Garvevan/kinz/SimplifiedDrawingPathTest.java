/*
 * Tests SimplifiedDrawingPath by building pencil strokes from x,y pairs, simplifying them and
 * comparing the kept key points with expected lists, written as "x,y" strings. It also checks that
 * a stroke written and read back through Java serialization keeps its points and color.
 */
package com.Garvevan.kinz;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimplifiedDrawingPathTest {
    /**
     * xy holds flat x,y pairs: the first pair starts the stroke and each later pair extends it. An
     * odd count or an empty array throws an index error.
     */
    private static List<String> simplify(float... xy) {
        SimplifiedDrawingPath path = new SimplifiedDrawingPath(DrawingView.DrawingTool.PENCIL, 0, 5f, 255);
        path.moveTo(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            path.lineTo(xy[i], xy[i + 1]);
        }
        path.simplifyPath();
        return points(path);
    }

    private static List<String> points(SimplifiedDrawingPath path) {
        List<String> points = new ArrayList<>();
        for (PointF point : path.keyPoints) {
            // The int casts cut off fractions, so a point at 10.9,3.2 reads as "10,3".
            points.add((int) point.x + "," + (int) point.y);
        }
        return points;
    }

    @Test
    public void strokeKeepsOnlyItsCorners() {
        // The small bumps one unit high near each end are expected to go, while the 10,10 peak
        // stays.
        assertEquals(List.of("0,0", "10,10", "20,0"), simplify(0, 0, 2, 1, 4, 0, 10, 10, 16, 0, 18, 1, 20, 0));
    }

    @Test
    public void twoPointsStayAndPointsWithinToleranceGo() {
        assertEquals(List.of("0,0", "7,3"), simplify(0, 0, 7, 3));
        // Between ends at 0,0 and 20,0, a middle point 3 away from that line is expected to go,
        // while one 8 away is kept.
        assertEquals(List.of("0,0", "20,0"), simplify(0, 0, 10, 3, 20, 0));
        assertEquals(List.of("0,0", "10,8", "20,0"), simplify(0, 0, 10, 8, 20, 0));
    }

    @Test
    public void strokeSurvivesJavaSerialization() throws Exception {
        SimplifiedDrawingPath path = new SimplifiedDrawingPath(DrawingView.DrawingTool.PENCIL, 7, 5f, 255);
        path.moveTo(1, 2);
        path.lineTo(3, 4);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(path);
        }
        SimplifiedDrawingPath copy = (SimplifiedDrawingPath) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(List.of("1,2", "3,4"), points(copy));
        // 7 was passed as the second constructor argument, so this shows the color field survives
        // the round trip.
        assertEquals(7, copy.color);
    }
}
