/*
 * Lets the user draw and erase freehand strokes over a zoomed and scrolled page, keeping them in
 * named sets for each document. Touches are mapped from screen to page coordinates and built into
 * a stroke. On release the stroke is simplified and added to the current set, and each draw or
 * erase step is pushed on a bounded undo stack. onDraw applies the inverse transform to show the
 * current set plus the stroke in progress. Sets are stored in SharedPreferences under keys
 * prefixed by the document path. They are also exported or merged as JSON with coordinates scaled
 * to fractions of the page size, so setPageSize must be called before exporting or importing.
 */
package com.Garvevan.kinz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawingView extends View {

    private static final String TAG = "DrawingView";
    /**
     * Applied by simplify on ACTION_UP to page coordinates (touch positions already divided by
     * zoom), so a stroke keeps the same detail at any zoom level.
     */
    private static final float EPSILON = 5.0f; // قيمة الاختزال (يمكن تعديلها حسب الحاجة)
    private static final float PENCIL_STROKE_WIDTH = 5f;
    private static final float HIGHLIGHTER_STROKE_WIDTH = 20f;
    /**
     * Half-width of the square around the touch point, in page units, inside which a stroke
     * segment counts as hit by the eraser.
     */
    private static final float ERASER_TOUCH_TOLERANCE = 10f;
    /**
     * Once the undo stack grows past this count, ACTION_UP drops its oldest entry, so at most 20
     * steps can be undone.
     */
    private static final int MAX_ACTIONS = 20; // Maximum number of undo actions

    private static final int PENCIL_COLOR = Color.argb(128, 0, 0, 0); // Semi-transparent black
    private static final int HIGHLIGHTER_COLOR = Color.argb(128, 255, 255, 0); // Semi-transparent yellow

    /**
     * Alias of the list stored in allPaths for currentPathSet, so adding to or removing from it
     * changes the stored set directly; it is reassigned every time the set or the map changes.
     */
    private List<DrawingPath> paths;
    /**
     * Strokes hit during the current eraser gesture; onDraw hides them at once, but they leave
     * paths only on ACTION_UP, which allows one undoable erase per gesture.
     */
    private List<DrawingPath> pathsToRemove;
    private DrawingPath currentPath;
    private Paint paint;
    /**
     * Undo stack, newest last; it refers to strokes of the current set only, which is why
     * switching or deleting the current set clears it.
     */
    private List<Action> actions;
    private boolean isDrawingEnabled = false;
    /**
     * The vertical offset, the horizontal offset below and this zoom map page to screen as screen
     * = offset + zoom * page; onTouchEvent applies the inverse.
     */
    private float scrollOffsetY = 0f;
    private float zoomScale = 1.0f;

    private float lastZoomScale = 1.0f;
    private float currentXOffset = 0f;

    /**
     * Page size used to normalize strokes for export and to scale them back on import; a zero size
     * would give infinite or NaN coordinates under float division.
     */
    private float pageWidth;
    private float pageHeight;

    private float contentWidth = 0f;

    private float contentHeight = 0f;

    private DrawingTool currentTool = DrawingTool.HIGHLIGHTER;
    private String currentPathSet;
    /**
     * Named stroke sets; every public method assumes currentPathSet is a key of this map.
     */
    private Map<String, List<DrawingPath>> allPaths;

    /**
     * Prefix for the SharedPreferences keys, so each document keeps its own sets; null turns
     * saving and loading into no-ops.
     */
    private String currentPdfPath;

    private static final String PATHS_KEY = "paths";
    private static final String CURRENT_PATH_SET_KEY = "currentPathSet";

    private static final String PREFS_NAME = "DrawingViewPrefs";



    public enum DrawingTool {
        PENCIL, HIGHLIGHTER, ERASER
    }

    private enum ActionType {
        DRAW, ERASE
    }

    public void setCurrentPdfPath(String path) {
        this.currentPdfPath = path;
    }

    public void setPageSize(float width, float height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }


    /**
     * Stroke in page-independent form. On an 800x1000 page, point (400,250) becomes (0.5,0.25),
     * and width 20 becomes 20/min(800,1000)=0.025. Denormalized onto a 400x500 page, that gives
     * (200,125) and width 0.025*400=10.
     */
    private static class NormalizedDrawingPath implements Serializable {
        List<PointF> points;
        DrawingTool tool;
        int color;
        float normalizedStrokeWidth;
        int alpha;

        NormalizedDrawingPath(DrawingPath path, float pageWidth, float pageHeight) {
            points = new ArrayList<>();
            for (PointF point : path.points) {
                points.add(new PointF(point.x / pageWidth, point.y / pageHeight));
            }
            this.tool = path.tool;
            this.color = path.color;
            this.normalizedStrokeWidth = path.strokeWidth / Math.min(pageWidth, pageHeight);
            this.alpha = path.alpha;
        }

        DrawingPath denormalize(float pageWidth, float pageHeight) {
            float denormalizedStrokeWidth = normalizedStrokeWidth * Math.min(pageWidth, pageHeight);
            DrawingPath path = new DrawingPath(tool, color, denormalizedStrokeWidth, alpha);
            for (PointF normalizedPoint : points) {
                path.points.add(new PointF(normalizedPoint.x * pageWidth, normalizedPoint.y * pageHeight));
            }
            path.recreatePath();
            return path;
        }
    }

    /**
     * The points list holds the stroke's data; path is transient, so Gson skips it, and it has to
     * be rebuilt with recreatePath after deserializing.
     */
    private static class DrawingPath implements Serializable {
        transient Path path;
        List<PointF> points;
        DrawingTool tool;
        int color;
        float strokeWidth;
        int alpha; // مستوى الشفافية

        DrawingPath(DrawingTool tool, int color, float strokeWidth, int alpha) {
            this.path = new Path();
            this.points = new ArrayList<>();
            this.tool = tool;
            this.color = color;
            this.strokeWidth = strokeWidth;
            this.alpha = alpha;
        }


        /**
         * moveTo and lineTo append to path and points together, keeping the drawn shape and the
         * stored vertices in step.
         */
        void moveTo(float x, float y) {
            path.moveTo(x, y);
            points.add(new PointF(x, y));
        }

        void lineTo(float x, float y) {
            path.lineTo(x, y);
            points.add(new PointF(x, y));
        }

        /**
         * Rebuilds the drawable polyline from points; an empty list gives an empty Path.
         */
        void recreatePath() {
            path = new Path();
            if (!points.isEmpty()) {
                PointF start = points.get(0);
                path.moveTo(start.x, start.y);
                for (int i = 1; i < points.size(); i++) {
                    PointF point = points.get(i);
                    path.lineTo(point.x, point.y);
                }
            }
        }

        /**
         * Tests the segments between the stored vertices, since after simplification the vertices
         * of a straight stroke can lie far apart: the point of each segment nearest (x, y) must lie
         * inside a square of the given half-width around it.
         */
        boolean intersects(float x, float y, float tolerance) {
            for (int i = 0; i < points.size(); i++) {
                PointF start = points.get(i);
                // The last index pairs with itself, giving a zero-length segment, so a
                // single-point stroke can still be hit.
                PointF end = points.get(Math.min(i + 1, points.size() - 1));
                float dx = end.x - start.x;
                float dy = end.y - start.y;
                float lengthSquared = dx * dx + dy * dy;
                // t is the clamped projection onto the segment. For segment (0,0)-(10,0) and touch
                // (4,3), t=0.4, nearest point (4,0); |3|<=10 gives a hit. For touch (15,0), t
                // clamps to 1, giving (10,0).
                float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((x - start.x) * dx + (y - start.y) * dy) / lengthSquared));
                if (Math.abs(x - (start.x + t * dx)) <= tolerance && Math.abs(y - (start.y + t * dy)) <= tolerance) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Replaces the vertices with the reduced list and redraws from it; two or fewer points are
         * kept unchanged.
         */
        void simplify(float epsilon) {
            if (points.size() <= 2) return; // لا يوجد ما يمكن اختزاله
            points = douglasPeucker(points, epsilon);
            recreatePath();
        }


        /**
         * The first and last points are always kept; the recursion adds the kept interior points
         * between them in their original order.
         */
        private List<PointF> douglasPeucker(List<PointF> points, float epsilon) {
            if (points.size() < 3) {
                return new ArrayList<>(points);
            }
            int firstPoint = 0;
            int lastPoint = points.size() - 1;

            List<PointF> simplified = new ArrayList<>();
            simplified.add(points.get(firstPoint));
            douglasPeuckerRecursive(points, firstPoint, lastPoint, epsilon, simplified);
            simplified.add(points.get(lastPoint));
            return simplified;
        }

        /**
         * Finds the interior point farthest from the chord. If it lies beyond epsilon, both halves
         * are handled first-then-second around it, which keeps the output ordered. For
         * (0,0),(5,1),(10,0) and epsilon 5, the distance is 1, so (5,1) is dropped; with (5,8) it
         * is kept.
         */
        private void douglasPeuckerRecursive(List<PointF> points, int firstPoint, int lastPoint, float epsilon, List<PointF> simplified) {
            float maxDistance = 0;
            int index = 0;

            PointF first = points.get(firstPoint);
            PointF last = points.get(lastPoint);

            for (int i = firstPoint + 1; i < lastPoint; i++) {
                float distance = perpendicularDistance(points.get(i), first, last);
                if (distance > maxDistance) {
                    maxDistance = distance;
                    index = i;
                }
            }

            if (maxDistance > epsilon) {
                douglasPeuckerRecursive(points, firstPoint, index, epsilon, simplified);
                simplified.add(points.get(index));
                douglasPeuckerRecursive(points, index, lastPoint, epsilon, simplified);
            }
        }

        /**
         * Distance from point to the infinite line through both ends: the magnitude of the 2D
         * cross product divided by the chord length.
         */
        private float perpendicularDistance(PointF point, PointF lineStart, PointF lineEnd) {
            float dx = lineEnd.x - lineStart.x;
            float dy = lineEnd.y - lineStart.y;

            float mag = (float) Math.sqrt(dx * dx + dy * dy);

            return Math.abs((point.x - lineStart.x) * dy - (point.y - lineStart.y) * dx) / mag;
        }

    }

    /**
     * One undoable step; the constructor copies the list, so later clearing of pathsToRemove does
     * not empty a stored action.
     */
    private static class Action {
        ActionType type;
        List<DrawingPath> paths;

        Action(ActionType type, List<DrawingPath> paths) {
            this.type = type;
            this.paths = new ArrayList<>(paths);
        }
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stores allPaths in raw page coordinates, unlike the normalized export, together with the
     * current set name; apply writes the preferences asynchronously.
     */
    public void savePaths() {
        if (currentPdfPath == null) return;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String pathsJson = new Gson().toJson(allPaths);
        editor.putString(currentPdfPath + PATHS_KEY, pathsJson);
        editor.putString(currentPdfPath + CURRENT_PATH_SET_KEY, currentPathSet);
        editor.apply();
    }

    public void loadPaths() {
        if (currentPdfPath == null) return;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String pathsJson = sharedPreferences.getString(currentPdfPath + PATHS_KEY, null);

        if (pathsJson != null) {
            // TypeToken keeps the generic map and list types, which erasure would otherwise lose,
            // so Gson builds DrawingPath objects rather than plain maps.
            Type type = new TypeToken<HashMap<String, ArrayList<DrawingPath>>>(){}.getType();
            allPaths = new Gson().fromJson(pathsJson, type);

            // Recreate Path objects for each DrawingPath
            for (List<DrawingPath> pathList : allPaths.values()) {
                for (DrawingPath p : pathList) {
                    p.recreatePath();
                }
            }

            // The current set falls back to the default name if none was saved; paths then refers
            // to whatever the map holds under that name.
            currentPathSet = sharedPreferences.getString(currentPdfPath + CURRENT_PATH_SET_KEY, "اول تحديد");
            paths = allPaths.get(currentPathSet);
            invalidate();
        } else {
            allPaths.clear();
            currentPathSet = "اول تحديد";
            allPaths.put(currentPathSet, new ArrayList<>());
            paths = allPaths.get(currentPathSet);
        }
    }

    /**
     * Builds the shared Paint and starts with a single empty default set that paths refers to.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(PENCIL_STROKE_WIDTH);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);

        paths = new ArrayList<>();
        pathsToRemove = new ArrayList<>();
        actions = new ArrayList<>();
        allPaths = new HashMap<>();
        currentPathSet = "اول تحديد";
        allPaths.put(currentPathSet, new ArrayList<>());
        paths = allPaths.get(currentPathSet);
    }

    /**
     * Creates the set if it is new and makes it current; reselecting the current name keeps the
     * undo history.
     */
    public void setCurrentPathSet(String pathSet) {
        if (!allPaths.containsKey(pathSet)) {
            allPaths.put(pathSet, new ArrayList<>());
        }
        if (!pathSet.equals(currentPathSet)) {
            // The undo history holds the strokes of the set being left.
            actions.clear();
        }
        currentPathSet = pathSet;
        paths = allPaths.get(currentPathSet);
        invalidate();
    }

    public List<String> getPathSets() {
        return new ArrayList<>(allPaths.keySet());
    }

    public String getCurrentPathSet() {
        return currentPathSet;
    }


    /**
     * Paint carries the active tool's style; onTouchEvent copies its color, width and alpha into
     * each new stroke.
     */
    public void setDrawingTool(DrawingTool tool) {
        currentTool = tool;
        switch (tool) {
            case PENCIL:
                paint.setColor(PENCIL_COLOR);
                paint.setStrokeWidth(PENCIL_STROKE_WIDTH);
                // setAlpha after setColor replaces the alpha of 128 in PENCIL_COLOR, so pencil
                // strokes are stored with alpha 180.
                paint.setAlpha(180); // 70% opacity for pencil
                break;
            case HIGHLIGHTER:
                paint.setColor(HIGHLIGHTER_COLOR);
                paint.setStrokeWidth(HIGHLIGHTER_STROKE_WIDTH);
                break;
            case ERASER:
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(PENCIL_STROKE_WIDTH);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no tool selected, as after undo, touches draw nothing.
        if (!isDrawingEnabled || currentTool == null) return false;
        // Refreshes the alias in case allPaths was replaced, for example by loading or merging.
        paths = allPaths.get(currentPathSet);

        // Inverse of the onDraw transform: with zoom 2 and x offset 100, a touch at screen x 300
        // gives page x (300-100)/2 = 100.
        float x = (event.getX() - currentXOffset) / zoomScale;
        float y = (event.getY() - scrollOffsetY) / zoomScale;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (currentTool == DrawingTool.ERASER) {
                    // Each eraser gesture starts with an empty hit list.
                    pathsToRemove.clear();
                    eraseAt(x, y);
                } else {
                    currentPath = new DrawingPath(currentTool, paint.getColor(), paint.getStrokeWidth(), paint.getAlpha());
                    currentPath.moveTo(x, y);
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (currentTool == DrawingTool.ERASER) {
                    eraseAt(x, y);
                } else {
                    currentPath.lineTo(x, y);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                if (currentTool == DrawingTool.ERASER) {
                    if (!pathsToRemove.isEmpty()) {
                        // The hit list is copied before clearing, then the strokes are removed as
                        // one ERASE step.
                        actions.add(new Action(ActionType.ERASE, new ArrayList<>(pathsToRemove)));
                        paths.removeAll(pathsToRemove);
                        pathsToRemove.clear();
                    }
                } else {
                    // The stroke is simplified before it is stored, so the saved vertices, the
                    // undo entry and hit tests all use the reduced point list.
                    currentPath.simplify(EPSILON); // اختزال النقاط
                    paths.add(currentPath);
                    actions.add(new Action(ActionType.DRAW, Collections.singletonList(currentPath)));
                    currentPath = null;
                }
                // Limit the number of actions to MAX_ACTIONS
                if (actions.size() > MAX_ACTIONS) {
                    actions.remove(0);
                }
                invalidate();
                break;

            // Other actions are not consumed and leave the stroke in progress as it is.
            default:
                return false;
        }

        return true;
    }
    /**
     * Reverses the newest step: a DRAW removes its stroke, while an ERASE re-adds its strokes at
     * the end of the list, so they then draw above the others. The tool is then cleared, so
     * touches are ignored until a tool is chosen again.
     */
    public boolean undo() {
        if (actions.isEmpty()) return false;

        Action lastAction = actions.remove(actions.size() - 1);
        if (lastAction.type == ActionType.DRAW) {
            paths.removeAll(lastAction.paths);
        } else {
            paths.addAll(lastAction.paths);
        }
        resetToolSelection();
        invalidate();
        return true;
    }

    public void resetToolSelection() {
        currentTool = null; // Reset to no tool selected
    }
    /**
     * Collects every stroke of the current set near the touch point, once each, across all move
     * events of the gesture.
     */
    private void eraseAt(float x, float y) {
        for (DrawingPath path : paths) {
            if (path.intersects(x, y, ERASER_TOUCH_TOLERANCE) && !pathsToRemove.contains(path)) {
                pathsToRemove.add(path);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translating before scaling gives screen = offset + zoom * page, matching the mapping in
        // onTouchEvent.
        canvas.save();
        canvas.translate(currentXOffset, scrollOffsetY);
        canvas.scale(zoomScale, zoomScale, 0, 0);

        for (DrawingPath path : allPaths.get(currentPathSet)) {
            // Strokes already hit by the eraser are hidden while the gesture is still running.
            if (!pathsToRemove.contains(path)) {
                // The shared paint is restyled for each stroke, since strokes differ in color,
                // width and alpha.
                paint.setColor(path.color);
                paint.setStrokeWidth(path.strokeWidth);
                paint.setAlpha(path.alpha);
                canvas.drawPath(path.path, paint);
            }
        }
        if (currentPath != null) {
            paint.setColor(currentPath.color);
            paint.setStrokeWidth(currentPath.strokeWidth);
            paint.setAlpha(currentPath.alpha);
            canvas.drawPath(currentPath.path, paint);
        }
        canvas.restore();
    }

    public void setDrawingEnabled(boolean enabled) {
        this.isDrawingEnabled = enabled;
    }

    public boolean isDrawingEnabled() {
        return isDrawingEnabled;
    }

    public void clear() {
        allPaths.get(currentPathSet).clear();
        invalidate();
    }

    /**
     * Drops every set and starts over with one empty set under the name written here.
     */
    public void clearAll() {
        allPaths.clear();
        currentPathSet = "التحديد الاول";
        allPaths.put(currentPathSet, new ArrayList<>());
        paths = allPaths.get(currentPathSet);
        invalidate();
    }

    public void setScrollOffset(float offset) {
        this.scrollOffsetY = offset;
        invalidate();
    }

    public void setZoom(float scale) {
        this.zoomScale = scale;
        invalidate();
    }

    /**
     * Sets the whole page-to-screen mapping at once; the content size is stored as given.
     */
    public void updateViewport(float zoom, float xOffset, float yOffset, float contentW, float contentH) {
        this.zoomScale = zoom;
        this.currentXOffset = xOffset;
        this.scrollOffsetY = yOffset;
        this.contentWidth = contentW;
        this.contentHeight = contentH;
        invalidate();
    }
    public DrawingTool getCurrentTool() {
        return currentTool;
    }
    /**
     * A null name exports every set.
     */
    public String serializeDrawings() {
        return serializeDrawings(null);
    }
    /**
     * Builds JSON holding the normalized sets, the requested set name (null for a full export) and
     * the page size. Any failure, including an unknown set name, is logged and rethrown as
     * RuntimeException.
     */
    public String serializeDrawings(String pathSetName) {
        try {
            Gson gson = new Gson();
            Map<String, List<NormalizedDrawingPath>> normalizedPaths = new HashMap<>();

            if (pathSetName == null) {
                // Serialize all path sets
                for (Map.Entry<String, List<DrawingPath>> entry : allPaths.entrySet()) {
                    normalizedPaths.put(entry.getKey(), normalizePaths(entry.getValue()));
                }
            } else {
                // Serialize only the specified path set
                List<DrawingPath> pathSet = allPaths.get(pathSetName);
                Log.d(TAG, "path set name: "+pathSetName);
                if (pathSet == null) {
                    throw new IllegalArgumentException("Path set not found: " + pathSetName);
                }
                normalizedPaths.put(pathSetName, normalizePaths(pathSet));
            }

            SerializedDrawingData data = new SerializedDrawingData(normalizedPaths, pathSetName, pageWidth, pageHeight);

            return gson.toJson(data);
        } catch (Exception e) {
            Log.e(TAG, "Error serializing drawings", e);
            throw new RuntimeException("Error serializing drawings", e);
        }
    }

    private List<NormalizedDrawingPath> normalizePaths(List<DrawingPath> paths) {
        List<NormalizedDrawingPath> normalizedPaths = new ArrayList<>();
        for (DrawingPath path : paths) {
            normalizedPaths.add(new NormalizedDrawingPath(path, pageWidth, pageHeight));
        }
        return normalizedPaths;
    }

    /**
     * Returns true whenever the merge parses and applies, and false if it throws.
     */
    public boolean deserializeDrawings(String drawingsJson) {
        boolean hasNewData = mergeImportedDrawings(drawingsJson);
        return hasNewData;
    }

    /**
     * Fails if the old name is missing or the new one is taken; otherwise it moves the list under
     * the new name, follows it if it was current, and saves.
     */
    public boolean renamePathSet(String oldName, String newName) {
        if (allPaths.containsKey(oldName) && !allPaths.containsKey(newName)) {
            List<DrawingPath> pathSet = allPaths.remove(oldName);
            allPaths.put(newName, pathSet);

            // Update the current path set if it was renamed
            if (currentPathSet.equals(oldName)) {
                currentPathSet = newName;
            }

            // Save the changes
            saveAllPaths();

            return true;
        }
        return false;
    }

    public void saveAllPaths() {
        if (currentPdfPath == null) return;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String pathsJson = new Gson().toJson(allPaths);
        editor.putString(currentPdfPath + PATHS_KEY, pathsJson);
        editor.putString(currentPdfPath + CURRENT_PATH_SET_KEY, currentPathSet);
        editor.apply();
    }

    /**
     * Works like loadPaths, but creates an empty list when the saved current set name is missing
     * from the map, so paths is never null afterwards.
     */
    public void loadAllPaths() {
        if (currentPdfPath == null) return;

        SharedPreferences sharedPreferences = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String pathsJson = sharedPreferences.getString(currentPdfPath + PATHS_KEY, null);

        if (pathsJson != null) {
            Type type = new TypeToken<HashMap<String, ArrayList<DrawingPath>>>(){}.getType();
            allPaths = new Gson().fromJson(pathsJson, type);

            // Recreate Path objects for each DrawingPath
            for (List<DrawingPath> pathList : allPaths.values()) {
                for (DrawingPath p : pathList) {
                    p.recreatePath();
                }
            }

            currentPathSet = sharedPreferences.getString(currentPdfPath + CURRENT_PATH_SET_KEY, "اول تحديد");
            paths = allPaths.get(currentPathSet);
            if (paths == null) {
                paths = new ArrayList<>();
                allPaths.put(currentPathSet, paths);
            }
            invalidate();
        } else {
            allPaths.clear();
            currentPathSet = "اول تحديد";
            allPaths.put(currentPathSet, new ArrayList<>());
            paths = allPaths.get(currentPathSet);
        }
    }

    /**
     * Adds each imported set under a name not already used, scaling points to this view's page
     * size, so strokes line up on a page of a different pixel size.
     */
    public boolean mergeImportedDrawings(String drawingsJson) {
        try {
            SerializedDrawingData importedData = new Gson().fromJson(drawingsJson, SerializedDrawingData.class);
            Map<String, String> renamedSets = new HashMap<>();

            for (Map.Entry<String, List<NormalizedDrawingPath>> entry : importedData.paths.entrySet()) {
                String originalName = entry.getKey();
                String newName = getUniquePathSetName(originalName);
                renamedSets.put(originalName, newName);

                List<DrawingPath> denormalizedPaths = new ArrayList<>();
                for (NormalizedDrawingPath normalizedPath : entry.getValue()) {
                    denormalizedPaths.add(normalizedPath.denormalize(pageWidth, pageHeight));
                }
                allPaths.put(newName, denormalizedPaths);
            }

            // Update current path set if necessary
            if (renamedSets.containsKey(importedData.currentPathSet)) {
                currentPathSet = renamedSets.get(importedData.currentPathSet);
            } else if (importedData.currentPathSet != null) {
                currentPathSet = importedData.currentPathSet;
            }

            paths = allPaths.get(currentPathSet);
            invalidate();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error merging imported drawings", e);
            return false;
        }
    }

    /**
     * Appends 2, 3 and so on until the name is free: if A and A2 exist, A becomes A3.
     */
    private String getUniquePathSetName(String baseName) {
        String newName = baseName;
        int suffix = 2;
        while (allPaths.containsKey(newName)) {
            newName = baseName + suffix;
            suffix++;
        }
        return newName;
    }

    /**
     * JSON wrapper shared by serializeDrawings and mergeImportedDrawings.
     */
    private static class SerializedDrawingData {
        Map<String, List<NormalizedDrawingPath>> paths;
        String currentPathSet;
        float pageWidth;
        float pageHeight;

        SerializedDrawingData(Map<String, List<NormalizedDrawingPath>> paths, String currentPathSet, float pageWidth, float pageHeight) {
            this.paths = paths;
            this.currentPathSet = currentPathSet;
            this.pageWidth = pageWidth;
            this.pageHeight = pageHeight;
        }
    }

    public boolean deletePathSet(String name) {

        // At least one set must remain, so that currentPathSet always has a list.
        if (allPaths.size() <= 1) {
            return false; // Cannot delete the last remaining path set
        }

        if (allPaths.containsKey(name)) {
            allPaths.remove(name);
            if (currentPathSet.equals(name)) {
                // If we're deleting the current path set, switch to the first available set
                currentPathSet = allPaths.keySet().iterator().next();
                actions.clear();
            }
            paths = allPaths.get(currentPathSet);
            saveAllPaths();
            invalidate();
            return true;
        }
        return false;
    }


}
