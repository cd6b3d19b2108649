/*
 * Robolectric tests that drive MainActivity through its own on-screen keys and toolbar menu, then
 * read back the five value fields, row highlights, dialogs, started intents, media inserts and
 * toasts. Each test gets a freshly set-up activity, so the launch dialog is already showing when a
 * test begins. press() feeds key sequences, values() snapshots the results, and answerProDialog()
 * and selectMenuItem() return the intent the activity starts.
 */
package com.gartera.speedconv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Value fields of the five rows, top to bottom; onlyRowHighlighted() treats id - 1 as the same
     * row's other view.
     */
    private static final int[] VALUES = {R.id.ll3tv2, R.id.ll4tv2, R.id.ll5tv2, R.id.ll6tv2, R.id.ll7tv2};
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    // presses the layout's own keys, named by their text
    private void press(String keys) {
        // Keys are separated by single spaces, so "DEL DEL" is two presses.
        for (String key : keys.split(" ")) {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            // Every Button whose text matches is clicked, so a key matching several buttons
            // presses each one.
            for (View view : found) {
                if (view instanceof Button) {
                    view.performClick();
                }
            }
        }
    }

    private String[] values() {
        String[] texts = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++) {
            texts[i] = ((TextView) activity.findViewById(VALUES[i])).getText().toString();
        }
        return texts;
    }

    // true when only the row of the given value field is highlighted
    private boolean onlyRowHighlighted(int valueId) {
        boolean only = true;
        for (int id : VALUES) {
            for (int viewId : new int[]{id - 1, id}) {
                int color = ((ColorDrawable) activity.findViewById(viewId).getBackground()).getColor();
                // The check fails if a highlight colour appears outside the given row, or if
                // either view of that row lacks it.
                only &= (color == Color.parseColor("#FFFFFFA0")) == (id == valueId);
            }
        }
        return only;
    }

    private Intent answerProDialog(MainActivity shown, int title, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(shown.getString(title),
                shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idling the main looper lets the click's queued dismissal run before isShowing() is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Null when the chosen button starts no activity.
        return shadowOf(shown).getNextStartedActivity();
    }

    private Intent selectMenuItem(int id) {
        Toolbar actionBar = (Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Returns false when no menu item handled the id, which fails the test before any intent
        // is read.
        assertTrue(actionBar.getMenu().performIdentifierAction(id, 0));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchShowsConverterAndProDialog() {
        assertEquals("Speed Converter", activity.getTitle().toString());
        // Focus starts on the fifth row.
        assertTrue(activity.findViewById(R.id.ll7tv2).hasFocus());
        assertTrue(onlyRowHighlighted(R.id.ll7tv2));
        Intent pro = answerProDialog(activity, R.string.dialog1_title, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, pro.getAction());
        assertEquals(activity.getString(R.string.proLink), pro.getDataString());
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity shows its own launch dialog; declining it starts nothing.
        assertNull(answerProDialog(other, R.string.dialog1_title, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void focusingARowChoosesItsUnit() {
        activity.findViewById(R.id.ll4tv1).requestFocus();
        assertTrue(onlyRowHighlighted(R.id.ll4tv2));
        // The 2 stays in the second row after focus moves away, but typing 5 in the first row
        // clears it.
        press("2");
        activity.findViewById(R.id.ll3tv2).requestFocus();
        assertTrue(onlyRowHighlighted(R.id.ll3tv2));
        assertArrayEquals(new String[]{"", "2", "", "", ""}, values());
        press("5");
        assertArrayEquals(new String[]{"5", "", "", "", ""}, values());
    }

    @Test
    public void typingEditsTheFocusedValue() {
        // A second point in one value is ignored.
        press("1 . . 5");
        assertEquals("1.5", values()[4]);
        press("DEL DEL . 2");
        assertEquals("1.2", values()[4]);
        // Typing after a conversion starts a new value and blanks the other rows.
        press("= 7");
        assertArrayEquals(new String[]{"", "", "", "", "7"}, values());
        // Twenty digits are pressed after 7, but the value stops at 19 characters, so the final 9
        // is dropped.
        press("1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9");
        assertEquals("7123456789012345678", values()[4]);
        press("= AC");
        assertArrayEquals(new String[]{"", "", "", "", ""}, values());
    }

    @Test
    public void convertTurnsTheFocusedValueIntoAllUnits() {
        press("3 6 =");
        // The focused field keeps the typed "36" while the other rows get computed results.
        assertArrayEquals(new String[]{"10.0", "19.43844", "22.369362", "32.8084", "36"}, values());
        activity.findViewById(R.id.ll6tv2).requestFocus();
        // Converting 32.8084 from the fourth row gives back 36.0 in the fifth, matching the first
        // conversion's results.
        press("3 2 . 8 0 8 4 =");
        assertArrayEquals(new String[]{"10.0", "19.43844", "22.369362", "32.8084", "36.0"}, values());
        // Converting an empty value blanks every row.
        press("5 DEL =");
        assertArrayEquals(new String[]{"", "", "", "", ""}, values());
        // A lone point counts as no number and also blanks every row.
        press("3 = . =");
        assertArrayEquals(new String[]{"", "", "", "", ""}, values());
    }

    @Test
    public void everyFourthConversionOffersPro() {
        // Cancelling the launch dialog means the three conversions below can only pass if none of
        // them opens a new one.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        press("= = =");
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The fourth conversion shows the second Pro dialog.
        press("=");
        Intent pro = answerProDialog(activity, R.string.dialog2_title, DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.proLink), pro.getDataString());
    }

    @Test
    public void infoOpensTheUnitsPage() {
        Intent info = selectMenuItem(R.id.action_info);
        assertEquals(Intent.ACTION_VIEW, info.getAction());
        assertEquals(activity.getString(R.string.iLink), info.getDataString());
    }

    @Test
    public void snapSavesTheWindowToTheGallery() {
        selectMenuItem(R.id.action_snap);
        // Snap must insert into the media store; the first insert holds the image's columns.
        ContentValues image = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // The display name is the title plus a timestamp in parentheses: two-digit, two-digit and
        // four-digit date fields, then hours, minutes and seconds.
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)
                .matches("Speed Converter \\(\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\\)"));
        assertEquals(activity.getString(R.string.toastM), ShadowToast.getTextOfLatestToast());
    }
}
