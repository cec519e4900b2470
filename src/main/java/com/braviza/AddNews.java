/*
 * Collects a listing with a title, description, price mode, phone, email, city and up to three
 * photos, and posts it as a URL-encoded form on a background task. Photos come from the gallery or
 * the camera through onActivityResult. They are tracked per slot by currentPhoto and the photo,
 * photo2 and photo3 flags, and are Base64-encoded in uploadNews just before uploadToServer runs.
 * Several bottom sheets (bg3, bg4, bg44, bg5) share the backdrop bg and slide in and out the same
 * way. The confirm sheet is opened by showNewsConfirm, which validates the form; uploadNews then
 * starts the upload, and onPostExecute shows the outcome.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AddNews extends AppCompatActivity {
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    private RequestQueue queue;
    /**
     * Request code shared by both the gallery picker and the camera; onActivityResult tells the
     * two apart with typePhoto, not with this code.
     */
    private static final int RESULT_SELECT_IMAGE = 1;
    private static final int RESULT_SELECT_IMAGE2 = 2;
    /**
     * File path of photo slot 1. createImageFile sets it for the camera and onActivityResult sets
     * it for the gallery; setPic reads it, and so does uploadNews when it encodes the photo.
     */
    String mCurrentPhotoPath;
    /**
     * 0 after selectphoto (gallery) and 1 after takephoto (camera). onActivityResult turns a
     * returned Uri into a path only when this is 0, because the camera's target path was stored
     * before capture.
     */
    int typePhoto = 1;
    int typePrivacy;
    /**
     * File paths for photo slots 2 and 3, filled the same way as mCurrentPhotoPath but chosen by
     * currentPhoto.
     */
    String mCurrentPhotoPath2;
    String mCurrentPhotoPath3;
    /**
     * Base64 JPEG text for each slot. uploadNews fills it on the UI thread and uploadToServer
     * reads it when it builds the form; a slot's text is refreshed only while that slot's flag is
     * 1.
     */
    String photoData1;
    String photoData2;
    String photoData3;
    /**
     * Organisation value loaded from preferences in onCreate; the upload task and
     * showReportAddNews read the preference again instead of using this field.
     */
    int login =0;
    int resume =0;
    /**
     * Per-slot flags: setPic sets a flag to 1 once it has decoded a photo for that slot, and
     * ResetPhoto sets it back to 0. The flags decide which photos uploadNews encodes and which
     * base64/ImageName pairs are sent.
     */
    int photo =0;
    int photo2 =0;
    int photo3 =0;
    int typeReport;
    /**
     * Price mode picked by setBtnPrice: 1 shows the price field and makes it required, 2 and 3
     * hide it; the value is sent as typePrice.
     */
    int selectedPrice = 1;
    private String selectedPath;
    /**
     * Photo slot (1 to 3) that the next pick, capture, decode or reset applies to. It is 0 before
     * any slot is chosen, and every branch that reads it treats any value other than 2 or 3 as
     * slot 1.
     */
    int currentPhoto =0;

    String provider;
    LocationManager locationManager;

    String address_city="";
    String address2 ="";
    String Lat ="";
    String Lng ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        int blindMode = sharedPref.getInt("blindMode", 0);
        // The theme has to be set before setContentView so that the inflated layout uses it;
        // blindMode 1 selects BlindTheme and any other value selects the normal theme.
        if(blindMode==1){
            setTheme(R.style.BlindTheme);
        }else{
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_add_news);

        queue = Volley.newRequestQueue(getApplicationContext());

        // The organisation profile cached in preferences fills the header and the contact block;
        // missing keys fall back to empty strings, and Organisation falls back to 0.
        String LoginCity = sharedPref.getString("LoginCity", "");
        login = sharedPref.getInt("Organisation", 0);
        String OrganisationName = sharedPref.getString("OrganisationName", "");
        String OrganisationAddress = sharedPref.getString("OrganisationAddress", "");
        String OrganisationLongName = sharedPref.getString("OrganisationLongName", "");
        String OrganisationEmail = sharedPref.getString("OrganisationEmail", "");
        final String OrganisationTel = sharedPref.getString("OrganisationTel", "");
        String OrganisationSubName = sharedPref.getString("OrganisationSubName", "");
        String OrganisationLog = sharedPref.getString("OrganisationLog", "");

        Intent intent = getIntent();
        // TypeReport from the launching intent, 0 when the extra is absent.
        typeReport = intent.getIntExtra("TypeReport", 0);

        ImageView img4 = (ImageView)findViewById(R.id.imageView4);
        Typeface tfb = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        TextView txtLogin1 =(TextView)findViewById(R.id.txtLogin1);
        TextView txtLogin2 =(TextView)findViewById(R.id.txtLogin2);

        TextView txtMain =(TextView)findViewById(R.id.txtMain);
        TextView bottomCalendar =(TextView)findViewById(R.id.bottomCalendar);
        TextView bottomCamera =(TextView)findViewById(R.id.bottomCamera);
        TextView bottomInfo =(TextView)findViewById(R.id.bottomInfo);
        TextView bottomMaps =(TextView)findViewById(R.id.bottomMaps);

        TextView txtEmail =(TextView)findViewById(R.id.txtEmail);
        TextView txtTel =(TextView)findViewById(R.id.txtTel);
        TextView txtManager =(TextView)findViewById(R.id.txtManager);
        final TextView txtManager2 = (TextView) findViewById(R.id.txtManager2);
        TextView txtManagerAddress =(TextView)findViewById(R.id.txtManagerAddress);
        TextView txtManagerLongName =(TextView)findViewById(R.id.txtManagerLongName);

        TextView reportTitle = (TextView)findViewById(R.id.reportTitle);
        TextView photoTake = (TextView)findViewById(R.id.photoTake);

        TextView txtPrice1 = (TextView)findViewById(R.id.txtPrice1);
        TextView txtPrice2 = (TextView)findViewById(R.id.txtPrice2);
        TextView txtPrice3 = (TextView)findViewById(R.id.txtPrice3);

        EditText publicTel = (EditText) findViewById(R.id.edit4);
        EditText publicLat = (EditText) findViewById(R.id.edit5);
        EditText publicLng = (EditText) findViewById(R.id.editEmail);

        LinearLayout lineReport2 = (LinearLayout)findViewById(R.id.lineReport2);
        RelativeLayout rel3 = (RelativeLayout)findViewById(R.id.rel3);
        RelativeLayout relPrivacy = (RelativeLayout)findViewById(R.id.relPrivacy);
        LinearLayout linePrivacy = (LinearLayout)findViewById(R.id.linePrivacy);

        RelativeLayout btnPrice1 = (RelativeLayout) findViewById(R.id.btnPrice1);
        RelativeLayout btnPrice2 = (RelativeLayout) findViewById(R.id.btnPrice2);
        RelativeLayout btnPrice3 = (RelativeLayout) findViewById(R.id.btnPrice3);

        txtLogin1.setTypeface(tfb);
        txtLogin2.setTypeface(tf);
        txtMain.setTypeface(tf);
        bottomCalendar.setTypeface(tf);
        bottomCamera.setTypeface(tf);
        bottomInfo.setTypeface(tf);
        bottomMaps.setTypeface(tf);
        txtManager.setTypeface(tf);
        txtManager2.setTypeface(tf);
        reportTitle.setTypeface(tf);
        photoTake.setTypeface(tf);

        txtLogin1.setText(OrganisationName);
        txtLogin2.setText(OrganisationSubName);

        final String mailAddress = OrganisationEmail;
        txtEmail.setText(getString(R.string.email)+"."+OrganisationEmail);
        txtTel.setText(getString(R.string.phone)+". "+OrganisationTel);
        txtManagerAddress.setText(OrganisationAddress);
        txtManagerLongName.setText(OrganisationLongName);

        // The logo loads only when a URL is stored; Glide shows no_picture_thumb while loading and
        // also when loading fails.
        if(!"".equals(OrganisationLog)){
            Glide.with(this).load(OrganisationLog)
                    .placeholder(R.drawable.no_picture_thumb).error(R.drawable.no_picture_thumb)
                    .into(img4);
        }

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mailto Uri holding the address captured at onCreate, wrapped in a chooser so the
                // user picks the mail app.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",mailAddress, null));
                startActivity(Intent.createChooser(email, ""));
            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The number is read from preferences at click time, so a value changed after
                // onCreate is still the one dialled. ACTION_DIAL only fills in the dialer and does
                // not place the call.
                SharedPreferences sharedPref = AddNews.this.getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                String OrganisationTel = sharedPref.getString("OrganisationTel", "");

                Uri number = Uri.parse("tel:"+OrganisationTel);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        // The three price buttons act as a single-choice group; each one calls setBtnPrice, which
        // repaints all three and updates selectedPrice.
        btnPrice1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnPrice(1);
            }
        });

        btnPrice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnPrice(2);
            }
        });

        btnPrice3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setBtnPrice(3);
            }
        });

        // Asks for storage and camera access when the screen opens, before the gallery path lookup
        // or the camera is used.
        checkPermission();

    }

    /**
     * All three buttons are first painted unselected, and then only the one matching type is
     * highlighted. For 1 to 3, exactly one button ends up selected; any other value leaves all
     * three unselected and the price field unchanged.
     */
    private void setBtnPrice(int type){
        selectedPrice = type;

        RelativeLayout btnPrice1 = (RelativeLayout) findViewById(R.id.btnPrice1);
        RelativeLayout btnPrice2 = (RelativeLayout) findViewById(R.id.btnPrice2);
        RelativeLayout btnPrice3 = (RelativeLayout) findViewById(R.id.btnPrice3);

        TextView txtPrice1 = (TextView)findViewById(R.id.txtPrice1);
        TextView txtPrice2 = (TextView)findViewById(R.id.txtPrice2);
        TextView txtPrice3 = (TextView)findViewById(R.id.txtPrice3);

        final EditText price = (EditText) findViewById(R.id.price);

        btnPrice1.setBackgroundColor(Color.parseColor("#eeeeee"));
        txtPrice1.setTextColor(Color.parseColor("#999999"));
        btnPrice2.setBackgroundColor(Color.parseColor("#eeeeee"));
        txtPrice2.setTextColor(Color.parseColor("#999999"));
        btnPrice3.setBackgroundColor(Color.parseColor("#eeeeee"));
        txtPrice3.setTextColor(Color.parseColor("#999999"));

        if(selectedPrice==1){
            btnPrice1.setBackgroundColor(Color.parseColor("#333333"));
            txtPrice1.setTextColor(Color.parseColor("#ffffff"));
            // Mode 1 keeps the price field visible because showNewsConfirm requires a price only
            // in this mode.
            price.setVisibility(View.VISIBLE);
        }

        if(selectedPrice==2){
            btnPrice2.setBackgroundColor(Color.parseColor("#333333"));
            txtPrice2.setTextColor(Color.parseColor("#ffffff"));
            // Modes 2 and 3 hide the field, but its text is kept and still sent as price.
            price.setVisibility(View.GONE);
        }

        if(selectedPrice==3){
            btnPrice3.setBackgroundColor(Color.parseColor("#333333"));
            txtPrice3.setTextColor(Color.parseColor("#ffffff"));
            price.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the bg3 sheet. The shared backdrop fades in while the sheet, sized to the display
     * height, starts 2000 px below and slides up to 0 as it fades in.
     */
    public void showNewsManager2(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);

        bg.setAlpha(0f);
        // animate() begins on a later frame, so the alpha and translation set just before it
        // become the starting values of the animation.
        bg.animate().alpha(1);
        bg3.getLayoutParams().height = height;

        bg3.setAlpha(0f);
        bg3.setTranslationY(2000);
        bg3.animate().translationY(0).alpha(1);

    }

    /**
     * Reverse of showNewsManager2: hides the keyboard, puts both views in the fully shown state,
     * slides the sheet 1000 px down while both fade out, then removes them from layout after 300
     * ms.
     */
    public void hideNewsManager2(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Closing the soft keyboard needs the window token of a focused view; with nothing
        // focused, this step is skipped.
        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);

        // Alpha and translation are forced to the shown state first, so the fade starts from full
        // opacity even if a show animation was still running.
        bg.setAlpha(1f);
        bg3.setAlpha(1f);
        bg3.setTranslationY(0);

        bg3.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        // Setting GONE right away would cut the animation short; the delayed Runnable looks the
        // views up again and hides them after the slide and fade have had 300 ms to run.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg3 = (RelativeLayout)findViewById(R.id.bg3);
                bg.setVisibility(View.GONE);
                bg3.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Validation step before the upload. Title, description, phone, email and city must be
     * non-empty, and the price must be too when selectedPrice is 1. If the check passes, the
     * confirm sheet bg4 is reset to its question state and slides in; otherwise a toast asks the
     * user to fill in all fields.
     */
    public void showNewsConfirm(View v){

        EditText title = (EditText)findViewById(R.id.title);
        EditText desc = (EditText) findViewById(R.id.desc);
        EditText price = (EditText) findViewById(R.id.price);
        EditText phone = (EditText) findViewById(R.id.phone);
        EditText email = (EditText) findViewById(R.id.email);
        EditText city = (EditText) findViewById(R.id.city);

        // Example: selectedPrice 2 with an empty price passes, because the price clause fails only
        // when the mode is 1 and the text is empty. Whitespace-only text counts as filled, since
        // nothing is trimmed.
        if(!"".equals(title.getText().toString()) && !"".equals(desc.getText().toString())
                && !(selectedPrice==1 && "".equals(price.getText().toString()))
                && !"".equals(phone.getText().toString())
                && !"".equals(email.getText().toString())
                && !"".equals(city.getText().toString())){

            final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
            final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);

            ImageView loader2 = (ImageView)findViewById(R.id.loader2);
            LinearLayout line5 = (LinearLayout) findViewById(R.id.line5);
            LinearLayout line6 = (LinearLayout) findViewById(R.id.line6);
            LinearLayout line7 = (LinearLayout) findViewById(R.id.line7);
            LinearLayout line9 = (LinearLayout) findViewById(R.id.line9);
            TextView resultOk = (TextView)findViewById(R.id.resultOk);

            final TextView txtManager2 = (TextView)findViewById(R.id.txtManager2);
            TextView txtManagerContent2 = (TextView)findViewById(R.id.txtManagerContent2);

            // Question state: line5 and line7 visible, the progress row line6 and the result row
            // line9 hidden. A sheet left in the result state by an earlier upload therefore starts
            // fresh.
            line5.setVisibility(View.VISIBLE);
            line6.setVisibility(View.GONE);
            line7.setVisibility(View.VISIBLE);
            line9.setVisibility(View.GONE);
            resultOk.setVisibility(View.GONE);

            txtManager2.setText(getString(R.string.adsConfirmation));
            txtManagerContent2.setText("");

            // Stops the spinner in case it is still turning from an earlier upload.
            loader2.clearAnimation();

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            bg.setVisibility(View.VISIBLE);
            bg4.setVisibility(View.VISIBLE);

            bg.setAlpha(0f);
            bg.animate().alpha(1);
            bg4.getLayoutParams().height = height;

            bg4.setAlpha(0f);
            bg4.setTranslationY(2000);
            bg4.animate().translationY(0).alpha(1);

        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.fillAllRequired), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Success state of the confirm sheet: hides the progress row, shows the result row and OK
     * button with the sent message, stops the spinner, and clears the form and all three photo
     * slots through FormReset. It is called from onPostExecute of both upload tasks, which run on
     * the UI thread.
     */
    private void resultConfirm(){

        ImageView loader2 = (ImageView)findViewById(R.id.loader2);
        LinearLayout line6 = (LinearLayout) findViewById(R.id.line6);
        LinearLayout line9 = (LinearLayout) findViewById(R.id.line9);
        TextView resultOk = (TextView)findViewById(R.id.resultOk);

        final TextView txtManager2 = (TextView)findViewById(R.id.txtManager2);
        TextView txtManagerContent2 = (TextView)findViewById(R.id.txtManagerContent2);

        line6.setVisibility(View.GONE);
        line9.setVisibility(View.VISIBLE);
        resultOk.setVisibility(View.VISIBLE);

        txtManager2.setText(getString(R.string.adsSended));
        txtManagerContent2.setText(getString(R.string.adsInfoActiveEmail));

        loader2.clearAnimation();
        FormReset();

    }

    /**
     * Closes the bg44 sheet with the same keyboard hide, slide-down, fade and 300 ms removal as
     * hideNewsManager2.
     */
    public void hideReportAddNews(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg44 = (RelativeLayout)findViewById(R.id.bg44);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg44.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bg44.setAlpha(1f);
        bg44.setTranslationY(0);

        bg44.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg44 = (RelativeLayout)findViewById(R.id.bg44);
                bg.setVisibility(View.GONE);
                bg44.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Closes the bg44 sheet and starts Reports with TypeReport 1 after 300 ms. That is the same
     * delay hideReportAddNews waits before removing the sheet, so the slide-out finishes before
     * the new screen appears. The View argument is not used, so null is passed.
     */
    public void openInfoReportsAddNews(View v){

        hideReportAddNews(null);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startActivityIntent = new Intent(AddNews.this, Reports.class);
                startActivityIntent.putExtra("TypeReport",1);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(AddNews.this.getApplicationContext(), R.layout.slide, R.layout.slide2);
                Bundle bndlanimation = options.toBundle();
                AddNews.this.startActivity(startActivityIntent, bndlanimation);
            }
        }, 300);


    }

    /**
     * Same as openInfoReportsAddNews, except that Reports starts with TypeReport 2.
     */
    public void openReportsAddNews(View v){

        hideReportAddNews(null);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent startActivityIntent = new Intent(AddNews.this, Reports.class);
                startActivityIntent.putExtra("TypeReport",2);
                ActivityOptions options = ActivityOptions.makeCustomAnimation(AddNews.this.getApplicationContext(), R.layout.slide, R.layout.slide2);
                Bundle bndlanimation = options.toBundle();
                AddNews.this.startActivity(startActivityIntent, bndlanimation);
            }
        }, 300);


    }

    /**
     * Organisation value 2 goes straight to Reports with TypeReport 1. Any other value shows the
     * bg44 sheet, which openInfoReportsAddNews and openReportsAddNews close before starting
     * Reports.
     */
    public void showReportAddNews(View v){

        SharedPreferences sharedPref = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        // Read from preferences on each call; this local hides the login field.
        int login = sharedPref.getInt("Organisation", 0);

        if(login==2) {
            Intent startActivityIntent = new Intent(AddNews.this, Reports.class);
            startActivityIntent.putExtra("TypeReport",1);
            ActivityOptions options = ActivityOptions.makeCustomAnimation(AddNews.this.getApplicationContext(), R.layout.slide, R.layout.slide2);
            Bundle bndlanimation = options.toBundle();
            AddNews.this.startActivity(startActivityIntent, bndlanimation);

        }else {
            final RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout bg44 = (RelativeLayout) findViewById(R.id.bg44);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            bg.setVisibility(View.VISIBLE);
            bg44.setVisibility(View.VISIBLE);

            bg.setAlpha(0f);
            bg.animate().alpha(1);
            bg44.getLayoutParams().height = height;

            bg44.setAlpha(0f);
            bg44.setTranslationY(2000);
            bg44.animate().translationY(0).alpha(1);
        }
    }

    /**
     * Closes the bg5 photo-source sheet with the same slide-down, fade and 300 ms removal as the
     * other hide methods; hideNewsTypePhoto does the same thing.
     */
    public void hideTypePhotoNews(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg5 = (RelativeLayout)findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg5.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bg5.setAlpha(1f);
        bg5.setTranslationY(0);

        bg5.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg5 = (RelativeLayout)findViewById(R.id.bg5);
                bg.setVisibility(View.GONE);
                bg5.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Closes the confirm sheet bg4. onPostExecute calls it when the upload fails, and the form
     * stays filled so the user can try again.
     */
    public void hideNewsConfirm(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bg4.setAlpha(1f);
        bg4.setTranslationY(0);

        bg4.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);
                bg.setVisibility(View.GONE);
                bg4.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Behaves exactly like hideNewsConfirm on the same bg4 sheet.
     */
    public void hideNews2Confirm(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bg4.setAlpha(1f);
        bg4.setTranslationY(0);

        bg4.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg4 = (RelativeLayout)findViewById(R.id.bg4);
                bg.setVisibility(View.GONE);
                bg4.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Each slot's entry opens the same photo-source sheet and records which slot the later pick or
     * capture fills. Setting currentPhoto after the sheet starts animating is enough, because it
     * is read only once the user chooses gallery or camera.
     */
    public void showNewsTypePhoto(View v){
        openNewsTypePhoto();
        currentPhoto = 1;
    }

    public void showNewsTypePhoto2(View v){
        openNewsTypePhoto();
        currentPhoto = 2;
    }

    public void showNewsTypePhoto3(View v){
        openNewsTypePhoto();
        currentPhoto = 3;
    }

    /**
     * Shows the bg5 photo-source sheet with the shared backdrop fade-in and the slide up from 2000
     * px below.
     */
    private void openNewsTypePhoto(){

        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg5 = (RelativeLayout)findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg5.setVisibility(View.VISIBLE);

        bg.setAlpha(0f);
        bg.animate().alpha(1);
        bg5.getLayoutParams().height = height;

        bg5.setAlpha(0f);
        bg5.setTranslationY(2000);
        bg5.animate().translationY(0).alpha(1);

    }

    /**
     * Closes bg5. selectphoto and takephoto call it first, so the sheet slides away while the
     * picker or camera opens.
     */
    public void hideNewsTypePhoto(View v){
        final RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
        final RelativeLayout bg5 = (RelativeLayout)findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        final View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        bg.setVisibility(View.VISIBLE);
        bg5.setVisibility(View.VISIBLE);

        bg.setAlpha(1f);
        bg5.setAlpha(1f);
        bg5.setTranslationY(0);

        bg5.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bg = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bg5 = (RelativeLayout)findViewById(R.id.bg5);
                bg.setVisibility(View.GONE);
                bg5.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Switches the confirm sheet to its progress state and starts the spinner, but sends no
     * request; uploadNews does the same and then uploads.
     */
    public void sendNewsReport(View v){

        LinearLayout line5 = (LinearLayout) findViewById(R.id.line5);
        LinearLayout line6 = (LinearLayout) findViewById(R.id.line6);
        LinearLayout line7 = (LinearLayout) findViewById(R.id.line7);
        ImageView loader2 = (ImageView) findViewById(R.id.loader2);


        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        loader2.startAnimation(rotation);
        line5.setVisibility(View.GONE);
        line6.setVisibility(View.VISIBLE);
        line7.setVisibility(View.GONE);
    }

    /**
     * Goes to MainActivity with the backward slide pair that onBackPressed also uses.
     */
    public void openNewsSchedule(View v){
        Intent startActivityIntent = new Intent(AddNews.this, MainActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(AddNews.this.getApplicationContext(),R.layout.slide_back,R.layout.slide2_back);
        Bundle bndlanimation = options.toBundle();
        AddNews.this.startActivity(startActivityIntent, bndlanimation);
    }

    public void openNewsSearch2(View v){
        Intent intent = new Intent(AddNews.this, Search.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(AddNews.this.getApplicationContext(),R.layout.slide,R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        AddNews.this.startActivity(intent, bndlanimation);
    }

    /**
     * Gallery route: sets typePhoto to 0 so that onActivityResult resolves the returned Uri to a
     * file path. The picker starts only when some app can handle ACTION_PICK for images.
     */
    public void selectphoto(View view) {
        hideNewsTypePhoto(null);
        typePhoto = 0;
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(i.resolveActivity(this.getPackageManager()) != null) {
            startActivityForResult(i, RESULT_SELECT_IMAGE);
        }
    }

    /**
     * Camera route: first creates the target file, which also stores its path in the current
     * slot's field, then asks the camera to write there through EXTRA_OUTPUT. The image is
     * therefore not taken from the result Intent.
     */
    public void takephoto(View view) {

        hideNewsTypePhoto(null);
        typePhoto = 1;

        File photoFile = null;
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(cameraIntent.resolveActivity(this.getPackageManager()) != null) {
            try {
                // On IOException photoFile stays null and the camera is not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            if (photoFile != null) {
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, RESULT_SELECT_IMAGE);
            }
        }

    }

    /**
     * Starts the upload from the confirm sheet: shows the spinning progress row, turns each
     * flagged photo slot into Base64 JPEG text in photoData1 to photoData3, then runs
     * uploadToServer, which reads the form fields again.
     */
    public void uploadNews(View v){

        LinearLayout line5 = (LinearLayout) findViewById(R.id.line5);
        LinearLayout line6 = (LinearLayout) findViewById(R.id.line6);
        LinearLayout line7 = (LinearLayout) findViewById(R.id.line7);

        EditText title = (EditText)findViewById(R.id.title);
        EditText desc = (EditText) findViewById(R.id.desc);
        EditText price = (EditText) findViewById(R.id.price);
        EditText phone = (EditText) findViewById(R.id.phone);
        EditText email = (EditText) findViewById(R.id.email);
        EditText city = (EditText) findViewById(R.id.city);

        ImageView loader2 = (ImageView) findViewById(R.id.loader2);

        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        loader2.startAnimation(rotation);
        line5.setVisibility(View.GONE);
        line6.setVisibility(View.VISIBLE);
        line7.setVisibility(View.GONE);

        String titleStr = title.getText().toString();
        String descStr = desc.getText().toString();
        String phoneStr = phone.getText().toString();
        String emailStr = email.getText().toString();
        String cityStr = city.getText().toString();
        String priceStr = price.getText().toString();

        titleStr = titleStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        titleStr = titleStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        titleStr = titleStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        descStr = descStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        descStr = descStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        descStr = descStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        phoneStr = phoneStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        phoneStr = phoneStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        phoneStr = phoneStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        emailStr = emailStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        emailStr = emailStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        emailStr = emailStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        cityStr = cityStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        cityStr = cityStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        cityStr = cityStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        priceStr = priceStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
        priceStr = priceStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
        priceStr = priceStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

        // Each flagged slot is decoded at full size and re-encoded as JPEG at quality 90.
        // Base64.DEFAULT inserts line breaks in the output, which the URL-encoded form later
        // carries as %0A.
        if (photo == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            photoData1 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        if (photo2 == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath2);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            photoData2 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        if (photo3 == 1) {
            Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath3);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byte[] byteArray = stream.toByteArray();
            photoData3 = Base64.encodeToString(byteArray, Base64.DEFAULT);
        }

        // No reference to the task is kept; its onPostExecute moves the confirm sheet to success
        // or failure.
        new uploadToServer().execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for RESULT_SELECT_IMAGE is handled; on a cancelled pick or
        // capture, the slot's flag and preview stay as they were.
        if (requestCode == RESULT_SELECT_IMAGE && resultCode == RESULT_OK) {

            Log.e("Result", ""+resultCode);

            // Gallery result: the content Uri is queried for its MediaStore DATA column, the
            // file's path on disk, and that path goes into the field for currentPhoto. Camera
            // results skip this step because createImageFile already stored the path.
            if (typePhoto == 0) {
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor c = managedQuery(selectedImage, filePath, null, null, null);
                int columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();
                File f = new File(c.getString(columnIndex));

                if(currentPhoto==2){
                    mCurrentPhotoPath2 = f.getAbsolutePath();
                }else if(currentPhoto==3){
                    mCurrentPhotoPath3 = f.getAbsolutePath();
                }else{
                    mCurrentPhotoPath = f.getAbsolutePath();
                }
            }

            Log.e("Photo", "2");
            // setPic runs for both routes; it shows the preview and sets the slot's flag.
            setPic();

            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
            editor.putInt("MediaType", 1);
            editor.commit();

        }
    }

    /**
     * Shows the chosen photo, scaled down to its slot view, and marks that slot as filled for
     * upload. A file that cannot be decoded leaves the slot empty.
     */
    private void setPic() {

        // Slot 1's views are the defaults; slots 2 and 3 swap in their own placeholder, preview
        // and caption views.
        ImageView mImageView = (ImageView)findViewById(R.id.imgPhoto);
        ImageView  mImageView2 = (ImageView)findViewById(R.id.imgPhotoNew);
        TextView info = (TextView)findViewById(R.id.photoTake);

        if(currentPhoto==2){
            mImageView = (ImageView)findViewById(R.id.imgPhoto2);
            mImageView2 = (ImageView)findViewById(R.id.imgPhotoNew2);
            info = (TextView)findViewById(R.id.photoTake2);
        }else if(currentPhoto==3){
            mImageView = (ImageView)findViewById(R.id.imgPhoto3);
            mImageView2 = (ImageView)findViewById(R.id.imgPhotoNew3);
            info = (TextView)findViewById(R.id.photoTake3);
        }

        // Get the dimensions of the View
        int targetW = mImageView.getWidth();
        // Example: a 4000×3000 photo and a 1000×800 placeholder give 4000/1000 = 4 and 3000/800 =
        // 3, so scaleFactor is 3. A photo smaller than the view gives 0, which the decoder treats
        // as no subsampling.
        int targetH = mImageView.getHeight();
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Bounds-only pass: fills in outWidth and outHeight without loading pixels, so the sample
        // size can be chosen before the real decode.
        bmOptions.inJustDecodeBounds = true;

        if(currentPhoto==2){
            BitmapFactory.decodeFile(mCurrentPhotoPath2,bmOptions);
        }else if(currentPhoto==3){
            BitmapFactory.decodeFile(mCurrentPhotoPath3,bmOptions);
        }else{
            BitmapFactory.decodeFile(mCurrentPhotoPath,bmOptions);
        }

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath,bmOptions);

        // The slot's flag is set before the null check; if the decode fails, ResetPhoto, keyed on
        // the same currentPhoto, clears the flag again and brings back the placeholder.
        if(currentPhoto==2){
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath2,bmOptions);
            photo2=1;
        }else if(currentPhoto==3){
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath3,bmOptions);
            photo3=1;
        }else{
            photo=1;
        }
        if (bitmap == null) {
            ResetPhoto();
            return;
        }

        // On success, the preview replaces the placeholder and the caption view is shown.
        mImageView2.setImageBitmap(bitmap);

        //Visibility
        mImageView.setVisibility(View.GONE);
        mImageView2.setVisibility(View.VISIBLE);
        info.setVisibility(View.VISIBLE);
    }

    /**
     * Creates an empty .jpg in the public Pictures directory for the camera to write into, and
     * stores its absolute path in the field for currentPhoto. The prefix is JPEG_, the stored
     * username and a yyyyMMdd_HHmmss stamp joined by underscores; createTempFile adds a random
     * part after it, so names do not collide. An IOException is thrown when the file cannot be
     * created, and takephoto catches it.
     */
    private File createImageFile() throws IOException {

        SharedPreferences sharedPref = getSharedPreferences("com.braviza",Context.MODE_PRIVATE);
        String username = sharedPref.getString("username", "");
        String Lat = sharedPref.getString("Lat", "");

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + username+ "_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );

        if(currentPhoto==2){
            mCurrentPhotoPath2 = image.getAbsolutePath();
        }else if(currentPhoto==3){
            mCurrentPhotoPath3 = image.getAbsolutePath();
        }else{
            mCurrentPhotoPath = image.getAbsolutePath();
        }

        return image;
    }

    /**
     * Turns a document Uri into a file path through the video MediaStore. The first column of the
     * Uri's row is taken as the document id and everything up to its last colon is dropped; the
     * rest is looked up as a video _ID, and its DATA column is returned. Example: "video:42"
     * becomes "42". Both queries must return a row.
     */
    public String getPath(Uri uri) {
        String res = null;
        Cursor cursor = getContentResolver().query(uri, null, null, null,
                null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id
                .lastIndexOf(":") + 1);
        cursor.close();

        cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media._ID + " = ? ", new String[] {
                        document_id }, null);
        cursor.moveToFirst();
        res = cursor.getString(cursor
                .getColumnIndex(MediaStore.Video.Media.DATA));
        cursor.close();

        return res;
    }

    /**
     * Requests READ_EXTERNAL_STORAGE and CAMERA together, with request code 1, when either is
     * missing; the answer arrives in onRequestPermissionsResult.
     */
    private void checkPermission(){

        String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};
        Log.e("perm", "1");

        if(!hasPermissions(this, PERMISSIONS)){
            Log.e("perm", "2");

            ActivityCompat.requestPermissions(this, PERMISSIONS, 1 );
        }

    }

    /**
     * Checks the same pair again after the dialog and only logs whether both are now granted;
     * nothing else changes.
     */
    private void checkPermission2(){

        String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA};
        Log.e("perm", "1");

        if(!hasPermissions(this, PERMISSIONS)){
            Log.e("perm", "2");
        }else{
            Log.e("perm", "3");
        }

    }

    /**
     * Clears every text field and all three photo slots. The photoData strings and selectedPrice
     * keep their values, but with all flags at 0 the next upload leaves the old photos out.
     */
    private void FormReset(){

        EditText title = (EditText)findViewById(R.id.title);
        EditText desc = (EditText) findViewById(R.id.desc);
        EditText price = (EditText) findViewById(R.id.price);
        EditText phone = (EditText) findViewById(R.id.phone);
        EditText email = (EditText) findViewById(R.id.email);
        EditText city = (EditText) findViewById(R.id.city);

        title.setText("");
        desc.setText("");
        price.setText("");
        phone.setText("");
        email.setText("");
        city.setText("");

        ResetNewsPhoto1(null);
        ResetNewsPhoto2(null);
        ResetNewsPhoto3(null);

    }

    /**
     * Each reset entry points currentPhoto at its own slot before calling ResetPhoto, so that slot
     * stays selected afterwards.
     */
    public void ResetNewsPhoto1(View v){
        currentPhoto = 1;
        ResetPhoto();
    }

    public void ResetNewsPhoto2(View v){
        currentPhoto = 2;
        ResetPhoto();
    }

    public void ResetNewsPhoto3(View v){
        currentPhoto = 3;
        ResetPhoto();
    }

    /**
     * Clears the flag of the slot named by currentPhoto and swaps its preview back to the
     * placeholder and caption. The stored path and Base64 text remain, but uploadNews and
     * uploadToServer ignore them while the flag is 0.
     */
    private void ResetPhoto(){

        ImageView imgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        ImageView imgPhotoNew = (ImageView)findViewById(R.id.imgPhotoNew);
        TextView photoTake = (TextView) findViewById(R.id.photoTake);

        if(currentPhoto==2){
            imgPhoto = (ImageView)findViewById(R.id.imgPhoto2);
            imgPhotoNew = (ImageView)findViewById(R.id.imgPhotoNew2);
            photoTake = (TextView) findViewById(R.id.photoTake2);
            photo2 = 0;
        }else if(currentPhoto==3){
            imgPhoto = (ImageView)findViewById(R.id.imgPhoto3);
            imgPhotoNew = (ImageView)findViewById(R.id.imgPhotoNew3);
            photoTake = (TextView) findViewById(R.id.photoTake3);
            photo3 = 0;
        }else{
            photo = 0;
        }

        imgPhoto.setVisibility(View.VISIBLE);
        imgPhotoNew.setVisibility(View.GONE);
        photoTake.setVisibility(View.VISIBLE);

    }

    /**
     * Background POST of the listing: builds name/value pairs from the form, the flagged photos
     * and preferences, sends them URL-encoded as UTF-8, and returns "Success" only on HTTP 200,
     * otherwise null.
     */
    public class uploadToServer extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            // The form text is read when the task runs, so the values sent are the ones on screen
            // at that moment.
            EditText title = (EditText)findViewById(R.id.title);
            EditText desc = (EditText) findViewById(R.id.desc);
            EditText price = (EditText) findViewById(R.id.price);
            EditText phone = (EditText) findViewById(R.id.phone);
            EditText email = (EditText) findViewById(R.id.email);
            EditText city = (EditText) findViewById(R.id.city);

            String titleStr = title.getText().toString();
            String descStr = desc.getText().toString();
            String phoneStr = phone.getText().toString();
            String emailStr = email.getText().toString();
            String cityStr = city.getText().toString();
            String priceStr = price.getText().toString();

            String user_id = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            SharedPreferences sharedPref = getSharedPreferences("com.braviza",Context.MODE_PRIVATE);
            // Read fresh from preferences, 0 when unset, and sent as login.
            int login = sharedPref.getInt("Organisation", 0);

            // The type parameter sent by this form is always 1.
            String typeStr = "1";

            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();

            // Photo pairs are added only for flagged slots. With t as currentTimeMillis at each
            // call, the names are t.jpg, t2.jpg and t3.jpg, so the later slots get a digit
            // appended rather than a separate stamp.
            if(photo!=0) {
                nameValuePairs.add(new BasicNameValuePair("base64", photoData1));
                nameValuePairs.add(new BasicNameValuePair("ImageName", System.currentTimeMillis() + ".jpg"));
            }
            if(photo2!=0){
                nameValuePairs.add(new BasicNameValuePair("base64_2", photoData2));
                nameValuePairs.add(new BasicNameValuePair("ImageName_2", System.currentTimeMillis() + "2.jpg"));
            }
            if(photo3!=0){
                nameValuePairs.add(new BasicNameValuePair("base64_3", photoData3));
                nameValuePairs.add(new BasicNameValuePair("ImageName_3", System.currentTimeMillis() + "3.jpg"));
            }
            nameValuePairs.add(new BasicNameValuePair("type", typeStr));
            // The pairs carry the text as entered; the ""+ prefix only turns numbers into text and
            // changes no string value.
            nameValuePairs.add(new BasicNameValuePair("typePrice", ""+selectedPrice));
            nameValuePairs.add(new BasicNameValuePair("login", ""+login));
            nameValuePairs.add(new BasicNameValuePair("city", ""+cityStr));
            nameValuePairs.add(new BasicNameValuePair("email", ""+emailStr));
            nameValuePairs.add(new BasicNameValuePair("title", ""+titleStr));
            nameValuePairs.add(new BasicNameValuePair("desc", ""+descStr));
            nameValuePairs.add(new BasicNameValuePair("phone", ""+phoneStr));
            nameValuePairs.add(new BasicNameValuePair("price", ""+priceStr));

            try {
                titleStr = titleStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                titleStr = titleStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                titleStr = titleStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                descStr = descStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                descStr = descStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                descStr = descStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                phoneStr = phoneStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                phoneStr = phoneStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                phoneStr = phoneStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                emailStr = emailStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                emailStr = emailStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                emailStr = emailStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                cityStr = cityStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                cityStr = cityStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                cityStr = cityStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                priceStr = priceStr.replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)");
                priceStr = priceStr.replace("Ą", "(A)").replace("Ć", "(C)").replace("Ę", "(E)").replace("Ł", "(L)").replace("Ń", "(N)").replace("Ó", "(O)").replace("Ś", "(S)").replace("Ź", "(X)").replace("Ż", "(Z)");
                priceStr = priceStr.replace("ą", "(a)").replace("ć", "(c)").replace("ę", "(e)").replace("Ł", "(l)").replace("Ń", "(n)").replace("Ó", "(o)").replace("Ś", "(s)").replace("Ź", "(x)").replace("Ż", "(z)");

                String uploadURL = "https://backend.example/client/api/mywaste/v1_5/add_news.php";
                uploadURL=uploadURL.replace(" ", "%20");
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(uploadURL);

                // UrlEncodedFormEntity percent-encodes every name and value as UTF-8, so &, line
                // breaks and non-ASCII letters are escaped inside the body.
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                // The body is read and logged before the status check, so a failing response is
                // logged as well.
                String responseEntity = EntityUtils.toString(entity);
                Log.v("log_tag", "In the try Loop" + responseEntity);
                // Only status 200 counts as success; any other status returns null, even when a
                // body came back.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
            } catch (Exception e) {
                // Any exception, such as a network failure or an encoding error, is logged and
                // gives null.
                Log.v("log_tag", "Error in http connection " + e.toString());
                return null;
            }

            // Reached only when the server answered 200. A failed request returns null above, and
            // onPostExecute then closes the sheet with the failure message, keeping the form.
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so it can change the sheet views directly.
            super.onPostExecute(result);
            if (result != null) {
                resultConfirm();
            } else {
                hideNewsConfirm(null);
                Toast.makeText(getApplicationContext(), getString(R.string.failedReportSended), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission answer, granted or not, leads only to the logging check in
        // checkPermission2.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermission2();
    }

    /**
     * Returns false at the first permission that is not granted. Below Android M, with a null
     * context or a null array, or with no permissions passed, the loop is skipped and the result
     * is true; before M, permissions are granted at install time.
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
     * The bottom-bar entries start Map, MainActivity, News and Settings; MainActivity uses the
     * backward slide pair, as onBackPressed does, and the other three use the forward pair.
     */
    public void openNewsAddMaps5(View v){
        Intent intent = new Intent(this, Map.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.layout.slide,R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent, bndlanimation);
    }

    public void openNewsAddSchedule(View v){
        Intent intent = new Intent(this, MainActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.layout.slide_back,R.layout.slide2_back);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent, bndlanimation);
    }

    public void openNewsAddInfo5(View v){
        Intent intent = new Intent(this, News.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.layout.slide,R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent, bndlanimation);
    }

    public void openNewsAddSettings2(View v){
        Intent intent = new Intent(this, Settings.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(),R.layout.slide,R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent, bndlanimation);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed() finishes the activity first, so the transition set right after it
        // replaces the default exit animation with the backward slide.
        super.onBackPressed();

        overridePendingTransition (R.layout.slide_back, R.layout.slide2_back);
    }

    /**
     * Alternative background sender: passes urls[0] to HTTPDataHandler.GetHTTPData. A non-null
     * result is logged and shows the success state through resultConfirm; a null result changes
     * nothing on screen.
     */
    private class UploadJSON extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            String url = urls[0];

            HTTPDataHandler dataHandler = new HTTPDataHandler();
            return dataHandler.GetHTTPData(url);
        }

        @Override
        protected void onPostExecute(String result) {

            if(result!=null) {
                Log.e("Add2", "" + result);
                resultConfirm();
            }
        }
    }

}
