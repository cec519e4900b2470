/*
 * Shows a scrolling list of news items for the organisation stored in preferences, along with
 * header texts, contact details and slide-up overlay panels. onCreate picks the theme from the
 * blindMode flag, fills the header and contact views from stored organisation fields, and starts
 * an AsyncHarm fetch when a network is up. AsyncHarm downloads a JSON array on a background
 * thread, writes the raw reply to the LastNews preference and then builds a NewsAdapter from it;
 * getListSaved rebuilds the same list from that cached string. The overlay methods share the
 * dimming view bg with one of three panels, and their View argument is not used.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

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

/**
 * Screen listing local news items fetched from the server, with slide-up overlays for an item's
 * details, the manager contact card and report choices. Every preference read here uses the
 * "com.braviza" file in private mode.
 */
public class News extends AppCompatActivity {
    /**
     * Each list load replaces both the recycler lookup and the adapter, in AsyncHarm.onPostExecute
     * or getListSaved.
     */
    private NewsAdapter mAdapter;
    private RecyclerView mRVNews;
    private Context mContext;

    int containerType = 0;
    /**
     * Starts at 1; onResume reloads the cached list only when this value is above 2.
     */
    int countResume = 1;

    /**
     * Both values are milliseconds, applied by AsyncHarm to the connect and read timeouts.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    Long timeAfterRefresh = null;

    private RequestQueue queue;

    /**
     * Sets up the screen in this order: theme, layout, typefaces, stored organisation texts, logo,
     * first network load, then the email and phone click actions.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setTheme has to run before setContentView to take effect. A blindMode of 1 selects
        // BlindTheme; a missing key reads as 0 and selects AppTheme, as does any other value.
        SharedPreferences sharedPreferences2 = getSharedPreferences("com.braviza", MODE_PRIVATE);
        int blind_mode = sharedPreferences2.getInt("blindMode", 0);
        if (blind_mode == 1) {
            setTheme(R.style.BlindTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_news);

        SharedPreferences sharedPreferences = getSharedPreferences("com.braviza", MODE_PRIVATE);

        // Every value defaults to "" when its key is absent, so a fresh install shows empty header
        // and contact texts.
        String LoginCity = sharedPreferences.getString("LoginCity", "");
        String Ver163 = sharedPreferences.getString("Ver163", "");
        String OrganisationName = sharedPreferences.getString("OrganisationName", "");
        String OrganisationAddress = sharedPreferences.getString("OrganisationAddress", "");
        String OrganisationLongName = sharedPreferences.getString("OrganisationLongName", "");
        String OrganisationEmail = sharedPreferences.getString("OrganisationEmail", "");
        String OrganisationTel = sharedPreferences.getString("OrganisationTel", "");
        String OrganisationSubName = sharedPreferences.getString("OrganisationSubName", "");
        String OrganisationLog = sharedPreferences.getString("OrganisationLog", "");

        // If either login field is empty, Login is started, but this activity is not finished and
        // setup continues below with the empty values.
        if ("".equals(LoginCity) || "".equals(Ver163)) {
            startActivity(new Intent(this, Login.class));
        }

        // Both typefaces are created from the app's assets on every onCreate.
        final Typeface tfBold = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        final Typeface tfRegular = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        ImageView imgLogo = (ImageView) findViewById(R.id.imageView4);

        final TextView txtLogin1 = (TextView) findViewById(R.id.txtLogin1);
        final TextView txtLogin1_step = (TextView) findViewById(R.id.txtLogin1_step);
        final TextView txtLogin2 = (TextView) findViewById(R.id.txtLogin2);
        final TextView txtLogin2_step = (TextView) findViewById(R.id.txtLogin2_step);
        TextView txtMain = (TextView) findViewById(R.id.txtMain);
        TextView txtMain_step = (TextView) findViewById(R.id.txtMain_step);

        TextView bottomCalendar = (TextView) findViewById(R.id.bottomCalendar);
        TextView bottomCamera = (TextView) findViewById(R.id.bottomCamera);
        TextView bottomInfo = (TextView) findViewById(R.id.bottomInfo);
        TextView bottomMaps = (TextView) findViewById(R.id.bottomMaps);

        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtManager = (TextView) findViewById(R.id.txtManager);
        TextView txtManagerAddress = (TextView) findViewById(R.id.txtManagerAddress);
        TextView txtManagerLongName = (TextView) findViewById(R.id.txtManagerLongName);
        TextView txtEptTitle = (TextView) findViewById(R.id.txtEptTitle);
        TextView txtEmptext = (TextView) findViewById(R.id.txtEmptext);

        //Set Oswald fonts
        txtLogin1.setTypeface(tfBold);
        txtLogin1_step.setTypeface(tfBold);
        txtLogin2.setTypeface(tfRegular);
        txtLogin2_step.setTypeface(tfRegular);
        txtMain.setTypeface(tfRegular);
        txtMain_step.setTypeface(tfRegular);

        bottomCalendar.setTypeface(tfRegular);
        bottomCamera.setTypeface(tfRegular);
        bottomInfo.setTypeface(tfRegular);
        bottomMaps.setTypeface(tfRegular);
        txtManager.setTypeface(tfRegular);
        txtEptTitle.setTypeface(tfBold);
        txtEmptext.setTypeface(tfRegular);

        txtLogin1.setText(OrganisationName);
        txtLogin1_step.setText(OrganisationName);
        txtLogin2.setText(OrganisationSubName);
        txtLogin2_step.setText(OrganisationSubName);
        // The main text is two resource strings joined with a line break.
        txtMain.setText(getString(R.string.localAds) + "\n" + getString(R.string.localAds2));
        // Captured at creation time: the email click uses this value, while the phone click
        // rereads the preference when tapped.
        final String mailAddress = OrganisationEmail;

        // The email and phone lines each put a resource label before the stored value, separated
        // by ". ".
        txtEmail.setText(getString(R.string.email) + ". " + OrganisationEmail);
        txtTel.setText(getString(R.string.phone) + ". " + OrganisationTel);
        txtManagerAddress.setText(OrganisationAddress);
        txtManagerLongName.setText(OrganisationLongName);

        // The logo loads only when a value is stored; Glide shows the thumbnail placeholder while
        // loading and if loading fails. With no value, imgLogo keeps the image the layout gives
        // it.
        if (!"".equals(OrganisationLog)) {
            Glide.with(this)
                    .load(OrganisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(imgLogo);
        }

        // Without a network, only a toast appears; the list, loader and empty panels stay as the
        // layout defines them.
        if (isNetworkAvailable()) {
            AsyncHarm asyncHarm = new AsyncHarm();
            asyncHarm.execute(new String[0]);
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.notConnectionRefreshLists), Toast.LENGTH_SHORT).show();
        }

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a mailto URI from mailAddress and offers it through a chooser with an
                // empty title; an empty address still produces a mailto URI.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", mailAddress, null));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the preference at tap time picks up the currently stored number; an
                // empty value gives the URI "tel:" with no number in the dialer.
                SharedPreferences sharedPreferences = News.this.getSharedPreferences("com.braviza", MODE_PRIVATE);
                String OrganisationTel = sharedPreferences.getString("OrganisationTel", "");
                Uri phoneCall = Uri.parse("tel:" + OrganisationTel);
                Intent intent = new Intent(Intent.ACTION_DIAL, phoneCall);
                startActivity(intent);
            }
        });

    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null
     * NetworkInfo gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * Fills the item overlay bgNews from the given strings and slides it up over the dimmed bg.
     */
    public void showNews(View view, String title, String desc, String type, String price, String city, String phone, String photo1, String photo2, String photo3, String date) {
        Display display;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bgNews = (RelativeLayout) findViewById(R.id.bgNews);

        TextView titleNews = (TextView) findViewById(R.id.title);
        TextView descNews = (TextView) findViewById(R.id.desc);
        TextView phoneNews = (TextView) findViewById(R.id.phone);
        TextView priceNews = (TextView) findViewById(R.id.priceNews);
        TextView cityNews = (TextView) findViewById(R.id.cityNews);
        TextView dateNews = (TextView) findViewById(R.id.date);

        ImageView img1 = (ImageView) findViewById(R.id.photo1);
        ImageView img2 = (ImageView) findViewById(R.id.photo2);
        ImageView img3 = (ImageView) findViewById(R.id.photo3);

        titleNews.setText(title);
        descNews.setText(desc);
        priceNews.setText(price);
        // City and phone get resource labels in front; title, desc, price and date are shown as
        // given.
        cityNews.setText(getString(R.string.City) + ": " + city);
        phoneNews.setText(getString(R.string.phone) + ": " + phone);
        dateNews.setText(date);

        // For each photo slot, an empty string sets its ImageView GONE and any other value loads
        // into it. Visibility is set on every call, so a slot shown for a previous item does not
        // stay visible.
        if (!"".equals(photo1)) {
            Glide.with(this)
                    .load(photo1)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(img1);
            img1.setVisibility(View.VISIBLE);
        } else {
            img1.setVisibility(View.GONE);
        }

        if (!"".equals(photo2)) {
            Glide.with(this)
                    .load(photo2)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(img2);
            img2.setVisibility(View.VISIBLE);
        } else {
            img2.setVisibility(View.GONE);
        }

        if (!"".equals(photo3)) {
            Glide.with(this)
                    .load(photo3)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(img3);
            img3.setVisibility(View.VISIBLE);
        } else {
            img3.setVisibility(View.GONE);
        }

        // The panel's layout height is set to the display height in pixels reported by getSize,
        // e.g. 1920 on a 1080x1920 screen, so the panel covers the screen once it reaches
        // translation 0.
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bgNews.setVisibility(View.VISIBLE);

        // Entry animation: bg fades from 0 to 1, while the panel starts 2000 px below its place
        // and transparent, then animates to translation 0 and full opacity together.
        bg.setAlpha(0.0f);
        bg.animate().alpha(1.0f);
        final ViewGroup.LayoutParams params = bgNews.getLayoutParams();
        params.height = height;
        bgNews.setAlpha(0.0f);
        bgNews.setTranslationY(2000.0f);
        bgNews.animate().translationY(0.0f).alpha(1.0f);
    }

