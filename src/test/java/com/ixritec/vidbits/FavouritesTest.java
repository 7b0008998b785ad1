/*
 * Robolectric tests for FavouriteActivity against the test server, which is started once for the
 * class. The setup favourites the first two Travel templates from the category grid and then opens
 * a new favourites screen. The tests check the listed cards, deleting with a fade, and that taps
 * open the template through an interstitial on every third tap. They also check the empty view
 * after the database is cleared. Favourites persist in the app's database, which tests read
 * through TestHost.database.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.activity.FavouriteActivity;
import com.ixritec.vidbits.activity.PreviewVideoTemplate;
import com.ixritec.vidbits.myclasses.IntentExtras;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    private FavouriteActivity favourites;
    private RecyclerView list;

    /** Favourites the two Travel templates that come first in the grid, then opens the screen: they are listed by id. */
    @Before
    public void favouriteFromTheGrid() {
        CategoryTemplateActivity grid = CategoryTest.openCategory("Travel", 3);
        RecyclerView gridList = grid.findViewById(R.id.recyclerview_template);
        // Measuring and laying out the list to a fixed 1000x3000 makes it bind rows. Without this,
        // findViewHolderForAdapterPosition returns null.
        gridList.measure(0, 0);
        gridList.layout(0, 0, 1000, 3000);
        // The favourite icons of the grid's first two cards are tapped, so the favourites screen
        // should list both.
        gridList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favourite).performClick();
        gridList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favourite).performClick();

        favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        list = favourites.findViewById(R.id.favorite_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    private static void tap(View view) {
        // A real down and up pair 50 ms apart at (10, 10) goes through the view's touch handling,
        // unlike performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling 400 ms runs whatever the tap posted on the main looper before the caller checks
        // its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void favouritesFromTheGridAreListedAndPlay() {
        assertEquals(View.GONE, favourites.findViewById(R.id.no_data).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        // The download count "999" is shown as the server delivers it.
        assertEquals("999", ((TextView) card.findViewById(R.id.downloadTextCount)).getText().toString());
        LottieAnimationView preview = card.findViewById(R.id.lottie);
        // The card's Lottie preview loads in the background, so its composition is waited for.
        TestHost.waitFor("the preview", () -> preview.getComposition() != null);
    }

    @Test
    public void deleteFadesTheCardAndRemovesTheFavourite() {
        View delete = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favourite);
        delete.performClick();
        // a second tap while the card fades removes nothing more
        delete.performClick();
        // 300 ms of idle lets the fade end and the removal run. Afterwards one favourite must
        // remain in both the list and the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, TestHost.database(favourites).favoriteDao().getAll().size());
    }

    @Test
    public void tapsOpenTheTemplateEveryThirdThroughAnInterstitial() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        View preview = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lottie);
        // shownCount is static and lasts across tests, so only its rise from this baseline is
        // checked.
        int shown = InterstitialAd.shownCount;
        for (int tap = 1; tap <= 3; tap++) {
            tap(preview);
            // Only the third tap shows an interstitial, raising the count by one. Every tap, the
            // third included, still opens the preview.
            assertEquals(tap == 3 ? shown + 1 : shown, InterstitialAd.shownCount);
            Intent opened = shadowOf(favourites).getNextStartedActivity();
            assertEquals(PreviewVideoTemplate.class.getName(), opened.getComponent().getClassName());
            // The first card is template 302, travel_beach, because favourites are listed by id.
            assertEquals("302", opened.getStringExtra(IntentExtras.TEMPLATE_ID));
            assertEquals("travel_beach", opened.getStringExtra(IntentExtras.TEMPLATE_NAME));
            assertTrue(opened.getStringExtra(IntentExtras.PREVIEW_URL).endsWith("/templates/travel_beach.zip"));
        }
    }

    @Test
    public void noFavouritesShowsTheNoDataView() {
        // Only the screen built after clearing the tables sees no favourites; the one from setup
        // keeps its list.
        TestHost.database(favourites).clearAllTables();
        FavouriteActivity empty = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data).getVisibility());
    }
}
