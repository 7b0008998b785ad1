/*
 * Drives CategoryTemplateActivity against the shared TestHost server and database. openCategory
 * starts the grid for a search term and blocks until the expected item count arrives, card scrolls
 * a position into view and returns its holder, and tap sends a full touch sequence. The tests
 * cover paging with ad slots, the empty state, preview caching, a failed download, favourites, and
 * interstitials on taps and on back. Interstitial counts are compared as differences from the
 * value read before acting.
 */
package com.ixritec.vidbits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ixritec.vidbits.activity.CategoryTemplateActivity;
import com.ixritec.vidbits.activity.PreviewVideoTemplate;
import com.ixritec.vidbits.adapter.TemplateAdapter;
import com.ixritec.vidbits.myclasses.IntentExtras;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    @BeforeClass
    public static void startServer() {
        TestHost.server();
    }

    static CategoryTemplateActivity openCategory(String term, int expectedItems) {
        // the grid's adapter and the favourites screen take the app's one database: this test's
        TestHost.database(RuntimeEnvironment.getApplication());
        // Waits until the cached ads config exists, so the grid is created with the ad settings
        // already in place.
        TestHost.waitFor("the ads config", () -> MyApplication.loadCachedAdsModel(RuntimeEnvironment.getApplication(), null) != null);
        // The term goes under "tag_search", the key TemplateAdapter2 sends when a category row is
        // tapped; expectedItems counts ad slots too.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryTemplateActivity.class).putExtra("tag_search", term);
        CategoryTemplateActivity activity = Robolectric.buildActivity(CategoryTemplateActivity.class, intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview_template);
        TestHost.waitFor("page 1", () -> grid.getAdapter().getItemCount() == expectedItems);
        return activity;
    }

    private static TemplateAdapter.TemplateViewHolder card(CategoryTemplateActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recyclerview_template);
        // A holder exists only for a bound position, so the grid is scrolled first, and the wait
        // polls until that position is laid out.
        grid.scrollToPosition(position);
        TestHost.waitFor("the card", () -> grid.findViewHolderForAdapterPosition(position) != null);
        return (TemplateAdapter.TemplateViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * Sends a down and then an up 50 ms later at (10, 10), a full tap through the view's touch
     * handling. It then runs 400 ms of main-looper tasks, so whatever the tap posts has run before
     * the asserts.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void gridHoldsTheTermsTemplatesWithAnAdSlotAfterEveryFourAndLoadsPageTwoOnScroll() {
        // "Latest": all thirteen templates, six a page: page 1 is 6 templates and one ad slot
        CategoryTemplateActivity activity = openCategory("Latest", 7);
        RecyclerView grid = activity.findViewById(R.id.recyclerview_template);
        // View type 1 is a template and 0 is the ad slot: positions 0 to 3 are templates, 4 is the
        // ad, and 5 and 6 are the last two templates.
        assertEquals(0, grid.getAdapter().getItemViewType(4));
        assertEquals(1, grid.getAdapter().getItemViewType(5));
        View adSlot = card(activity, 4).itemView;
        NativeAdView adView = adSlot.findViewById(R.id.unified);
        assertNotNull(adView);

        // Showing the last item of page 1 makes the grid ask for page 2; the idle lets that
        // request go out.
        grid.scrollToPosition(6);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // page 2: six more; the ad spacing restarts with the page, so its slot follows its fourth
        TestHost.waitFor("page 2", () -> grid.getAdapter().getItemCount() == 14);
        // Page 2 fills positions 7 to 13: templates at 7 to 10, its ad at 11, and templates at 12
        // and 13.
        assertEquals(0, grid.getAdapter().getItemViewType(11));

        // each page that arrives lets the end of the grid ask for the next: page 3, the oldest
        grid.scrollToPosition(13);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Two pages showed 12 of the 13 templates, so page 3 adds one template and, being short of
        // four, no ad: 14 + 1 = 15.
        TestHost.waitFor("page 3", () -> grid.getAdapter().getItemCount() == 15);
    }

    @Test
    public void termWithoutTemplatesShowsTheNoDataView() {
        CategoryTemplateActivity activity = openCategory("zzz", 0);
        // Zero items alone does not prove the empty state, so this waits for the no-data view
        // itself to become visible.
        TestHost.waitFor("the no-data view", () -> activity.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardPlaysItsTemplatesArchiveFromTheCache() {
        CategoryTemplateActivity activity = openCategory("Birthday", 3);
        TemplateAdapter.TemplateViewHolder holder = card(activity, 0);
        // The composition appears only after the archive has been fetched and parsed, so this
        // polls instead of asserting at once.
        TestHost.waitFor("the preview", () -> holder.lottieView.getComposition() != null);
        LottieAnimationView loader = holder.itemView.findViewById(R.id.loading_anim);
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(1, holder.lottieView.getComposition().getImages().size());
        // Archives are cached under the app's files directory as .cacheTemplate/<code>/<code>.zip,
        // here with the code bday_cake.
        File cached = new File(activity.getFilesDir(), ".cacheTemplate/bday_cake/bday_cake.zip");
        assertTrue(cached.exists());
    }

    @Test
    public void previewThatCannotBeDownloadedStopsItsLoaderAndToasts() {
        // Built without an intent, so it has no search term; it serves only as the Context and
        // host for loadAndPlayTemplate.
        CategoryTemplateActivity host = Robolectric.buildActivity(CategoryTemplateActivity.class).setup().get();
        LottieAnimationView preview = new LottieAnimationView(host);
        LottieAnimationView loader = new LottieAnimationView(host);
        BaseActivity.loadAndPlayTemplate(host, preview, OpenTemplateTest.template("gone", 9), loader);
        assertEquals(View.VISIBLE, loader.getVisibility());
        TestHost.waitFor("the failed download", () -> loader.getVisibility() == View.GONE);
        assertEquals("Download Failed. Please try again", ShadowToast.getTextOfLatestToast());
        assertNull(preview.getComposition());
    }

    @Test
    public void heartStoresAndRemovesTheFavourite() {
        CategoryTemplateActivity activity = openCategory("Travel", 3);
        TemplateAdapter.TemplateViewHolder holder = card(activity, 0);
        View heart = holder.itemView.findViewById(R.id.favourite);
        com.ixritec.vidbits.room.AppDatabase database = TestHost.database(activity);

        // The first click stores template id 303, the first Travel card, and swaps the heart to
        // the filled drawable; the second click deletes the row and restores the outline.
        heart.performClick();
        assertEquals(1, database.favoriteDao().exists(303));
        assertEquals(R.drawable.ic_like_fill, shadowOf(((android.widget.ImageView) heart).getDrawable()).getCreatedFromResId());
        assertEquals("travel_mountains", database.favoriteDao().getAll().get(0).getName());

        heart.performClick();
        assertEquals(0, database.favoriteDao().exists(303));
        assertEquals(R.drawable.ic_favorite, shadowOf(((android.widget.ImageView) heart).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void firstTapOpensTheTemplateThroughAnInterstitialThenEveryThirdTap() {
        // The media read permissions are granted up front, so the tap's path runs as it would on a
        // device where they are already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        // the term matches a category or a title: the Love templates and "Mountain Love", newest first
        CategoryTemplateActivity activity = openCategory("love", 3);
        // Position 2 is the third "love" result, template 201, whose archive is love_hearts.zip.
        TemplateAdapter.TemplateViewHolder holder = card(activity, 2);
        int shown = InterstitialAd.shownCount;

        // Tap 1 shows an interstitial and then opens PreviewVideoTemplate with the template's id
        // and archive URL.
        tap(holder.lottieView);
        assertEquals(shown + 1, InterstitialAd.shownCount);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoTemplate.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", opened.getStringExtra(IntentExtras.TEMPLATE_ID));
        assertTrue(opened.getStringExtra(IntentExtras.PREVIEW_URL).endsWith("/templates/love_hearts.zip"));

        // Taps 2 and 3 open the template without an ad, and tap 4 shows the next one, so ads fall
        // on taps 1, 4, 7 and so on.
        tap(holder.lottieView);
        tap(holder.lottieView);
        assertEquals(shown + 1, InterstitialAd.shownCount);
        tap(holder.lottieView);
        assertEquals(shown + 2, InterstitialAd.shownCount);
    }

    @Test
    public void backGoesThroughTheInterstitial() {
        CategoryTemplateActivity activity = openCategory("Festival", 6);
        int shown = InterstitialAd.shownCount;
        // Back goes through an interstitial before finishing, so one more ad is counted and the
        // activity is finishing.
        activity.findViewById(R.id.back).performClick();
        assertEquals(shown + 1, InterstitialAd.shownCount);
        assertTrue(activity.isFinishing());
    }
}