    /**
     * Hides the soft keyboard if a view has focus, then slides bgNews down and fades both views.
     * The view argument is unused, so callers may pass null.
     */
    public void hideNews(View view) {
        final InputMethodManager imm;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);

        final RelativeLayout bgNews = (RelativeLayout) findViewById(R.id.bgNews);

        Display display;
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        View v = getCurrentFocus();
        if (v != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // Forcing VISIBLE, alpha 1 and translation 0 first makes the exit animation start from the
        // shown state, even when the panel was already hidden.
        bg.setVisibility(View.VISIBLE);
        bgNews.setVisibility(View.VISIBLE);
        bg.setAlpha(1.0f);
        bgNews.setAlpha(1.0f);
        bgNews.setTranslationY(0.0f);
        // Exit animation: the panel moves 1000 px down while fading to 0.
        bgNews.animate().translationY(1000).alpha(0.0f);
        bg.animate().alpha(0.0f);

        // The views stay VISIBLE while animating. This runnable, posted on the calling thread's
        // handler, sets both to GONE 300 ms later so the transparent views stop taking touches and
        // layout space.
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                RelativeLayout bg = (RelativeLayout) News.this.findViewById(R.id.bg);
                RelativeLayout bgNews = (RelativeLayout) News.this.findViewById(R.id.bgNews);

                bg.setVisibility(View.GONE);
                bgNews.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Runs the same exit sequence as hideNews, applied to the manager contact panel bg3.
     */
    public void hideManagerNews2(View view) {
        final InputMethodManager imm;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout bgManager = (RelativeLayout) findViewById(R.id.bg3);
        Display display;
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        View v = getCurrentFocus();
        if (v != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        bg.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bg.setAlpha(1.0f);
        bgManager.setAlpha(1.0f);
        bgManager.setTranslationY(0.0f);
        bgManager.animate().translationY(1000).alpha(0.0f);
        bg.animate().alpha(0.0f);

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                RelativeLayout bg = (RelativeLayout) News.this.findViewById(R.id.bg);
                RelativeLayout bgManager = (RelativeLayout) News.this.findViewById(R.id.bg3);

                bg.setVisibility(View.GONE);
                bgManager.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Runs the same exit sequence for the report choices panel bg4. openInfoReportNews,
     * openReportNew, openInfoReportsNews and openReportsNews each call it with null before opening
     * Reports.
     */
    public void hideReportNews(View view) {
        final InputMethodManager imm;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout bgReport = (RelativeLayout) findViewById(R.id.bg4);
        Display display;
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        View v = getCurrentFocus();
        if (v != null) {
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        bg.setVisibility(View.VISIBLE);
        bgReport.setVisibility(View.VISIBLE);
        bg.setAlpha(1.0f);
        bgReport.setAlpha(1.0f);
        bgReport.setTranslationY(0.0f);
        bgReport.animate().translationY(1000).alpha(0.0f);
        bg.animate().alpha(0.0f);

        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                RelativeLayout bg = (RelativeLayout) News.this.findViewById(R.id.bg);
                RelativeLayout bgReport = (RelativeLayout) News.this.findViewById(R.id.bg4);

                bg.setVisibility(View.GONE);
                bgReport.setVisibility(View.GONE);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Closes the report panel first, then starts Reports with TypeReport 1 after the same 300 ms,
     * so the slide-down can finish, with the slide animation.
     */
    public void openInfoReportNews(View view) {
        hideReportNews(null);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                Intent i = new Intent(News.this, Reports.class);
                i.putExtra("TypeReport", 1);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(i, bndlanimation);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Works like openInfoReportNews but passes TypeReport 2 to Reports.
     */
    public void openReportNew(View view) {
        hideReportNews(null);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                Intent i = new Intent(News.this, Reports.class);
                i.putExtra("TypeReport", 2);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(i, bndlanimation);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * An Organisation of 2 or 39 goes straight to Reports with TypeReport 1. Any other value,
     * including the default 0 when the key is absent, shows bg4 with the same entry animation as
     * showNews.
     */
    public void showReportNews(View view) {
        Intent i;
        SharedPreferences sharedPreferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
        int Organisation = sharedPreferences.getInt("Organisation", 0);

        if (Organisation == 2 || Organisation == 39) {
            i = new Intent(News.this, Reports.class);
            i.putExtra("TypeReport", 1);
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            startActivity(i, bndlanimation);
        } else {
            Display display;
            RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
            RelativeLayout bgReport = (RelativeLayout) findViewById(R.id.bg4);

            display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            bg.setVisibility(View.VISIBLE);
            bgReport.setVisibility(View.VISIBLE);

            bg.setAlpha(0.0f);
            bg.animate().alpha(1.0f);
            final ViewGroup.LayoutParams params = bgReport.getLayoutParams();
            params.height = height;
            bgReport.setAlpha(0.0f);
            bgReport.setTranslationY(2000.0f);
            bgReport.animate().translationY(0.0f).alpha(1.0f);
        }
    }

    /**
     * Opens MainActivity after a 300 ms delay using the backward slide animations; unlike the
     * report openers, it closes no panel first.
     */
    public void openMainNews(View view) {
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                Intent i = new Intent(News.this, MainActivity.class);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back, R.layout.slide2_back).toBundle();
                startActivity(i, bndlanimation);
            }
        };
        handler.postDelayed(r, 300);

    }

    /**
     * Follows the same steps as openInfoReportNews: close bg4, then open Reports with TypeReport 1
     * after 300 ms.
     */
    public void openInfoReportsNews(View view) {
        hideReportNews(null);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                Intent i = new Intent(News.this, Reports.class);
                i.putExtra("TypeReport", 1);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(i, bndlanimation);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Follows the same steps as openReportNew: close bg4, then open Reports with TypeReport 2
     * after 300 ms.
     */
    public void openReportsNews(View view) {
        hideReportNews(null);
        final Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {

                Intent i = new Intent(News.this, Reports.class);
                i.putExtra("TypeReport", 2);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(i, bndlanimation);
            }
        };
        handler.postDelayed(r, 300);
    }

    /**
     * Shows the manager contact panel bg3 with the same fade and slide-up entry as showNews, sized
     * to the display height.
     */
    public void showManagerNews2(View view) {
        Display display;
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bgManager = (RelativeLayout) findViewById(R.id.bg3);
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);

        bg.setAlpha(0.0f);
        bg.animate().alpha(1.0f);
        final ViewGroup.LayoutParams params = bgManager.getLayoutParams();
        params.height = height;
        bgManager.setAlpha(0.0f);
        bgManager.setTranslationY(2000.0f);
        bgManager.animate().translationY(0.0f).alpha(1.0f);
    }

    /**
     * This opener and the three below start their screens at once, using the forward slide
     * animations and no delay.
     */
    public void openSearchNews(View view) {
        Intent i = new Intent(News.this, Search.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(i, bndlanimation);
    }

    public void openSettingsNews2(View view) {
        Intent i = new Intent(News.this, Settings.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(i, bndlanimation);
    }

    public void openMapsNews(View view) {
        Intent i = new Intent(News.this, Map.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(i, bndlanimation);
    }

    public void openAddNews(View view) {
        Intent i = new Intent(News.this, AddNews.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(i, bndlanimation);
    }

    /**
     * Rebuilds the list from the cached LastNews string. An empty cache starts an AsyncHarm fetch
     * instead, without checking the network first.
     */
    private void getListSaved() {
        List<Lists> searchResults;
        SharedPreferences sharedPreferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
        String LastNews = sharedPreferences.getString("LastNews", "");
        if ("".equals(LastNews)) {
            AsyncHarm asyncHarm = new AsyncHarm();
            asyncHarm.execute(new String[0]);
        } else {
            searchResults = new ArrayList<Lists>();
            Log.e("Results Saved", LastNews);
            // i counts parsed items alongside count, so both end at the array length.
            int i = 0;
            try {
                // Parsing is all or nothing. Any item missing one of the twelve keys, or a cache
                // that is not a JSON array (such as a stored "unsuccessful" reply), throws
                // JSONException and falls to the catch with no list built.
                JSONArray jsonarray = new JSONArray(LastNews);
                int count = 0;
                while (count < jsonarray.length()) {
                    JSONObject jsonobject = jsonarray.getJSONObject(count);
                    Lists item = new Lists();
                    item.id = jsonobject.getString("id");
                    item.title = jsonobject.getString("title");
                    item.desc = jsonobject.getString("desc");
                    item.city = jsonobject.getString("city");
                    item.type = jsonobject.getString("type");
                    item.photo1 = jsonobject.getString("photo1");
                    item.photo2 = jsonobject.getString("photo2");
                    item.photo3 = jsonobject.getString("photo3");
                    item.price = jsonobject.getString("price");
                    item.email = jsonobject.getString("email");
                    item.phone = jsonobject.getString("phone");
                    item.date = jsonobject.getString("date");
                    searchResults.add(item);
                    ++i;
                    ++count;
                }
                Log.e("Empty", "None ");
                // A new adapter and layout manager replace whatever the RecyclerView held, then
                // the loader is stopped and hidden along with the empty panel.
                mRVNews = (RecyclerView) findViewById(R.id.openlist);
                mRVNews.setVisibility(View.VISIBLE);
                mAdapter = new NewsAdapter(News.this, searchResults);
                mRVNews.setAdapter(mAdapter);
                mRVNews.setLayoutManager(new LinearLayoutManager(News.this));

                ImageView imageView = (ImageView) findViewById(R.id.loader);
                RelativeLayout imageViewEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                RelativeLayout relative = (RelativeLayout) findViewById(R.id.relLoader);
                imageViewEmpty.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
                imageView.clearAnimation();

                // With zero items these calls repeat the ones just above, so an empty array "[]"
                // shows an empty list and leaves relEmpty GONE.
                if (i == 0) {
                    relative.setVisibility(View.GONE);
                    imageView.clearAnimation();
                    imageViewEmpty.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // On a parse failure, the loader is hidden and stopped and the empty panel is
                // shown; the RecyclerView keeps any list it already had.
                ImageView imageView = (ImageView) findViewById(R.id.loader);
                RelativeLayout relative = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout imageViewEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                relative.setVisibility(View.GONE);
                imageView.clearAnimation();
                imageViewEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fetches the news array in the background. A new instance is made for each load, since an
     * AsyncTask runs only once; callers pass no arguments. All three outcomes reach onPostExecute
     * as a string.
     */
    public class AsyncHarm extends AsyncTask<String, String, String> {
        HttpURLConnection conn;
        URL url = null;

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns the response body when the status is 200, "unsuccessful" for any other status,
         * and the exception text when building the URL, opening the connection or reading fails.
         */
        protected String doInBackground(String... params) {
            try {
                SharedPreferences sharedPreferences = News.this.getSharedPreferences("com.braviza", MODE_PRIVATE);
                // Organisation defaults to 0 when not stored and goes into the login query
                // parameter as a decimal number.
                int Organisation = sharedPreferences.getInt("Organisation", 0);
                this.url = new URL("https://service.example/client/api/app/v1_5/news.php?login=" + Organisation);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                this.conn = (HttpURLConnection) this.url.openConnection();
                this.conn.setReadTimeout(READ_TIMEOUT);
                this.conn.setConnectTimeout(CONNECTION_TIMEOUT);
                this.conn.setRequestMethod("GET");
                this.conn.setDoOutput(true);
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
                // readLine drops line breaks, so a body of "[\n{...}\n]" is returned as "[{...}]",
                // which is still valid JSON.
                if (this.conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reader decodes with the platform default charset, which is UTF-8 on
                    // Android.
                    BufferedReader r = new BufferedReader(new InputStreamReader(this.conn.getInputStream()));
                    StringBuilder result = new StringBuilder();
                    while (true) {
                        String line = r.readLine();
                        if (line == null) {
                            return result.toString();
                        }
                        result.append(line);
                    }
                } else {
                    return "unsuccessful";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // Runs after every return in this try, including the one inside the read loop, so
                // the connection is released on success and on error.
                this.conn.disconnect();
            }
        }

        /**
         * Runs on the main thread. The raw result is cached before parsing, whatever it holds, so
         * a later getListSaved parses the same text; e.g. "unsuccessful" leads both paths to the
         * empty panel.
         */
        protected void onPostExecute(String result) {
            List<Lists> searchResults = new ArrayList<Lists>();
            Log.e("Results", result);

            SharedPreferences.Editor editor = News.this.getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
            editor.putString("LastNews", result);
            editor.apply();

            try {
                // Uses the same twelve-key parse as getListSaved, so one bad item discards the
                // whole list.
                JSONArray jsonarray = new JSONArray(result);
                for (int count = 0; count < jsonarray.length(); count++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(count);
                    Lists item = new Lists();
                    item.id = jsonobject.getString("id");
                    item.title = jsonobject.getString("title");
                    item.desc = jsonobject.getString("desc");
                    item.city = jsonobject.getString("city");
                    item.type = jsonobject.getString("type");
                    item.photo1 = jsonobject.getString("photo1");
                    item.photo2 = jsonobject.getString("photo2");
                    item.photo3 = jsonobject.getString("photo3");
                    item.price = jsonobject.getString("price");
                    item.email = jsonobject.getString("email");
                    item.phone = jsonobject.getString("phone");
                    item.date = jsonobject.getString("date");
                    searchResults.add(item);
                }
                mRVNews = (RecyclerView) findViewById(R.id.openlist);
                mRVNews.setVisibility(View.VISIBLE);
                mAdapter = new NewsAdapter(News.this, searchResults);
                mRVNews.setAdapter(mAdapter);
                mRVNews.setLayoutManager(new LinearLayoutManager(News.this));

                ImageView imageView = (ImageView) findViewById(R.id.loader);
                RelativeLayout relative = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout imageViewError = (RelativeLayout) findViewById(R.id.relEmpty);

                imageViewError.setVisibility(View.GONE);
                relative.setVisibility(View.GONE);
                imageView.clearAnimation();

            } catch (JSONException e) {
                // On the failure path, the loader is hidden and stopped and the empty panel is
                // shown; a list shown earlier stays in the RecyclerView.
                ImageView imageView = (ImageView) findViewById(R.id.loader);
                RelativeLayout relative = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout imageViewError = (RelativeLayout) findViewById(R.id.relEmpty);

                relative.setVisibility(View.GONE);
                imageView.clearAnimation();

                relative.setVisibility(View.GONE);
                imageView.clearAnimation();
                imageViewError.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Calls the superclass back handling directly.
     */
    private void back() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Every resume with an empty LoginCity starts Login again. Only LoginCity is checked here,
        // while onCreate also checks Ver163.
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("com.braviza", MODE_PRIVATE);

        String LoginCity = sharedPreferences.getString("LoginCity", "");
        if ("".equals(LoginCity)) {
            startActivity(new Intent(this, Login.class));
        }

        if (countResume > 2) {
            getListSaved();
        }
    }

}
