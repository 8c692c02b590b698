/*
 * Tests MainActivity end to end under Robolectric. They check where the first branch's sections
 * come from: the bundled asset, the cachedJson entry in DataManagerPrefs, or a background fetch
 * from a local server that updates that cache for the next start. They also cover bottom
 * navigation, a section tap that opens its books with the user's own PDFs, and the ad timers.
 * Those timers are read from endTime in MyPrefs, as milliseconds since the epoch.
 */
package com.Garvevan.kinz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One hour in milliseconds, used to bound the ad-free windows.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * endTime here is when the current ad-free window ends; tests move it into the past to end a
     * window at once.
     */
    private final SharedPreferences adPrefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

    private static List<String> sections(MainActivity activity) {
        // The section names currently listed in the container, in order.
        return Screens.texts(activity.findViewById(R.id.fragment_container), R.id.sectionName);
    }

    @Test
    public void startListsFirstBranchSections() throws Exception {
        // The two section names of the first branch in the bundled asset.
        assertEquals(Arrays.asList("الأول الابتدائي", "الثاني الابتدائي"), sections(Screens.startMain()));
    }

    @Test
    public void startReadsCacheAndFallsBackToAssetWhenItDoesNotParse() throws Exception {
        SharedPreferences cache = context.getSharedPreferences("DataManagerPrefs", Context.MODE_PRIVATE);
        // The cached data uses branch1's name, so it is the branch shown on start.
        cache.edit().putString("cachedJson", "{\"branches\":[{\"name\":\"" + context.getString(R.string.branch1)
                + "\",\"sections\":[{\"name\":\"cached\",\"books\":[]}]}]}").commit();
        assertEquals(Arrays.asList("cached"), sections(Screens.startMain()));

        // Text that does not parse is skipped and the asset is used instead.
        cache.edit().putString("cachedJson", "not json").commit();
        assertEquals(Arrays.asList("الأول الابتدائي", "الثاني الابتدائي"), sections(Screens.startMain()));
    }

    @Test
    public void backgroundRefreshCachesBooksJsonForNextStart() throws Exception {
        String json = "{\"branches\":[{\"name\":\"" + context.getString(R.string.branch1)
                + "\",\"sections\":[{\"name\":\"fresh\",\"books\":[]}]}]}";
        // Serves /books.json on port 8000; the refresh reaching it is proven by the cache then
        // holding exactly this JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8000), 0);
        server.createContext("/books.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The start still shows the asset data: the fetched data is cached and not shown on
            // this start.
            assertEquals(Arrays.asList("الأول الابتدائي", "الثاني الابتدائي"), sections(Screens.startMain()));
            SharedPreferences cache = context.getSharedPreferences("DataManagerPrefs", Context.MODE_PRIVATE);
            Screens.waitUntil(() -> json.equals(cache.getString("cachedJson", null)));
        } finally {
            server.stop(0);
        }
        // After the server stops, the next start reads the cached JSON, so no network is needed.
        assertEquals(Arrays.asList("fresh"), sections(Screens.startMain()));
    }

    @Test
    public void bottomNavigationShowsThatBranch() throws Exception {
        MainActivity activity = Screens.startMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_middle);
        Screens.idle();
        assertEquals(Arrays.asList("الأول المتوسط", "الثاني المتوسط"), sections(activity));
    }

    @Test
    public void sectionTapListsItsBooksOwnPdfsAndAddRow() throws Exception {
        BookManager bookManager = new BookManager(context);
        // The two own PDFs belong to different sections, so only the one for the tapped first
        // section may appear.
        bookManager.saveUserAddedBook(new Book("mine.pdf", "/sdcard/mine.pdf", "الأول الابتدائي", true));
        bookManager.saveUserAddedBook(new Book("other.pdf", "/sdcard/other.pdf", "الثاني الابتدائي", true));
        MainActivity activity = Screens.startMain();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        Screens.idle();

        list = activity.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("القراءة", "الرياضيات", "mine"), Screens.texts(list, R.id.bookTitle));
        // Four rows: the two section books, the own PDF "mine", and the add row last.
        assertEquals(4, list.getChildCount());
        assertEquals(R.id.add_pdf_button, list.getChildAt(3).getId());
    }

    @Test
    public void shareAppSendsLinkAndStopsAdsForAWeek() throws Exception {
        MainActivity activity = Screens.startMain();
        activity.findViewById(R.id.shareButton).performClick();
        Screens.idle();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.Garvevan.kinz"));
        long adsFree = adPrefs.getLong("endTime", 0) - System.currentTimeMillis();
        // 168 hours is seven days; the lower bound of 167 leaves room for time spent in the test.
        assertTrue(adsFree > 167 * HOUR && adsFree <= 168 * HOUR);
    }

    @Test
    public void firstFiveMinutesWithoutAdsThenBannerAndRewardGivesSixHours() throws Exception {
        MainActivity activity = Screens.startMain();
        long adsFree = adPrefs.getLong("endTime", 0) - System.currentTimeMillis();
        // A fresh start gives about five minutes without ads, and the banner container stays
        // empty.
        assertTrue(adsFree > 4 * 60 * 1000 && adsFree <= 5 * 60 * 1000);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.AdContainer)).getChildCount());

        // Ending the window and restarting shows the banner, whose test ad view reads "Ad", and
        // showing it does not extend endTime.
        adPrefs.edit().putLong("endTime", System.currentTimeMillis() - 1).commit();
        activity = Screens.startMain();
        ViewGroup banner = activity.findViewById(R.id.AdContainer);
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
        assertFalse(adPrefs.getLong("endTime", 0) > System.currentTimeMillis());

        activity.findViewById(R.id.noADbutton).performClick();
        Screens.idle();
        // Accepting the reward moves the end about six hours ahead.
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        adsFree = adPrefs.getLong("endTime", 0) - System.currentTimeMillis();
        assertTrue(adsFree > 5 * HOUR && adsFree <= 6 * HOUR);

        // Six hours later the same screen shows a new rewarded ad, not the spent one.
        adPrefs.edit().putLong("endTime", System.currentTimeMillis() - 1).commit();
        activity.findViewById(R.id.noADbutton).performClick();
        Screens.idle();
        Screens.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        adsFree = adPrefs.getLong("endTime", 0) - System.currentTimeMillis();
        assertTrue(adsFree > 5 * HOUR && adsFree <= 6 * HOUR);
    }
}
