/*
 * A sign-in screen where the user picks a city, street and building number, from lists downloaded
 * from the server or from a GPS fix turned into an address, and then logs in with that address.
 * onCreate restores the last saved address and starts the city-list download; tapping a field
 * opens a slide-up picker (showCity) that getSavedLists fills from the cached JSON lists, and the
 * picked row comes back through setCity, which for a city also fetches that city's building-number
 * list. The GPS button goes through the permission checks to getLocation, whose fixes reach
 * onLocationChanged and then the MapsJSON reverse-geocoding task, which fills the three fields.
 * Login sends the fields with coordinates, region id and messaging token, stores the organisation
 * and container data from the reply in the shared preferences file, and opens MainActivity. The
 * picker and quit panels share the fields openCity and typeOpenCity with onBackPressed and the
 * filter watcher.
 */
package com.braviza;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener so the location manager delivers fixes straight to onLocationChanged
 * on this activity.
 */
public class Login extends AppCompatActivity implements LocationListener {

    /**
     * Every preference read and write in this class goes to this one private file.
     */
    private static final String APP_SHARED_PREFS = "com.braviza";
    /**
     * Base of every server request here; login.php and city.php are appended to it with query
     * parameters.
     */
    private static final String URL = "https://service.example/client/api/mywaste/v1_5";
    /**
     * Sent as the token query parameter on both city.php requests.
     */
    private static final String secret = "YOUR_API_TOKEN";

    /**
     * Lat and Lng stay empty until the first fix, and the login URL then carries empty lat and lng
     * values; GetGps2 treats a non-empty Lat as "a fix is already known".
     */
    String Lat = "";
    String Lng = "";
    LocationManager locationManager;
    /**
     * Set by getLocation; onResume calls getLocation again only when this is non-null, that is
     * once the GPS path has been used.
     */
    String provider;
    /**
     * Filled by MapsJSON from the geocoding reply and then copied into the city, street and number
     * fields.
     */
    String name = "";
    String address_city = "";
    String number = "";
    /**
     * Raw city.php body from the last successful download, also stored under LoginCityLists, which
     * is where getSavedLists reads it from.
     */
    String cityLists = "";
    /**
     * Raw building-number list for the last city picked, also stored under LoginNrLists.
     */
    String NrLists = "";
    /**
     * Set only when a city is picked in the list (setCity); a city restored from preferences or
     * from GPS leaves it empty, so the login URL then sends an empty voiv value.
     */
    String voivodeshipId = "";
    /**
     * Language code used in both server URLs and for highlighting a flag; read from preferences in
     * onCreate with a resource fallback.
     */
    String lang = "";
    /**
     * Empty until the messaging instance id task succeeds, so a login tapped before then sends an
     * empty token.
     */
    String token = "";
    private RecyclerView mRVCities;
    private LoginCityAdapter mAdapter;
    /**
     * One Volley queue for all requests of this screen, built in onCreate on the application
     * context.
     */
    private RequestQueue queue;

    /**
     * 1 while the picker panel is shown; onBackPressed uses it to choose between closing the
     * picker and showing the quit panel.
     */
    int openCity = 0;
    /**
     * Which field the picker serves: 1 city, 2 street, 3 building number; showCity sets it and
     * both getSavedLists and setCity branch on it.
     */
    int typeOpenCity = 0;

