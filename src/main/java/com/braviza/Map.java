/*
 * Shows an organisation's list of points, taken from a JSON array that is cached in shared
 * preferences under "LastResultsMap" or downloaded when no cache exists. onCreate applies the
 * theme, fills the organisation header from preferences and then calls getListSaved. getListSaved
 * either renders the cached list or starts AsyncLogin. AsyncLogin shows a spinner, fetches the
 * array, turns each object into a MapLists item for MapListsAdapter, and caches the raw text only
 * when it parses. Public methods taking a View slide overlay panels over a shared dimmed backdrop,
 * remove them 300 ms after closing, or start other screens.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.LinearLayout;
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

public class Map extends AppCompatActivity{


    /**
     * Rebuilt with a fresh list every time an array is parsed, whether from the cache or from a
     * download.
     */
    private MapListsAdapter mAdapter;
    /**
     * Looked up again before each use rather than once in onCreate.
     */
    private RecyclerView mRVPoints;
    private RequestQueue queue;
    private Context mContext;
    /**
     * Set to 1 by showInstruction3 when the info panel opens.
     */
    int containerType=0;
    /**
     * Milliseconds (15 s) allowed for reading the response in AsyncLogin.
     */
    public static final int READ_TIMEOUT = 15000;
    /**
     * Milliseconds (10 s) allowed for opening the connection in AsyncLogin.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Read from preferences in onCreate; 1 selects BlindTheme and the black no-smile image, and
     * any other value selects the default look.
     */
    int blindMode=0;
    /**
     * Language code sent as the "lang" query parameter; it comes from the "Lang" preference or,
     * when that is empty, from the R.string.lang resource.
     */
    String lang="";
    /**
     * Starts at 1 and is incremented on every resume, including the first one after creation.
     */
    int countResume=1;

    /**
     * Sets up the screen in a fixed order: theme, layout, header text, cached or downloaded list,
     * click listeners, and finally the "LastActivity" marker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference in this class is read from or written to the same private "com.braviza"
        // file.
        SharedPreferences preferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        blindMode = preferences.getInt("blindMode",0);
        // The theme has to be set before setContentView, otherwise the layout is inflated with the
        // manifest theme.
        if(blindMode==1){
            setTheme(R.style.BlindTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_map);
        // These values are final so the anonymous click listeners below can capture them.
        final String LoginCity = preferences.getString("LoginCity","");
        final String OrganisationName = preferences.getString("OrganisationName","");
        final String OrganisationAddress = preferences.getString("OrganisationAddress","");
        final String OrganisationLongName = preferences.getString("OrganisationLongName","");
        final String OrganisationEmail = preferences.getString("OrganisationEmail","");
        final String OrganisationTel = preferences.getString("OrganisationTel","");
        final String OrganisationSubName = preferences.getString("OrganisationSubName","");
        final String OrganisationLog = preferences.getString("OrganisationLog","");
        lang = preferences.getString("Lang","");
        // An empty stored language falls back to the language bundled as a string resource.
        if("".equals(lang)){
            lang = getString(R.string.lang);
        }
        // An empty city opens Login on top of this screen, and setup below still continues.
        if("".equals(LoginCity)){
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
        }

        // Both fonts are loaded from the app's assets folder on every creation.
        Typeface oswaldBold = Typeface.createFromAsset(getAssets(),
                "fonts/Oswald-Bold.ttf");
        Typeface oswaldRegular = Typeface.createFromAsset(getAssets(),
                "fonts/Oswald-Regular.ttf");


        ImageView imgLog =  findViewById(R.id.imageView4);
        TextView login1 =  findViewById(R.id.txtLogin1);
        TextView login2 =  findViewById(R.id.txtLogin2);
        TextView mainText =  findViewById(R.id.txtMain);
        TextView scheduleText =  findViewById(R.id.bottomCalendar);
        TextView photoText =  findViewById(R.id.bottomCamera);
        TextView newsText =  findViewById(R.id.bottomInfo);
        TextView mapText =  findViewById(R.id.bottomMaps);
        TextView emailText =  findViewById(R.id.txtEmail);
        TextView telText =  findViewById(R.id.txtTel);
        TextView managerText =  findViewById(R.id.txtManager);
        TextView managerAddressText =  findViewById(R.id.txtManagerAddress);
        TextView managerLongNameText =  findViewById(R.id.txtManagerLongName);
        TextView txtType1 =  findViewById(R.id.txtType1_map);
        TextView txtEptTitle =  findViewById(R.id.txtEptTitle);
        TextView txtEmptext =  findViewById(R.id.txtEmptext);


        login1.setTypeface(oswaldBold);
        login2.setTypeface(oswaldRegular);
        mainText.setTypeface(oswaldRegular);
        scheduleText.setTypeface(oswaldRegular);
        photoText.setTypeface(oswaldRegular);
        newsText.setTypeface(oswaldRegular);
        mapText.setTypeface(oswaldRegular);
        managerText.setTypeface(oswaldRegular);
        txtType1.setTypeface(oswaldBold);
        txtEptTitle.setTypeface(oswaldBold);
        txtEmptext.setTypeface(oswaldRegular);


        login1.setText(OrganisationName);
        login2.setText(OrganisationSubName);
        // The label is followed by ". " and the stored value, so an empty email still shows the
        // label and the dot.
        emailText.setText(getString(R.string.email)+". "+OrganisationEmail);
        telText.setText(getString(R.string.phone)+". "+OrganisationTel);
        managerAddressText.setText(OrganisationAddress);
        managerLongNameText.setText(OrganisationLongName);
        // The logo is loaded only for a non-empty URL, and the same thumbnail is used as
        // placeholder and on error.
        if(!"".equals(OrganisationLog)){
            Glide.with(Map.this).load(OrganisationLog).placeholder(R.drawable.no_picture_thumb).error(R.drawable.no_picture_thumb).into(imgLog);
        }
        // Called after the header is filled because it may replace txtMain and switch the list,
        // loader and empty views.
        getListSaved();
        emailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a mailto URI from the email captured at creation and lets the user pick
                // the mail app through a chooser.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",OrganisationEmail, null));
                startActivity(Intent.createChooser(intent, ""));
            }
        });
        telText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the phone number again at click time, so a value stored after onCreate is
                // the one dialled.
                SharedPreferences preferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                String OrganisationTel = preferences.getString("OrganisationTel","");
                Uri number = Uri.parse("tel:" + OrganisationTel);
                Intent intent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(intent);
            }
        });
        // The token value is not kept here.
        FirebaseInstanceId.getInstance().getToken();
        SharedPreferences preferences3 = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences3.edit();
        // Records 2 as the last activity on every creation of this screen.
        editor.putInt("LastActivity",2);
        editor.apply();

    }






    /**
     * Opens the info panel over the dimmed backdrop; color is a hex string without '#', so
     * "1E90FF" becomes "#1E90FF", and Color.parseColor throws on an unparsable value.
     */
    public void showInstruction3(View view, String type, String color, String info, String lat, String lng){
        RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        LinearLayout borderTop = (LinearLayout)findViewById(R.id.borderTop1_map);
        containerType=1;

        final RelativeLayout bg2 = (RelativeLayout)findViewById(R.id.bg2_info);
        TextView txtType = (TextView)findViewById(R.id.txtType1_map);
        TextView txtInstruction = (TextView)findViewById(R.id.txt2_map);
        Display display = getWindowManager().getDefaultDisplay();
        txtType.setText(type);
        borderTop.setBackgroundColor(Color.parseColor("#"+color));
        WebView webView = (WebView)findViewById(R.id.webView);
        // The map is shown only when both coordinates are non-empty; otherwise the WebView is
        // removed from the layout.
        if(!"".equals(lat)&&!"".equals(lng)){
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            // Embeds a Google Maps iframe centred on the URL-encoded coordinates at zoom 16, 290
            // px high and as wide as the view.
            String mapFrame = "<iframe src=\"http://maps.google.com/maps?q="+Uri.encode(lat)+", "+Uri.encode(lng)+"&z=16&output=embed\" height=\"290\" style=\"width:100%;\" frameborder=\"0\"></iframe>";
            webView.loadDataWithBaseURL("", mapFrame, "text/html", "UTF-8", "");
        } else {
            webView.setVisibility(View.GONE);
        }
        Point size = new Point();
        // The info text is rendered as HTML, so tags in it become formatting.
        txtInstruction.setText(Html.fromHtml(info));
        display.getSize(size);
        int height_screen = size.y;
        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(0f);
        bg.animate().alpha(1f);
        // The panel is made as tall as the display so it covers the whole screen once it slides
        // in.
        bg2.getLayoutParams().height = height_screen;
        bg2.setAlpha(0f);
        // The panel starts 2000 px below and slides up while fading in, and the backdrop fades in
        // at the same time.
        bg2.setTranslationY(2000f);
        bg2.animate().translationY(0f).alpha(1f);
    }

    /**
     * Reverses showInstruction3: the panel slides 1000 px down and fades out, and both views are
     * set to GONE after 300 ms.
     */
    public void hideInstruction3(View view) {
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg2 = (RelativeLayout)findViewById(R.id.bg2_info);
        Display display = getWindowManager().getDefaultDisplay();

        // get screen size
        Point size = new Point();
        display.getSize(size);
        int height_screen = size.y;
        // Hides the soft keyboard only when some view has focus, because a null focus has no
        // window token.
        View thisView = this.getCurrentFocus();
        if (thisView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
        }


        // Forcing both views visible at full alpha lets the fade-out start from a known state even
        // if a show animation was still running.
        bg.setVisibility(View.VISIBLE);
        bg2.setVisibility(View.VISIBLE);
        bg.setAlpha(1f);
        bg2.setAlpha(1f);
        bg2.setTranslationY(0f);
        bg2.animate().translationY(1000f).alpha(0f);
        bg.animate().alpha(0f);

        final Handler handler1 = new Handler();
        // The delay lets the slide and fade play before the views leave the layout; hiding them at
        // once would cut the animation.
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                final RelativeLayout bg2 = (RelativeLayout)findViewById(R.id.bg2_info);
                bg.setVisibility(View.GONE);
                bg2.setVisibility(View.GONE);

            }
        }, 300);

    }

    /**
     * Opens the bg3 panel with the same backdrop fade and slide-up used by showInstruction3.
     */
    public void showManager3(View view) {
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);
        Display display = getWindowManager().getDefaultDisplay();

        // get screen size
        Point size = new Point();
        display.getSize(size);
        int height_screen = size.y;

        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);
        bg.setAlpha(0f);
        bg.animate().alpha(1f);
        bg3.getLayoutParams().height = height_screen;
        bg3.setAlpha(0f);
        bg3.setTranslationY(2000f);
        bg3.animate().translationY(0f).alpha(1f);
    }


    /**
     * For organisation ids 2 and 39 this opens Reports directly with TypeReport 1; for any other
     * id it slides up the bg4 panel.
     */
    public void showReport3(View view) {
        SharedPreferences preferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        int organisation = preferences.getInt("Organisation",0);
        if(organisation==2||organisation==39){
            Intent intent = new Intent(Map.this, Reports.class);
            intent.putExtra("TypeReport",1);
            // Supplies the enter and exit animations for the new screen.
            Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            startActivity(intent, translateAnim1);
        } else {
            final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
            final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);
            Display display = getWindowManager().getDefaultDisplay();

            // get screen size
            Point size = new Point();
            display.getSize(size);
            int height_screen = size.y;

            bg.setVisibility(View.VISIBLE);
            bg4.setVisibility(View.VISIBLE);
            bg.setAlpha(0f);
            bg.animate().alpha(1f);
            bg4.getLayoutParams().height = height_screen;
            bg4.setAlpha(0f);
            bg4.setTranslationY(2000f);
            bg4.animate().translationY(0f).alpha(1f);
        }
    }







    /**
     * Renders the cached array when there is one, and starts a download only when the cache is
     * empty.
     */
    private void getListSaved(){
        SharedPreferences preferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        String lastResults = preferences.getString("LastResultsMap","");
        if("".equals(lastResults)){
            new AsyncLogin().execute();
        } else {
            List<MapLists> lstLists = new ArrayList<MapLists>();


            Log.e("Start",lastResults);

            Log.e("Results", lastResults);



            // A cached string that fails to parse leads to the empty state, and no download is
            // started from here.
            try{

                JSONArray jsonArray = new JSONArray(lastResults);



                // Each object must contain all eight keys; one missing key throws JSONException
                // and discards the whole list for the empty state.
                for(int i=0;i<jsonArray.length();i++){

                    JSONObject object = jsonArray.getJSONObject(i);


                    MapLists item = new MapLists();
                    Log.e("Results",object.getString("address"));
                    item.name = object.getString("name");
                    item.color = object.getInt("color");
                    item.address = object.getString("address");
                    // The "date" key is stored in the field named data.
                    item.data = object.getString("date");
                    item.active = object.getInt("active");
                    item.info = object.getString("info");
                    item.lat = object.getString("lat");
                    item.lng = object.getString("lng");


                    lstLists.add(item);


                }
                mRVPoints  = (RecyclerView) findViewById(R.id.openlist);
                mRVPoints.setVisibility(View.VISIBLE);

                mAdapter = new MapListsAdapter(Map.this, lstLists);
                mRVPoints.setAdapter(mAdapter);
                mRVPoints.setLayoutManager(new LinearLayoutManager(Map.this));
                ImageView Loader = (ImageView) findViewById(R.id.loader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);


                // Once a list is shown, both the empty message and the spinner are hidden.
                relEmpty.setVisibility(View.GONE);
                relLoader.setVisibility(View.GONE);


                Loader.clearAnimation();
            } catch (JSONException e){
                ImageView Loader = (ImageView) findViewById(R.id.loader);
                ImageView imgSmile= (ImageView) findViewById(R.id.imageView2);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                TextView mainText =  (TextView) findViewById(R.id.txtMain);

                relLoader.setVisibility(View.GONE);
                Loader.clearAnimation();
                // The message has two parts, with the second shown in bold on its own line.
                mainText.setText(Html.fromHtml(getString(R.string.pointNotAvailable) + "<br><b>"+getString(R.string.pointNotAvailable2)+"</b>"));

                relLoader.setVisibility(View.GONE);
                Loader.clearAnimation();
                relEmpty.setVisibility(View.VISIBLE);
                // Blind mode uses the black variant of the no-smile image.
                if(blindMode==1){
                    imgSmile.setImageResource(R.drawable.nosmile_black);
                } else {
                    imgSmile.setImageResource(R.drawable.nosmile);
                }
            }



        }



    }

    /**
     * Updates the header for one point: active 1 shows the available text and the smile image, and
     * any other value shows the not-available text and the no-smile image.
     */
    public void setMain3(View view, int active) {
        TextView mainText =  (TextView) findViewById(R.id.txtMain);
        ImageView imgSmile= (ImageView) findViewById(R.id.imageView2);
        String mainText2;
        if(active == 1){
            mainText2 = "<b>"+getString(R.string.points)+"</b><br>"+getString(R.string.currentlyAvailable);
            imgSmile.setImageResource(R.drawable.smile);
        } else {
            mainText2 = "<b>"+getString(R.string.points)+"</b><br>"+getString(R.string.currentlyNotAvailable);
            if(blindMode==1){
                imgSmile.setImageResource(R.drawable.nosmile_black);
            } else {
                imgSmile.setImageResource(R.drawable.nosmile);
            }
        }
        mainText.setText(Html.fromHtml(mainText2));
    }


    /**
     * Closes the bg3 panel the same way hideInstruction3 closes the info panel.
     */
    public void hideManager3(View view) {
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);
        Display display = getWindowManager().getDefaultDisplay();

        // get screen size
        Point size = new Point();
        display.getSize(size);
        int height_screen = size.y;
        View thisView = this.getCurrentFocus();
        if (thisView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
        }


        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);
        bg.setAlpha(1f);
        bg3.setAlpha(1f);
        bg3.setTranslationY(0f);
        bg3.animate().translationY(1000f).alpha(0f);
        bg.animate().alpha(0f);

        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                final RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);
                bg.setVisibility(View.GONE);
                bg3.setVisibility(View.GONE);

            }
        }, 300);
    }


    /**
     * Closes the bg4 panel with the same slide-down, fade and 300 ms removal.
     */
    public void hideReport3(View view) {
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);
        Display display = getWindowManager().getDefaultDisplay();

        // get screen size
        Point size = new Point();
        display.getSize(size);
        int height_screen = size.y;
        View thisView = this.getCurrentFocus();
        if (thisView != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(thisView.getWindowToken(), 0);
        }


        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);
        bg.setAlpha(1f);
        bg4.setAlpha(1f);
        bg4.setTranslationY(0f);
        bg4.animate().translationY(1000f).alpha(0f);
        bg.animate().alpha(0f);

        final Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);
                bg.setVisibility(View.GONE);
                bg4.setVisibility(View.GONE);

            }
        }, 300);
    }


    /**
     * Closes the report panel first and starts Reports with TypeReport 1 only after 300 ms, so the
     * slide-out finishes before the new screen appears.
     */
    public void openInfoReports3(View view) {

        hideReport3(null);


        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Map.this, Reports.class);
                intent.putExtra("TypeReport",1);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(intent, translateAnim1);
            }
        }, 300);



    }

    /**
     * Opens Search with the forward slide animations used by the other navigation methods.
     */
    public void openSearch3(View view) {
        Intent intent = new Intent(Map.this, Search.class);
        Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(intent, translateAnim1);
    }

    /**
     * Same as openInfoReports3 except that it passes TypeReport 2.
     */
    public void openReports3(View view) {
        hideReport3(null);


        final Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Map.this, Reports.class);
                intent.putExtra("TypeReport",2);
                Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                startActivity(intent, translateAnim1);
            }
        }, 300);
    }

    /**
     * Opens Settings with the forward slide animations.
     */
    public void openSettings3(View view) {
        Intent intent = new Intent(Map.this, Settings.class);
        Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(intent, translateAnim1);
    }
    /**
     * Opens News with the forward slide animations.
     */
    public void openInfo3(View view) {
        Intent intent = new Intent(Map.this, News.class);
        Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(intent, translateAnim1);
    }
    /**
     * Goes to MainActivity with the back-direction animations, unlike the forward slides used for
     * the other screens.
     */
    public void openHarm3(View view) {

        Intent intent = new Intent(Map.this, MainActivity.class);

        Bundle translateAnim1 = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back, R.layout.slide2_back).toBundle();
        startActivity(intent, translateAnim1);
    }


    /**
     * Opens Login without custom animations.
     */
    public void openLogin33(View view) {
        Intent i = new Intent(Map.this, Login.class);
        startActivity(i);
    }

    /**
     * Forces a download even when a cached list exists: the list is hidden and the spinner shows
     * until AsyncLogin finishes.
     */
    public void getLists3(View view) {
        mRVPoints  = (RecyclerView) findViewById(R.id.openlist);
        mRVPoints.setVisibility(View.GONE);
        new AsyncLogin().execute();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
     * thread; every outcome of doInBackground reaches onPostExecute as a string.
     */
    private class AsyncLogin extends AsyncTask<String, String, String>
    {
        /**
         * Kept as a field so the finally block in doInBackground can disconnect the same
         * connection.
         */
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            ImageView Loader = (ImageView) findViewById(R.id.loader);
            RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
            RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
            // Loads the rotation animation that spins the loader image until a result has been
            // handled.
            Animation MyAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);


            relEmpty.setVisibility(View.GONE);
            relLoader.setVisibility(View.VISIBLE);
            Loader.startAnimation(MyAnimation);
        }



        @Override
        protected String doInBackground(String... params)
        {
            try
            {

                SharedPreferences prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                // The organisation id defaults to 0 and is sent as the "login" query parameter.
                int login = prefs.getInt("Organisation",0);
                String LoginCity = prefs.getString("LoginCity","");
                String LoginAddress = prefs.getString("LoginAddress","");
                String LoginNr= prefs.getString("LoginNr","");


                url = new URL("http://api-host.example/client/api/mywaste/v1/maps.php?lang="+lang+"&login="+login);
            }
            catch (MalformedURLException e)
            {
                // Error
                e.printStackTrace();
                return e.toString();
            }

            try
            {

                // Opening the connection does not send anything; the request goes out when
                // getResponseCode is called.
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");

                conn.setDoOutput(true);
            }

            catch (IOException e1)
            {
                // Error
                e1.printStackTrace();
                return e1.toString();
            }

            try
            {

                // Any status other than 200 gives the string "unsuccessful" instead of a body.
                int response_code = conn.getResponseCode();

                // Check if successful connection made
                if (response_code == HttpURLConnection.HTTP_OK)
                {

                    // Read data sent from server
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // Lines are joined without their line breaks, which does not change how JSON
                    // parses.
                    while ((line = reader.readLine()) != null)
                    {
                        result.append(line);
                    }

                    // Pass data to onPostExecute method
                    return(result.toString());

                }
                else
                {
                    // This text is not JSON, so onPostExecute shows the empty state and leaves the
                    // cache as it was.
                    return("unsuccessful");
                }

            }
            catch (IOException e)
            {
                // Error
                e.printStackTrace();
                // The exception text also fails to parse, so a failed read ends in the empty state
                // too.
                return e.toString();
            }
            finally
            {
                // Runs after a successful read and after a failed one, so the connection is
                // released in both cases.
                conn.disconnect();
            }


        }

        @Override
        protected void onPostExecute(String result)
        {

            // Runs on the UI thread, so the views below can be changed directly.
            List<MapLists> lstLists = new ArrayList<MapLists>();
            SharedPreferences preferences2 = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
            // Nothing reaches the editor unless the whole array parses, since the put and apply
            // come after the loop.
            SharedPreferences.Editor editor = preferences2.edit();


            try{

                // The body must be a top-level JSON array; for example "[]" gives an empty list
                // that is cached and shown with the empty message hidden.
                JSONArray jsonArray = new JSONArray(result);



                for(int i=0;i<jsonArray.length();i++){

                    JSONObject object = jsonArray.getJSONObject(i);


                    MapLists item = new MapLists();
                    // Every object must contain all eight keys, otherwise JSONException sends the
                    // whole result to the empty state.
                    Log.e("Results",object.getString("address"));
                    item.name = object.getString("name");
                    item.color = object.getInt("color");
                    item.address = object.getString("address");
                    item.data = object.getString("date");
                    item.active = object.getInt("active");
                    item.info = object.getString("info");
                    item.lat = object.getString("lat");
                    item.lng = object.getString("lng");

                    lstLists.add(item);


                }
                // Only a list that parses is kept, so a failed download is fetched again next time.
                editor.putString("LastResultsMap",result);
                editor.apply();
                mRVPoints  = (RecyclerView) findViewById(R.id.openlist);

                mRVPoints.setVisibility(View.VISIBLE);
                mAdapter = new MapListsAdapter(Map.this, lstLists);
                mRVPoints.setAdapter(mAdapter);
                mRVPoints.setLayoutManager(new LinearLayoutManager(Map.this));

                ImageView Loader = (ImageView) findViewById(R.id.loader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);


                relEmpty.setVisibility(View.GONE);
                relLoader.setVisibility(View.GONE);


                Loader.clearAnimation();
            } catch (JSONException e){

                ImageView Loader = (ImageView) findViewById(R.id.loader);
                ImageView imgSmile= (ImageView) findViewById(R.id.imageView2);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                TextView mainText =  (TextView) findViewById(R.id.txtMain);

                relLoader.setVisibility(View.GONE);
                Loader.clearAnimation();
                mainText.setText(Html.fromHtml(getString(R.string.pointNotAvailable) + "<br><b>"+getString(R.string.pointNotAvailable2)+"</b>"));

                relLoader.setVisibility(View.GONE);
                Loader.clearAnimation();
                relEmpty.setVisibility(View.VISIBLE);
                if(blindMode==1){
                    imgSmile.setImageResource(R.drawable.nosmile_black);
                } else {
                    imgSmile.setImageResource(R.drawable.nosmile);
                }
            }



        }

    }

    /**
     * Only increments countResume; the list is not reloaded when the screen resumes.
     */
    @Override
    protected void onResume(){
        super.onResume();
        countResume++;

    }

}
