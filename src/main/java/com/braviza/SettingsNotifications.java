/*
 * Settings screen for alarm notifications. It stores an on/off flag, the notification day, the
 * hour and minute, and an optional extra location in one preference file, and it shows
 * organisation contact details in sliding panels. Each setting change saves to preferences, closes
 * its panel, and after a 300 ms delay calls getSavedLists. getSavedLists calls clearAlarmDate and
 * then setAlarmDate once per date group found in the cached JSON schedules. setLocation fetches
 * the schedule for the extra location through a Volley request and caches it before alarms are
 * rebuilt. Fields such as typeCity and setContainer2 are shared by these loops as working state.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotifications extends AppCompatActivity {

    /**
     * Millisecond timeouts for AsyncHarm's HttpURLConnection: 10 s to connect, 15 s to read.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;

    /**
     * Copy of the "notification" preference taken in onCreate and used only to set the switch
     * there. The switch listener writes the preference directly and does not update this field.
     */
    int notifications = 0;
    int trick = 0;

    /**
     * Login location read in onCreate. setLocation compares city_saved against the typed city so
     * the login city cannot also be added as the extra location.
     */
    String city_saved = "", address_saved = "", nr_saved = "";

    /**
     * Created in onCreate; setLocation adds its lookup request here, so onCreate must have run
     * first.
     */
    private RequestQueue queue;
    String saveLocationList = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every preference in this class lives in the same private file, "com.braviza". Other
        // screens read the same keys, so key names and value meanings must stay in step with them.
        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        // The theme is chosen before setContentView because it has to be set before the views are
        // inflated. A blindMode of 1 selects BlindTheme; any other value, including the default 0,
        // selects AppTheme.
        int blindMode = sharedpreferences.getInt("blindMode", 0);

        if (blindMode == 1) {
            setTheme(R.style.BlindTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_settings_notifications);

        // Built from the application context, so the queue's context is not the activity itself.
        queue = Volley.newRequestQueue(getApplicationContext());

        String login_name = sharedpreferences.getString("LoginCity", "");

        String OrganisationName = sharedpreferences.getString("OrganisationName", "");
        String OrganisationAddress = sharedpreferences.getString("OrganisationAddress", "");
        String OrganisationLongName = sharedpreferences.getString("OrganisationLongName", "");
        String OrganisationEmail = sharedpreferences.getString("OrganisationEmail", "");
        String OrganisationTel = sharedpreferences.getString("OrganisationTel", "");
        String OrganisationSubName = sharedpreferences.getString("OrganisationSubName", "");
        String OrganisationLog = sharedpreferences.getString("OrganisationLog", "");

        // The bold face goes on the first login line only; every other styled label uses the
        // regular face.
        Typeface font1 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface font2= Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        ImageView imgLogo = (ImageView) findViewById(R.id.imageView4);

        TextView txtLogin1 = (TextView) findViewById(R.id.txtLogin1);
        TextView txtLogin2 = (TextView) findViewById(R.id.txtLogin2);

        TextView txtLocation = (TextView) findViewById(R.id.location2);

        TextView txtMain = (TextView) findViewById(R.id.txtMain);
        TextView bottomCalendar = (TextView) findViewById(R.id.bottomCalendar);
        TextView bottomCamera = (TextView) findViewById(R.id.bottomCamera);
        TextView bottomInfo = (TextView) findViewById(R.id.bottomInfo);
        TextView bottomMaps = (TextView) findViewById(R.id.bottomMaps);

        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        TextView txtManager = (TextView) findViewById(R.id.txtManager);
        TextView txtManagerAddress = (TextView) findViewById(R.id.txtManagerAddress);
        TextView txtManagerLongName = (TextView) findViewById(R.id.txtManagerLongName);

        TextView txtWhen = (TextView) findViewById(R.id.time1);

        TextView about = (TextView) findViewById(R.id.about);
        TextView notif = (TextView) findViewById(R.id.notif);
        TextView trickTitle = (TextView) findViewById(R.id.trick);

        Switch notificationSwitch = (Switch) findViewById(R.id.switch1);

        txtLogin1.setTypeface(font1);
        txtLogin2.setTypeface(font2);
        txtMain.setTypeface(font2);
        bottomCalendar.setTypeface(font2);
        bottomCamera.setTypeface(font2);
        bottomInfo.setTypeface(font2);
        bottomMaps.setTypeface(font2);
        txtManager.setTypeface(font2);
        txtWhen.setTypeface(font2);
        about.setTypeface(font2);
        notif.setTypeface(font2);
        trickTitle.setTypeface(font2);

        txtMain.setText(Html.fromHtml(getString(R.string.settingsNotifications)));

        txtLogin1.setText(OrganisationName);
        txtLogin2.setText(OrganisationSubName);


        String token = sharedpreferences.getString("token", "");
        notifications = sharedpreferences.getInt("notification", 0);
        trick = sharedpreferences.getInt("trick", 0);

        // Written by setLocation after a non-empty lookup response; they describe the extra
        // location, not the login one.
        String location_city = sharedpreferences.getString("notificationCity", "");
        String location_address = sharedpreferences.getString("notificationAddress", "");
        String location_nr = sharedpreferences.getString("notificationNr", "");

        city_saved = sharedpreferences.getString("LoginCity", "");
        address_saved = sharedpreferences.getString("LoginAddress", "");
        nr_saved = sharedpreferences.getString("LoginNr", "");

        // An empty city means no extra location. When a location is removed, setLocation clears
        // only the city key, so the address and number keys may still hold old text; that is why
        // only the city is tested.
        if ("".equals(location_city)){
            txtLocation.setText(getString(R.string.none));
        }else{
            txtLocation.setText(location_city + " " + location_address + " " + location_nr);
        }

        txtLogin1.setText(OrganisationName);
        txtLogin2.setText(OrganisationSubName);
        txtEmail.setText(getString(R.string.email)+". "+OrganisationEmail);
        txtTel.setText(getString(R.string.phone)+". "+OrganisationTel);

        txtManagerAddress.setText(OrganisationAddress);
        txtManagerLongName.setText(OrganisationLongName);

        // Glide is called only for a non-empty logo URL. The placeholder and the error drawable
        // are the same thumbnail, so a failed load looks the same as one still in progress.
        if(!"".equals(OrganisationLog)) {
            Glide.with(this).
                    load(OrganisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(imgLogo);
        }

        // The mapping is inverted: a stored 0 means notifications are on, so the switch is
        // checked. The switch is set before the listener is attached, so this initial setChecked
        // does not trigger a preference write.
        if (notifications == 0){
            notificationSwitch.setChecked(true);
        }else{
            notificationSwitch.setChecked(false);
        }

        // A toggle only rewrites the "notification" preference. No alarm is cancelled or armed
        // here; getSavedLists is not called.
        notificationSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
                                                       @Override
                                                       public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                                                           Switch CurrentSwitch2 = (Switch) findViewById(R.id.switch1);

                                                           SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                                                           SharedPreferences.Editor editor2 = sharedpreferences.edit();

                                                           // 0 = notifications on, 1 = off
                                                           if(isChecked == true){
                                                               editor2.putInt("notification", 0);
                                                           }else{
                                                               editor2.putInt("notification", 1);
                                                           }

                                                           // apply updates the in-memory preferences at once
                                                           // and writes to disk in the background.
                                                           editor2.apply();

                                                       }
                                                   }

        );


        // Uri.fromParts builds a mailto URI from the organisation address captured in onCreate.
        // The chooser has an empty title.
        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",OrganisationEmail, null));
                startActivity(Intent.createChooser(intent, ""));
            }
        });
        // Unlike the email handler, the phone number is read from preferences at click time.
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedpreferences2 = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

                Uri number = Uri.parse("tel:"+sharedpreferences2.getString("OrganisationTel", ""));
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);

            }

        });

        // Fills the hour and minute spinners and the day label from stored values. It needs
        // setContentView to have run so that findViewById returns the views.
        setTimeNotify();

    }

    /**
     * Slide-out used by every hide* method, here for panel bg4: the panel drops 1000 px while
     * fading, the background fades with it, and both become GONE afterwards so they stop taking
     * touches.
     */
    public void hideReport2(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg4 = (RelativeLayout) findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        // getCurrentFocus is null when nothing has focus, so the keyboard is hidden only when a
        // focused view exists.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Visibility and alpha are forced to a known starting state, so the fade-out runs from
        // full opacity even if the panel was already half hidden.
        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);

        bg.setAlpha(1);
        bg4.setAlpha(1);

        bg4.setTranslationY(0);
        bg4.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        // 300 ms is the default duration of ViewPropertyAnimator, so the views switch to GONE
        // about when the animation ends. The Runnable looks the views up again instead of using
        // the locals.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg4 = (RelativeLayout) findViewById(R.id.bg4);

                        bg.setVisibility(View.GONE);
                        bg4.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Click handler for the time panel. It saves the selected hour and minute, refreshes the
     * label, closes the panel and rebuilds the alarms.
     */
    public void saveTime(View v) {
        Spinner spinner2 = (Spinner) findViewById(R.id.timeSet1);
        Spinner spinner3 = (Spinner) findViewById(R.id.timeSet2);

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        int hour = 0;
        int minute = 0;

        // parseInt drops the leading zero, so "07" is stored as 7. setTimeNotify compares against
        // that unpadded form.
        hour = Integer.parseInt(spinner2.getSelectedItem().toString());
        minute = Integer.parseInt(spinner3.getSelectedItem().toString());


        editor.putInt("notificationHour", hour);
        editor.putInt("notificationMinute", minute);

        editor.apply();

        // setTimeNotify rebuilds both adapters and reselects from the values just saved, which
        // also refreshes the time label.
        setTimeNotify();
        hideTime(null);

        // After the panel's 300 ms hide, alarms are rebuilt from the cached schedules so the new
        // hour and minute take effect. getSavedLists clears the old alarms first.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        typeCity = 1;

                        getSavedLists();
                    }
                },
                300);
    }

    /**
     * Closes the report panel, then starts Reports after the same 300 ms with TypeReport 1;
     * openReport2 does the same with 2.
     */
    public void openInfoReport2(View v) {
        hideReport2(null);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Intent intent = new Intent(SettingsNotifications.this, Reports.class);
                        intent.putExtra("TypeReport", 1);
                        // makeCustomAnimation takes the enter and exit animation resources, here
                        // slide for the incoming screen and slide2 for this one.
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,  R.layout.slide2);
                        Bundle bndlanimation = options.toBundle();
                        startActivity(intent,bndlanimation);
                    }
                },
                300);
    }
    public void openReport2(View v) {
        hideReport2(null);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        Intent intent = new Intent(SettingsNotifications.this, Reports.class);
                        intent.putExtra("TypeReport", 2);
                        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,  R.layout.slide2);
                        Bundle bndlanimation = options.toBundle();
                        startActivity(intent,bndlanimation);
                    }
                },
                300);
    }

    /**
     * Slide-in used by every show* method, here for bg4. The panel is sized to the screen height
     * in pixels, placed 2000 px below with zero alpha, then animated to position 0 and full
     * opacity while the background fades in.
     */
    public void showReport2(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg4 = (RelativeLayout) findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg4.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg4.getLayoutParams().height = height;
        bg4.setAlpha(0);
        bg4.setTranslationY(2000);
        bg4.animate().translationY(0).alpha(1);
    }

    /**
     * Rebuilds the time spinners and shows the stored day and time. It is called from onCreate and
     * again after each saveTime.
     */
    private void setTimeNotify() {
        Spinner spinner2 = (Spinner) findViewById(R.id.timeSet1);
        Spinner spinner3 = (Spinner) findViewById(R.id.timeSet2);

        TextView txtDay = (TextView) findViewById(R.id.time2);
        TextView txtTime = (TextView) findViewById(R.id.time3);

        // The hours run from "01" to "23", so an hour's position is hour − 1 and there is no "00".
        // The minutes are quarter hours, so a minute's position is minute / 15.
        String[] spinner_list2 = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
        String[] spinner_list3 = {"00", "15", "30", "45"};

        // New adapters reset each spinner to position 0, so the selection has to be reapplied
        // below on every call.
        ArrayAdapter adapter2 = new ArrayAdapter(this, R.layout.spinner_lists, spinner_list2);
        ArrayAdapter adapter3 = new ArrayAdapter(this, R.layout.spinner_lists, spinner_list3);

        spinner2.setAdapter(adapter2);
        spinner3.setAdapter(adapter3);

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        // Defaults are day 0 (the listed day itself), hour 7 and minute 0, the same defaults
        // setAlarmDate uses, so the label and the armed alarm agree when nothing is stored.
        int notification_day = sharedpreferences.getInt("notificationDay", 0);
        // Joining an int with "" gives no zero padding, so 7 becomes "7". That is why the branches
        // below compare against unpadded strings.
        String notification_time1 = sharedpreferences.getInt("notificationHour", 7)+"";
        String notification_time2 = sharedpreferences.getInt("notificationMinute", 0)+"";

        if (notification_day == 1) {
            txtDay.setText(getString(R.string.dayBefore));
        } else {
            txtDay.setText(getString(R.string.inDayReceived));
        }

        // Example: a stored hour of 9 becomes "9" and selects position 8, which shows "09". An
        // hour of 0, or any value outside 1–23, matches no branch and the spinner stays at
        // position 0, "01".
        if ("1".equals(notification_time1)) {
            spinner2.setSelection(0);
        } else if ("2".equals(notification_time1)) {
            spinner2.setSelection(1);
        } else if ("3".equals(notification_time1)) {
            spinner2.setSelection(2);
        } else if ("4".equals(notification_time1)) {
            spinner2.setSelection(3);
        } else if ("5".equals(notification_time1)) {
            spinner2.setSelection(4);
        } else if ("6".equals(notification_time1)) {
            spinner2.setSelection(5);
        } else if ("7".equals(notification_time1)) {
            spinner2.setSelection(6);
        } else if ("8".equals(notification_time1)) {
            spinner2.setSelection(7);
        } else if ("9".equals(notification_time1)) {
            spinner2.setSelection(8);
        } else if ("10".equals(notification_time1)) {
            spinner2.setSelection(9);
        } else if ("11".equals(notification_time1)) {
            spinner2.setSelection(10);
        } else if ("12".equals(notification_time1)) {
            spinner2.setSelection(11);
        } else if ("13".equals(notification_time1)) {
            spinner2.setSelection(12);
        } else if ("14".equals(notification_time1)) {
            spinner2.setSelection(13);
        } else if ("15".equals(notification_time1)) {
            spinner2.setSelection(14);
        } else if ("16".equals(notification_time1)) {
            spinner2.setSelection(15);
        } else if ("17".equals(notification_time1)) {
            spinner2.setSelection(16);
        } else if ("18".equals(notification_time1)) {
            spinner2.setSelection(17);
        } else if ("19".equals(notification_time1)) {
            spinner2.setSelection(18);
        } else if ("20".equals(notification_time1)) {
            spinner2.setSelection(19);
        } else if ("21".equals(notification_time1)) {
            spinner2.setSelection(20);
        } else if ("22".equals(notification_time1)) {
            spinner2.setSelection(21);
        } else if ("23".equals(notification_time1)) {
            spinner2.setSelection(22);
        }

        // A stored 15 selects position 1, "15". Any minute that is not 0, 15, 30 or 45 leaves "00"
        // selected.
        if ("0".equals(notification_time2)) {
            spinner3.setSelection(0);
        } else if ("15".equals(notification_time2)) {
            spinner3.setSelection(1);
        } else if ("30".equals(notification_time2)) {
            spinner3.setSelection(2);
        } else if ("45".equals(notification_time2)) {
            spinner3.setSelection(3);
        }

        // The label is built from the spinners' current items, not from the raw preference. The
        // defaults give "07:00", and an out-of-range stored value shows as the fallback item.
        txtTime.setText(spinner2.getSelectedItem().toString()+":"+spinner3.getSelectedItem().toString());

    }

    /**
     * Slides in the notification-day panel bg_day, the same way showReport2 does.
     */
    public void showSetDay(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_day = (RelativeLayout) findViewById(R.id.bg_day);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg_day.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg_day.getLayoutParams().height = height;
        bg_day.setAlpha(0);
        bg_day.setTranslationY(2000);
        bg_day.animate().translationY(0).alpha(1);
    }

    /**
     * Slides in the location panel and resets it to step 1 with only the first button visible.
     * Reopening the panel therefore starts over, even after a lookup that reached step 3.
     */
    public void showSetLocation(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_location = (RelativeLayout) findViewById(R.id.bg_location);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        LinearLayout locationStep1 = (LinearLayout) findViewById(R.id.locationStep1);
        LinearLayout locationStep2 = (LinearLayout) findViewById(R.id.locationStep2);
        LinearLayout locationStep3 = (LinearLayout) findViewById(R.id.locationStep3);

        LinearLayout locationBtnStep1 = (LinearLayout) findViewById(R.id.locationBtnStep1);
        TextView locationBtnStep2 = (TextView) findViewById(R.id.locationBtnStep2);

        locationStep1.setVisibility(View.VISIBLE);
        locationStep2.setVisibility(View.GONE);
        locationStep3.setVisibility(View.GONE);

        locationBtnStep1.setVisibility(View.VISIBLE);
        locationBtnStep2.setVisibility(View.GONE);

        bg.setVisibility(View.VISIBLE);
        bg_location.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg_location.getLayoutParams().height = height;
        bg_location.setAlpha(0);
        bg_location.setTranslationY(2000);
        bg_location.animate().translationY(0).alpha(1);
    }

    /**
     * Slides in the time panel bg_time; the spinners already hold the stored values from
     * setTimeNotify.
     */
    public void showSetTime(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_time = (RelativeLayout) findViewById(R.id.bg_time);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg_time.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg_time.getLayoutParams().height = height;
        bg_time.setAlpha(0);
        bg_time.setTranslationY(2000);
        bg_time.animate().translationY(0).alpha(1);
    }

    /**
     * Opens MainActivity without a custom transition. This activity is not finished.
     */
    public void openSchedule2(View v) {
        Intent intent = new Intent(SettingsNotifications.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Opens Login with the slide animation.
     */
    public void openLogin2(View v) {
        Intent intent = new Intent(SettingsNotifications.this, Login.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,  R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent,bndlanimation);
    }

    /**
     * Slides in the about panel bg5.
     */
    public void showAbout(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg5 = (RelativeLayout) findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;

        bg.setVisibility(View.VISIBLE);
        bg5.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg5.getLayoutParams().height = height;
        bg5.setAlpha(0);
        bg5.setTranslationY(2000);
        bg5.animate().translationY(0).alpha(1);
    }

    /**
     * Slides in the contact panel bg3.
     */
    public void showManager3(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg3 = (RelativeLayout) findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int height = size.y;


        bg.setVisibility(View.VISIBLE);
        bg3.setVisibility(View.VISIBLE);

        bg.setAlpha(0);
        bg.animate().alpha(1);

        bg3.getLayoutParams().height = height;
        bg3.setAlpha(0);
        bg3.setTranslationY(2000);
        bg3.animate().translationY(0).alpha(1);
    }

    /**
     * The bundle is passed, so the slide animation resources apply.
     */
    public void openMaps2(View v) {
        Intent intent = new Intent(SettingsNotifications.this, Map.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,  R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent,bndlanimation);
    }

    /**
     * Opens Search without a custom transition bundle.
     */
    public void openSearch5(View v) {
        Intent intent = new Intent(SettingsNotifications.this, Search.class);
        startActivity(intent);
    }

    /**
     * Opens News with the same slide transition as openMaps2.
     */
    public void openInfo2(View v) {
        Intent intent = new Intent(SettingsNotifications.this, News.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,  R.layout.slide2);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent,bndlanimation);
    }

    /**
     * Sets the "Instruction" preference to 0, then opens MainActivity with the backward slide
     * pair. finish is not called, so this screen stays on the back stack.
     */
    public void resetInstruction(View v) {

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt("Instruction", 0);

        editor.apply();

        Intent intent = new Intent(SettingsNotifications.this, MainActivity.class);
        ActivityOptions options = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,  R.layout.slide2_back);
        Bundle bndlanimation = options.toBundle();
        startActivity(intent,bndlanimation);


    }

    /**
     * Slide-out for the about panel bg5, the same sequence as hideReport2.
     */
    public void hideAbout(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg5 = (RelativeLayout) findViewById(R.id.bg5);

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
        bg5.setVisibility(View.VISIBLE);

        bg.setAlpha(1);
        bg5.setAlpha(1);

        bg5.setTranslationY(0);
        bg5.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg5 = (RelativeLayout) findViewById(R.id.bg5);

                        bg.setVisibility(View.GONE);
                        bg5.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Slide-out for the location panel. setLocation also calls it when the extra location is
     * cleared.
     */
    public void hideLocation(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_location = (RelativeLayout) findViewById(R.id.bg_location);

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
        bg_location.setVisibility(View.VISIBLE);

        bg.setAlpha(1);
        bg_location.setAlpha(1);

        bg_location.setTranslationY(0);
        bg_location.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg_location = (RelativeLayout) findViewById(R.id.bg_location);

                        bg.setVisibility(View.GONE);
                        bg_location.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Slide-out for the contact panel bg3.
     */
    public void hideManager3(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg3 = (RelativeLayout) findViewById(R.id.bg3);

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

        bg.setAlpha(1);
        bg3.setAlpha(1);

        bg3.setTranslationY(0);
        bg3.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg3 = (RelativeLayout) findViewById(R.id.bg3);

                        bg.setVisibility(View.GONE);
                        bg3.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Slide-out for the day panel; setDay1 and setDay2 call it after saving.
     */
    public void hideDay(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_day = (RelativeLayout) findViewById(R.id.bg_day);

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
        bg_day.setVisibility(View.VISIBLE);

        bg.setAlpha(1);
        bg_day.setAlpha(1);

        bg_day.setTranslationY(0);
        bg_day.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg_day = (RelativeLayout) findViewById(R.id.bg_day);

                        bg.setVisibility(View.GONE);
                        bg_day.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Stores notificationDay 1, which makes setAlarmDate move each alarm to the day before its
     * listed date. The label is updated at once, and the alarms are rebuilt after the panel
     * closes.
     */
    public void setDay1(View v) {

        TextView txtDay = (TextView) findViewById(R.id.time2);

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt("notificationDay", 1);
        editor.apply();

        txtDay.setText(getString(R.string.dayBefore));

        hideDay(null);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        typeCity = 1;
                        getSavedLists();
                    }
                },
                300);
    }

    /**
     * Stores notificationDay 0, so alarms fire on the listed date itself. The rest matches
     * setDay1.
     */
    public void setDay2(View v) {
        TextView txtDay = (TextView) findViewById(R.id.time2);

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        editor.putInt("notificationDay", 0);
        editor.apply();

        txtDay.setText(getString(R.string.inDayReceived));

        hideDay(null);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        typeCity = 1;
                        getSavedLists();
                    }
                },
                300);
    }

    /**
     * Click handler for the location panel. It takes one of four paths. If the city equals the
     * login city, only a toast is shown. If all three fields equal the stored extra location, only
     * a toast is shown. An empty city removes the extra location. Anything else sends a lookup
     * request, and a non-empty answer saves the location and rebuilds the alarms.
     */
    public void setLocation(View v) {

        EditText location1 = (EditText) findViewById(R.id.edit1);
        EditText location2 = (EditText) findViewById(R.id.edit2);
        EditText location3 = (EditText) findViewById(R.id.edit3);

        TextView txtLocation = (TextView) findViewById(R.id.location2);

        // The EditTexts keep the raw text. These encoded copies are used only for the request URL,
        // and on success the raw text is what gets stored.
        String location1_save = location1.getText().toString();
        String location3_save = location3.getText().toString();
        String location2_save = location2.getText().toString();

        // Spaces become %20, "&" becomes {!!} so it cannot split the query string, and each
        // accented capital or small letter becomes a braced plain letter. For example, "Ął b"
        // becomes "{A}{l}%20b".
        location1_save = location1_save.replace(" ","%20");
        location1_save = location1_save.replace("&","{!!}");
        location1_save = location1_save.replace("Ą","{A}");
        location1_save = location1_save.replace("Ć","{C}");
        location1_save = location1_save.replace("Ę","{E}");
        location1_save = location1_save.replace("Ł","{L}");
        location1_save = location1_save.replace("Ń","{N}");
        location1_save = location1_save.replace("Ó","{O}");
        location1_save = location1_save.replace("Ś","{S}");
        location1_save = location1_save.replace("Ź","{X}");
        location1_save = location1_save.replace("Ż","{Z}");

        location1_save = location1_save.replace("ą","{a}");
        location1_save = location1_save.replace("ć","{c}");
        location1_save = location1_save.replace("ę","{e}");
        location1_save = location1_save.replace("ł","{l}");
        location1_save = location1_save.replace("ń","{n}");
        location1_save = location1_save.replace("ó","{o}");
        location1_save = location1_save.replace("ś","{s}");
        location1_save = location1_save.replace("ź","{x}");
        location1_save = location1_save.replace("ż","{z}");

        location2_save = location2_save.replace(" ","%20");
        location2_save = location2_save.replace("&","{!!}");
        location2_save = location2_save.replace("Ą","{A}");
        location2_save = location2_save.replace("Ć","{C}");
        location2_save = location2_save.replace("Ę","{E}");
        location2_save = location2_save.replace("Ł","{L}");
        location2_save = location2_save.replace("Ń","{N}");
        location2_save = location2_save.replace("Ó","{O}");
        location2_save = location2_save.replace("Ś","{S}");
        location2_save = location2_save.replace("Ź","{X}");
        location2_save = location2_save.replace("Ż","{Z}");

        location2_save = location2_save.replace("ą","{a}");
        location2_save = location2_save.replace("ć","{c}");
        location2_save = location2_save.replace("ę","{e}");
        location2_save = location2_save.replace("ł","{l}");
        location2_save = location2_save.replace("ń","{n}");
        location2_save = location2_save.replace("ó","{o}");
        location2_save = location2_save.replace("ś","{s}");
        location2_save = location2_save.replace("ź","{x}");
        location2_save = location2_save.replace("ż","{z}");

        // The number field gets only the space and "&" replacements here; its accented letters are
        // mapped in the lookup branch below.
        location3_save = location3_save.replace(" ","%20");
        location3_save = location3_save.replace("&","{!!}");

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        // The number is stored under "notificationNr", which onCreate reads for its label too.
        String notification_city_old = sharedpreferences.getString("notificationCity", "");
        String notification_address_old = sharedpreferences.getString("notificationAddress", "");
        String notification_city_nr = sharedpreferences.getString("notificationNr", "");

        // The comparison is case-insensitive and uses the raw text. If the login city is stored as
        // "abc", typing "ABC" is rejected whatever the address and number are.
        if(city_saved.toLowerCase().equals(location1.getText().toString().toLowerCase())){
            Toast.makeText(getApplicationContext(), getString(R.string.youDefiniedAsDefault), Toast.LENGTH_SHORT).show();
        }
        else if(notification_city_old.toLowerCase().equals(location1.getText().toString().toLowerCase()) && notification_address_old.toLowerCase().equals(location2.getText().toString().toLowerCase()) && notification_city_nr.toLowerCase().equals(location3.getText().toString().toLowerCase())){
            Toast.makeText(getApplicationContext(), getString(R.string.localisationWasAdded), Toast.LENGTH_SHORT).show();
        }
        else if("".equals(location1.getText().toString())){
            txtLocation.setText(getString(R.string.none));
            hideLocation(null);

            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
            editor.putString("LastLocationResults", "");
            editor.putString("notificationCity", "");
            editor.apply();

            // The cleared location's alarms are cancelled; the login address's are armed again.
            getSavedLists();
        }
        else {

            // While the request is pending, the panel shows step 2 and hides the first button so
            // the form is not submitted again from view.
            LinearLayout locationStep1 = (LinearLayout) findViewById(R.id.locationStep1);
            LinearLayout locationStep2 = (LinearLayout) findViewById(R.id.locationStep2);
            LinearLayout locationStep3 = (LinearLayout) findViewById(R.id.locationStep3);

            LinearLayout locationBtnStep1 = (LinearLayout) findViewById(R.id.locationBtnStep1);
            TextView locationBtnStep2 = (TextView) findViewById(R.id.locationBtnStep2);


            locationStep1.setVisibility(View.GONE);
            locationStep2.setVisibility(View.VISIBLE);

            locationBtnStep1.setVisibility(View.GONE);

            // Organisation defaults to 0 when it was never stored; it is sent as the login
            // parameter.
            int organisation_id = sharedpreferences.getInt("Organisation", 0);

            String notification_city_check = sharedpreferences.getString("notificationCity", "");

            if ("".equals(notification_city_check)) {
                typeCity = 0;
            }
            // The city and address were already encoded above and contain no spaces or mapped
            // letters any more, so this pass leaves them unchanged. The number field gets its
            // letter mapping only here, for example "ż" becomes "{z}".
            location1_save = location1_save.replace(" ", "%20");
            location1_save = location1_save.replace("Ą", "{A}");
            location1_save = location1_save.replace("Ć", "{C}");
            location1_save = location1_save.replace("Ę", "{E}");
            location1_save = location1_save.replace("Ł", "{L}");
            location1_save = location1_save.replace("Ń", "{N}");
            location1_save = location1_save.replace("Ó", "{O}");
            location1_save = location1_save.replace("Ś", "{S}");
            location1_save = location1_save.replace("Ź", "{X}");
            location1_save = location1_save.replace("Ż", "{Z}");

            location1_save = location1_save.replace("ą", "{a}");
            location1_save = location1_save.replace("ć", "{c}");
            location1_save = location1_save.replace("ę", "{e}");
            location1_save = location1_save.replace("ł", "{l}");
            location1_save = location1_save.replace("ń", "{n}");
            location1_save = location1_save.replace("ó", "{o}");
            location1_save = location1_save.replace("ś", "{s}");
            location1_save = location1_save.replace("ź", "{x}");
            location1_save = location1_save.replace("ż", "{z}");

            location2_save = location2_save.replace(" ", "%20");
            location2_save = location2_save.replace("Ą", "{A}");
            location2_save = location2_save.replace("Ć", "{C}");
            location2_save = location2_save.replace("Ę", "{E}");
            location2_save = location2_save.replace("Ł", "{L}");
            location2_save = location2_save.replace("Ń", "{N}");
            location2_save = location2_save.replace("Ó", "{O}");
            location2_save = location2_save.replace("Ś", "{S}");
            location2_save = location2_save.replace("Ź", "{X}");
            location2_save = location2_save.replace("Ż", "{Z}");

            location2_save = location2_save.replace("ą", "{a}");
            location2_save = location2_save.replace("ć", "{c}");
            location2_save = location2_save.replace("ę", "{e}");
            location2_save = location2_save.replace("ł", "{l}");
            location2_save = location2_save.replace("ń", "{n}");
            location2_save = location2_save.replace("ó", "{o}");
            location2_save = location2_save.replace("ś", "{s}");
            location2_save = location2_save.replace("ź", "{x}");
            location2_save = location2_save.replace("ż", "{z}");

            location3_save = location3_save.replace(" ", "%20");
            location3_save = location3_save.replace("Ą", "{A}");
            location3_save = location3_save.replace("Ć", "{C}");
            location3_save = location3_save.replace("Ę", "{E}");
            location3_save = location3_save.replace("Ł", "{L}");
            location3_save = location3_save.replace("Ń", "{N}");
            location3_save = location3_save.replace("Ó", "{O}");
            location3_save = location3_save.replace("Ś", "{S}");
            location3_save = location3_save.replace("Ź", "{X}");
            location3_save = location3_save.replace("Ż", "{Z}");

            location3_save = location3_save.replace("ą", "{a}");
            location3_save = location3_save.replace("ć", "{c}");
            location3_save = location3_save.replace("ę", "{e}");
            location3_save = location3_save.replace("ł", "{l}");
            location3_save = location3_save.replace("ń", "{n}");
            location3_save = location3_save.replace("ó", "{o}");
            location3_save = location3_save.replace("ś", "{s}");
            location3_save = location3_save.replace("ź", "{x}");
            location3_save = location3_save.replace("ż", "{z}");

            // The query carries login, city, address and nr as plain concatenation of the encoded
            // values, the same form AsyncHarm builds.
            StringRequest request = new StringRequest("http://schedule-api.example/client/api/v1_5/listview.php?login=" + organisation_id + "&city=" + location1_save + "&address=" + location2_save + "&nr=" + location3_save, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // The response is cached before it is checked. An empty body therefore
                    // overwrites LastLocationResults with "", which getSavedLists treats as no
                    // extra location.
                    SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
                    editor.putString("LastLocationResults", response);
                    editor.apply();

                    Log.d("MainActivity", "response: " + response);

                    // Any non-empty body counts as a match; it is not parsed here. If it is not a
                    // JSON array, getSavedLists catches the JSONException and arms no alarms for
                    // this location.
                    if (response != null && !"".equals(response)) {

                        EditText location1 = (EditText) findViewById(R.id.edit1);
                        EditText location2 = (EditText) findViewById(R.id.edit2);
                        EditText location3 = (EditText) findViewById(R.id.edit3);

                        // The raw field text is stored, not the encoded copies, so the label and
                        // later comparisons in setLocation see what the user typed.
                        editor.putString("notificationCity", location1.getText().toString());
                        editor.putString("notificationAddress", location2.getText().toString());
                        editor.putString("notificationNr", location3.getText().toString());

                        // The editor is reused; this second apply commits the three location keys.
                        editor.apply();

                        LinearLayout locationStep2 = (LinearLayout) findViewById(R.id.locationStep2);
                        LinearLayout locationStep3 = (LinearLayout) findViewById(R.id.locationStep3);

                        TextView locationBtnStep2 = (TextView) findViewById(R.id.locationBtnStep2);

                        TextView txtLocation = (TextView) findViewById(R.id.location2);

                        locationStep2.setVisibility(View.GONE);
                        locationStep3.setVisibility(View.VISIBLE);

                        locationBtnStep2.setVisibility(View.VISIBLE);

                        txtLocation.setText(location1.getText().toString()+" "+location2.getText().toString()+" "+location3.getText().toString());

                        typeCity = 1;

                        // Rebuilds every alarm from both caches, now including the response just
                        // stored.
                        getSavedLists();

                    } else {

                        // A no-match answer returns the panel to step 1 so the user can correct
                        // the fields, and the toast explains why.
                        LinearLayout locationStep1 = (LinearLayout) findViewById(R.id.locationStep1);
                        LinearLayout locationStep2 = (LinearLayout) findViewById(R.id.locationStep2);

                        LinearLayout locationBtnStep1 = (LinearLayout) findViewById(R.id.locationBtnStep1);
                        TextView txtLocation = (TextView) findViewById(R.id.location2);

                        locationStep2.setVisibility(View.GONE);
                        locationStep1.setVisibility(View.VISIBLE);
                        locationBtnStep1.setVisibility(View.VISIBLE);

                        Toast.makeText(getApplicationContext(), getString(R.string.notFoundScheduleLocalisation), Toast.LENGTH_SHORT).show();
                        txtLocation.setText(getString(R.string.none));
                    }
                }
            }, new Response.ErrorListener() {
                // Errors are only logged. Step 2 stays visible and no cache is written.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("MainActivity", "error: " + error);
                }
            });

            // With caching off, Volley sends every lookup to the server instead of answering from
            // its cache.
            request.setShouldCache(false);
            queue.add(request);
        }

    }

    public void hideTime(View v) {
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
        RelativeLayout bg_time = (RelativeLayout) findViewById(R.id.bg_time);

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
        bg_time.setVisibility(View.VISIBLE);

        bg.setAlpha(1);
        bg_time.setAlpha(1);

        bg_time.setTranslationY(0);
        bg_time.animate().translationY(1000).alpha(0);
        bg.animate().alpha(0);

        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        RelativeLayout bg = (RelativeLayout) findViewById(R.id.bg);
                        RelativeLayout bg_time = (RelativeLayout) findViewById(R.id.bg_time);

                        bg.setVisibility(View.GONE);
                        bg_time.setVisibility(View.GONE);
                    }
                },
                300);
    }

    /**
     * Background fetch of the schedule for either the login address or the extra location, chosen
     * through typeCity. onPostExecute rebuilds alarms of type 1 from the result. The fetched body
     * is not written to preferences here.
     */
    public class AsyncHarm extends AsyncTask<String, String, String> {

        /**
         * The connection is held in a field so the finally block in doInBackground can disconnect
         * it on every path.
         */
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... arg0) {

            try {

                SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

                String city = "";
                String address = "";
                String nr = "";

                int organisation_id = sharedpreferences.getInt("Organisation", 0);

                String notification_city_check = sharedpreferences.getString("notificationCity", "");

                // With no extra city stored, typeCity is forced to 0 so the request falls back to
                // the login address.
                if ("".equals(notification_city_check)) {
                    typeCity = 0;
                }

                // 0 = login address, otherwise the extra notification location
                if (typeCity == 0) {

                    city = sharedpreferences.getString("LoginCity", "");
                    address = sharedpreferences.getString("LoginAddress", "");
                    nr = sharedpreferences.getString("LoginNr", "");

                }else{

                    city = sharedpreferences.getString("notificationCity", "");
                    address = sharedpreferences.getString("notificationAddress", "");
                    nr = sharedpreferences.getString("notificationNr", "");
                }

                // Same space and letter mapping as setLocation, applied to whichever location was
                // chosen above.
                city = city.replace(" ","%20");
                city = city.replace("Ą","{A}");
                city = city.replace("Ć","{C}");
                city = city.replace("Ę","{E}");
                city = city.replace("Ł","{L}");
                city = city.replace("Ń","{N}");
                city = city.replace("Ó","{O}");
                city = city.replace("Ś","{S}");
                city = city.replace("Ź","{X}");
                city = city.replace("Ż","{Z}");

                city = city.replace("ą","{a}");
                city = city.replace("ć","{c}");
                city = city.replace("ę","{e}");
                city = city.replace("ł","{l}");
                city = city.replace("ń","{n}");
                city = city.replace("ó","{o}");
                city = city.replace("ś","{s}");
                city = city.replace("ź","{x}");
                city = city.replace("ż","{z}");

                address = address.replace(" ","%20");
                address = address.replace("Ą","{A}");
                address = address.replace("Ć","{C}");
                address = address.replace("Ę","{E}");
                address = address.replace("Ł","{L}");
                address = address.replace("Ń","{N}");
                address = address.replace("Ó","{O}");
                address = address.replace("Ś","{S}");
                address = address.replace("Ź","{X}");
                address = address.replace("Ż","{Z}");

                address = address.replace("ą","{a}");
                address = address.replace("ć","{c}");
                address = address.replace("ę","{e}");
                address = address.replace("ł","{l}");
                address = address.replace("ń","{n}");
                address = address.replace("ó","{o}");
                address = address.replace("ś","{s}");
                address = address.replace("ź","{x}");
                address = address.replace("ż","{z}");

                nr = nr.replace(" ","%20");
                nr = nr.replace("Ą","{A}");
                nr = nr.replace("Ć","{C}");
                nr = nr.replace("Ę","{E}");
                nr = nr.replace("Ł","{L}");
                nr = nr.replace("Ń","{N}");
                nr = nr.replace("Ó","{O}");
                nr = nr.replace("Ś","{S}");
                nr = nr.replace("Ź","{X}");
                nr = nr.replace("Ż","{Z}");

                nr = nr.replace("ą","{a}");
                nr = nr.replace("ć","{c}");
                nr = nr.replace("ę","{e}");
                nr = nr.replace("ł","{l}");
                nr = nr.replace("ń","{n}");
                nr = nr.replace("ó","{o}");
                nr = nr.replace("ś","{s}");
                nr = nr.replace("ź","{x}");
                nr = nr.replace("ż","{z}");

                // A malformed URL returns the exception text. onPostExecute cannot parse that as
                // JSON and so leaves the alarms untouched.
                url = new URL("http://schedule-api.example/client/api/v1_5/listview.php?login="+organisation_id+"&city="+city+"&address="+address+"&nr="+nr);

            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {

                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(READ_TIMEOUT);
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setRequestMethod("GET");
                // The method is GET, set just above; this call does not write a request body here.
                conn.setDoOutput(true);

            } catch (IOException e1) {

                e1.printStackTrace();
                return e1.toString();
            }

            try {

                // getResponseCode sends the request. Any status other than 200 yields the string
                // "unsuccessful" instead of a body.
                int response_code = conn.getResponseCode();

                if (response_code == HttpURLConnection.HTTP_OK) {

                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;

                    // readLine strips line breaks, so the body is joined into one line; this does
                    // not affect JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }
                    return(result.toString());

                } else {
                    return("unsuccessful");
                }

            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
                // The finally block runs on every path after the return value is computed, both on
                // success and after an IOException.
                conn.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result) {

            List<Lists> data=new ArrayList<>();

            try {

                // Error text or "unsuccessful" throws here, before clearAlarmDate runs, so a
                // failed fetch keeps every existing alarm.
                JSONArray jArray = new JSONArray(result);

                // Calendar months start at 0, hence the +1.
                Calendar cal1 = Calendar.getInstance();
                int month = cal1.get(cal1.MONTH)+1;
                int year = cal1.get(cal1.YEAR);
                int day = cal1.get(cal1.DATE);

                // Zero padding makes the string match the server's yyyy-MM-dd form; for example
                // month 3 and day 5 become "-03-05".
                String todayDate = year+"-"+(month < 10?"0"+month:""+month)+"-"+(day < 10?"0"+day:""+day);
                int j = 0;

                String dateNow = "";

                // Every alarm is cancelled before the loop arms the groups from this result.
                clearAlarmDate();

                for (int i=0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    Lists lists = new Lists();
                    Log.e("Results2", jsonObject.getString("address") );
                    lists.address = jsonObject.getString("address");
                    lists.data = jsonObject.getString("date");
                    lists.data_day = jsonObject.getString("date_day");
                    lists.data_month = jsonObject.getString("date_month");
                    lists.data_name = jsonObject.getString("date_name");
                    lists.container = jsonObject.getInt("container");
                    lists.container_name = jsonObject.getString("container_name");

                    // Parsing yyyy-MM-dd gives midnight local time on that day. The reformatted
                    // copy is only printed.
                    String input_date=lists.data;
                    SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
                    Date dt1 = null;
                    try {
                        dt1 = format1.parse(input_date);
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        String date1 = format2.format(dt1);
                        System.out.println(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");

                    // Today's midnight is already in the past, so after() alone would drop today's
                    // entries; the string comparison with todayDate keeps them. Earlier dates are
                    // skipped.
                    if(dt1.after(new Date()) || lists.data.equals(todayDate) ){

                        String data_save = lists.container_name;

                        // same day as the previous entry: collect container names
                        if(dateNow.equals(lists.data) && j>0) {

                            setContainer2 += ", "+lists.container_name;
                        }

                        if(!dateNow.equals(lists.data)) {


                            if ("".equals(dateNow)){
                                dateNow = lists.data;
                                setContainer2 = ""+lists.container_name;
                            }

                            // type = 1 stores and arms the alarm under the second-location keys.
                            setAlarmDate(dateNow, setContainer2, 1);

                            Log.e("Results3", "1");

                            setContainer2 = ""+lists.container_name;
                        }

                        dateNow = lists.data;

                        j++;

                    }

                }
                // Reset so the next fetch defaults to the login address unless a caller sets
                // typeCity again.
                typeCity = 0;

            } catch (JSONException e) {
            }

        }

    }

    /**
     * 0 selects the login address in AsyncHarm, any other value the extra location. Callers set it
     * to 1, and each parsing loop resets it to 0 when it finishes.
     */
    int typeCity = 0;

    /**
     * Comma-joined container names for the date currently being grouped. The loops in AsyncHarm
     * and getSavedLists share it, and each loop overwrites it on its first qualifying entry.
     */
    String setContainer2 = "";

    /**
     * Rebuilds every alarm from cached JSON without going to the network. It reads LastResults for
     * the login address (type 0) and LastLocationResults for the extra location (type 1).
     */
    private void getSavedLists(){


        // Clearing first means alarms for dates no longer in a cache, for a removed extra
        // location, or at an old hour and minute do not survive the rebuild.
        clearAlarmDate();

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        String lastResults = sharedpreferences.getString("LastResults", "");
        String lastLocationResults = sharedpreferences.getString("LastLocationResults", "");

        // With no cached login results, no login-address alarm is armed; the extra-location block
        // below still runs.
        if (lastResults != null && !"".equals(lastResults)) {

            final List<Lists> data=new ArrayList<>();

            try {

                // A JSONException anywhere stops this cache's loop. Dates already armed stay
                // armed, and the other cache is still processed.
                JSONArray jArray = new JSONArray(lastResults);

                Calendar cal1 = Calendar.getInstance();
                int month = cal1.get(cal1.MONTH)+1;
                int year = cal1.get(cal1.YEAR);
                int day = cal1.get(cal1.DATE);

                // Same zero-padded today string as in AsyncHarm, used to keep today's entries.
                String todayDate = year+"-"+(month < 10?"0"+month:""+month)+"-"+(day < 10?"0"+day:""+day);
                int j = 0;

                String dateNow = "";

                // Grouping example: entries P on date d1, G on d1, then M on d2. The first entry
                // arms d1 with "P". G extends the names to "P, G". M re-arms d1 with "P, G",
                // replacing the stored "P" under the same key, then starts "M". The call after the
                // loop arms d2 with "M". Only neighbouring entries are merged, so the list must be
                // sorted by date.
                for (int i=0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    Lists lists = new Lists();
                    Log.e("Results1", jsonObject.getString("address") );
                    lists.address = jsonObject.getString("address");
                    lists.data = jsonObject.getString("date");
                    lists.data_day = jsonObject.getString("date_day");
                    lists.data_month = jsonObject.getString("date_month");
                    lists.data_name = jsonObject.getString("date_name");
                    lists.container = jsonObject.getInt("container");
                    lists.container_name = jsonObject.getString("container_name");

                    String input_date=lists.data;
                    SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
                    Date dt1 = null;
                    try {
                        dt1 = format1.parse(input_date);
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        String date1 = format2.format(dt1);
                        System.out.println(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");

                    // Past dates are skipped; today's date is kept through the string comparison,
                    // as in AsyncHarm.
                    if(dt1.after(new Date()) || lists.data.equals(todayDate) ){

                        String data_save = lists.container_name;

                        if(dateNow.equals(lists.data) && j>0) {

                            setContainer2 += ", "+lists.container_name;
                        }

                        if(!dateNow.equals(lists.data)) {


                            if ("".equals(dateNow)){
                                dateNow = lists.data;
                                setContainer2 = ""+lists.container_name;
                            }

                            // type = 0 uses the plain yyyyMMdd key and request code.
                            setAlarmDate(dateNow, setContainer2, 0);

                            Log.e("DateType1", ""+dateNow+" "+setContainer2);

                            setContainer2 = ""+lists.container_name;
                        }

                        dateNow = lists.data;

                        data.add(lists);

                        j++;

                    }

                }
                // The last date has no later date to arm it in the loop, so it is armed here.
                if (j > 0) setAlarmDate(dateNow, setContainer2, 0);
                typeCity = 0;

            } catch (JSONException e) {
            }

        }


        // The extra location's cache is grouped the same way, but every call uses type 1 so its
        // keys and request codes stay apart from the login address's.
        if (lastLocationResults != null && !"".equals(lastLocationResults)) {

            final List<Lists> data=new ArrayList<>();

            setContainer2 = "";

            try {

                JSONArray jArray = new JSONArray(lastLocationResults);

                Calendar cal1 = Calendar.getInstance();
                int month = cal1.get(cal1.MONTH)+1;
                int year = cal1.get(cal1.YEAR);
                int day = cal1.get(cal1.DATE);

                String todayDate = year+"-"+(month < 10?"0"+month:""+month)+"-"+(day < 10?"0"+day:""+day);
                int j = 0;

                String dateNow = "";

                for (int i=0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);

                    Lists lists = new Lists();
                    Log.e("Results1", jsonObject.getString("address") );
                    lists.address = jsonObject.getString("address");
                    lists.data = jsonObject.getString("date");
                    lists.data_day = jsonObject.getString("date_day");
                    lists.data_month = jsonObject.getString("date_month");
                    lists.data_name = jsonObject.getString("date_name");
                    lists.container = jsonObject.getInt("container");
                    lists.container_name = jsonObject.getString("container_name");

                    String input_date=lists.data;
                    SimpleDateFormat format1=new SimpleDateFormat("yyyy-MM-dd");
                    Date dt1 = null;
                    try {
                        dt1 = format1.parse(input_date);
                        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
                        String date1 = format2.format(dt1);
                        System.out.println(date1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");

                    if(dt1.after(new Date()) || lists.data.equals(todayDate) ){

                        String data_save = lists.container_name;

                        if(dateNow.equals(lists.data) && j>0) {

                            setContainer2 += ", "+lists.container_name;
                        }

                        if(!dateNow.equals(lists.data)) {


                            if ("".equals(dateNow)){
                                dateNow = lists.data;
                                setContainer2 = ""+lists.container_name;
                            }

                            // type = 1 uses the "_2" preference key and the "2"-prefixed request
                            // code, so the two locations never overwrite each other's alarm on the
                            // same day.
                            setAlarmDate(dateNow, setContainer2, 1);

                            Log.e("DateType2", ""+dateNow+" "+setContainer2);

                            setContainer2 = ""+lists.container_name;
                        }

                        dateNow = lists.data;

                        data.add(lists);

                        j++;

                    }

                }
                // The last date has no later date to arm it in the loop, so it is armed here.
                if (j > 0) setAlarmDate(dateNow, setContainer2, 1);
                typeCity = 0;

            } catch (JSONException e) {
            }

        }
    }

    /**
     * Cancels scheduled AlarmReceiver broadcasts. A cancel matches a PendingIntent by request code
     * and an equal Intent, so one Intent for AlarmReceiver serves every code.
     */
    private void clearAlarmDate(){

        Intent intent = new Intent(this, AlarmReceiver.class);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar day = Calendar.getInstance();

        // Walks 500 calendar days from today, so the codes of next year's dates are cancelled too.
        // request codes are yyyyMMdd, with a "2" prefix for the second location
        for(int n=0; n<500; n++, day.add(Calendar.DATE, 1)){

            // yyyyMMdd gives an eight-digit int. The "2" prefix makes a nine-digit code no larger
            // than 299991231, well under Integer.MAX_VALUE (2147483647), so parseInt never
            // overflows.
            int dateCode = Integer.parseInt(dateFormat.format(day.getTime()));

            int secondLocationCode = Integer.parseInt("2"+dateCode);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Request code 0 is cancelled on every pass as well as both date codes.
            alarmManager.cancel(PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT));
            alarmManager.cancel(PendingIntent.getBroadcast(this, dateCode, intent, PendingIntent.FLAG_ONE_SHOT));
            alarmManager.cancel(PendingIntent.getBroadcast(this, secondLocationCode, intent, PendingIntent.FLAG_ONE_SHOT));

        }

    }

    int setAlarmDateCount = 0;

    /**
     * Stores the container names for one date and arms a wake-up broadcast to AlarmReceiver at the
     * chosen hour and minute. datePar must be in yyyy-MM-dd form. type 1 gives the extra
     * location's key and request code; any other value gives the login address's.
     */
    private void setAlarmDate(String datePar, String containersPar, int type){

        setAlarmDateCount++;

        PendingIntent pendingIntent;

        SharedPreferences sharedpreferences = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        // Same defaults as setTimeNotify: the listed day itself at 07:00.
        int notification_day = sharedpreferences.getInt("notificationDay", 0);
        int notification_hour = sharedpreferences.getInt("notificationHour", 7);
        int notification_minute = sharedpreferences.getInt("notificationMinute", 0);

        String date = datePar;

        // notify on the day before the collection
        if(notification_day == 1){
            Calendar cal = Calendar.getInstance();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            try {
                // If parsing fails, cal keeps the current time and the following line moves it to
                // the day before today.
                cal.setTime(sdf.parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Calendar.add rolls months and years, so a date ending "-03-01" moves to the last day
            // of February.
            cal.add(cal.DATE, -1);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            date = sdf2.format(cal.getTime());

        }

        // The substrings assume exactly yyyy-MM-dd: year at 0–4, month at 5–7, day at 8–10. The
        // month is reduced by 1 because Calendar months start at 0.
        int myYear = Integer.parseInt(date.substring(0, 4));
        int myMonth = Integer.parseInt(date.substring(5, 7)) - 1;
        int myDay = Integer.parseInt(date.substring(8, 10));

        // The key is built after the day-before shift, so it names the day the alarm fires, not
        // the listed date.
        String dateKey = date.replace("-","");

        SharedPreferences.Editor editor2 = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
        if(type==1) {
            editor2.putString(dateKey + "_2", containersPar);
        }else{
            editor2.putString(dateKey , containersPar);
        }

        // An entry is stored even when the alarm time has already passed and no alarm is armed
        // below.
        editor2.apply();

        if(type==1) {
            // The "2" prefix keeps the extra location's request code apart from the login
            // address's for the same day.
            dateKey = "2"+dateKey;
            Log.e("Date2", ""+dateKey);
        }else{
            Log.e("Date1", ""+dateKey);
        }

            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            pendingIntent = PendingIntent.getBroadcast(this, Integer.parseInt(dateKey), new Intent(this, AlarmReceiver.class), PendingIntent.FLAG_ONE_SHOT);

            // alarm time: the chosen hour and minute on that day
            Calendar c = Calendar.getInstance();
            // Only the fields set here change; the milliseconds keep the current time's value.
            c.set(Calendar.YEAR, myYear);
            c.set(Calendar.MONTH, myMonth);
            c.set(Calendar.DAY_OF_MONTH, myDay);
            c.set(Calendar.HOUR_OF_DAY, notification_hour);
            c.set(Calendar.MINUTE, notification_minute);
            c.set(Calendar.SECOND, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            SimpleDateFormat dateF = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat dateF2 = new SimpleDateFormat("k");
            Date d1 = new Date();
            Date d12 = new Date();
            int dateNow = Integer.parseInt(dateF.format(d1));
            int dateHourNow = Integer.parseInt(dateF2.format(d12));

            // compare in whole seconds
            int dateToProceed = Integer.parseInt((""+System.currentTimeMillis()).substring(0, 10));
            int dateAlarm = Integer.parseInt((""+c.getTimeInMillis()).substring(0, 10));

            // Only future times are armed. If same-day notification is chosen and the hour has
            // already passed today, today's alarm is skipped.
            if (dateToProceed < dateAlarm) {

                int dateAlarm2 = Integer.parseInt((""+c.getTimeInMillis()).substring(0, 10));

                // RTC_WAKEUP uses wall-clock time and wakes the device to deliver the broadcast.
                alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);

            }
    }

    /**
     * super finishes the activity; overridePendingTransition then applies the backward slide pair
     * to that exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.layout.slide_back,  R.layout.slide2_back);
    }
}
