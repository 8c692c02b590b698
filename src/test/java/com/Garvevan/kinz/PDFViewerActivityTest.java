/*
 * Tests PDFViewerActivity opened on a copy of a stub PDF under a chosen file name, so that saved
 * drawings are keyed per file. Strokes are drawn with synthetic touch events on DrawingView and
 * counted by serializing the current path set. Path sets are driven through the drawer's
 * NavigationView, whose set items use their index in getPathSets as their id and are followed by
 * an add item. Dialog answers go through the latest shown dialog, and file pickers are answered
 * with ShadowActivity results.
 */
package com.Garvevan.kinz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.github.tu72.pdfviewer.PDFView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PDFViewerActivityTest {
    /**
     * The name the app gives its default path set; tests compare against it, and an import under a
     * taken name gets this plus "2".
     */
    private static final String FIRST_SET = "اول تحديد";
    private final Context context = RuntimeEnvironment.getApplication();

    private ActivityController<PDFViewerActivity> open(String name) throws Exception {
        File pdf = new File(context.getFilesDir(), name);
        // Reads the stub from a path relative to the working directory, so the tests must run from
        // the project root.
        Files.write(pdf.toPath(), Files.readAllBytes(new File("stubs/books-server/books/primary1-math.pdf").toPath()));
        // setup runs create, start and resume, so menus and the drawer exist on return.
        return Robolectric.buildActivity(PDFViewerActivity.class, PDFViewerActivity.newIntent(context, pdf.getAbsolutePath(), "Math")).setup();
    }

    private static DrawingView drawing(Activity activity) {
        return activity.findViewById(R.id.drawingView);
    }

    private static int strokes(Activity activity) {
        DrawingView view = drawing(activity);
        String set = view.getCurrentPathSet();
        // serializeDrawings returns JSON whose "paths" object maps a set name to its stroke array;
        // the array's size is the stroke count.
        return JsonParser.parseString(view.serializeDrawings(set)).getAsJsonObject()
                .getAsJsonObject("paths").getAsJsonArray(set).size();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void draw(Activity activity, int tool) {
        activity.findViewById(tool).performClick();
        View view = drawing(activity);
        // Draws one stroke from (10,10) through (50,12) to (90,10).
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 50, 12);
        touch(view, MotionEvent.ACTION_MOVE, 90, 10);
        touch(view, MotionEvent.ACTION_UP, 90, 10);
    }

    private static void toggleDrawing(Activity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_toggle_draw);
    }

    private static NavigationView drawer(Activity activity) {
        return activity.findViewById(R.id.nav_view);
    }

    private static void chooseInDrawer(Activity activity, int itemId) {
        drawer(activity).getMenu().performIdentifierAction(itemId, 0);
        Screens.idle();
    }

    /** Opens "add" in the drawer and picks create (0) or import (1). */
    private static void addSet(Activity activity, int option) {
        // The add item's id equals the number of sets, e.g. 1 when only one set exists.
        chooseInDrawer(activity, drawing(activity).getPathSets().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        Screens.idle();
    }

    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the dialog's views for its text field, depth first.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(text);
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Clicks share (0), edit (1) or delete (2) in the drawer row of this set. */
    private static void setButton(Activity activity, String set, int button) {
        // Child 1 of the item's action view holds the share, edit and delete buttons in that
        // order.
        MenuItem item = drawer(activity).getMenu().findItem(drawing(activity).getPathSets().indexOf(set));
        ViewGroup row = (ViewGroup) ((ViewGroup) item.getActionView()).getChildAt(1);
        row.getChildAt(button).performClick();
        Screens.idle();
    }

    private static void importJson(Activity activity, String json) throws Exception {
        addSet(activity, 1);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        File file = new File(activity.getFilesDir(), "import.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.idle();
    }

    @Test
    public void drawToggleShowsToolsAndStopsSwiping() throws Exception {
        Activity activity = open("a.pdf").get();
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        assertEquals(View.GONE, activity.findViewById(R.id.drawingOptionsLayout).getVisibility());
        toggleDrawing(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drawingOptionsLayout).getVisibility());
        long now = SystemClock.uptimeMillis();
        // Returning false shows that PDFView no longer consumes touches while drawing is on.
        assertFalse(pdfView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void pencilStrokeIsKeptUndoneAndErased() throws Exception {
        Activity activity = open("a.pdf").get();
        toggleDrawing(activity);
        draw(activity, R.id.pencilButton);
        assertEquals(1, strokes(activity));
        activity.findViewById(R.id.undoButton).performClick();
        assertEquals(0, strokes(activity));

        draw(activity, R.id.highlighterButton);
        activity.findViewById(R.id.eraserButton).performClick();
        // The stroke keeps only its ends; the eraser meets it halfway between them.
        touch(drawing(activity), MotionEvent.ACTION_DOWN, 50, 8);
        // The highlighter stroke runs from (10,10) to (90,10), so its midpoint is (50,10) and the
        // touch at (50,8) lands 2 pixels away.
        touch(drawing(activity), MotionEvent.ACTION_UP, 50, 8);
        assertEquals(0, strokes(activity));

        // Undo in another set does not bring the erased stroke into it.
        addSet(activity, 0);
        answer("Chapter");
        activity.findViewById(R.id.undoButton).performClick();
        assertEquals(0, strokes(activity));
    }

    @Test
    public void strokesAreAutoSavedAndKeptPerPdfAcrossRestart() throws Exception {
        ActivityController<PDFViewerActivity> first = open("a.pdf");
        toggleDrawing(first.get());
        draw(first.get(), R.id.pencilButton);
        // Advancing the main looper five minutes lets the autosave run; the key is the PDF's
        // absolute path followed by "paths".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        String saved = context.getSharedPreferences("DrawingViewPrefs", Context.MODE_PRIVATE)
                .getString(new File(context.getFilesDir(), "a.pdf").getAbsolutePath() + "paths", "");
        assertTrue(saved.contains("points"));
        // Drawn after the autosave, so it is only kept if it is saved on pause, stop or destroy.
        draw(first.get(), R.id.highlighterButton);
        first.pause().stop().destroy();

        assertEquals(2, strokes(open("a.pdf").get()));
        // b.pdf has another path and so another key, and starts with no strokes.
        assertEquals(0, strokes(open("b.pdf").get()));
    }

    @Test
    public void strokesAfterACancelledImportAreSavedOnPause() throws Exception {
        ActivityController<PDFViewerActivity> controller = open("a.pdf");
        addSet(controller.get(), 1);
        Intent picker = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The cancelled result is delivered while paused, as a real picker would deliver it.
        controller.pause();
        shadowOf(controller.get()).receiveResult(picker, Activity.RESULT_CANCELED, null);
        controller.resume();
        toggleDrawing(controller.get());
        draw(controller.get(), R.id.pencilButton);
        controller.pause().stop().destroy();

        assertEquals(1, strokes(open("a.pdf").get()));
    }

    @Test
    public void drawerCreatesAndSwitchesSets() throws Exception {
        Activity activity = open("a.pdf").get();
        addSet(activity, 0);
        // An empty name leaves the list holding just FIRST_SET.
        answer("");
        assertEquals(Arrays.asList(FIRST_SET), drawing(activity).getPathSets());

        addSet(activity, 0);
        answer("Chapter");
        assertEquals("Chapter", drawing(activity).getCurrentPathSet());
        List<String> sets = drawing(activity).getPathSets();
        assertEquals(2, sets.size());

        chooseInDrawer(activity, sets.indexOf(FIRST_SET));
        assertEquals(FIRST_SET, drawing(activity).getCurrentPathSet());
    }

    @Test
    public void drawerRenamesAndDeletesSetsButNeverTheLast() throws Exception {
        Activity activity = open("a.pdf").get();
        addSet(activity, 0);
        answer("Chapter");

        setButton(activity, "Chapter", 1);
        answer(FIRST_SET);
        // Renaming to a name already in use is refused with a toast.
        assertEquals(context.getString(R.string.failed_to_rename_path_set), ShadowToast.getTextOfLatestToast());
        setButton(activity, "Chapter", 1);
        answer("Review");
        assertTrue(drawing(activity).getPathSets().contains("Review"));

        setButton(activity, "Review", 2);
        // Delete asks first; the positive button removes the set.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(FIRST_SET), drawing(activity).getPathSets());

        setButton(activity, FIRST_SET, 2);
        // The last set is refused at once with a toast and no dialog.
        assertEquals(context.getString(R.string.cannot_delete_last_path_set), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(FIRST_SET), drawing(activity).getPathSets());
    }

    @Test
    public void sharedSetComesBackAsImportUnderNewName() throws Exception {
        Activity activity = open("a.pdf").get();
        toggleDrawing(activity);
        draw(activity, R.id.pencilButton);
        // Share writes the set's JSON to the cache dir as the set name plus .json and sends it
        // through a content Uri.
        setButton(activity, FIRST_SET, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.example.pdf_renderer_test.fileprovider", uri.getAuthority());
        String json = new String(Files.readAllBytes(new File(activity.getCacheDir(), FIRST_SET + ".json").toPath()), StandardCharsets.UTF_8);
        assertEquals(drawing(activity).serializeDrawings(FIRST_SET), json);

        // Importing the shared JSON while FIRST_SET exists creates FIRST_SET + "2" holding its
        // single stroke, and makes it current.
        importJson(activity, json);
        assertEquals(context.getString(R.string.drawings_imported_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST_SET + "2", drawing(activity).getCurrentPathSet());
        assertEquals(1, strokes(activity));
    }

    @Test
    public void importOfEmptyFileNoSetsOrBadJsonShowsItsMessage() throws Exception {
        Activity activity = open("a.pdf").get();
        // Three different failures each show their own message, and none of them adds a set.
        importJson(activity, "");
        assertEquals(context.getString(R.string.error_empty_json_file), ShadowToast.getTextOfLatestToast());
        importJson(activity, "{\"paths\":{},\"currentPathSet\":\"x\",\"pageWidth\":1,\"pageHeight\":1}");
        assertEquals(context.getString(R.string.warning_no_drawings_found), ShadowToast.getTextOfLatestToast());
        importJson(activity, "{broken");
        assertEquals(context.getString(R.string.error_reading_json_file), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(FIRST_SET), drawing(activity).getPathSets());
    }

    @Test
    public void menuShareSendsAppLink() throws Exception {
        Activity activity = open("a.pdf").get();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the shareingmessage string, a space, then the app's store address.
        assertEquals(context.getString(R.string.shareingmessage) + " https://play.google.com/store/apps/details?id=com.Garvevan.kinz",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
