/*
 * Shows a searchable list read from a bundled JSON asset, alongside an organisation contact panel,
 * bottom navigation and two slide-in overlays. onCreate reads saved values from the "com.braviza"
 * preferences. It applies the theme, fills the contact views and lists every entry. Each text
 * change then rebuilds the list through getList, which re-reads the asset picked from the login
 * field. The show and hide methods share the bg backdrop with the bg3 or bg4 panel: showing slides
 * a panel up while the backdrop fades in. Hiding reverses this and only sets the views GONE after
 * a 300 ms delay. The report openers hide the overlay first, then start Reports after the same
 * delay.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search extends AppCompatActivity{
    /**
     * notifications and trick are both loaded from preferences in onCreate.
     */
    int notifications=0;
    int trick=0;
    RequestQueue queue;
    private SearchAdapter mAdapter;
    private RecyclerView mRVResults;
    /**
     * Holds the "Organisation" preference value. It has to be set in onCreate before the first
     * getList call, because loadJSONFromAsset chooses its file from it.
     */
    int login;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen before setContentView, so the layout inflates with the blind or the
        // normal style.
        SharedPreferences prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        if(prefs.getInt("blindMode",0)==1){
            setTheme(R.style.BlindTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_search);
        queue = Volley.newRequestQueue(getApplicationContext());

        String city=prefs.getString("LoginCity","");

        String orgName=prefs.getString("OrganisationName","");
        String orgAddress=prefs.getString("OrganisationAddress","");
        String orgLongName=prefs.getString("OrganisationLongName","");
        // Declared final so the email click listener can capture it.
        final String organisationEmail=prefs.getString("OrganisationEmail","");
        String orgPhone=prefs.getString("OrganisationTel","");
        String orgSubName=prefs.getString("OrganisationSubName","");
        String orgLogo=prefs.getString("OrganisationLog","");
        login=prefs.getInt("Organisation",0);

        Typeface typeFaceBold=Typeface.createFromAsset(getAssets(),"fonts/Oswald-Bold.ttf");
        Typeface typeFaceReg=Typeface.createFromAsset(getAssets(),"fonts/Oswald-Regular.ttf");

        ImageView img=(ImageView)findViewById(R.id.imageView4);

        TextView txtLogin1=(TextView)findViewById(R.id.txtLogin1);
        TextView txtLogin2=(TextView)findViewById(R.id.txtLogin2);
        EditText editSearch=(EditText) findViewById(R.id.editMain);
        TextView bottomCalendar=(TextView)findViewById(R.id.bottomCalendar);
        TextView bottomCamera=(TextView)findViewById(R.id.bottomCamera);
        TextView bottomInfo=(TextView)findViewById(R.id.bottomInfo);
        TextView bottomMaps=(TextView)findViewById(R.id.bottomMaps);

        TextView txtEmail=(TextView)findViewById(R.id.txtEmail);
        TextView txtTel=(TextView)findViewById(R.id.txtTel);
        TextView txtManager=(TextView)findViewById(R.id.txtManager);
        TextView txtManagerAddress=(TextView)findViewById(R.id.txtManagerAddress);
        TextView txtManagerLongName=(TextView)findViewById(R.id.txtManagerLongName);
        TextView txtEptTitle=(TextView)findViewById(R.id.txtEptTitle);
        TextView txtEmptext=(TextView)findViewById(R.id.txtEmptext);


        txtLogin1.setTypeface(typeFaceBold);
        txtLogin2.setTypeface(typeFaceReg);
        editSearch.setTypeface(typeFaceReg);
        bottomCalendar.setTypeface(typeFaceReg);
        bottomCamera.setTypeface(typeFaceReg);
        bottomInfo.setTypeface(typeFaceReg);
        bottomMaps.setTypeface(typeFaceReg);
        txtManager.setTypeface(typeFaceReg);
        txtEptTitle.setTypeface(typeFaceBold);
        txtEmptext.setTypeface(typeFaceReg);

        txtLogin1.setText(orgName);
        txtLogin2.setText(orgSubName);

        String token=prefs.getString("token", "");
        notifications=prefs.getInt("notification",0);
        trick=prefs.getInt("trick",0);
        String regionId=prefs.getString("LoginCity","");
        String address=prefs.getString("LoginAddress","");
        String nr=prefs.getString("LoginNr","");

        String language = Locale.getDefault().getLanguage();
        Log.e("Lang",language);


        txtLogin1.setText(orgName);
        txtLogin2.setText(orgSubName);
        // Each contact line is a string resource, then ". ", then the stored value. An empty
        // stored value leaves only the label and the separator.
        txtEmail.setText(getString(R.string.email) + ". " + organisationEmail);
        txtTel.setText(getString(R.string.phone) + ". " + orgPhone);
        txtManagerAddress.setText(orgAddress);
        txtManagerLongName.setText(orgLongName);
        // The logo is requested only when a URL is stored. The placeholder and the error image are
        // the same drawable.
        if(!"".equals(orgLogo)) {
            Glide.with(this)
                    .load(orgLogo)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(img);
        }


        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI carries the organisation address. The chooser is
                // given an empty title.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", organisationEmail, null));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        // Hides the soft keyboard as soon as the search field loses focus.
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read from preferences at tap time, not taken from the value loaded
                // in onCreate.
                SharedPreferences prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                Uri number = Uri.parse("tel:"+prefs.getString("OrganisationTel",""));
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });


        // An empty filter matches every entry, so the screen opens with the full list.
        getList("");

        EditText editMain=(EditText)findViewById(R.id.editMain);

        Log.e("Text","1");
        editMain.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filterLongEnough();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the list from the field's full text, with no minimum length.
                // Typing "ab" runs getList with "a" and then with "ab".
                EditText editMain=(EditText)findViewById(R.id.editMain);
                getList(editMain.getText().toString());
            }

            private boolean filterLongEnough() {
                return ((EditText)findViewById(R.id.editMain)).getText().toString().trim().length() > 2;
            }
        });
    }
    /**
     * Asks the input method manager to close the keyboard attached to the given view's window.
     */
    public void hideKeyboard(View view){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Returns the whole chosen asset as one UTF-8 string, or null if opening or reading throws
     * IOException.
     */
    public String loadJSONFromAsset(){
        String json = null;
        try {
            InputStream is = null;

            // Login values 33, 34 and 49 each have their own file. Any other value builds the name
            // from the lang string resource, so "pl" opens wasteList_pl.json.
            if(login==33){
                is = getAssets().open("wasteList_33_pl.json");
            }else if(login==34){
                is = getAssets().open("wasteList_34_pl.json");
            }else if(login==49){
                is = getAssets().open("wasteList_49_pl.json");
            }else{
                is = getAssets().open("wasteList_"+getString(R.string.lang)+".json");
            }

            // The buffer is sized from available() and filled by a single read. The stream is
            // closed before the bytes are decoded.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }
    /**
     * Builds a SearchLists entry for each JSON object whose title contains the filter, ignoring
     * case. It then puts a fresh adapter on the RecyclerView and shows or hides the empty-state
     * layout.
     */
    private void getList(String filter) {
        int matchCount=0;
        List<SearchLists> results = new ArrayList<>();
        SearchLists model;
        try {
            // Any JSONException skips to the empty catch, for example from unparsable text or a
            // missing title or type. The recycler and the empty-state layout are then left as they
            // were.
            JSONArray jsonMainNode = new JSONArray(loadJSONFromAsset());

            int jsonResponseLength=jsonMainNode.length();

            for (int i = 0; i < jsonResponseLength; i++) {
                JSONObject childJSONObject = jsonMainNode.getJSONObject(i);

                model = new SearchLists();

                // Both sides are lower-cased, so filter "GLASS" finds "Green glass" at index 6. A
                // result of -1 means no match.
                int pos = childJSONObject.getString("title").toLowerCase().indexOf(filter.toLowerCase());
                if(("").equals(filter) || pos>-1) {
                    Log.e("Results",childJSONObject.getString("title"));
                    // The entry's integer type goes into container, and its title is copied as is.
                    model.container = childJSONObject.getInt("type");
                    model.title = childJSONObject.getString("title");
                    results.add(model);
                    matchCount++;
                }
            }

            RelativeLayout relEmpty=(RelativeLayout)findViewById(R.id.relEmpty);

            // With zero matches, relEmpty is shown over the list. Otherwise it is hidden.
            if(matchCount==0){
                relEmpty.setVisibility(View.VISIBLE);
            }else{
                relEmpty.setVisibility(View.GONE);
            }

            mRVResults=(RecyclerView)findViewById(R.id.openlist);
            mRVResults.setVisibility(View.VISIBLE);
            // Each call builds a new adapter and layout manager from the new results instead of
            // changing the existing adapter.
            mAdapter = new SearchAdapter(this,results);
            mRVResults.setAdapter(mAdapter);
            mRVResults.setLayoutManager(new LinearLayoutManager(this));
        }catch(JSONException e){
        }
    }


    /**
     * Sends the given type and the stored token as query parameters in a GET request. This only
     * happens when a token is stored. The response and any error are only logged. Caching is
     * turned off, so repeat calls are not answered from the cache.
     */
    private void setLocation(int i){

        SharedPreferences prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        String token=prefs.getString("token", "");

        if(!token.equals("")) {
            StringRequest myReq = new StringRequest("http://service.example/client/api/app/v1/notification.php?type=" + i + "&token=" + token,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("MainActivity", "response: " + response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("MainActivity", "error: " + error);
                        }
                    });
            myReq.setShouldCache(false);
            queue.add(myReq);
        }
    }

    /**
     * Closes the report overlay. It first hides the keyboard, then resets bg and bg4 to fully
     * opaque with bg4 at its resting position. bg4 slides 1000 px down while fading, and bg fades
     * out.
     */
    public void hideReport7(View v){

        final RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg4 =(RelativeLayout)findViewById(R.id.bg4);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);
        bg.setAlpha(1.0f);
        bg4.setAlpha(1.0f);
        bg4.setTranslationY(0);

        bg4.animate()
                .translationY(1000)
                .alpha(0f);

        bg.animate()
                .alpha(0f);


        // After 300 ms the views are set GONE, so the fade runs before they leave the layout and
        // stop taking touches.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                final RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
                final RelativeLayout bg4=(RelativeLayout)findViewById(R.id.bg4);
                bg.setVisibility(View.GONE);
                bg4.setVisibility(View.GONE);

            }

        }, 300);
    }

    /**
     * Hides the overlay, then waits the same 300 ms before starting Reports with TypeReport 1 and
     * the slide animation.
     */
    public void openInfoReport7(View v){
        hideReport7(null);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){

                Intent myIntent = new Intent(Search.this,Reports.class);
                myIntent.putExtra("TypeReport",1); //Optional parameters
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                Search.this.startActivity(myIntent, bndlanimation);
            }

        }, 300);
    }

    /**
     * Same sequence as openInfoReport7, but with TypeReport 2.
     */
    public void openReport7(View v){
        hideReport7(null);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                Intent myIntent = new Intent(Search.this,Reports.class);
                myIntent.putExtra("TypeReport",2); //Optional parameters
                Bundle bndlanimation =
                        ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
                Search.this.startActivity(myIntent, bndlanimation);
            }

        }, 300);
    }


    /**
     * Organisation values 2 and 39 open Reports with TypeReport 1 straight away. Every other value
     * brings up the bg4 overlay instead.
     */
    public void showReport7(View v){
        SharedPreferences prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        int login=prefs.getInt("Organisation",0);
        if(login==2 || login==39){
            Intent myIntent = new Intent(Search.this,Reports.class);
            myIntent.putExtra("TypeReport",1); //Optional parameters
            Bundle bndlanimation =
                    ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            Search.this.startActivity(myIntent, bndlanimation);
        }else{

            RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
            RelativeLayout bg4 =(RelativeLayout)findViewById(R.id.bg4);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;


            bg.setVisibility(View.VISIBLE);
            bg4.setVisibility(View.VISIBLE);
            bg.setAlpha(0f);
            bg.animate().alpha(1f);
            // The panel is given the display height, then starts transparent and 2000 px lower and
            // animates up to its resting position.
            bg4.getLayoutParams().height = height;
            bg4.setAlpha(0.0f);
            bg4.setTranslationY(2000);
            bg4.animate()
                    .translationY(0)
                    .alpha(1f);
        }
    }
    /**
     * Starts MainActivity without the custom slide animation the other openers use.
     */
    public void openSchedule7(View v){
        startActivity(new Intent(Search.this, MainActivity.class));
    }
    public void openLogin7(View v){

        Intent myIntent = new Intent(Search.this,Login.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        Search.this.startActivity(myIntent, bndlanimation);
    }

    /**
     * Same slide-in as the report overlay in showReport7, applied to the bg3 panel.
     */
    public void showManager7(View v){

        RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
        RelativeLayout bg3 =(RelativeLayout)findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;


        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);
        bg.setAlpha(0f);
        bg.animate().alpha(1f);
        bg3.getLayoutParams().height = height;
        bg3.setAlpha(0.0f);
        bg3.setTranslationY(2000);
        bg3.animate()
                .translationY(0)
                .alpha(1f);
    }

    public void openMaps7(View v){

        Intent myIntent = new Intent(Search.this,Map.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        Search.this.startActivity(myIntent, bndlanimation);
    }

    public void openInfo7(View v){

        Intent myIntent = new Intent(Search.this,News.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        Search.this.startActivity(myIntent, bndlanimation);
    }



    /**
     * Mirror of hideReport7 for the bg3 panel: keyboard hidden, bg3 slides down and fades, bg
     * fades, then both are set GONE after 300 ms.
     */
    public void hideManager7(View v){

        final RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg3 =(RelativeLayout)findViewById(R.id.bg3);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);
        bg.setAlpha(1.0f);
        bg3.setAlpha(1.0f);
        bg3.setTranslationY(0);

        bg3.animate()
                .translationY(1000)
                .alpha(0f);

        bg.animate()
                .alpha(0f);


        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                // The views are looked up again inside the delayed task instead of reusing the
                // outer finals.
                final RelativeLayout bg=(RelativeLayout)findViewById(R.id.bg);
                final RelativeLayout bg3=(RelativeLayout)findViewById(R.id.bg3);
                bg.setVisibility(View.GONE);
                bg3.setVisibility(View.GONE);

            }

        }, 300);
    }
    @Override
    public void onBackPressed() {
        // The activity is finished by the superclass first, then the reverse slide pair replaces
        // the default exit transition.
        super.onBackPressed();
        overridePendingTransition(R.layout.slide_back,R.layout.slide2_back);
    }
}
