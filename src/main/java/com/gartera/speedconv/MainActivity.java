/*
 * Runs a single-screen converter that shows one speed value in five rows, each row a pair of text
 * fields listed in textViewsArr. The keypad handlers (otherButtonClick, dotButtonClick,
 * deleteButtonClick, allClearButtonClick) edit the value field of the focused row, tracked in
 * focusOn. convertButtonClick turns that text into one base value and fills every other row
 * through setText. The reset and point flags are shared by all handlers and control whether the
 * next key replaces or appends. Conversions are counted in usage to decide when to show an
 * interstitial ad or a prompt dialog.
 */
package com.gartera.speedconv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class MainActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    /**
     * Number of conversions since the last ad or prompt; convertButtonClick is the only place that
     * reads or changes it.
     */
    int usage;
    /**
     * Row pairs in screen order; even indices hold the first field of a row and odd indices its
     * value field, which is what focusOn, setOtherTextNull and the highlight loop rely on.
     */
    private int[] textViewsArr = {R.id.ll3tv1,
            R.id.ll3tv2,
            R.id.ll4tv1,
            R.id.ll4tv2,
            R.id.ll5tv1,
            R.id.ll5tv2,
            R.id.ll6tv1,
            R.id.ll6tv2,
            R.id.ll7tv1,
            R.id.ll7tv2};
    /**
     * Always holds an odd-index (value) id; starts on the last row to match the focus requested in
     * onCreate.
     */
    private int focusOn = R.id.ll7tv2;
    /**
     * When true, the next digit or point replaces the focused text and clears the other rows
     * instead of appending.
     */
    private boolean reset = true;
    /**
     * True once the current entry has a decimal point, so a second one is ignored.
     */
    private boolean point = false;

    /**
     * Starts loading a new ad; called at startup, after an ad closes, and after each ad or prompt
     * shown from convertButtonClick.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.appName);
        // Listeners must be attached before focus is requested, so the initial focus highlights
        // the last row.
        setOnFocusChangeListener();
        findViewById(R.id.ll7tv2).requestFocus();

        // Non-cancelable prompt shown on every creation; Yes opens the proLink address in a
        // browser.
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.dialog1_title) + "</font>"))
                .setMessage(getString(R.string.dialogM))
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.proLink)));
                        startActivity(browserIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Reloads after each close, so a later isLoaded check can find a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * The info item opens a link, the snap item saves a screenshot to the gallery, and any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled;

        if (item.getItemId() == R.id.action_info) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.iLink)));
            startActivity(browserIntent);
            handled = true;
        } else if (item.getItemId() == R.id.action_snap) {

            //get focus on the item currently selected
            findViewById(focusOn).requestFocus();
            // capture the whole window as a bitmap
            View rootView = getWindow().getDecorView().getRootView();
            // The drawing cache is enabled only long enough to build the bitmap from it.
            rootView.setDrawingCacheEnabled(true);

            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

            rootView.setDrawingCacheEnabled(false);

            // The timestamp makes each saved image title distinct, down to the second.
            String dateAndroid = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
            MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, getString(R.string.fileName) + " (" + dateAndroid + ")", "");

            Toast.makeText(getApplicationContext(), R.string.toastM, Toast.LENGTH_LONG).show();

            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Highlights the row whose value id is given together with the field just before it in the
     * array, and paints all others white. The id must sit at an odd index, since index i-1 is also
     * touched. It also sets reset, so the first key after a focus change replaces the old text.
     */
    private void setTextViewBackgroundColor(int resId) {
        for (int i = 0; i < textViewsArr.length; i++) {
            if (resId == textViewsArr[i]) {
                findViewById(textViewsArr[i]).setBackgroundColor(Color.parseColor("#FFFFFFA0"));
                findViewById(textViewsArr[i - 1]).setBackgroundColor(Color.parseColor("#FFFFFFA0"));
            } else {
                findViewById(textViewsArr[i]).setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        reset = true;
        point = false;
    }

    private void setOnFocusChangeListener() {

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Either field of a row maps to that row's value id, so focusOn always names a
                // value field.
                if (findViewById(R.id.ll3tv2).hasFocus() || findViewById(R.id.ll3tv1).hasFocus()) {
                    setTextViewBackgroundColor(R.id.ll3tv2);
                    focusOn = R.id.ll3tv2;
                }
                if (findViewById(R.id.ll4tv2).hasFocus() || findViewById(R.id.ll4tv1).hasFocus()) {
                    setTextViewBackgroundColor(R.id.ll4tv2);
                    focusOn = R.id.ll4tv2;
                }
                if (findViewById(R.id.ll5tv2).hasFocus() || findViewById(R.id.ll5tv1).hasFocus()) {
                    setTextViewBackgroundColor(R.id.ll5tv2);
                    focusOn = R.id.ll5tv2;
                }
                if (findViewById(R.id.ll6tv2).hasFocus() || findViewById(R.id.ll6tv1).hasFocus()) {
                    setTextViewBackgroundColor(R.id.ll6tv2);
                    focusOn = R.id.ll6tv2;
                }
                if (findViewById(R.id.ll7tv2).hasFocus() || findViewById(R.id.ll7tv1).hasFocus()) {
                    setTextViewBackgroundColor(R.id.ll7tv2);
                    focusOn = R.id.ll7tv2;
                }
            }
        };
        // One shared listener re-checks every row on each focus change, wherever the event came
        // from.
        for (int aTextViewsArr : textViewsArr) {
            TextView tv = (TextView) findViewById(aTextViewsArr);
            tv.setOnFocusChangeListener(focusChangeListener);
        }
    }

    /**
     * With reset set, the digit replaces the text and other rows are cleared; otherwise it is
     * appended only while the text is under 19 characters.
     */
    public void otherButtonClick(View v) {

        Button button = (Button) v;
        if (reset) {
            ((TextView) findViewById(focusOn)).setText(button.getText());
            setOtherTextNull(focusOn);
            reset = false;
        } else {
            if (((TextView) findViewById(focusOn)).length() < 19) {
                ((TextView) findViewById(focusOn)).append(button.getText());
            }
        }
    }

    /**
     * Accepts at most one point per entry; on a fresh entry the point starts a new text such as
     * "." and clears the other rows.
     */
    public void dotButtonClick(View v) {
        if (!point) {
            if (reset) {
                ((TextView) findViewById(focusOn)).setText(".");
                setOtherTextNull(focusOn);
                reset = false;
                point = false;
            } else {
                ((TextView) findViewById(focusOn)).append(".");
            }
            point = true;
        }
    }

    /**
     * Does nothing right after a reset, when the text shown is a result rather than an entry.
     * Deleting a trailing point clears the point flag so one can be typed again.
     */
    public void deleteButtonClick(View v) {
        if (!reset) {
            String str = ((TextView) findViewById(focusOn)).getText().toString();
            if (str.length() != 0) {
                if (((TextView) findViewById(focusOn)).getText().toString().endsWith(".")) {
                    point = false;
                }
                ((TextView) findViewById(focusOn)).setText(str.substring(0, str.length() - 1));
            }
        }
    }

    /**
     * Passing View.NO_ID matches no row, so every value field is cleared.
     */
    public void allClearButtonClick(View v) {
        setOtherTextNull(View.NO_ID);
        reset = true;
        point = false;
    }

    // clears the value fields (odd indices), skipping the one given
    public void setOtherTextNull(int exceptFor) {
        // The index moves by two per pass, once in the body and once in the header, so only
        // indices 1, 3, 5, 7 and 9 are visited.
        for (int i = 1; i < textViewsArr.length; i++) {
            if (exceptFor != textViewsArr[i]) {
                ((TextView) findViewById(textViewsArr[i++])).setText("");
            } else {
                i++;
            }
        }
    }

    /**
     * Divides the entry by the focused row's factor to get the first row's value, then multiplies
     * it back out for every row. Example: 36 in the last row gives 36 / 3.6 = 10, so the first row
     * shows 10.0 and the second shows about 19.43844.
     */
    public void setText(String inputStr) {

        // Throws NumberFormatException on text that is not a number, so callers must pass
        // parseable text.
        Float val = Float.valueOf(inputStr);

        // The first row has factor 1, so its case leaves the value unchanged.
        switch (focusOn) {
            case R.id.ll3tv2:
                break;
            case R.id.ll4tv2:
                val = val / 1.943844f;
                break;
            case R.id.ll5tv2:
                val = val / 2.236936f;
                break;
            case R.id.ll6tv2:
                val = val / 3.28084f;
                break;
            case R.id.ll7tv2:
                val = val / 3.6f;
                break;
        }

        ((TextView) findViewById(R.id.ll3tv2)).setText(Float.toString(val));
        ((TextView) findViewById(R.id.ll4tv2)).setText(Float.toString(val * 1.943844f));
        ((TextView) findViewById(R.id.ll5tv2)).setText(Float.toString(val * 2.236936f));
        ((TextView) findViewById(R.id.ll6tv2)).setText(Float.toString(val * 3.28084f));
        ((TextView) findViewById(R.id.ll7tv2)).setText(Float.toString(val * 3.6f));
        ((TextView) findViewById(focusOn)).setText(inputStr);
    }

    public void convertButtonClick(View v) {
        // Empty text and a lone point cannot be parsed, so they clear the results instead.
        if (((TextView) findViewById(focusOn)).getText().toString().length() != 0 && !((TextView) findViewById(focusOn)).getText().toString().equals(".")) {
            setText(((TextView) findViewById(focusOn)).getText().toString());
        } else {
            setOtherTextNull(View.NO_ID);
        }

        // Starting from 0, the fourth conversion is the first with usage above 2; the counter is
        // then set to 0 and incremented to 1, so after that an ad or prompt appears on every third
        // conversion.
        if (usage > 2) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                usage = 0;
            } else {
                new AlertDialog.Builder(this)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(Html.fromHtml("<font color='#000000'>" + getString(R.string.dialog2_title) + "</font>"))
                        .setMessage(R.string.dialogM)
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.proLink)));
                                startActivity(browserIntent);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
                usage = 0;
            }
            requestNewInterstitial();
        }

        // After a conversion the next key starts a fresh entry.
        reset = true;
        point = false;
        usage++;
    }
}
