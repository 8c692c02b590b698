/*
 * Shows a PDF with a drawing overlay above it and manages named sets of drawings, called path
 * sets, through the navigation drawer. onCreate loads the file named in the intent into the
 * PDFView and forwards every scroll, zoom and render to the overlay through updateDrawingView, so
 * the drawings follow the page. Path sets are saved in onPause, by a five-minute timer and after
 * an import, and reloaded in onResume; the isImporting flag skips that save and reload while the
 * JSON file picker is in front. The drawer menu is rebuilt from the overlay's set list after each
 * change, with list indexes as item ids, and onNavigationItemSelected maps those ids back to
 * names.
 */
package com.Garvevan.kinz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.Garvevan.kinz.DrawingView.DrawingTool;
import com.github.tu72.pdfviewer.PDFView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.shockwave.pdfium.util.SizeF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PDFViewerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    // Constants for logging and request codes
    private final static String TAG = "PDFViewerActivity";
    private final static String TAG2 = "MainActivity";

    private final static int REQUEST_IMPORT_JSON = 1;

    // Variables for UI components
    private DrawerLayout drawerLayout;
    private NavigationView navView;

    private PDFView pdfView;
    private DrawingView drawingView;
    private LinearLayout drawingOptionsLayout;
    /**
     * Intent extra keys; newIntent writes them and onCreate reads them, so both sides must use
     * these same constants.
     */
    private static final String EXTRA_PDF_PATH = "paths";
    private static final String EXTRA_PDF_TITLE = "DrawingViewPrefs";

    // Tool buttons
    private ToggleButton pencilButton, highlighterButton, eraserButton;
    private Button undoButton;

    // Constants for file picking
    private static final int READ_REQUEST_CODE = 42;

    // Auto-save interval in milliseconds (5 minutes)
    private static final long AUTO_SAVE_INTERVAL = 5 * 60 * 1000;
    private Handler autoSaveHandler;
    private Runnable autoSaveRunnable;

    // Flag to track if drawing mode is enabled
    private boolean isDrawModeEnabled = false;

    // Flag to track if import is in progress
    private boolean isImporting = false;

    /**
     * pdfPath must be a local file path, since onCreate wraps it in a File; the title is only
     * logged there.
     */
    public static Intent newIntent(Context context, String pdfPath, String pdftitle) {
        Intent intent = new Intent(context, PDFViewerActivity.class);
        intent.putExtra(EXTRA_PDF_PATH, pdfPath); // تمرير مسار ملف الـ PDF
        intent.putExtra(EXTRA_PDF_TITLE, pdftitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        // Initialize the toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows no title text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Initialize the navigation drawer components
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

        // Set up the navigation drawer toggle button
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle as a drawer listener animates its icon as the drawer moves, and
        // syncState sets the icon to the drawer's current state.
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Set listener for navigation item selection
        navView.setNavigationItemSelectedListener(this);

        // Initialize UI components
        pdfView = findViewById(R.id.pdfView);
        drawingView = findViewById(R.id.drawingView);
        drawingOptionsLayout = findViewById(R.id.drawingOptionsLayout);

        // Populate the path sets menu
        populatePathSetsMenu();
        // Set up the auto-save mechanism
        setupAutoSave();

        // Retrieve the PDF path and title from the intent
        String pdf = getIntent().getStringExtra(EXTRA_PDF_PATH);
        String pdftitle = getIntent().getStringExtra(EXTRA_PDF_TITLE);

        // Log the retrieved paths for debugging
        Log.d("test", pdf);
        Log.d("test", pdftitle);

        // Initialize drawing view with the current PDF path
        drawingView.setCurrentPdfPath(pdf);
        // The drawer menu was filled above, before these paths were loaded; onResume, which
        // follows onCreate, calls loadAllPaths and rebuilds the menu.
        drawingView.loadPaths();

        Log.d(TAG, "Loaded paths in onCreate");

        // Initialize tool buttons
        pencilButton = findViewById(R.id.pencilButton);
        highlighterButton = findViewById(R.id.highlighterButton);
        eraserButton = findViewById(R.id.eraserButton);
        undoButton = findViewById(R.id.undoButton);

        // Set up listeners for tool buttons to change drawing tool
        pencilButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only checking acts; when updateToolUI unchecks the other two toggles, their
            // listeners get isChecked false and do nothing, so the buttons act as a radio group.
            if (isChecked) {
                drawingView.setDrawingTool(DrawingTool.PENCIL);
                updateToolUI(DrawingTool.PENCIL);
            }
        });

        highlighterButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                drawingView.setDrawingTool(DrawingTool.HIGHLIGHTER);
                updateToolUI(DrawingTool.HIGHLIGHTER);
            }
        });

        eraserButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                drawingView.setDrawingTool(DrawingTool.ERASER);
                updateToolUI(DrawingTool.ERASER);
            }
        });

        // Set up listener for undo button
        undoButton.setOnClickListener(v -> {
            // When undo returns true, all three toggles are cleared through updateToolUI(null).
            if (drawingView.undo()) {
                updateToolUI(null);
            }
        });

        // Load the PDF file and set up listeners for PDF view
        File pdfFile = new File(pdf);

        // Each scroll, zoom and render pass resyncs the overlay with the PDF's current offset and
        // zoom.
        pdfView.fromFile(pdfFile).onPageScroll((currentPage, scrollAmount) -> {
            updateDrawingView();
        }).onZoom(zoom -> {
            Log.d("PdfViewerActivity", "onZoom called with zoom: " + zoom);
            updateDrawingView();
        }).onRender(nbPages -> {
            updateDrawingView();
            // The first page's size is given to the overlay once per render, whatever page is
            // showing.
            SizeF pageSize = pdfView.getPageSize(0);
            drawingView.setPageSize(pageSize.getWidth(), pageSize.getHeight());
        }).load();
    }

    // Set up auto-save functionality
    private void setupAutoSave() {
        // The handler posts to the main looper, so saves run on the UI thread. run re-posts itself
        // every 300000 ms (5 * 60 * 1000) until onPause or onDestroy removes it.
        autoSaveHandler = new Handler(Looper.getMainLooper());
        autoSaveRunnable = new Runnable() {
            @Override
            public void run() {
                // A saved run after the view is gone skips the save but still re-posts itself.
                if (drawingView != null) {
                    drawingView.saveAllPaths();
                    Log.d(TAG, "Auto-saved all path sets");
                }
                autoSaveHandler.postDelayed(this, AUTO_SAVE_INTERVAL);
            }
        };
    }

    // Inflate the options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawing_menu, menu);
        return true;
    }

    // Handle options menu item selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items not handled here fall through to the superclass.
        if (item.getItemId() == R.id.action_toggle_draw) {
            toggleDrawMode();
            return true;
        } else if (item.getItemId() == R.id.action_share) {
            shareApp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Share the app with others
    static void shareApp(Activity activity) {
        // Static and package-visible so other activities can call it with themselves; the message
        // is a string resource followed by the app's store page address built from its package
        // name.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareMessage = activity.getString(R.string.shareingmessage) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_app_via)));
    }

    // Toggle drawing mode on and off
    private void toggleDrawMode() {
        // Swiping is turned off while drawing so touch strokes do not also pan the PDF.
        isDrawModeEnabled = !isDrawModeEnabled;
        drawingView.setDrawingEnabled(isDrawModeEnabled);
        pdfView.setSwipeEnabled(!isDrawModeEnabled);

        drawingOptionsLayout.setVisibility(isDrawModeEnabled ? View.VISIBLE : View.GONE);

        if (isDrawModeEnabled) {
            // On entering draw mode the toggles are reset to match the tool the overlay already
            // holds.
            updateToolUI(drawingView.getCurrentTool());
        }
    }

    // Update the drawing view based on the current PDF view state
    private void updateDrawingView() {
        float offsetX = pdfView.getCurrentXOffset();
        float offsetY = pdfView.getCurrentYOffset();
        float zoom = pdfView.getZoom();
        // Uses the size of the current page, unlike onRender, which uses page 0, so with mixed
        // page sizes the overlay receives different sizes from the two paths.
        SizeF pageSize = pdfView.getPageSize(pdfView.getCurrentPage());
        drawingView.updateViewport(zoom, offsetX, offsetY, pageSize.getWidth(), pageSize.getHeight());
    }

    // Stop auto-saving when the activity is destroyed
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending auto-save so the runnable does not run after the activity is gone.
        autoSaveHandler.removeCallbacks(autoSaveRunnable);
    }

    // Save paths when the activity is paused
    @Override
    protected void onPause() {
        super.onPause();
        // While the picker is open, the in-memory drawings are neither saved nor removed, and the
        // auto-save stays scheduled.
        if (!isImporting) {
            drawingView.saveAllPaths();
            Log.d(TAG, "Saved all path sets in onPause");
            autoSaveHandler.removeCallbacks(autoSaveRunnable);
        }
    }

    // Load paths when the activity is resumed
    @Override
    protected void onResume() {
        super.onResume();
        if (!isImporting) {
            // After a successful import, onActivityResult has already run readJsonFromUri, which
            // saved and cleared isImporting, so this branch reloads what was saved.
            drawingView.loadAllPaths();
            Log.d(TAG, "Loaded all path sets in onResume");
            populatePathSetsMenu();
            // Restarts the timer that onPause stopped; the first save comes one full interval
            // after resuming.
            autoSaveHandler.postDelayed(autoSaveRunnable, AUTO_SAVE_INTERVAL);
        } else {
            // The picker has returned, so the import is over whatever its outcome. The drawings in
            // memory are kept, and the auto-save callback that onPause left scheduled runs on.
            isImporting = false;
            Log.d(TAG, "Skipped loading paths due to ongoing import");
        }
    }

    // Update the UI of tool buttons based on the selected tool
    private void updateToolUI(DrawingTool selectedTool) {
        // Each toggle ends up checked only if it matches the selected tool, so null leaves all
        // three unchecked.
        pencilButton.setChecked(selectedTool == DrawingTool.PENCIL);
        highlighterButton.setChecked(selectedTool == DrawingTool.HIGHLIGHTER);
        eraserButton.setChecked(selectedTool == DrawingTool.ERASER);

        if (selectedTool == null) {
            pencilButton.setChecked(false);
            highlighterButton.setChecked(false);
            eraserButton.setChecked(false);
        }
    }

    // Handle the back button press
    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    // Open the file picker to select a JSON file for import
    private void openFilePicker() {
        // A successful merge in readJsonFromUri clears isImporting. After a cancelled pick or a
        // failed import, the next onResume clears it.
        isImporting = true;
        // Only openable documents with a JSON MIME type are offered; the result comes back to
        // onActivityResult under READ_REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/json");
        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    // Handle the result of the file picker
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A cancelled pick is ignored here; onResume then clears isImporting.
        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (resultData != null) {
                Uri uri = resultData.getData();
                readJsonFromUri(uri);
            } else {
                Log.e(TAG, "File selection was cancelled or no data returned");
                Toast.makeText(this, getString(R.string.file_selection_cancelled), Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Read JSON content from the selected file
    private void readJsonFromUri(Uri uri) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // try-with-resources closes the stream; readLine drops line breaks, which JSON
            // tolerates between tokens.
            try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
            String jsonString = stringBuilder.toString();

            // The whole file content goes to the log.
            Log.d(TAG, "Read JSON content: " + jsonString);

            if (jsonString.isEmpty()) {
                Log.e(TAG, "Empty JSON content");
                Toast.makeText(this, getString(R.string.error_empty_json_file), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                // A non-object top level makes getAsJsonObject throw IllegalStateException, which
                // the outer catch reports as an unexpected error.
                JsonParser parser = new JsonParser();
                JsonElement jsonElement = parser.parse(jsonString);
                JsonObject jsonObject = jsonElement.getAsJsonObject();

                // Check if the JSON structure is correct
                if (!jsonObject.has("paths") || !jsonObject.has("currentPathSet") ||
                        !jsonObject.has("pageWidth") || !jsonObject.has("pageHeight")) {
                    // All four keys must be present; throwing here reuses the parse-error message
                    // below.
                    throw new JsonSyntaxException("Invalid JSON structure");
                }

                // Check for non-empty path sets
                JsonObject pathsObject = jsonObject.getAsJsonObject("paths");
                // If "paths" holds something other than an object, getAsJsonObject throws and the
                // outer catch handles it.
                if (pathsObject.size() == 0) {
                    Log.w(TAG, "No path sets found in JSON");
                    Toast.makeText(this, getString(R.string.warning_no_drawings_found), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Merge the imported drawings
                boolean success = drawingView.mergeImportedDrawings(jsonString);

                // mergeImportedDrawings gets the raw string, not the parsed object checked above.
                if (success) {
                    Log.d(TAG, "Drawings merged successfully");
                    Toast.makeText(this, getString(R.string.drawings_imported_successfully), Toast.LENGTH_SHORT).show();
                    // The merge is saved and isImporting cleared before the menu is rebuilt to
                    // show any new sets.
                    drawingView.savePaths();
                    isImporting = false;
                    populatePathSetsMenu();
                } else {
                    Log.e(TAG, "Merging failed");
                    Toast.makeText(this, getString(R.string.error_failed_to_import), Toast.LENGTH_SHORT).show();
                }
            } catch (JsonSyntaxException e) {
                Log.e(TAG, "JSON parsing error", e);
                Toast.makeText(this, getString(R.string.error_reading_json_file), Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error reading JSON file", e);
            Toast.makeText(this, getString(R.string.error_reading_json_file), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error", e);
            Toast.makeText(this, getString(R.string.unexpected_error), Toast.LENGTH_SHORT).show();
        }
    }

    // Populate the path sets menu with available path sets
    private void populatePathSetsMenu() {
        // Each set's item id is its index in getPathSets, and the add item takes id size(); e.g.
        // sets A and B give ids 0 and 1, with the add item at 2. onNavigationItemSelected depends
        // on that list keeping its order between the two calls.
        Menu menu = navView.getMenu();
        menu.clear();
        List<String> pathSetNames = drawingView.getPathSets();
        for (int i = 0; i < pathSetNames.size(); i++) {
            String pathSetName = pathSetNames.get(i);
            MenuItem menuItem = menu.add(Menu.NONE, i, Menu.NONE, pathSetName);
            menuItem.setCheckable(true).setIcon(R.drawable.ic_drawing_set);

            // Create a custom layout for the path set item
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Add the path set name to the layout
            TextView textView = new TextView(this);
            textView.setText(pathSetName);
            textView.setTextSize(16);
            textView.setPadding(0, 8, 0, 8);
            layout.addView(textView);

            // Create a row for buttons
            LinearLayout buttonRow = new LinearLayout(this);
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            // Create and add buttons to the row
            ImageButton shareButton = createButton(R.drawable.ic_baseline_share_24, v -> sharePathSet(pathSetName));
            ImageButton editButton = createButton(R.drawable.ic_edit, v -> editPathSetName(pathSetName));
            ImageButton deleteButton = createButton(R.drawable.ic_delete, v -> deletePathSet(pathSetName));

            addButtonToLayout(buttonRow, shareButton);
            addButtonToLayout(buttonRow, editButton);
            addButtonToLayout(buttonRow, deleteButton);

            layout.addView(buttonRow);

            menuItem.setActionView(layout);
        }

        // Add an "Add New Path Set" item to the menu
        MenuItem addMenuItem = menu.add(Menu.NONE, pathSetNames.size(), Menu.NONE, getString(R.string.add_new_path_set));
        addMenuItem.setIcon(R.drawable.ic_add);

        // Mark the current path set as checked
        String currentPathSet = drawingView.getCurrentPathSet();
        // Matches by title, checking only the first item whose title equals the current set's
        // name.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(currentPathSet)) {
                item.setChecked(true);
                break;
            }
        }
    }

    // Create a styled ImageButton
    private ImageButton createButton(int iconResource, View.OnClickListener clickListener) {
        // Minimum width and height both come from min_button_size so the buttons stay tappable.
        ImageButton button = new ImageButton(this);
        button.setImageResource(iconResource);
        button.setBackgroundResource(R.drawable.ripple_effect);
        button.setOnClickListener(clickListener);
        int minSize = getResources().getDimensionPixelSize(R.dimen.min_button_size);
        button.setMinimumWidth(minSize);
        button.setMinimumHeight(minSize);
        return button;
    }

    // Add a button to a layout with appropriate parameters
    private void addButtonToLayout(LinearLayout layout, ImageButton button) {
        // Zero width with weight 1 splits the row equally among the buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f);
        int margin = getResources().getDimensionPixelSize(R.dimen.button_margin);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        layout.addView(button);
    }

    // Delete a path set
    private void deletePathSet(String pathSetName) {
        // Deleting is refused while one set or none remains, before any dialog is shown.
        if (drawingView.getPathSets().size() <= 1) {
            Toast.makeText(this, getString(R.string.cannot_delete_last_path_set), Toast.LENGTH_LONG).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_path_set_title))
                .setMessage(getString(R.string.delete_path_set_message, pathSetName))
                .setPositiveButton(getString(R.string.delete), (dialog, which) -> {
                    // The menu is rebuilt only when the delete reports success.
                    boolean deleted = drawingView.deletePathSet(pathSetName);
                    if (deleted) {
                        Toast.makeText(this, getString(R.string.path_set_deleted, pathSetName), Toast.LENGTH_SHORT).show();
                        populatePathSetsMenu();
                    } else {
                        Toast.makeText(this, getString(R.string.failed_to_delete_path_set, pathSetName), Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .show();
    }

    // Handle navigation drawer item selection
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        List<String> pathSetNames = drawingView.getPathSets();

        // Ids below the list size select a set by index; the id equal to the size is the add item;
        // e.g. with two sets, id 2 opens the add dialog.
        if (id < pathSetNames.size()) {
            String selectedPathSet = pathSetNames.get(id);
            drawingView.setCurrentPathSet(selectedPathSet);
            item.setChecked(true);
            Toast.makeText(this, getString(R.string.switched_to_path_set, selectedPathSet), Toast.LENGTH_SHORT).show();
        } else if (id == pathSetNames.size()) {
            // Show the "Add New Path Set" dialog
            showAddPathSetDialog();
        }
        // The drawer closes whatever was picked.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    // Show a dialog for adding a new path set
    private void showAddPathSetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_new_path_set_title));

        String[] options = {getString(R.string.create_new_option), getString(R.string.import_option)};
        builder.setItems(options, (dialog, which) -> {
            // Option 0 creates a set; any other choice opens the JSON picker.
            if (which == 0) {
                createNewPathSet();
            } else {
                openFilePicker();
            }
        });

        builder.show();
    }

    // Create a new path set
    private void createNewPathSet() {
        // No separate create call is made: the new name is passed to setCurrentPathSet, and the
        // menu is rebuilt afterwards. Unlike rename, the input is not trimmed, so a name of spaces
        // only is accepted.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.create_new_path_set_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String newPathSetName = input.getText().toString();
            // Empty input closes the dialog without any change.
            if (!newPathSetName.isEmpty()) {
                drawingView.setCurrentPathSet(newPathSetName);
                populatePathSetsMenu();
                Toast.makeText(this, getString(R.string.created_new_path_set, newPathSetName), Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel_button), (dialog, which) -> dialog.cancel());

        builder.show();
    }

    // Share a path set as a JSON file
    private void sharePathSet(String pathSetName) {
        try {
            // Any failure from here on, including serialization, is reported by the single catch
            // below.
            String jsonContent = drawingView.serializeDrawings(pathSetName);

            // The file is named after the set's last path segment, so it stays in the cache
            // directory, and is overwritten on each share.
            File jsonFile = new File(getCacheDir(), new File(pathSetName + ".json").getName());

            try (FileWriter writer = new FileWriter(jsonFile)) {
                writer.write(jsonContent);
            }

            // getUriForFile throws IllegalArgumentException unless this authority has a provider
            // whose paths cover the cache directory; the catch below turns that into a toast.
            Uri contentUri = FileProvider.getUriForFile(this, "com.example.pdf_renderer_test.fileprovider", jsonFile);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("application/json");
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Lets the receiving app read the content URI without storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_path_set_title, pathSetName)));
        } catch (Exception e) {
            Log.e(TAG, "Error sharing path set", e);
            Toast.makeText(this, getString(R.string.error_sharing_path_set), Toast.LENGTH_SHORT).show();
        }
    }

    // Edit the name of a path set
    private void editPathSetName(String currentName) {
        // Reuses the create dialog's title string for renaming.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.create_new_path_set_title));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currentName);
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String newName = input.getText().toString().trim();
            // Trimmed input that is empty or equal to the current name is ignored.
            if (!newName.isEmpty() && !newName.equals(currentName)) {
                // The menu is rebuilt only on success, so the item ids and captured names stay
                // matched to the list.
                boolean renamed = drawingView.renamePathSet(currentName, newName);
                if (renamed) {
                    Toast.makeText(this, getString(R.string.path_set_renamed, newName), Toast.LENGTH_SHORT).show();
                    populatePathSetsMenu();
                } else {
                    Toast.makeText(this, getString(R.string.failed_to_rename_path_set), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

        builder.show();
    }
}
