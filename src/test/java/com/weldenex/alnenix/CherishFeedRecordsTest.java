/*
 * Robolectric tests that drive the app's screens through AppHost, as a user would, and check each
 * result both on screen and in the server's Store. Most tests first create a patient in the store
 * and sign it in, then reach a screen from the launcher, the drawer, a deep link or a delivered
 * push. They act through taps, swipe gestures, dialog answers and toolbar menu items, and the
 * helpers below turn these into view calls. After each action the helpers settle the host, so
 * posted work has run before anything is read back. A test may also change the patient's fields
 * directly, which stands in for data the server already holds.
 */
package com.weldenex.alnenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldenex.alnenix.activities.DescriptionActivity;
import com.weldenex.alnenix.activities.HealthFeedActivity;
import com.weldenex.alnenix.activities.HomeActivity;
import com.weldenex.alnenix.activities.NotificationDetailActivity;
import com.weldenex.alnenix.activities.OffersActivity;
import com.weldenex.alnenix.activities.ProfileActivity;
import com.weldenex.alnenix.activities.ShareEarnActivity;
import com.weldenex.alnenix.app.App;
import com.weldenex.alnenix.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/** One test a job: Cherish, the health feed, notifications and health records; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class CherishFeedRecordsTest {

    /**
     * Static, so each signed-in patient in a run gets a distinct numeric string for addPatient's
     * second argument, the first being 9876520001.
     */
    private static final AtomicLong NUMBERS = new AtomicLong(9876520000L);

    /**
     * A new AppHost for each test, so activities and started intents from one test do not reach
     * the next.
     */
    private AppHost host;
    /**
     * Reached through the static AppHost.server(), not through host; tests change and read
     * patients here to set up and check what the screens show.
     */
    private Store store;

    @Before
    public void setUp() {
        // Built before the store is read, so a server reached through AppHost.server() is in place
        // for it.
        host = new AppHost();
        store = AppHost.server().store();
    }

    // ------------------------------------------------------------------ the host's part

    /** A patient on the server, signed in as the app does after a login. */
    private Store.Patient signedIn(String name) {
        Store.Patient patient = store.addPatient(name, String.valueOf(NUMBERS.incrementAndGet()),
                name.split(" ")[0].toLowerCase() + "@example.org", "Female", 52);
        // Only marks the patient as signed in; no screen opens until home() or another helper
        // launches the app.
        host.signIn(patient);
        return patient;
    }

    /** A later run of the app, from its launcher to home. */
    private HomeActivity home() {
        // Written before the launch, so the launcher is started with this preference already set.
        App.getPref().put("splash_check", "YES");
        // The cast fails the test if the launcher's chain of activities ends anywhere other than
        // HomeActivity.
        return (HomeActivity) host.follow(host.launch());
    }

    /**
     * Each call starts a fresh run of the app through home() before the drawer item is chosen.
     */
    private Activity fromDrawer(int item) {
        return host.drawer(home(), item);
    }

    private Activity cherish(int tab) {
        // The drawer item opens the Cherish screen, and the tab is then chosen on its own tab
        // layout.
        Activity cherish = fromDrawer(R.id.alnenix_cherish_menu);
        ((TabLayout) cherish.findViewById(R.id.cherish_tab_layout)).getTabAt(tab).select();
        // Settling lets the selected tab build its content before the animations run.
        host.settle();
        // Tab content is read only after the animations, since the texts tests read must be on
        // screen by then.
        animate();
        return cherish;
    }

    /** Home's "more stories" card, then the tab of the health feed. */
    private HealthFeedActivity feed(int tab) {
        HomeActivity home = home();
        // tap asserts the card has a click handler, so a card without one fails here rather than
        // at the cast below.
        tap(home.findViewById(R.id.more_stories_cv));
        // The activity started by the card is taken as the feed; any other activity makes the cast
        // fail.
        HealthFeedActivity feed = (HealthFeedActivity) host.follow(home);
        ((TabLayout) feed.findViewById(R.id.sliding_tabs)).getTabAt(tab).select();
        host.settle();
        return feed;
    }

    /** Lets the screen's animations run to their end. */
    private void animate() {
        // Advances the main looper by five seconds of clock time and runs everything due in that
        // span, which covers animations posted with delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    private void tap(View view) {
        // performClick returns false when the view has no click listener, so this assertion
        // catches a view that ignores taps.
        assertTrue(view.performClick());
        host.settle();
    }

    /** Waits for a text to show on the activity, as a user watches a message come and go. */
    private boolean seen(Activity activity, String text) {
        // At most 250 rounds, each advancing the looper by 50 ms and sleeping 20 ms of real time,
        // so the wait gives up after 12.5 s of looper time and about 5 s of wall time.
        for (int i = 0; i < 250; i++) {
            if (AppHost.visibleTexts(activity).contains(text)) {
                return true;
            }
            // Looper time moves delayed messages forward, so a message shown after a delay becomes
            // visible here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives work on other threads wall-clock time to finish and post
                // back to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling, so an interrupt shortens no wait
                // and is not lost.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Types into the latest dialog's text field and taps its positive button. */
    private void answerDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the first EditText in the dialog's window is filled; the cast below requires the
        // latest dialog to be an android.app.AlertDialog.
        AppHost.first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted, such as the redeem call or the toast, before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The article list on screen (the feed's tabs each have one). */
    private static RecyclerView shownList(Activity activity) {
        // The search starts at the decor view, so lists in every fragment and tab are considered.
        RecyclerView shown = shown(activity.getWindow().getDecorView());
        assertNotNull(shown);
        return shown;
    }

    private static RecyclerView shown(View view) {
        // Each feed tab has its own view with id feedlist; only the one actually on screen is
        // shown and has a non-empty visible rectangle, so this picks the selected tab's list.
        if (view.getId() == R.id.feedlist && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return (RecyclerView) view;
        }
        // Depth-first in child order, so when more than one list qualifies the first one in the
        // tree is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shown(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of a list showing this title, scrolled to as a user scrolls a long list. */
    private static View row(ViewGroup list, String title) {
        // A ListView or other group is checked once, for only the rows it currently has as
        // children; a RecyclerView is scrolled through every adapter position.
        int count = list instanceof RecyclerView ? ((RecyclerView) list).getAdapter().getItemCount() : 1;
        for (int position = 0; position < count; position++) {
            if (list instanceof RecyclerView) {
                ((RecyclerView) list).scrollToPosition(position);
                // Scrolling is posted work, so the looper is idled for the new rows to be bound
                // before they are read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            // Only attached children are checked, so a title is found only once scrolling has
            // brought its row on screen.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppHost.visibleTextsOf(list.getChildAt(i)).contains(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        // The failure lists the texts the list shows at the end of the scroll, to tell which rows
        // were present.
        throw new AssertionError("No row " + title + " in " + AppHost.visibleTextsOf(list));
    }

    /** The article titles of a list, top to bottom, scrolling through it. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // The count is read on each pass, so items the adapter adds while scrolling are also read.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The holder is looked up right after scrolling its position on screen; a null holder
            // would fail with a NullPointerException.
            View title = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_article_title);
            // A row without a title view adds null, so the list keeps one entry per adapter
            // position.
            titles.add(title == null ? null : ((TextView) title).getText().toString());
        }
        return titles;
    }

    /** A finger's tap (down, up) on a child of a list. */
    private void touch(RecyclerView list, View child) {
        // With a direction of 0 the gesture sends only a down and an up at the child's centre,
        // which the list treats as a tap.
        gesture(list, child, 0);
    }

    /** A finger's swipe across a row: dx of -1 to the left edge, 1 to the right. */
    private void gesture(RecyclerView list, View child, int direction) {
        // Coordinates are taken relative to the list, from the child's left and top inside it, as
        // dispatchTouchEvent on the list expects.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // The same down time is used for every event so the list sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, each 8% of the row's width further, reach 80% of the width; for a 1000 px row
        // the finger goes 80, 160 up to 800 px from the centre.
        for (int step = 1; step <= 10 && direction != 0; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    x + direction * step * child.getWidth() * 0.08f, y, 0));
        }
        // The finger lifts 120 ms after the down, at the same 80% offset as the last move, so the
        // swipe covers most of the row.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP,
                x + direction * child.getWidth() * 0.8f, y, 0));
        // Settling lets a swipe's resulting call to the server and the row's redraw finish.
        host.settle();
    }

    private static String today() {
        Date now = new Date();
        // Day, short month, an apostrophe and a two-digit year, in the default locale; the
        // apostrophe is appended as plain text because inside a SimpleDateFormat pattern a single
        // quote starts quoted text.
        return new SimpleDateFormat("dd MMM").format(now) + "'" + new SimpleDateFormat("yy").format(now);
    }

    // ------------------------------------------------------------------ Cherish

    @Test
    public void cherishHubShowsThePatientAndItsTabs() {
        // The patient's id is a number assigned by the store, so the test reads it back rather
        // than fixing it.
        Store.Patient patient = signedIn("Meera Nair");
        List<String> texts = AppHost.visibleTexts(cherish(0));

        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Alnenix Cherish", "Meera Nair",
                String.valueOf(patient.id), "Health Miles", "Cherish FAQ", "My Cherish E-Card")));

        // the redeem link (a push names it too) opens Cherish on its Health Miles tab
        Activity redeem = host.follow(host.open(null,
                new Intent(Intent.ACTION_VIEW, Uri.parse("alnenix://app/CherishActivity2/redeem"))));
        // Position 1 is the Health Miles tab, the same one cherish(1) selects.
        assertEquals(1, ((TabLayout) redeem.findViewById(R.id.cherish_tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void eCardShowsTheNameAndTheSpacedPatientId() {
        // The spaced-id check below needs an id of at least six digits; a shorter one makes
        // substring throw.
        Store.Patient patient = signedIn("Kiran Shah");
        Activity cherish = cherish(0);
        tap(cherish.findViewById(R.id.ecard_layout));

        String id = String.valueOf(patient.id);
        assertEquals("Kiran Shah", ((TextView) cherish.findViewById(R.id.name_tv)).getText().toString());
        // The screen puts one space before the last six digits, so an id 1234567 shows as "1
        // 234567".
        assertEquals(id.substring(0, id.length() - 6) + " " + id.substring(id.length() - 6),
                ((TextView) cherish.findViewById(R.id.patient_id_tv)).getText().toString());
    }

    @Test
    public void familyAndOffersShortcutsOpenTheirScreens() {
        signedIn("Rohan Das");
        Activity cherish = cherish(0);

        tap(cherish.findViewById(R.id.family_layout));
        Activity family = host.follow(cherish);
        assertTrue(family instanceof ProfileActivity);
        // The source extra is what tells the profile screen to open on the family view.
        assertEquals("viewFamily", family.getIntent().getStringExtra("source"));

        // Back must return to the very same Cherish instance, not a new one, so the second
        // shortcut is tapped on it.
        assertTrue(host.back(family) == cherish);
        tap(cherish.findViewById(R.id.ib_special_offer));
        assertTrue(host.follow(cherish) instanceof OffersActivity);
    }

    @Test
    public void healthMilesShowTheBalanceTheServerHolds() {
        Store.Patient patient = signedIn("Lata Iyer");
        // The fields are set after sign-in but before any screen opens, so the balance is fetched
        // with these values.
        patient.cherish = true;
        patient.healthMiles = 120;

        List<String> texts = AppHost.visibleTexts(cherish(1));

        assertTrue(texts.toString(), texts.contains("120"));
        // 120 miles with 80 to go puts the next goal at 200; redeeming 50 below gives 70 and 130
        // to go, the same goal of 200.
        assertTrue(texts.toString(), texts.contains("80 points to go"));
    }

    @Test
    public void theCherishLinkShowsAMembersHealthMiles() {
        Store.Patient patient = signedIn("Deepa Menon");
        patient.cherish = true;
        patient.healthMiles = 240;
        // A run of the app is started first so the deep link arrives to an app that has already
        // reached home.
        home();

        Activity cherish = host.follow(host.open(null,
                new Intent(Intent.ACTION_VIEW, Uri.parse("alnenix://app/CherishActivity"))));

        List<String> texts = AppHost.visibleTexts(cherish);
        // The link's screen puts the balance inside a sentence, unlike the tab, which shows the
        // bare number.
        assertTrue(texts.toString(), texts.contains("Your total Health Miles : 240"));
    }

    @Test
    public void redeemLowersTheBalance() {
        Store.Patient patient = signedIn("Anil Kapoor");
        patient.cherish = true;
        patient.healthMiles = 120;
        Activity cherish = cherish(1);

        tap(cherish.findViewById(R.id.redeem_layout));
        // Redeeming goes through the dialog's text field; the value reaches the server and is
        // subtracted from the balance held there.
        answerDialog("50");
        host.settle();
        // Settle and animate let the server reply and the refreshed balance appear before the
        // texts are read.
        animate();

        // 120 less the 50 redeemed leaves 70 on the server.
        assertEquals(70, patient.healthMiles);
        assertTrue(AppHost.visibleTexts(cherish).containsAll(Arrays.asList("70", "130 points to go")));
    }

    @Test
    public void referAndEarnShortcutOpensTheShareScreen() {
        signedIn("Sunita Rao");
        Activity cherish = cherish(1);

        tap(cherish.findViewById(R.id.refer_earn_layout));

        assertTrue(host.follow(cherish) instanceof ShareEarnActivity);
    }

    @Test
    public void infoPagesShowTheirTextAndBackReturnsToTheTabs() {
        signedIn("Farah Khan");
        Activity cherish = cherish(2);

        // Tapping an info row swaps the tab's content for a page with a title and a description
        // from a string resource.
        tap(cherish.findViewById(R.id.health_miles_layout));
        assertEquals("Health Miles", ((TextView) cherish.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(cherish.getString(R.string.cherish_health_miles_description),
                ((TextView) cherish.findViewById(R.id.tv_description)).getText().toString());

        host.back(cherish);
        // After back the info page's title view is gone and the tab's own layout is found again.
        assertTrue(cherish.findViewById(R.id.tv_title) == null);
        assertNotNull(cherish.findViewById(R.id.about_cherish_layout));
    }

    @Test
    public void helplineCallAsksForThePhonePermissionThenCalls() {
        signedIn("Vikram Sen");
        Activity cherish = cherish(2);

        // The call is started only after the permission answer, so the request is checked first.
        tap(cherish.findViewById(R.id.call_alnenix_layout));
        assertEquals(Collections.singletonList(android.Manifest.permission.CALL_PHONE),
                Arrays.asList(shadowOf(cherish).getLastRequestedPermission().requestedPermissions));
        // Granting the permission lets the screen go on and start the call intent.
        host.answerPermissions(cherish, true);

        Intent call = host.nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number is the one the screen dials; the test only checks the intent's data string.
        assertEquals("tel:18005550100", call.getDataString());
    }

    // ------------------------------------------------------------------ health feed

    @Test
    public void healthFeedAsksForAnInterestAndSavesTheOnePicked() {
        Store.Patient patient = signedIn("Neha Joshi");
        HomeActivity home = home();
        tap(home.findViewById(R.id.more_stories_cv));
        HealthFeedActivity feed = (HealthFeedActivity) host.follow(home);
        assertTrue(AppHost.visibleTexts(feed).containsAll(Arrays.asList("Trending", "Elder Care")));
        // A single tab shows while no interest is saved; the "For you" tab is added once one is
        // picked.
        assertEquals(1, ((TabLayout) feed.findViewById(R.id.sliding_tabs)).getTabCount());

        RecyclerView categories = feed.findViewById(R.id.recycler_category);
        // A real touch on the row, not performClick, since the category list reacts to its touch
        // events.
        touch(categories, row(categories, "Nutrition"));

        // Picking "Nutrition" saves category 12; with "Elder Care" the filter test below ends with
        // 11 and 12, so Elder Care is 11.
        assertEquals(Collections.singleton(12), store.feedCategories(patient));
        assertEquals("Interest saved", ShadowToast.getTextOfLatestToast());
        // The interest card hides once an interest is saved, and the second tab appears.
        assertEquals(View.GONE, feed.findViewById(R.id.category_card).getVisibility());
        assertTrue(AppHost.visibleTexts(feed).containsAll(Arrays.asList("Trending", "For you")));
    }

    @Test
    public void trendingListsItsPagesThenTheMoreStoriesCard() {
        signedIn("Arjun Mehta");
        HealthFeedActivity feed = feed(0);
        RecyclerView list = shownList(feed);
        // titles scrolls the list to the end, so the scroll position is reset before scrolling by
        // pixels.
        assertEquals(Arrays.asList("Caring for someone after a stroke", "Managing blood sugar with food"), titles(list));

        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // 4000 px is more than the list's height, so the list ends at its last row, where the
        // "More stories" card is.
        list.scrollBy(0, 4000);
        host.settle();

        View more = row(list, "More stories");
        tap(more.findViewById(R.id.more_stories_cv));
        // The card's new feed is read from the next started intent rather than followed.
        assertEquals(HealthFeedActivity.class.getName(), host.nextStarted().getComponent().getClassName());
    }

    @Test
    public void forYouListsThePickedInterestsAndItsFilterAddsOne() {
        Store.Patient patient = signedIn("Pooja Reddy");
        HealthFeedActivity feed = feed(0);
        RecyclerView categories = feed.findViewById(R.id.recycler_category);
        // Elder Care is category 11 in the store, so only its articles fill "For you".
        touch(categories, row(categories, "Elder Care"));
        ((TabLayout) feed.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        host.settle();
        assertEquals(Arrays.asList("Caring for someone after a stroke", "Making a home safe against falls"),
                titles(shownList(feed)));
        host.settle();

        Toolbar toolbar = feed.findViewById(R.id.tool_bar);
        // The filter is a toolbar menu item that opens a dialog with a grid of categories.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.healthfeed_filter, 0));
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView grid = filter.findViewById(R.id.category_list);
        // Tapping the image of the Nutrition cell marks it, and the save button sends the whole
        // selection.
        tap(row(grid, "Nutrition").findViewById(R.id.iv1));
        tap(filter.findViewById(R.id.category_save_btn));

        // The saved set now has both interests, 11 and 12, and the list below shows articles for
        // both.
        assertEquals(new HashSet<>(Arrays.asList(11, 12)), store.feedCategories(patient));
        assertEquals(Arrays.asList("Managing blood sugar with food", "Caring for someone after a stroke",
                "Eating well after sixty", "Making a home safe against falls"), titles(shownList(feed)));
    }

    @Test
    public void articlesAreLikedBookmarkedAndSharedByIconAndSwipe() {
        Store.Patient patient = signedIn("Ravi Menon");
        HealthFeedActivity feed = feed(0);
        RecyclerView list = shownList(feed);

        // Each row has like, bookmark and share icons; a tap on like calls the server and toasts.
        tap(row(list, "Caring for someone after a stroke").findViewById(R.id.like_iv));
        assertEquals("Article liked", ShadowToast.getTextOfLatestToast());
        tap(row(list, "Managing blood sugar with food").findViewById(R.id.bookmark_iv));
        // The stroke article has id 205 and the blood sugar one 206, as the share link below also
        // carries.
        assertEquals(Collections.singleton(205), store.liked(patient));
        assertEquals(Collections.singleton(206), store.bookmarked(patient));

        // A swipe to the left undoes the like on a liked article, emptying the liked set.
        gesture(list, row(list, "Caring for someone after a stroke"), -1);
        assertEquals(Collections.emptySet(), store.liked(patient));
        // A swipe to the right bookmarks the row's article, adding 205 beside 206.
        gesture(list, row(list, "Caring for someone after a stroke"), 1);
        assertEquals(new HashSet<>(Arrays.asList(205, 206)), store.bookmarked(patient));

        tap(row(list, "Managing blood sugar with food").findViewById(R.id.share_iv));
        Intent share = host.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the title, a newline, then a link carrying the article id 206.
        assertEquals("Managing blood sugar with food\nhttps://www.homecare.example/healthfeed/?p=206",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // on "For you", one tap marks an unmarked article and a second tap undoes it
        RecyclerView categories = feed.findViewById(R.id.recycler_category);
        // Picking Elder Care adds the "For you" tab, where the home-safety article, id 201, is
        // listed.
        touch(categories, row(categories, "Elder Care"));
        ((TabLayout) feed.findViewById(R.id.sliding_tabs)).getTabAt(1).select();
        host.settle();
        tap(row(shownList(feed), "Making a home safe against falls").findViewById(R.id.like_iv));
        tap(row(shownList(feed), "Making a home safe against falls").findViewById(R.id.bookmark_iv));
        // The liked set holds only 201 because the swipe above already removed the like on 205.
        assertEquals(Collections.singleton(201), store.liked(patient));
        assertEquals(new HashSet<>(Arrays.asList(201, 205, 206)), store.bookmarked(patient));
        // A second tap on each icon removes the mark, leaving the bookmarks that were already
        // there.
        tap(row(shownList(feed), "Making a home safe against falls").findViewById(R.id.like_iv));
        tap(row(shownList(feed), "Making a home safe against falls").findViewById(R.id.bookmark_iv));
        assertEquals(Collections.emptySet(), store.liked(patient));
        assertEquals(new HashSet<>(Arrays.asList(205, 206)), store.bookmarked(patient));
    }

    @Test
    public void anArticleOpensInTheWebViewAndBackStepsThroughItsPages() {
        Store.Patient patient = signedIn("Isha Kulkarni");
        HealthFeedActivity feed = feed(0);
        RecyclerView list = shownList(feed);
        // Tapping the row's container opens the article page rather than toggling a mark.
        tap(row(list, "Caring for someone after a stroke").findViewById(R.id.container));
        HealthFeedActivity article = (HealthFeedActivity) host.follow(feed);

        WebView page = article.findViewById(R.id.healthfeed_web);
        String url = "https://www.homecare.example/blog/stroke-care?bnr=0&utm_source=pa_android";
        // The page loads the article's address with extra query parameters for the app's source.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals("Health Blog", article.getSupportActionBar().getTitle());

        // the menu shows the server's marks; one tap marks the article, a second tap undoes it
        Menu menu = ((Toolbar) article.findViewById(R.id.tool_bar)).getMenu();
        // The icons are read from the drawable resources they were made from, so the menu's state
        // shows without drawing.
        assertEquals(Arrays.asList(R.drawable.ic_likeoutline, R.drawable.ic_bookmarkoutline), icons(menu));
        assertTrue(menu.performIdentifierAction(R.id.healthfeed_like, 0));
        assertTrue(menu.performIdentifierAction(R.id.healthfeed_bookmark, 0));
        // Settling lets the two server calls finish and the menu redraw its icons.
        host.settle();
        assertEquals(Collections.singleton(205), store.liked(patient));
        assertEquals(Collections.singleton(205), store.bookmarked(patient));
        assertEquals(Arrays.asList(R.drawable.ic_liked, R.drawable.ic_bookmark), icons(menu));
        menu.performIdentifierAction(R.id.healthfeed_like, 0);
        menu.performIdentifierAction(R.id.healthfeed_bookmark, 0);
        host.settle();
        assertEquals(Collections.emptySet(), store.liked(patient));
        assertEquals(Collections.emptySet(), store.bookmarked(patient));
        assertEquals(Arrays.asList(R.drawable.ic_likeoutline, R.drawable.ic_bookmarkoutline), icons(menu));

        // the page loads; its reader follows a link in it, and that page loads too
        shadowOf(page).pushEntryToHistory(url);
        String link = "https://www.homecare.example/blog/home-safety-falls";
        // The page's client is asked to handle the link; the assertion after it shows the client
        // loads the link in the same WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory(link);
        assertTrue(page.canGoBack());
        // With two pages in history, back goes back inside the WebView and the article screen
        // stays.
        assertTrue(host.back(article) == article);
        assertFalse(page.canGoBack());
        // With no history left, back closes the article and returns to the feed activity.
        assertTrue(host.back(article) == feed);
    }

    /** The like and bookmark icons of an article page's menu, as the drawables they were made from. */
    private static List<Integer> icons(Menu menu) {
        // getCreatedFromResId gives the resource id behind each icon, compared against the
        // drawables in the test.
        return Arrays.asList(shadowOf(menu.findItem(R.id.healthfeed_like).getIcon()).getCreatedFromResId(),
                shadowOf(menu.findItem(R.id.healthfeed_bookmark).getIcon()).getCreatedFromResId());
    }

    @Test
    public void bookmarkedArticlesListTheServersBookmarksAndLetOneGo() {
        Store.Patient patient = signedIn("Dev Anand");
        // Article 202 is bookmarked on the server before the screen opens, so the list shows its
        // title.
        store.bookmark(patient, 202);
        Activity bookmarks = fromDrawer(R.id.bookmark_menu);
        RecyclerView list = bookmarks.findViewById(R.id.feedlist);
        // The bookmarks screen is a HealthFeedActivity with its own action bar title.
        assertEquals("Bookmarked Articles", ((HealthFeedActivity) bookmarks).getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("Eating well after sixty"), titles(list));
        host.settle();

        // Untapping the only bookmark empties the server's set and the list.
        tap(row(list, "Eating well after sixty").findViewById(R.id.bookmark_iv));

        assertEquals(Collections.emptySet(), store.bookmarked(patient));
        // With the list empty, the empty message is made visible.
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.empty_msg).getVisibility());
    }

    @Test
    public void aPushedArticleOpensWithItsSummary() {
        signedIn("Tara Singh");
        home();
        Bundle push = new Bundle();
        // These keys make the bundle a push that carries a deep link; the link names article 203.
        push.putString("wzrk_pn", "true");
        push.putString("title", "Stiff back?");
        push.putString("message", "Ten minutes of stretching a day");
        push.putString("wzrk_dl", "alnenix://app/HealthFeedActivity/203");
        host.deliverPush(push);

        // Tapping the notification opens the activity named by the push's deep link.
        Activity article = host.tapNotification();

        assertTrue(article instanceof HealthFeedActivity);
        List<String> texts = AppHost.visibleTexts(article);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Ten minutes of stretching a day",
                "Published in www.physio-notes.example")));
        // Only the start of the article's body is checked, since the full text is longer.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Stretch slowly")));
    }

    // ------------------------------------------------------------------ notifications

    private Activity notifications() {
        HomeActivity home = home();
        Toolbar toolbar = home.findViewById(R.id.tool_bar);
        // The home toolbar's notification item opens the notification list.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.home_notification, 0));
        return host.follow(home);
    }

    @Test
    public void notificationListShowsThePatientsNotifications() {
        Store.Patient patient = signedIn("Gita Paul");
        store.addNotification(patient, "appointment", "Appointment confirmed", "Your nursing visit is confirmed.");
        store.addNotification(patient, "wallet", "Wallet recharged", "Rs.500 added to your wallet.");

        Activity list = notifications();

        List<String> texts = AppHost.visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Appointment confirmed",
                "Your nursing visit is confirmed.", "Wallet recharged", "Rs.500 added to your wallet.", today())));
    }

    @Test
    public void noNotificationsShowTheZeroState() {
        Store.Patient patient = signedIn("Omar Sheikh");

        Activity list = notifications();

        assertEquals(View.VISIBLE, list.findViewById(R.id.zerostateview).getVisibility());
        // With no notifications the zero-state view shows and the list is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.list_view).getVisibility());

        // one arrives, and the patient pulls the screen down to refresh it
        store.addNotification(patient, "appointment", "Appointment confirmed", "Your nursing visit is confirmed.");
        ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
        host.settle();
        // After the refresh brings one notification, the list shows and the zero state hides.
        assertEquals(View.GONE, list.findViewById(R.id.zerostateview).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.list_view).getVisibility());
        assertTrue(AppHost.visibleTexts(list).contains("Appointment confirmed"));
    }

    @Test
    public void notificationDetailOpensFromTheListAndFromAPush() {
        Store.Patient patient = signedIn("Maya Bose");
        store.addNotification(patient, "appointment", "Appointment rescheduled", "Your visit moved to Friday.");
        Activity list = notifications();
        ListView rows = list.findViewById(R.id.list_view);
        // A click on the first row, passing the row view, position 0 and its item id, as a user's
        // tap does.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Activity detail = host.follow(list);
        assertTrue(detail instanceof NotificationDetailActivity);
        // The detail shows the notification's title, description and today's date.
        assertEquals(Arrays.asList("Appointment rescheduled", "Your visit moved to Friday.", today()),
                texts(detail, R.id.title_view, R.id.desc_view, R.id.time_view));

        Bundle push = new Bundle();
        push.putString("title", "Lab report ready");
        push.putString("message", "Your blood test report is in your health records.");
        push.putString("notification_type", "general");
        push.putString("object_type", "report");
        // A push with notification_type "general" opens the same detail screen when tapped.
        host.deliverPush(push);
        Activity pushed = host.tapNotification();

        assertEquals(Arrays.asList("Lab report ready", "Your blood test report is in your health records.", today()),
                texts(pushed, R.id.title_view, R.id.desc_view, R.id.time_view));
    }

    /**
     * Reads the text of each view id in order; every id must be a TextView on the activity.
     */
    private static List<String> texts(Activity activity, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(((TextView) activity.findViewById(id)).getText().toString());
        }
        return texts;
    }

    // ------------------------------------------------------------------ health records

    @Test
    public void healthRecordsListTheReportsAndDownloadOne() throws Exception {
        Store.Patient patient = signedIn("Zoya Ali");
        // Two records of different types; only the blood count record is downloaded below.
        store.addHealthRecord(patient, "treatment", "Physiotherapy plan", "2024-04-20");
        Store.HealthRecord blood = store.addHealthRecord(patient, "diagnostic", "Complete Blood Count", "2024-05-01");
        Activity records = fromDrawer(R.id.healthrecord_menu);
        ListView rows = records.findViewById(R.id.list_view);
        assertTrue(AppHost.visibleTextsOf(rows).toString(),
                AppHost.visibleTextsOf(rows).containsAll(Arrays.asList("Physiotherapy plan", "Complete Blood Count")));

        View row = row(rows, "Complete Blood Count");
        // The clicked row is passed by its index among the list's children.
        rows.performItemClick(row, rows.indexOfChild(row), 0);
        // Granting the permission the screen asks for lets it hand the download to the
        // DownloadManager.
        host.answerPermissions(records, true);

        DownloadManager downloads = records.getSystemService(DownloadManager.class);
        // Exactly one download request is queued, for the clicked record.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String url = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        // The request's address ends with the record's file name from the store.
        assertTrue(url, url.endsWith("/" + blood.fileName()));
        // The test fetches the address itself to check what the server serves for the record.
        try (InputStream in = new URL(url).openStream()) {
            String report = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            // The report is a PDF whose text holds the record's title and date.
            assertTrue(report.startsWith("%PDF-"));
            assertTrue(report.contains("Complete Blood Count - 2024-05-01"));
        }
    }

    @Test
    public void bookingFromHealthRecordsOpensTheServicesScreen() {
        signedIn("Kabir Lal");
        Activity records = fromDrawer(R.id.healthrecord_menu);

        tap(records.findViewById(R.id.btn_book_appointment));

        Activity booking = host.follow(records);
        assertTrue(booking instanceof DescriptionActivity);
        // The booking screen is opened with a deep-link bundle naming the service by id and type.
        assertEquals(2000, booking.getIntent().getBundleExtra("deep_link").getInt("service_id"));
        assertEquals(5, booking.getIntent().getBundleExtra("deep_link").getInt("service_type"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void redeemRefusesNothingZeroAndMoreThanTheBalance() {
        Store.Patient patient = signedIn("Hema Pillai");
        patient.cherish = true;
        patient.healthMiles = 120;
        Activity cherish = cherish(1);

        // An empty value, zero and a value beyond Java's int range must each be refused with the
        // same toast before any server call.
        for (String amount : new String[]{"", "0", "99999999999"}) {
            tap(cherish.findViewById(R.id.redeem_layout));
            answerDialog(amount);
            assertEquals("Enter correct value", ShadowToast.getTextOfLatestToast());
        }

        tap(cherish.findViewById(R.id.redeem_layout));
        // 500 passes the input check but is more than the 120 held, so the server refuses it.
        answerDialog("500");
        // The refusal message is shown for a while, so it is polled rather than read once.
        assertTrue(seen(cherish, "You have only 120 Health Miles"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The balance stays 120 and the dialog closes after the refusal.
        assertEquals(120, patient.healthMiles);
    }

    @Test
    public void aSignedOutUserCannotLikeAnArticle() {
        // No patient is signed in, so the feed opens for a signed-out user.
        HealthFeedActivity feed = feed(0);
        RecyclerView list = shownList(feed);

        tap(row(list, "Caring for someone after a stroke").findViewById(R.id.like_iv));

        // A signed-out tap on like only toasts and sends nothing to the server.
        assertEquals("Please login to like article.", ShadowToast.getTextOfLatestToast());
    }
}