    // Whether the screen is in front, and whether a city-list retry came due while it was away.
    boolean resumed = false;
    boolean cityListsDue = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // blindMode 1 selects BlindTheme and any other value the normal theme; the theme has to be
        // set before setContentView so the layout is inflated with it.
        SharedPreferences mPrefs2 = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);

        int blindMode = mPrefs2.getInt("blindMode", 0);

        if(blindMode == 1 ) {
            setTheme(R.style.BlindTheme);
        }
        else{
            setTheme(R.style.AppTheme);
        }




        setContentView(R.layout.activity_login);
        // A single queue is created per onCreate; setLang starts a fresh Login, which builds its
        // own.
        queue = Volley.newRequestQueue(this.getApplicationContext());

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface typeface2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        TextView text = findViewById(R.id.textView);
        TextView text2 = findViewById(R.id.textView2);
        TextView textGps = findViewById(R.id.textGps);
        TextView manualyText = findViewById(R.id.loginManualy);

        ImageView langImg1 = findViewById(R.id.lang_en);
        ImageView langImg2 = findViewById(R.id.lang_pl);
        ImageView langImg3 = findViewById(R.id.lang_uk);

        text.setTypeface(typeface);
        text2.setTypeface(typeface2);
        textGps.setTypeface(typeface2);
        manualyText.setTypeface(typeface2);

        // Auto-init is enabled before the token is read so the messaging instance id exists to be
        // fetched.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        // The token arrives asynchronously; on failure the callback returns early and token keeps
        // its empty value.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        Log.d("Token", "5 " +token);
                    }
                });

        SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
        // An empty stored language, as on first start, falls back to the app's R.string.lang
        // value.
        lang = mPrefs.getString("Lang", "");
        String obl_login = mPrefs.getString("LoginCity", "");
        String ulica_login = mPrefs.getString("LoginAddress", "");
        String nr_login = mPrefs.getString("LoginNr", "");

        if( "".equals(lang) ){
            lang = getString(R.string.lang);
        }

        // The flag of the active language is made fully opaque; the else branch is reached only
        // for a stored code other than en, uk or pl, and then tries the resource language, ending
        // with English.
        if( "en".equals(lang)) langImg1.setAlpha(1f);
        else if( "uk".equals(lang)) langImg3.setAlpha(1f);
        else if( "pl".equals(lang)) langImg2.setAlpha(1f);
        else{
            if( "en".equals(getString(R.string.lang))) langImg1.setAlpha(1f);
            else if( "uk".equals(getString(R.string.lang))) langImg3.setAlpha(1f);
            else if( "pl".equals(getString(R.string.lang))) langImg2.setAlpha(1f);
            else langImg1.setAlpha(1f);
        }

        TextView tv1 = findViewById(R.id.edit1);
        TextView tv2 = findViewById(R.id.edit2);
        TextView tv3 = findViewById(R.id.edit3);

        // Shows the address saved by the last successful login, or empty fields if there was none.
        tv1.setText(obl_login);
        tv2.setText(ulica_login);
        tv3.setText(nr_login);

        // Started at once so the picker has data by the time a field is tapped; until the list
        // arrives showCity only shows the "downloading" toast.
        getCityLists(); // <------- load cityList

        // Each field opens the picker in its own mode; the numbers match typeOpenCity.
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCity(1);
            }
        });
        tv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCity(2);
            }
        });
        tv3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCity(3);
            }
        });

        // The logo follows the default locale rather than the stored lang, but setLang changes the
        // default locale, so after a language switch the two agree.
        ImageView logo = findViewById(R.id.imageView3);
        String lang2 = Locale.getDefault().getLanguage();
        if( "pl".equals(lang2) ){
            logo.setImageResource(R.drawable.logo_pl);
        }
        else if( "uk".equals(lang2) ){
            logo.setImageResource(R.drawable.logo_uk);
        }
        else{
            logo.setImageResource(R.drawable.logo_en);
        }


        // Every edit in the picker's search box rebuilds the list through getSavedLists using the
        // whole current text as the filter.
        TextWatcher filterWatcher = new TextWatcher() {

            public void afterTextChanged(Editable s) {
                EditText et = findViewById(R.id.editMain);
                String filterString = et.getText().toString();
                getSavedLists("" + filterString);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterLongEnough();
            }

            private boolean filterLongEnough() {
                EditText et = findViewById(R.id.editMain);
                String filterString = et.getText().toString();
                return filterString.trim().length() > 2;
            }

        };
        // The watcher is attached after the fields are filled, so restoring the saved address does
        // not trigger a list rebuild.
        EditText editMain = findViewById(R.id.editMain);
        editMain.addTextChangedListener(filterWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the deferred retry check so a getCityLists started here can schedule its next
        // retry normally.
        resumed = true;
        if( cityListsDue ){
            cityListsDue = false;
            getCityLists();
        }
        // Location updates that onPause removed start again once getLocation has run.
        if( provider != null ) getLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // No location updates while the screen is away; onResume asks for them again.
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }


    /**
     * Saves the code, switches the default locale and the resource configuration, then starts a
     * new Login and finishes this one so every string and the onCreate setup are loaded again in
     * the new language.
     */
    private  void setLang(String lang){
        SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putString("Lang", lang);
        editor.apply();

        // The code is used directly as a Locale language, for example "pl" gives the Polish
        // resources if the app has them.
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent mainIntent = new Intent(Login.this, Login.class);
        Login.this.startActivity(mainIntent);
        Login.this.finish();

    }
    /**
     * Public View handlers, one per language flag, each passing its code to setLang.
     */
    public void setLang1(View view) { setLang("en"); }
    public void setLang2(View view) { setLang("pl"); }
    public void setLang3(View view) { setLang("uk"); }


    /**
     * Public handler for the login button: reads the three fields, encodes them for the URL and
     * sends a GET to login.php; the reply decides whether the app moves on.
     */
    public void Login(View view) {
        TextView tv1 = findViewById(R.id.edit1);
        TextView tv2 = findViewById(R.id.edit2);
        TextView tv3 = findViewById(R.id.edit3);

        String city = tv1.getText().toString();
        String address = tv2.getText().toString();
        String nr = tv3.getText().toString();

        // Spaces become %20, & becomes {!!} so it cannot split the query, and each Polish letter
        // becomes an ASCII letter in braces; for example "Łódź Górna" becomes
        // "{L}{o}d{x}%20G{o}rna".
        city = city.replace(" ","%20")
                .replace("&","{!!}")
                .replace("Ą","{A}")
                .replace("Ć","{C}")
                .replace("Ę","{E}")
                .replace("Ł","{L}")
                .replace("Ń","{N}")
                .replace("Ó","{O}")
                .replace("Ś","{S}")
                .replace("Ź","{X}")
                .replace("Ż","{Z}")
                .replace("ą","{a}")
                .replace("ć","{c}")
                .replace("ę","{e}")
                .replace("ł","{l}")
                .replace("ń","{n}")
                .replace("ó","{o}")
                .replace("ś","{s}")
                .replace("ź","{x}")
                .replace("ż","{z}");

        // The street gets the same mapping as the city so the server can decode both the same way.
        address = address.replace(" ","%20")
                .replace("&","{!!}")
                .replace("Ą","{A}")
                .replace("Ć","{C}")
                .replace("Ę","{E}")
                .replace("Ł","{L}")
                .replace("Ń","{N}")
                .replace("Ó","{O}")
                .replace("Ś","{S}")
                .replace("Ź","{X}")
                .replace("Ż","{Z}")
                .replace("ą","{a}")
                .replace("ć","{c}")
                .replace("ę","{e}")
                .replace("ł","{l}")
                .replace("ń","{n}")
                .replace("ó","{o}")
                .replace("ś","{s}")
                .replace("ź","{x}")
                .replace("ż","{z}");

        // The building number only needs spaces and & mapped; a value such as "12a" passes through
        // unchanged.
        nr = nr.replace(" ","%20")
                .replace("&","{!!}");

        // The check uses the unencoded field text; with no city set the user only gets a toast and
        // no request is sent.
        if( "".equals(tv1.getText().toString()) ){
            Toast.makeText(getApplicationContext(), getString(R.string.setFirstCity), Toast.LENGTH_SHORT).show();
        }
        else {
            Log.e("New Token", ""+this.token );

            Log.e("New cityname", ""+city );
            Log.e("New addressname", ""+address );
            Log.e("New voivodeshipId", ""+voivodeshipId );


            Log.e("Login URL", URL+"/login.php?lang="+lang+"&city="+city+"&address="+address+"&voiv="+voivodeshipId+"&nr="+nr+"&lat="+Lat+"&lng="+Lng+"&token="+this.token);

            // Query order: lang, city, address, voiv, nr, lat, lng, token; the Lat and Lng fields
            // are whatever the last fix set, or empty.
            StringRequest stringRequest = new StringRequest(URL+"/login.php?lang="+lang+"&city="+city+"&address="+address+"&voiv="+voivodeshipId+"&nr="+nr+"&lat="+Lat+"&lng="+Lng+"&token="+this.token,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            Log.d("MainActivity token", "response: " + token);

                            Log.d("MainActivity", "response: " +response);



                            // Any non-empty body that parses counts as a match; an empty body is
                            // read as "no schedule found" and leaves the stored login untouched.
                            if(response != null && !"".equals(response) ) {

                                Log.e("Login", "1");
                                int organisation = 0;
                                String longname = "";
                                String name = "";
                                String subname = "";
                                String address = "";
                                String email = "";
                                String tel = "";
                                String log = "";

                                String container = "";

                                // If parsing fails, nothing is saved and the user is told that
                                // no schedule was found, as for an empty body.
                                try {

                                    // Only the first element of the reply array is read; any
                                    // further elements are ignored.
                                    JSONArray json = new JSONArray(response);
                                    JSONObject json2 = json.getJSONObject(0);



                                    // Any missing key makes getString or getInt throw, which jumps
                                    // to the catch below so nothing is saved and the "not found"
                                    // toast appears.
                                    organisation = Integer.parseInt(json2.getInt("id")+"");
                                    subname = json2.getString("subname")+"";
                                    address = json2.getString("address")+"";
                                    email = json2.getString("email")+"";
                                    log = json2.getString("img")+"";
                                    tel = json2.getString("tel")+"";
                                    longname = json2.getString("longname")+"";
                                    name = json2.getString("name")+"";
                                    container = json2.getString("container")+"";

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), getString(R.string.notFoundSchedule), Toast.LENGTH_SHORT).show();
                                    return;
                                }



                                TextView tv1 = findViewById(R.id.edit1);
                                TextView tv2 = findViewById(R.id.edit2);
                                TextView tv3 = findViewById(R.id.edit3);

                                Intent i ;


                                // The login fields are stored as typed, not in their encoded URL
                                // form, so onCreate can show them again next time.
                                SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
                                SharedPreferences.Editor editor = mPrefs.edit();

                                editor.putString("LoginCity", tv1.getText().toString());

                                editor.putInt("Organisation", organisation);
                                editor.putString("OrganisationName", name);
                                editor.putString("OrganisationLongName", longname);
                                editor.putString("OrganisationSubName", subname);
                                editor.putString("OrganisationAddress", address);
                                editor.putString("OrganisationEmail", email);
                                editor.putString("OrganisationLog", log);
                                editor.putString("OrganisationTel", tel);

                                editor.putString("LoginAddress", tv2.getText().toString());
                                editor.putString("LoginNr", tv3.getText().toString());


                                // Values tied to the previous address are reset to empty so they
                                // are not reused after an address change.
                                editor.putString("LastResults", "");
                                editor.putString("LastResultsMap", "");
                                editor.putString("notificationCity", "");

                                editor.putString("LastResults", "");
                                editor.putString("LastLocationResults", "");

                                editor.putString("Ver163", "1");

                                // The container value is itself a JSON array in text form; each
                                // entry is saved under keys ending in its id, for example id "3"
                                // gives ContainerName_3, ContainerColor_3 and so on.
                                try {
                                    JSONArray json = new JSONArray(container);

                                    for (int i2 = 0; i2 < json.length(); i2++) {
                                        JSONObject json2 = json.getJSONObject(i2);

                                        String CId = "" + json2.getString("id");
                                        String CTypeName = "" + json2.getString("container");
                                        String CColor = "" + json2.getString("color");
                                        String CColorName = "" + json2.getString("colorname");
                                        String CInfoYes = "" + json2.getString("infoyes");
                                        String CInfoNo = "" + json2.getString("infono");
                                        String CInfoRemember = "" + json2.getString("inforemember");
                                        String CIcon = "" + json2.getString("icon");

                                        editor.putString("ContainerName_" + CId+"", CTypeName+"");
                                        editor.putString("ContainerColor_" + CId+"", CColor+"");
                                        editor.putString("ContainerColorName_" + CId+"", CColorName+"");
                                        editor.putString("ContainerInfoYes_" + CId+"", CInfoYes+"");
                                        editor.putString("ContainerInfoNo_" + CId+"", CInfoNo+"");
                                        editor.putString("ContainerInfoRemember_" + CId+"", CInfoRemember+"");
                                        editor.putString("ContainerIcon_" + CId+"", CIcon+"");

                                        Log.e("ContainerColor", CId+" "+CTypeName);
                                        Log.e("Remember", CInfoRemember+"");

                                    }

                                } catch (JSONException e) {
                                    // If one container entry fails to parse, the entries already
                                    // put stay in the editor and the login still completes below.
                                    e.printStackTrace();
                                }

                                // One apply commits the organisation, the login fields and all
                                // container keys together.
                                editor.apply();


                                // MainActivity is started without finishing this activity, so
                                // Login stays below it on the back stack.
                                i = new Intent(Login.this, MainActivity.class);
                                startActivity(i);
                            }
                            else{
                                Toast.makeText(getApplicationContext(), getString(R.string.notFoundSchedule), Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        // Network or HTTP errors are only logged; the user gets no message and can
                        // tap login again.
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Log.e("MainActivity", "error: " + error);

                        }
                    }
            );

            // Caching is turned off so every tap reaches the server and never reuses an earlier
            // reply.
            stringRequest.setShouldCache(false);
            queue.add(stringRequest);

        }
    }

    /**
     * Public handler for the GPS button; with a fix already known it only changes the hint text
     * and asks for nothing new.
     */
    public void GetGps2(View view) {
        if( !"".equals(Lat) ){
            TextView textGps = findViewById(R.id.loginManualy);
            textGps.setText( getString(R.string.getCurrentCoordinates) );
        }
        else{
            // SDK_INT above LOLLIPOP means API 22 or newer; those go through checkPermission2
            // after Perm is reset to 2, and older devices call getLocation directly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE).edit().putInt("Perm", 2).apply();
                checkPermission2();
            }
            else{
                getLocation();
            }

        }
    }

    /**
     * hasPermissions returns true below API 23, so on API 22 this goes straight to getLocation
     * without a dialog.
     */
    private void checkPermission2(){

        // The dialog asks for all three permissions, but only location is needed to reach
        // getLocation, so a missing camera or storage grant does not stop it.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA };

        Log.e("perm", "1");

        if(!hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)){

            Log.e("perm", "2");

            SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
            // Perm is 2 on each tap of the GPS button (GetGps2), so the system dialog is shown;
            // the recheck after the answer finds 1 and does not ask again.
            int Perm = mPrefs.getInt("Perm", 2);

            if(Perm != 1) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putInt("Perm", 1);
                editor.apply();

                // Request code 1 is not checked in onRequestPermissionsResult; any result leads
                // back into this method.
                ActivityCompat.requestPermissions(this, permissions, 1);
            }


        }
        else{
            Log.e("perm", "3");
            getLocation();
        }

    }


    /**
     * Asks for location updates and uses the last known location at once if there is one, so a fix
     * can arrive immediately or later through onLocationChanged.
     */
    private void getLocation() {

        // On API 20 and newer, network-provider updates are requested before the provider
        // selection below.
        final LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            mlocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

        Criteria criteria = new Criteria();
        // An empty Criteria with enabledOnly false lets the system pick among all providers,
        // including disabled ones.
        provider = mlocManager.getBestProvider(criteria, false);

        // With no provider there are no further updates and no toast; provider keeps the null or
        // empty value.
        if( provider == null || provider.equals("") ) return;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (ActivityCompat.checkSelfPermission(Login.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Login.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // The last known fix may be old, but it fills the fields immediately, before any new
        // update arrives.
        Location location = mlocManager.getLastKnownLocation(provider);

        // Updates at most every 4000 ms and only after a move of at least 1 m; each one runs
        // onLocationChanged and so starts another geocoding request.
        mlocManager.requestLocationUpdates(provider, 4000, 1, this);

        // The "no GPS" toast appears only when there is no fix now and no coordinates saved by an
        // earlier fix.
        if (location != null) {
            onLocationChanged(location);
        } else {

            SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
            String lat = mPrefs.getString("Lat", "");
            if( "".equals(lat) ){
                Toast.makeText(getApplicationContext(), getString(R.string.notFoundGps), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs for the last known fix and for each update; it starts reverse geocoding of the
     * coordinates and records them for the login request.
     */
    @Override
    public void onLocationChanged(Location location) {
        TextView tv1 = findViewById(R.id.edit1);
        TextView tv2 = findViewById(R.id.edit2);
        TextView tv3 = findViewById(R.id.edit3);

            // The coordinates go into the latlng parameter as "lat,lng", for example
            // "52.2297,21.0122".
            String tempUrl = "https://maps.google.com/maps/api/geocode/json?key=&latlng="+location.getLatitude()+","+location.getLongitude()+"";
            new MapsJSON().execute(tempUrl);


            SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
            SharedPreferences.Editor editor = mPrefs.edit();
            // Stored as text through string concatenation, e.g. 52.2297 becomes "52.2297", in
            // preferences and in the Lat and Lng fields that the login URL sends.
            editor.putString("Lng", location.getLongitude()+"");
            editor.putString("Lat", location.getLatitude()+"");
            Lng = location.getLongitude()+"";
            Lat = location.getLatitude()+"";
            Log.e("Lat", "1 "+location.getLongitude()+"");
            editor.apply();

    }

    /**
     * Empty bodies required by the LocationListener interface; provider status changes are not
     * acted on.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks after the dialog closes: if location was granted this reaches getLocation,
        // otherwise nothing happens because Perm is already 1.
        checkPermission2();
    }


    /**
     * Returns false at the first permission not granted and true otherwise, also when the context
     * or the array is null or the API level is below 23; for example fine location granted but
     * camera denied gives false for both together and true for fine location alone.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }






    /**
     * Runs the geocoding download off the UI thread in doInBackground, then parses the reply and
     * updates preferences and views in onPostExecute on the UI thread.
     */
    private class MapsJSON extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings) {
            String stream = null;
            String urlString = strings[0];

            HTTPDataHandler http = new HTTPDataHandler();
            stream = http.GetHTTPData(urlString);

            return stream;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("LOG_maps_stream", "1");
            // Log.e throws on a null message, so a failed download is logged as "null".
            Log.e("LOG_maps_stream", ""+result);

            // A null result skips all parsing, so fields and preferences keep their earlier
            // values.
            if(result != null)
            {
                try {
                    JSONObject jsonObject_all = new JSONObject(result);
                    // Only the first result is used, and its first four address components are
                    // fetched before anything is changed, so a reply with fewer than four
                    // components throws here and leaves everything as it was.
                    JSONArray jsonArray = jsonObject_all.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
                    JSONObject jsonObject_results = jsonArray.getJSONObject(0);
                    JSONObject jsonObject_results2 = jsonArray.getJSONObject(1);
                    JSONObject jsonObject_results3 = jsonArray.getJSONObject(2);
                    JSONObject jsonObject_results4 = jsonArray.getJSONObject(3);

                    JSONArray jsonArray_item = jsonObject_results.getJSONArray("types");

                    // Cleared so that a part missing from this reply does not keep the value from
                    // an earlier fix.
                    name = "";
                    address_city = "";
                    number = "";

                    // Only the first type of each component is compared, and a later component of
                    // the same type replaces an earlier one; a component with types
                    // ["locality","political"] sets name.
                    String par1 = jsonArray_item.getString(0);

                    if( "locality".equals(par1) ){
                        name = jsonObject_results.getString("long_name");
                    }
                    if( "route".equals(par1) ){
                        address_city = jsonObject_results.getString("long_name");
                    }
                    if( "street_number".equals(par1) ){
                        number = jsonObject_results.getString("long_name");
                    }

                    JSONArray jsonArray_item2 = jsonObject_results2.getJSONArray("types");
                    String par2 = jsonArray_item2.getString(0);

                    if( "locality".equals(par2) ){
                        name = jsonObject_results2.getString("long_name");
                    }
                    if( "route".equals(par2) ){
                        address_city = jsonObject_results2.getString("long_name");
                    }
                    if( "street_number".equals(par2) ){
                        number = jsonObject_results2.getString("long_name");
                    }

                    JSONArray jsonArray_item3 = jsonObject_results3.getJSONArray("types");
                    String par3 = jsonArray_item3.getString(0);

                    if( "locality".equals(par3) ){
                        name = jsonObject_results3.getString("long_name");
                    }
                    if( "route".equals(par3) ){
                        address_city = jsonObject_results3.getString("long_name");
                    }
                    if( "street_number".equals(par3) ){
                        number = jsonObject_results3.getString("long_name");
                    }

                    JSONArray jsonArray_item4 = jsonObject_results4.getJSONArray("types");
                    String par4 = jsonArray_item4.getString(0);

                    if( "locality".equals(par4) ){
                        name = jsonObject_results4.getString("long_name");
                    }
                    if( "route".equals(par4) ){
                        address_city = jsonObject_results4.getString("long_name");
                    }
                    if( "street_number".equals(par4) ){
                        number = jsonObject_results4.getString("long_name");
                    }



                    // The geocoded city, street and number are stored under their own keys, apart
                    // from the login keys that Login writes.
                    SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("Location", name);

                    editor.putString("address_city", address_city);
                    editor.putString("number", number);

                    editor.putInt("organisation", 1);



                    editor.apply();

                    Log.e("LOG_maps", name+", "+address_city+" "+number);

                    TextView tv1 = findViewById(R.id.edit1);
                    TextView tv2 = findViewById(R.id.edit2);
                    TextView tv3 = findViewById(R.id.edit3);

                    if( address_city == null || "".equals(address_city) ) address_city = "";
                    if( number == null || "".equals(number) ) number = "";

                    // The TextViews are looked up again here because the task may finish after the
                    // fields were set by hand; the null checks cover a view that findViewById did
                    // not return.
                    if(tv1 != null) tv1.setText(name);
                    if(tv2 != null) tv2.setText(address_city);
                    if(tv3 != null) tv3.setText(number);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }



    ////////////// Pobieranie listy miast
    //
    private void getCityLists() {


        // Shows the toast and retries every 5 s while offline and the screen is in front.
        ConnectivityManager connectionManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the presence of an active connected network is checked; reachability of the server
        // shows up as a request error below.
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            StringRequest stringRequest = new StringRequest(URL+"/city.php?lang="+lang+"&token="+secret+Lng,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // The body is stored without checking that it is JSON; a bad body only
                            // shows up later, in the catch of getSavedLists.
                            cityLists = response;
                            SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString("LoginCityLists", cityLists);
                            editor.apply();
                            Log.d("MainActivity", "response: " +cityLists);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request is retried 5 s later on the main thread, so an
                            // unreachable server means a request every ~25 s (20 s timeout plus
                            // 5 s) while the screen is in front.
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // While the screen is away the retry waits for onResume.
                                    if(resumed) getCityLists();
                                    else cityListsDue = true;
                                }
                            }, 5000);
                        }
                    }
            );
            stringRequest.setShouldCache(false);
            // 20 s timeout and no Volley retries, so the handler-based retry is the only repeat.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
            queue.add(stringRequest);
        }
        else{
            Toast.makeText(getApplicationContext(), getString(R.string.notConnectionLocation), Toast.LENGTH_SHORT).show();

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // While the screen is away the retry waits for onResume.
                    if(resumed) getCityLists();
                    else cityListsDue = true;
                }
            }, 5000);
        }
    }
    //
    ////////////// Pobieranie listy miast


    ////////////// Pobieranie listy numerów ulic
    //
    private void getCityAddressNr(String city) {
        // The city is read back from the city field, which setCity has just set to the same value
        // it passes in.
        TextView tv1 = findViewById(R.id.edit1);

        Log.e("start getCityAddressNr", "1");

        // Same encoding as in Login, so city.php receives the city in the form the login URL uses.
        String city2 = tv1.getText().toString();
        city2 = city2.replace(" ","%20")
                .replace("&","{!!}")
                .replace("Ą","{A}")
                .replace("Ć","{C}")
                .replace("Ę","{E}")
                .replace("Ł","{L}")
                .replace("Ń","{N}")
                .replace("Ó","{O}")
                .replace("Ś","{S}")
                .replace("Ź","{X}")
                .replace("Ż","{Z}")
                .replace("ą","{a}")
                .replace("ć","{c}")
                .replace("ę","{e}")
                .replace("ł","{l}")
                .replace("ń","{n}")
                .replace("ó","{o}")
                .replace("ś","{s}")
                .replace("ź","{x}")
                .replace("ż","{z}");

        StringRequest stringRequest = new StringRequest(URL+"/city.php?lang="+lang+"&token="+secret+"&city="+city2,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.e("start getCityAddressNr", ""+response);

                        // An empty body is stored as "[]" so showCity can open the number picker
                        // with an empty list instead of repeating the "downloading" toast.
                        if( "".equals(response) ){
                            response = "[]";
                        }
                        NrLists = response;

                        SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("LoginNrLists", response);
                        editor.apply();

                        Log.e("NrLists", "response: " +response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        stringRequest.setShouldCache(false);
        // Timeout of 50000 ms for this request; errors are ignored by the empty error listener.
        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 50000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 50000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {

            }
        });
        queue.add(stringRequest);
    }
    //
    ////////////// Pobieranie listy numerów ulic




    private void showCity(int type) {

        // Reads both lists from preferences rather than the fields, so lists saved in an earlier
        // session are usable at once.
        SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);
        String cityLists = mPrefs.getString("LoginCityLists", "");
        String nrLists = mPrefs.getString("LoginNrLists", "");

        // With neither list cached yet nothing can be shown, so only a toast appears.
        if( "".equals(cityLists) && "".equals(nrLists) ){
            Toast.makeText(getApplicationContext(), getString(R.string.downloadingCityData), Toast.LENGTH_SHORT).show();
            return;
        }
        // The number picker needs the number list, which exists only after a city has been picked
        // at least once.
        if( type == 3 && "".equals(nrLists) ){
            Toast.makeText(getApplicationContext(), getString(R.string.downloadingBuildNo), Toast.LENGTH_SHORT).show();
            return;
        }

        // Recorded before the guards below, so a refused street or number request still changes
        // typeOpenCity.
        typeOpenCity = type;

        TextView tv1 = findViewById(R.id.edit1);
        TextView tv2 = findViewById(R.id.edit2);
        TextView tv3 = findViewById(R.id.edit3);

        // Streets and numbers are listed per city, so both pickers need a city first.
        if( "".equals(tv1.getText().toString()) && type == 2 ){
            Toast.makeText(getApplicationContext(), getString(R.string.setCityInfo), Toast.LENGTH_SHORT).show();
            return;
        }
        if( "".equals(tv1.getText().toString()) && type == 3 ){
            Toast.makeText(getApplicationContext(), getString(R.string.setCityInfo), Toast.LENGTH_SHORT).show();
            return;
        }

        // Set only once the panel opens, so back calls hideCity only for a shown picker.
        openCity = 1;

        // Builds the unfiltered list first; setting editMain's text below then fires the filter
        // watcher, so the list is filtered again by the value already in the field.
        getSavedLists("");

        LinearLayout bgcity = findViewById(R.id.bgCity);
        TextView CityName = findViewById(R.id.CityName);
        EditText editMain = findViewById(R.id.editMain);

        if(type == 1){
            CityName.setText(getString(R.string.setCity));
            editMain.setText(tv1.getText().toString());
            editMain.setHint(getString(R.string.City));
        }
        else if(type == 2) {
            CityName.setText(getString(R.string.setStreet));
            editMain.setText(tv2.getText().toString());
            editMain.setHint(getString(R.string.Street));
        }
        else if(type == 3) {
            CityName.setText(getString(R.string.setBuildNo));
            editMain.setText(tv3.getText().toString());
            editMain.setHint(getString(R.string.BuildNo));
        }

        // The panel is sized to the full screen height and starts 2000 px below its place and
        // transparent, then slides and fades in.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bgcity.setVisibility(View.VISIBLE);
        bgcity.getLayoutParams().height = height;

        bgcity.setAlpha(0f);
        bgcity.setTranslationY(2000);
        bgcity.animate().translationY(0f).alpha(1f);

    }

    /**
     * Closes the picker: clears openCity, hides the keyboard and slides the panel down while it
     * fades out.
     */
    private void hideCity() {

        openCity = 0;

        LinearLayout bgcity = findViewById(R.id.bgCity);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bgcity.setVisibility(View.VISIBLE);

        bgcity.setAlpha(1f);
        bgcity.setTranslationY(0);
        // The panel stays visible until the fade-out ends and becomes GONE only after the delay
        // below.
        bgcity.animate().translationY(1000f).alpha(0f);

        // 300 ms matches the animator's default duration, so the panel is removed just as the
        // slide-out ends.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout bgcity = findViewById(R.id.bgCity);
                bgcity.setVisibility(View.GONE);
            }
        }, 300);
    }


    /**
     * Rebuilds the picker list from the cached JSON lists, filtered by search and by the mode in
     * typeOpenCity; a new adapter replaces the old one on each call.
     */
    private void getSavedLists(String search){
        List<Lists> Report_list = new ArrayList<Lists>();

        SharedPreferences mPrefs = getSharedPreferences(APP_SHARED_PREFS, MODE_PRIVATE);

        String cityLists = mPrefs.getString("LoginCityLists", "");
        String nrLists = mPrefs.getString("LoginNrLists", "");


        ////////////// Pobieranie listy numerów ulic
        //
        Log.e("Results1", "1"+ nrLists);
        // With no number list cached, the number branch works on an empty array and shows only the
        // leading row.
        if( "".equals(nrLists) ) nrLists = "[]";

        if( typeOpenCity == 3 ){
            try {
                JSONArray json = new JSONArray(nrLists);

                TextView tv1 = findViewById(R.id.edit1);
                TextView tv2 = findViewById(R.id.edit2);

                // The first row lets the user choose the whole town when no street is set, or the
                // whole street otherwise; its address is "a" and its id is empty.
                if( "".equals(tv2.getText().toString())  ){
                    Lists report = new Lists();
                    report.city = getString(R.string.allTown);
                    report.address = "a";
                    report.voivodeship = tv1.getText().toString()+"";
                    report.id = "";
                    Report_list.add(report);
                }
                else{
                    Lists report = new Lists();
                    report.city = getString(R.string.allStreet);
                    report.address = "a";
                    report.voivodeship = tv2.getText().toString()+"";
                    report.id = "";
                    Report_list.add(report);
                }

                for (int i = 0; i < json.length(); i++) {
                    JSONObject json2 = json.getJSONObject(i);

                    Lists report = new Lists();

                    // The number filter is a case-sensitive substring match, so search "1" keeps
                    // "12" and "21"; entries must also belong to the chosen street, or any street
                    // when none is set.
                    int s = json2.getString("nr").indexOf(search);
                    if (
                        ( "".equals(search) || s > -1 || json2.getString("nr").equals(search) )
                        &&
                        (
                            tv2.getText().toString().equals(json2.getString("address"))
                            ||
                            "".equals(tv2.getText().toString())
                        )
                    ){
                        Log.e("AddressName", json2.getString("nr"));
                        report.city = json2.getString("nr");
                        report.address = "";
                        report.voivodeship = json2.getString("address_city");
                        report.id = "1";

                        Report_list.add(report);
                    }
                }

                Log.e("Show Address", "3");

                // The view is looked up again here because this may be the first call that shows a
                // list.
                mRVCities = findViewById(R.id.openlist);

                mRVCities.setVisibility(View.VISIBLE);
                // specify an adapter
                mAdapter = new LoginCityAdapter(this, Report_list);
                mRVCities.setAdapter(mAdapter);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRVCities.setLayoutManager(mLayoutManager);

                LinearLayout empty = findViewById(R.id.empty);
                empty.setVisibility(View.GONE);

            } catch (JSONException e) {
                Log.e("Show Address", "4 "+e);
            }
        }
        //
        ////////////// Pobieranie listy numerów ulic
        else{

            // count only counts city rows; it decides below whether the city mode shows the list
            // or the empty panel.
            int count = 0;

            String tmp_city = "";
            String tmp_voivodeship = "";
            String tmp_street_voivodeship = "";

            ////////////// Wyświetlanie listy miast
            //
            try {
                // Blank or non-JSON city data throws here, so the list from the previous call
                // stays in place.
                JSONArray json = new JSONArray(cityLists);

                for (int i = 0; i < json.length(); i++) {
                    JSONObject json2 = json.getJSONObject(i);

                    Lists report = new Lists();
                    if( typeOpenCity == 1 ){
                        int s = json2.getString("city").toLowerCase().indexOf(search.toLowerCase());
                        Log.e("City1", "" + tmp_city);
                        if ( "".equals(search) || s > -1 ) {
                            // Duplicates are skipped only when they are next to each other: rows
                            // (A,12),(A,12),(A,14) give A once for region 12 and once for region
                            // 14, and an empty city name is never listed.
                            if( !"".equals(json2.getString("city")) && ( !tmp_city.equals(json2.getString("city")) || !tmp_voivodeship.equals(json2.getString("voivodeship"))) ) {
                                count += 1;

                                report.city = json2.getString("city");
                                report.address = json2.getString("address");
                                report.voivodeship = json2.getString("voivodeship_name");
                                report.id = json2.getString("voivodeship");
                                report.voivodeshipId = json2.getString("voivodeship");

                                tmp_city = json2.getString("city");
                                Log.e("City2", "" + tmp_city);
                                tmp_voivodeship = json2.getString("voivodeship");

                                Report_list.add(report);
                            }
                        }
                    }
                    if( typeOpenCity == 2 ) {
                        // Street search is a case-insensitive substring match, limited to entries
                        // whose city equals the city field exactly.
                        int s = json2.getString("address").toLowerCase().indexOf(search.toLowerCase());
                        Log.e("City1", "" + tmp_city);

                        TextView tv1 = findViewById(R.id.edit1);
                        // The "all town" row is added when the loop reaches index 1, so it comes
                        // after the first entry's row if that matched, and is absent if the list
                        // has fewer than two entries.
                        if(i == 1 ){
                            Lists report2 = new Lists();
                            report2.city = getString(R.string.allTown);
                            report2.address = "";
                            report2.voivodeship = tv1.getText().toString()+"";
                            report2.id = "";
                            Report_list.add(report2);
                        }

                        if (
                                ("".equals(search) || s > -1)
                                && tv1.getText().toString().equals(json2.getString("city"))
                            ) {
                            // As with cities, only an address equal to the one just added is
                            // skipped, so the list relies on entries of the same street lying
                            // together.
                            if (!"".equals(json2.getString("address"))  && ( !tmp_city.equals(json2.getString("address"))) ) {
                                report.city = json2.getString("address");
                                report.address = json2.getString("address");
                                report.voivodeship = tv1.getText().toString();
                                report.id = json2.getString("voivodeship");
                                tmp_city = json2.getString("address");
                                tmp_street_voivodeship = json2.getString("voivodeship");
                                Log.e("City2", "" + tmp_city);
                                Report_list.add(report);
                            }
                        }

                    }

                }

                mRVCities = findViewById(R.id.openlist);

                mRVCities.setVisibility(View.VISIBLE);
                // specify an adapter
                mAdapter = new LoginCityAdapter(this, Report_list);
                mRVCities.setAdapter(mAdapter);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRVCities.setLayoutManager(mLayoutManager);
            } catch (JSONException e) {
                // the list shown before stays in place
            }

            LinearLayout empty = findViewById(R.id.empty);

            // Only the city mode switches to the empty panel when nothing matched; the street mode
            // keeps the list visible even when it has no rows.
            if( typeOpenCity == 1 ) {
                Log.e("TypeLists 2", ""+ typeOpenCity);
                if (count > 0) {
                    mRVCities.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                } else {
                    mRVCities.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
            }
            else{
                empty.setVisibility(View.GONE);
            }
            //
            ////////////// Wyświetlanie listy miast

            }
    }





    /**
     * Takes a chosen row and writes it into the field for the current mode; an empty warunek
     * clears the street or number field instead of setting wartosc.
     */
    public void setCity(String warunek, String wartosc, String voivodeshipId){
        // Closes the picker first, so openCity is 0 before the fields change.
        hideCity();

        if(typeOpenCity == 1){

            TextView tv1 = findViewById(R.id.edit1);
            TextView tv2 = findViewById(R.id.edit2);
            TextView tv3 = findViewById(R.id.edit3);

            // Setting a new city clears street and number, which belonged to the previous city.
            tv1.setText(wartosc);

            // Kept for the voiv parameter of the login request.
            this.voivodeshipId = voivodeshipId;

            tv2.setText("");
            tv3.setText("");

            // Starts the number-list download for the new city; until it returns, the number
            // picker still uses the list stored before.
            getCityAddressNr(wartosc);
        }

        if(typeOpenCity == 2){
            TextView tv2 = findViewById(R.id.edit2);
            TextView tv3 = findViewById(R.id.edit3);
            // A new street also clears the number, because number rows are filtered by street.
            if( "".equals(warunek) ){
                tv2.setText("");
            }
            else {
                tv2.setText(wartosc);
            }
            tv3.setText("");
        }

        if(typeOpenCity == 3){
            TextView tv3 = findViewById(R.id.edit3);
            if( "".equals(warunek) ){
                tv3.setText("");
            }
            else {
                tv3.setText(wartosc);
            }
        }
    }

    /**
     * Opens the quit panel: the dim background fades in and the full-height panel slides up from
     * 2000 px below.
     */
    public void showQuit(View view) {
        RelativeLayout bg = findViewById(R.id.bg);
        RelativeLayout bag_exit = findViewById(R.id.bg_exit);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bag_exit.setVisibility(View.VISIBLE);

        bg.setAlpha(0f);
        bg.animate().alpha(1f);

        // Sized to the screen height on each opening, as the picker is in showCity.
        bag_exit.getLayoutParams().height = height;

        bag_exit.setAlpha(0f);
        bag_exit.setTranslationY(2000);
        bag_exit.animate().translationY(0f).alpha(1f);


    }

    /**
     * Confirms leaving: hides the panel, then finishes and sends the task to the background after
     * a pause.
     */
    public void openQuit(View view) {
        hideQuit(null);
        // 350 ms is longer than the 300 ms hide animation, so the panel is gone before the
        // activity finishes.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Login.this.finish();
                Login.this.moveTaskToBack(true);
            }
        }, 350);
    }

    /**
     * Closes the quit panel the same way hideCity closes the picker, with both layers set to GONE
     * after 300 ms.
     */
    public void hideQuit(View view) {
        RelativeLayout bg = findViewById(R.id.bg);
        RelativeLayout bag_exit = findViewById(R.id.bg_exit);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view2 = this.getCurrentFocus();
        if (view2 != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bag_exit.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bag_exit.setAlpha(1f);
        bag_exit.setTranslationY(0);
        bag_exit.animate().translationY(1000f).alpha(0f);
        bg.animate().alpha(0f);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = findViewById(R.id.bg);
                RelativeLayout bag_exit = findViewById(R.id.bg_exit);
                bg.setVisibility(View.GONE);
                bag_exit.setVisibility(View.GONE);
            }
        }, 300);
    }

    private void back() {
        super.onBackPressed();
    }

    /**
     * Back never finishes the screen directly: it closes the picker when open and otherwise asks
     * for confirmation through the quit panel.
     */
    @Override
    public void onBackPressed () {
        if( openCity == 1 ){
            hideCity();
        }
        else {
            showQuit(null);
        }
    }


}
