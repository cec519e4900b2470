/*
 * Shows an info and news screen for the organisation whose details are cached in shared
 * preferences. onCreate fills the header, contact and logo views from those cached values, then
 * starts AsyncLogin. AsyncLogin fetches a JSON array of title and content entries over HTTP in the
 * background and binds it to a RecyclerView through InfoListsAdapter, or shows an empty view when
 * parsing fails. The other public methods are click handlers that slide overlay panels in and out
 * over a shared dimmed background, or start other screens. containerType records which instruction
 * panel was opened, so hideInstruction4 and its delayed runnable close that same panel.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info extends AppCompatActivity {
    /**
     * Which slide-up panel is open: 1 after showInfo, otherwise the type passed to
     * showInstruction4; hideInstruction4 reads 11 as the payment panel, 12 as the cleaning panel
     * and any other value as the plastic panel.
     */
    int containerType = 0;
    private InfoListsAdapter mAdapter;
    private RecyclerView mRVInfo;
    private RequestQueue queue;
    /**
     * Millisecond limits used by AsyncLogin, one for opening the connection and one for each read;
     * 10000 is ten seconds.
     */
    public static final int CONNECTION_TIMEOUT=10000;
    public static final int READ_TIMEOUT=15000;
    private Context mContext;
    /**
     * Language code sent as the lang query parameter; onCreate fills it from preferences or from
     * the string resource fallback before AsyncLogin runs.
     */
    String lang = "";
    /**
     * Starts at 1 and grows by one on every onResume, so the first resume after creation brings it
     * to 2.
     */
    int countResume = 1;

    /**
     * Sets the theme, fills the static views from cached organisation data, starts the list
     * download and records this screen in preferences.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView inflates the layout; a blindMode of 1
        // selects BlindTheme, and any other value, including a missing key read as 0, selects
        // AppTheme.
        SharedPreferences sharedPreferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
        if(sharedPreferences.getInt("blindMode", 0) == 1) {
            setTheme(R.style.BlindTheme);
        }
        else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_info);

        // Every organisation field defaults to an empty string when its key is absent, so the
        // views show blank text instead of failing.
        SharedPreferences sharedP = getSharedPreferences("com.braviza", Login.MODE_PRIVATE);
        String city = sharedP.getString("LoginCity", "");
        lang = sharedP.getString("Lang", "");
        String name = sharedP.getString("OrganisationName", "");
        String address = sharedP.getString("OrganisationAddress", "");
        String longName = sharedP.getString("OrganisationLongName", "");
        String email = sharedP.getString("OrganisationEmail", "");
        String tel = sharedP.getString("OrganisationTel", "");
        String subName = sharedP.getString("OrganisationSubName", "");
        String organisationLog = sharedP.getString("OrganisationLog", "");

        // An empty stored language falls back to the lang string resource, which Android resolves
        // through its resource qualifiers.
        if("".equals(lang)) {
            lang = getString(R.string.lang);
        }
        // With no stored login city the Login screen is started on top, and the setup below still
        // runs for this activity.
        if("".equals(city)) {
            Intent myIntent0 = new Intent(this, Login.class);
            startActivity(myIntent0);
        }

        // Both fonts are loaded from the app assets on each creation; createFromAsset throws if a
        // file is not found under assets/fonts.
        Typeface oswaldBold = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface oswaldRegular = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
        ImageView logoboss = (ImageView) findViewById(R.id.imageView4);
        TextView txtLogin1 = (TextView) findViewById(R.id.txtLogin1);
        TextView txtLogin2 = (TextView) findViewById(R.id.txtLogin2);
        TextView txtMain = (TextView) findViewById(R.id.txtMain);
        TextView txtCalendar = (TextView) findViewById(R.id.bottomCalendar);
        TextView txtCamera = (TextView) findViewById(R.id.bottomCamera);
        TextView txtInfo = (TextView) findViewById(R.id.bottomInfo);
        TextView txtMaps = (TextView) findViewById(R.id.bottomMaps);
        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtManager = (TextView) findViewById(R.id.txtManager);
        TextView txtManagerAddress = (TextView) findViewById(R.id.txtManagerAddress);
        TextView txtManagerLongName = (TextView) findViewById(R.id.txtManagerLongName);
        TextView txtEptTitle = (TextView) findViewById(R.id.txtEptTitle);
        TextView txtEpttext1 = (TextView) findViewById(R.id.txtEmptext);
        TextView txtTitleInfo = (TextView) findViewById(R.id.txtTitleInfo);

        txtLogin1.setTypeface(oswaldBold);
        txtLogin2.setTypeface(oswaldRegular);
        txtMain.setTypeface(oswaldRegular);
        txtCalendar.setTypeface(oswaldRegular);
        txtCamera.setTypeface(oswaldRegular);
        txtInfo.setTypeface(oswaldRegular);
        txtMaps.setTypeface(oswaldRegular);
        txtManager.setTypeface(oswaldRegular);
        txtEptTitle.setTypeface(oswaldBold);
        txtEpttext1.setTypeface(oswaldRegular);
        txtTitleInfo.setTypeface(oswaldRegular);

        // Html.fromHtml renders the bold tag and the line break, so the header shows the two
        // strings on separate lines.
        txtMain.setText(Html.fromHtml( "<b>" + getString(R.string.informations) + "</b><br>" + getString(R.string.andNews)));
        txtLogin1.setText(name);
        txtLogin2.setText(subName);
        txtEmail.setText(getString(R.string.email) + ". " + email);
        txtTel.setText(getString(R.string.phone) + ". " + tel);
        txtManagerAddress.setText(address);
        txtManagerLongName.setText(longName);

        // The logo is loaded only when a location is stored; Glide shows the thumbnail placeholder
        // while loading and on error.
        if(!"".equals(organisationLog)) {
            Glide.with(this).load(organisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(logoboss);
        }

        // First fetch of the info list; getLists4 repeats the fetch on demand.
        new AsyncLogin().execute();

        // The mailto URI uses the email captured in onCreate, so a later change to the stored
        // value takes effect only after the activity is created again.
        txtEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto",email, null));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the phone number again at click time instead of using the value captured
                // in onCreate. ACTION_DIAL opens the dialer with the number filled in but does not
                // place the call.
                SharedPreferences sharedP = getSharedPreferences("com.braviza", Login.MODE_PRIVATE);
                String tel = sharedP.getString("OrganisationTel", "");
                Uri number = Uri.parse("tel:" + tel);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        // Requests the messaging instance token; this method does not keep the returned value.
        FirebaseInstanceId.getInstance().getToken();

        // Stores 3 under LastActivity; apply writes in the background, so onCreate does not wait
        // on disk.
        SharedPreferences.Editor editor = getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
        editor.putInt("LastActivity", 3);
        editor.apply();
    }

    /**
     * Closes the info panel. Both layers are reset to fully visible and in place, the panel is
     * animated 1000 px down while both layers fade out, and after 300 ms both are set GONE so they
     * stop taking layout space and touches. The View argument is not read.
     */
    public void hideInfo(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bgInfo);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Hides the soft keyboard when a view has focus, so it does not stay open over the closing
        // panel.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Forcing VISIBLE, alpha 1 and translation 0 gives the animation a fixed starting point,
        // even when a show animation is still running.
        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(1);
        bg2.setAlpha(1);
        bg2.setTranslationY(0);
        bg2.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        // Handler() binds to the calling thread's looper, which is the UI thread for click
        // handlers, so the delayed view changes run on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bgInfo);
                bg.setVisibility(View.GONE);
                bg2.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Opens the info panel with the given title, renders content as HTML in the WebView, then
     * slides the panel up over the dimmed background.
     */
    public void showInfo(View v, String title, String content) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bgInfo);
        TextView titleInfo = (TextView) findViewById(R.id.txtTitleInfo);
        // The value 1 marks the info panel as the open container.
        containerType = 1;

        Display display = getWindowManager().getDefaultDisplay();
        titleInfo.setText(title);
        WebView webView = (WebView) findViewById(R.id.webView);
        // JavaScript and DOM storage are enabled for the rendered content, while file access of
        // every kind is switched off.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptEnabled(true);
        Log.e("Content", content);

        // The HTML comes from the content string, encoded as UTF-8, rather than from a network
        // address, and no history URL is set.
        webView.loadDataWithBaseURL("", content, "text/html", "UTF-8", null);

        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        // The panel is sized to the full display height in pixels before it animates in.
        bg2.getLayoutParams().height = height;

        // The panel starts 2000 px below its place and transparent, then slides to 0 while fading
        // to alpha 1, as the background overlay fades in.
        bg2.setAlpha(0);
        bg2.setTranslationY(2000);
        bg2.animate().translationY(0).alpha(1);
    }

    /**
     * Opens one of three instruction panels chosen by type: 11 is the payment panel, which also
     * shows a date, 12 is the cleaning panel, and any other value opens the plastic panel. The
     * type is stored in containerType so the matching hide call finds the same panel.
     */
    public void showInstruction4(View v, int type, String day, String month) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2;

        if(type == 11) {
            containerType = 11;
            bg2 = (RelativeLayout) findViewById(R.id.bg2_payment);
            TextView txt1 = (TextView) findViewById(R.id.txt1_payment);

            // The twelve three-letter month codes map in order to the string resources cal01 to
            // cal12, and a code that matches none is shown unchanged; for example day "5" with
            // code "MAR" shows "5 " followed by the cal03 text.
            if("STY".equals(month)) {
                month = getString(R.string.cal01);
            }
            if("LUT".equals(month)) {
                month = getString(R.string.cal02);
            }
            if("MAR".equals(month)) {
                month = getString(R.string.cal03);
            }
            if("KWI".equals(month)) {
                month = getString(R.string.cal04);
            }
            if("MAJ".equals(month)) {
                month = getString(R.string.cal05);
            }
            if("CZE".equals(month)) {
                month = getString(R.string.cal06);
            }
            if("LIP".equals(month)) {
                month = getString(R.string.cal07);
            }
            if("SIE".equals(month)) {
                month = getString(R.string.cal08);
            }
            if("WRZ".equals(month)) {
                month = getString(R.string.cal09);
            }
            // This code holds a non-ASCII letter written as a Unicode escape, and the incoming
            // string has to match it exactly.
            if("PA\u0179".equals(month)) {
                month = getString(R.string.cal10);
            }
            if("LIS".equals(month)) {
                month = getString(R.string.cal11);
            }
            if("GRU".equals(month)) {
                month = getString(R.string.cal12);
            }

            txt1.setText(day + " " + month);
            Log.e("date1", day + " " + month);
        }
        else if(type == 12) {
            containerType = 12;
            bg2 = (RelativeLayout) findViewById(R.id.bg2_cleaning);
        }
        else {
            // Any type other than 11 or 12 is stored unchanged, so hideInstruction4 closes the
            // plastic panel for it.
            containerType = type;
            bg2 = (RelativeLayout) findViewById(R.id.bg2_plastic);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(0);
        bg.animate().alpha(1);

        // The panel is sized to the display height before sliding up from 2000 px below, as in
        // showInfo.
        bg2.getLayoutParams().height = height;

        bg2.setAlpha(0);
        bg2.setTranslationY(2000);
        bg2.animate().translationY(0).alpha(1);
    }

    /**
     * Closes whichever instruction panel containerType names, with the same slide-down, fade and
     * 300 ms removal as hideInfo.
     */
    public void hideInstruction4(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2;

        if(containerType == 11) {
            bg2 = (RelativeLayout) findViewById(R.id.bg2_payment);
        }
        else if(containerType == 12) {
            bg2 = (RelativeLayout) findViewById(R.id.bg2_cleaning);
        }
        else {
            bg2 = (RelativeLayout) findViewById(R.id.bg2_plastic);
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(1);
        bg2.setAlpha(1);
        bg2.setTranslationY(0);
        bg2.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        // The runnable reads containerType when it runs 300 ms later, so a show call within that
        // window changes which panel is set GONE.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout bg2;
                if(containerType == 11) {
                    bg2 = (RelativeLayout) findViewById(R.id.bg2_payment);
                }
                else if(containerType == 12) {
                    bg2 = (RelativeLayout) findViewById(R.id.bg2_cleaning);
                }
                else {
                    bg2 = (RelativeLayout) findViewById(R.id.bg2_plastic);
                }
                bg.setVisibility(View.GONE);
                bg2.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Slides the manager panel bg3 up over the dimmed background; it leaves containerType
     * unchanged.
     */
    public void showManager4(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg2.getLayoutParams().height = height;

        bg2.setAlpha(0);
        bg2.setTranslationY(2000);
        bg2.animate().translationY(0).alpha(1);
    }

    /**
     * For organisation id 2 or 39 the Reports screen opens directly with TypeReport 1. Every other
     * id, including the default 0 when none is stored, gets the report choice panel bg4 instead.
     */
    public void showReport4(View v) {
        SharedPreferences sharedP = getSharedPreferences("com.braviza", Login.MODE_PRIVATE);
        int organisationId = sharedP.getInt("Organisation", 0);

        if(organisationId == 2 || organisationId == 39) {
            Intent intent = new Intent(this, Reports.class);
            intent.putExtra("TypeReport", 1);
            // The custom enter and exit animations replace the default activity transition.
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            startActivity(intent, bndlanimation);
        }
        else {
            RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
            RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg4);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            bg.setVisibility(View.VISIBLE);
            bg2.setVisibility(View.VISIBLE);
            bg.setAlpha(0);
            bg.animate().alpha(1);

            bg2.getLayoutParams().height = height;

            bg2.setAlpha(0);
            bg2.setTranslationY(2000);
            bg2.animate().translationY(0).alpha(1);
        }
    }

    /**
     * Reverse of showManager4, using the shared sequence of keyboard hide, slide-down, fade and
     * removal after 300 ms.
     */
    public void hideManager4(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(1);
        bg2.setAlpha(1);
        bg2.setTranslationY(0);
        bg2.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg3);
                bg.setVisibility(View.GONE);
                bg2.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Closes the report choice panel bg4; the View argument is not read, which is why
     * openInfoReports4 and openReports4 pass null.
     */
    public void hideReport4(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(1);
        bg2.setAlpha(1);
        bg2.setTranslationY(0);
        bg2.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout bg2 = (RelativeLayout) findViewById(R.id.bg4);
                bg.setVisibility(View.GONE);
                bg2.setVisibility(View.GONE);
            }
        }, 300);
    }

    public void openInfoReports4(View v) {
        hideReport4(null);
        // Waits the same 300 ms as the hide step so the panel is gone before Reports slides in
        // with TypeReport 1.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Info.this, Reports.class);
                intent.putExtra("TypeReport", 1);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(intent, bndlanimation);
            }
        }, 300);
    }

    public void openReports4(View v) {
        hideReport4(null);
        // Same sequence as openInfoReports4, but Reports receives TypeReport 2.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Info.this, Reports.class);
                intent.putExtra("TypeReport", 2);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(intent, bndlanimation);
            }
        }, 300);
    }

    /**
     * Forward navigation uses the slide and slide2 animations.
     */
    public void openSettings4(View v) {
        Intent myIntent0 = new Intent(this, Settings.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(myIntent0, bndlanimation);
    }

    /**
     * Goes to MainActivity with the slide_back pair, the reverse direction of the forward screens.
     */
    public void openHarm4(View v) {
        Intent myIntent0 = new Intent(this, MainActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back, R.layout.slide2_back).toBundle();
        startActivity(myIntent0, bndlanimation);
    }

    /**
     * Goes to the Map screen with the reverse slide animations.
     */
    public void openMaps4(View v) {
        Intent myIntent0 = new Intent(this, Map.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back, R.layout.slide2_back).toBundle();
        startActivity(myIntent0, bndlanimation);
    }

    /**
     * Goes to the Search screen with the forward slide animations.
     */
    public void openSearch4(View v) {
        Intent myIntent2 = new Intent(this, Search.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(myIntent2, bndlanimation);
    }

    /**
     * Starts Login with the default transition.
     */
    public void openLogin4(View v) {
        Intent myIntent0 = new Intent(this, Login.class);
        startActivity(myIntent0);
    }

    /**
     * Hides the current list and runs the download again; onPreExecute then shows the loader in
     * the list's place.
     */
    public void getLists4(View v) {
        mRVInfo = (RecyclerView) findViewById(R.id.openlist);
        mRVInfo.setVisibility(View.GONE);
        new AsyncLogin().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        countResume++;
    }

    /**
     * Downloads the info entries off the main thread; onPreExecute and onPostExecute run on the UI
     * thread before and after doInBackground. An AsyncTask instance runs only once, so every
     * caller creates a new one.
     */
    private class AsyncLogin extends AsyncTask<String, String, String> {
        /**
         * Kept as a field so the finally block in doInBackground can disconnect it.
         */
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ImageView loader = (ImageView) findViewById(R.id.loader);
            RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
            RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
            // The rotate animation spins the loader image until onPostExecute clears it.
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            relEmpty.setVisibility(View.GONE);
            relLoader.setVisibility(View.VISIBLE);
            loader.startAnimation(animation);
        }

        @Override
        protected String doInBackground(String... param) {
            try {
                // The query carries lang and the organisation id, which defaults to 0 when absent.
                SharedPreferences sharedP = getSharedPreferences("com.braviza", Login.MODE_PRIVATE);
                int organisationId = sharedP.getInt("Organisation", 0);
                String city = sharedP.getString("LoginCity", "");
                String address = sharedP.getString("LoginAddress", "");
                String nr = sharedP.getString("LoginNr", "");

                url = new URL("http://app-backend.example/client/api/app/v1/info.php?lang=" + lang + "&login=" + organisationId);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // openConnection does not connect yet; the request is made when getResponseCode is
                // called below.
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");
                conn.setDoOutput(true);
            } catch (IOException e1) {
                e1.printStackTrace();
                return e1.toString();
            }
            try {
                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine drops line breaks, so a body spread over several lines is joined
                    // into one; JSON parsing is unaffected because those breaks are only
                    // whitespace.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return (result.toString());

                } else {
                    return ("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // disconnect runs after the return value is built, both on success and on the
                // error path of the response block.
                conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            List<InfoLists> lstLists = new ArrayList<>();
            Log.e("Results", result);

            try {
                JSONArray posts = new JSONArray(result);
                // A missing title or content in any element throws and discards the whole list,
                // not just that element.
                for (int i = 0; i < posts.length(); i++){
                    JSONObject object = posts.getJSONObject(i);
                    InfoLists item = new InfoLists();
                    item.title = object.getString("title");
                    item.content = object.getString("content");
                    lstLists.add(item);
                }

                // An empty array also reaches this point, so the list is shown with no rows and
                // the empty view stays hidden.
                mRVInfo = (RecyclerView) findViewById(R.id.openlist);
                mRVInfo.setVisibility(View.VISIBLE);
                mAdapter = new InfoListsAdapter(Info.this, lstLists);
                mRVInfo.setAdapter(mAdapter);
                mRVInfo.setLayoutManager(new LinearLayoutManager(Info.this));

                ImageView loader = (ImageView) findViewById(R.id.loader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                relEmpty.setVisibility(View.GONE);
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
            }
            catch (JSONException e) {
                ImageView loader = (ImageView) findViewById(R.id.loader);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
                relEmpty.setVisibility(View.VISIBLE);
            }
        }
    }
}
