/*
 * Robolectric tests drive TopicsPage and DetailsPage the way the system would, and print nothing.
 * launch builds and resumes the list activity, open taps a row and builds DetailsPage from the
 * intent TopicsPage started, and shownHtml reads back the HTML the WebView last loaded. Expected
 * values come from the bundled mydb2 database, from the content objects' getHtml, or from fixed
 * facts about the eight sorted drugs. Util is a shared singleton that counts interstitial calls,
 * and idling the main looper runs the ad-load callbacks that loadAd posts there.
 */
package com.telvotro.psychdrugs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PsychDrugsTest {

    @Before
    public void freshUtil() {
        // Util is a singleton whose ad count would otherwise carry over from the last test.
        Util.INSTANCE = new Util();
    }

    /**
     * setup() runs create, start and resume, so a launch makes both the onCreate and the onResume
     * call that the interstitial test counts as calls 1 and 2.
     */
    private static TopicsPage launch() {
        return Robolectric.buildActivity(TopicsPage.class).setup().get();
    }

    /** Taps a row and starts DetailsPage from the intent that TopicsPage sent. */
    private static DetailsPage open(TopicsPage topics, int row) {
        ListView list = topics.getListView();
        // A fresh row view is built by passing a null convertView, and the row index serves as
        // both position and id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // getNextStartedActivity consumes the intent, so a second call returns the next started
        // activity or null.
        Intent intent = shadowOf(topics).getNextStartedActivity();
        assertEquals(DetailsPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DetailsPage.class, intent).setup().get();
    }

    private static String shownHtml(DetailsPage page) {
        // Only content loaded through loadDataWithBaseURL is seen here.
        return shadowOf((WebView) page.findViewById(R.id.detailText)).getLastLoadDataWithBaseURL().data;
    }

    private static String html(TopicsPage topics, int row, boolean addDisclaimer) {
        // Index row of getContents() is expected to match row row of the sorted list, and the flag
        // adds the disclaimer that the tests look for as "CONDITIONS OF USE".
        return topics.dbHelper.getContents().get(row).getHtml(addDisclaimer);
    }

    @Test
    public void listShowsEveryRowOfMydb2SortedWithShortDetails() {
        TopicsPage topics = launch();

        List<String> expected = new ArrayList<String>();
        // The file opened here is the copy that launch made, not the packaged asset.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(topics.getDatabasePath("mydb2").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT Medication, DosageForms, Class, Indication, SideEffects FROM android_data", null);
        while (c.moveToNext()) {
            // Each string is the topic text, a newline, then the details text, matching how the
            // loop below joins the two TextViews.
            expected.add(c.getString(0) + "\n" + c.getString(1) + "; Class: " + c.getString(2)
                    + "; Indication(s): " + c.getString(3) + "; Side Effects: " + c.getString(4));
        }
        c.close();
        db.close();
        // Whole strings are sorted, so the order follows the medication name that starts each one.
        Collections.sort(expected);

        ListView list = topics.getListView();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.topic)).getText() + "\n"
                    + ((TextView) row.findViewById(R.id.details)).getText());
        }
        // The bundled database holds eight drugs.
        assertEquals(8, shown.size());
        assertEquals(expected, shown);
    }

    @Test
    public void letterIndexHasASectionPerFirstLetter() {
        ListView list = launch().getListView();

        // Alprazolam, Aripiprazole, Bupropion, Fluoxetine, Haloperidol, Lithium, Quetiapine, Sertraline
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        // There is one section per distinct first letter, in list order, so A covers both
        // Alprazolam and Aripiprazole.
        assertEquals("[A, B, F, H, L, Q, S]", Arrays.toString(index.getSections()));
        // For example, section 1 (B) starts at row 2 because rows 0 and 1 both begin with A.
        int[] starts = {0, 2, 3, 4, 5, 6, 7};
        for (int s = 0; s < starts.length; s++) {
            assertEquals(starts[s], index.getPositionForSection(s));
        }
        // Rows 0 and 1 map to section 0, and each later row gets its own section.
        int[] sectionOfRow = {0, 0, 1, 2, 3, 4, 5, 6};
        for (int row = 0; row < sectionOfRow.length; row++) {
            assertEquals(sectionOfRow[row], index.getSectionForPosition(row));
        }
    }

    @Test
    public void databaseIsCopiedOnceAndAnExistingCopyKept() {
        // As on recent Android versions, where the helper's empty database is opened in WAL mode.
        ShadowSystemProperties.override("debug.sqlite.journalmode", "WAL");
        File copy = RuntimeEnvironment.getApplication().getDatabasePath("mydb2");
        // Each test gets a fresh application data directory, so no copy exists before the first
        // launch.
        assertFalse(copy.exists());
        launch();
        assertTrue(copy.exists());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Only Lithium is kept, so if a second launch re-copied the database, all eight rows would
        // reappear.
        db.execSQL("DELETE FROM android_data WHERE Medication <> 'Lithium'");
        db.close();

        ListView list = launch().getListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Lithium", list.getAdapter().getItem(0).toString());
    }

    @Test
    public void tappingARowOpensItsPage() {
        TopicsPage topics = launch();
        // In the sorted list, row 3 is Fluoxetine.
        DetailsPage page = open(topics, 3);

        assertEquals("Fluoxetine", page.getTitle().toString());
        // The page shows getHtml(true), which is the disclaimer version.
        assertEquals(html(topics, 3, true), shownHtml(page));
        assertTrue(shownHtml(page).contains("Prozac"));
        assertTrue(shownHtml(page).contains("CONDITIONS OF USE"));
    }

    @Test
    public void rowWithEmptyLastColumnsIsListedAndOpens() {
        launch();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("mydb2").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // The change is made to the copy after the first launch, so the second launch reads the
        // empty values.
        db.execSQL("UPDATE android_data SET HalfLife = '', SideEffects = '' WHERE Medication = 'Lithium'");
        db.close();

        TopicsPage topics = launch();
        ListView list = topics.getListView();
        View row = list.getAdapter().getView(5, null, list);
        // An empty SideEffects value leaves the label with nothing after it, rather than failing
        // or showing null.
        assertTrue(((TextView) row.findViewById(R.id.details)).getText().toString().endsWith("; Side Effects: "));
        DetailsPage page = open(topics, 5);
        assertEquals("Lithium", page.getTitle().toString());
        // The empty HalfLife still renders its label followed directly by the line breaks.
        assertTrue(shownHtml(page).contains("<b>Half-Life: </b></span><br><br>"));
    }

    @Test
    public void previousAndNextStepThroughTheDrugsWithinBounds() {
        TopicsPage topics = launch();
        DetailsPage page = open(topics, 0);
        View prev = page.findViewById(R.id.prevButton);
        View next = page.findViewById(R.id.nextButton);
        // Row 0 hides prev, and the last row hides next.
        assertEquals(View.INVISIBLE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        // performClick still calls the listener on an invisible view, so the page itself must
        // ignore a step before row 0, and the title stays Alprazolam.
        prev.performClick();
        assertEquals("Alprazolam", page.getTitle().toString());

        next.performClick();
        assertEquals("Aripiprazole", page.getTitle().toString());
        assertEquals(html(topics, 1, true), shownHtml(page));
        assertEquals(View.VISIBLE, prev.getVisibility());

        // Six more steps from row 1 reach row 7, the last drug.
        for (int i = 1; i < 7; i++) {
            next.performClick();
        }
        assertEquals("Sertraline", page.getTitle().toString());
        assertEquals(View.INVISIBLE, next.getVisibility());
        // A step past the end is ignored in the same way.
        next.performClick();
        assertEquals("Sertraline", page.getTitle().toString());

        prev.performClick();
        assertEquals("Quetiapine", page.getTitle().toString());
        assertEquals(html(topics, 6, true), shownHtml(page));
        assertEquals(View.VISIBLE, next.getVisibility());
    }

    @Test
    public void moreSharesTheDrugOrCancels() {
        TopicsPage topics = launch();
        DetailsPage page = open(topics, 2);

        page.findViewById(R.id.moreButton).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("More...", dialog.getTitle().toString());
        // Cancel is item 1 and must start nothing.
        assertArrayEquals(new CharSequence[] {"Share Psych Drug", "Cancel"}, dialog.getItems());
        dialog.clickOnItem(1);
        assertNull(shadowOf(page).getNextStartedActivity());

        page.findViewById(R.id.moreButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Share wraps an ACTION_SEND intent in a chooser, which is read back through EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/html", send.getType());
        assertEquals("Bupropion", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The shared text is the plain-text form of getHtml(false), so the disclaimer is left out
        // of shares.
        assertEquals(Html.fromHtml(html(topics, 2, false)).toString(), text);
        assertFalse(text.contains("CONDITIONS OF USE"));
    }

    private static void assertBanner(Activity activity, int layoutId, int heightDp) {
        LinearLayout layout = activity.findViewById(layoutId);
        // The banner is expected to be the last child of the page's layout.
        View banner = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(banner instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        float density = activity.getResources().getDisplayMetrics().density;
        // The height in pixels is dp times density, truncated, which is the same sum the AdView
        // constructor makes.
        assertEquals((int) (heightDp * density), banner.getLayoutParams().height);
    }

    @Test
    public void bannersShowOnBothPages() {
        TopicsPage topics = launch();
        DetailsPage page = open(topics, 0);
        assertBanner(topics, R.id.listLinearLayout, 50);
        assertBanner(page, R.id.detailLinearLayout, 50);
    }

    @Test
    public void interstitialLoadsOnFourthCallShowsOnTheNextThenEveryNinth() {
        TopicsPage topics = launch(); // calls 1 and 2: onCreate and onResume
        DetailsPage page = open(topics, 0); // call 3
        View next = page.findViewById(R.id.nextButton);
        next.performClick(); // call 4 loads
        // Idling runs the posted onAdLoaded callback, which does not show anything yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        next.performClick(); // call 5 shows
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        List<Integer> shownAt = new ArrayList<Integer>();
        // Calls 6 through 14 are made directly on Util, and only call 14, nine calls after call 5,
        // should put up a new dialog.
        for (int call = 6; call <= 14; call++) {
            Util.INSTANCE.maybeRunInterstitial();
            shadowOf(Looper.getMainLooper()).idle();
            // Each show creates a new Dialog, so an identity change marks a new display.
            if (ShadowDialog.getLatestDialog() != ad) {
                ad = ShadowDialog.getLatestDialog();
                shownAt.add(call);
            }
        }
        assertEquals(Arrays.asList(14), shownAt);
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-xhdpi")
    public void largeScreenGetsTallButtonBarAndBanners() {
        TopicsPage topics = launch();
        DetailsPage page = open(topics, 0);
        // 126 px is 63 times the density of 2, the same 63 that the width test below expects above
        // 728dp.
        assertEquals(126, page.findViewById(R.id.buttonBar).getLayoutParams().height);
        assertBanner(topics, R.id.listLinearLayout, 90);
        assertBanner(page, R.id.detailLinearLayout, 90);
    }

    @Test
    public void screenClassesSplitAbove468And728dp() {
        TopicsPage topics = launch();
        // 468 still gives 42 and 728 still gives 54, so each class starts strictly above its
        // bound.
        int[][] widthToBarHeight = {{468, 42}, {469, 54}, {728, 54}, {729, 63}};
        for (int[] c : widthToBarHeight) {
            // Changing the qualifiers and calling init again recomputes barHeight on the same
            // activity, without a new launch.
            RuntimeEnvironment.setQualifiers("w" + c[0] + "dp");
            Util.INSTANCE.init(topics);
            assertEquals("width " + c[0], c[1], Util.INSTANCE.barHeight);
        }
    }
}
