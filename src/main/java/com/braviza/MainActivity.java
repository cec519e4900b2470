/*
 * Runs the main screen of a schedule app that lists dated container collections, keeping all
 * persistent state in the private preferences file "com.braviza". onCreate applies the saved theme
 * and language and fills the organisation details. It then either rebuilds the list from the saved
 * JSON (getListSaved) or downloads a new one (AsyncLogin). AsyncLogin saves the raw response as
 * LastResults, shows it, clears and re-arms reminder alarms through clearAlarmDate and
 * setAlarmDate, and also arms alarms for a second saved schedule. Overlay panels share the dim
 * backdrop R.id.bg; they slide in with view animations and are made GONE after a Handler delay.
 * The fields dateRange, dateRangeMonth, setContainer, TipsOpen and InstructionOpen carry state
 * between the list filter, the heading text and the back key.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods that take a View never read it, and the code itself calls several of them
 * with null to reuse their animations.
 */
public class MainActivity extends AppCompatActivity {
   
    /**
     * Looked up again and given a new ListsAdapter and LinearLayoutManager each time getListSaved
     * or AsyncLogin rebuilds the list; getLists hides it while a rebuild is pending.
     */
    private RecyclerView mRVSchedule;
    /**
     * Replaced on every rebuild rather than updated, so the list always reflects the last parsed
     * JSON.
     */
    private ListsAdapter mAdapter;
    private Context mContext;
    
        /**
         * Shake listener that onResume registers with mAccelerometer and onPause removes; its
         * callback advances the stored tip number.
         */
        private ShakeDetector mShakeDetector;
        private SensorManager mSensorManager;
        /**
         * SensorManager.getDefaultSensor gives null when the device has no accelerometer, and this
         * value is passed as it is to registerListener in onResume.
         */
        private Sensor mAccelerometer;
        
        private RequestQueue queue;
        
        /**
         * Both download tasks pass these values to HttpURLConnection in milliseconds: ten seconds
         * to open the connection and fifteen seconds for each read.
         */
        public static final int CONNECTION_TIMEOUT=10000;
        public static final int READ_TIMEOUT=15000;
        
        /**
         * Panel selector that showInstruction sets and hideInstruction reads: 11 selects the
         * payment panel, 12 the cleaning panel, and any other value the container panel
         * bg2_plastic.
         */
        int containerType = 0;
        /**
         * Starts at 1 and onResume adds one before testing it. The first resume after onCreate
         * therefore gives 2 and is skipped, and only later resumes (3 and up) reload the saved
         * list.
         */
        int countResume = 1;
        /**
         * 0 shows upcoming collections; 1, 2 and 3 show the current month, the previous month and
         * the month before that. Any value other than 0 makes getListSaved filter by dateRangeMonth.
         */
        int dateRange = 0;
        
        /**
         * Unix time in seconds after which getLists may download again. It stays null until an
         * AsyncLogin run parses a JSON array, so every refresh before that uses the saved list.
         */
        Long timeAfterRefresh = null;
        
        /**
         * Month filter in the form "yyyy-MM", with the month zero-padded. dateRange1, dateRange2
         * and dateRange3 set it, getListSaved compares each entry's date with it, and setMain
         * shows it in the heading.
         */
        String dateRangeMonth = "";
        
            /**
             * 1 while the tips panel is on screen. showTips only slides the panel in when this is
             * 0, hideTips and onResume clear it, and onBackPressed checks it to close the tips
             * before offering to quit.
             */
            int TipsOpen = 0;
            /**
             * Names of the other containers collected on the first shown date, joined with commas.
             * getListSaved and AsyncLogin build it, and setMain adds it to the main heading when
             * dateRange is 0.
             */
            String setContainer = "";
            /**
             * Running list of container names for one date while alarms are armed. Each change of
             * date hands the list to setAlarmDate and restarts it with the current entry's name.
             */
            String setContainer2 = "";
        
        /**
         * Language code. onCreate leaves it as "en", "uk" or "pl", and both download tasks send it
         * as the lang query parameter.
         */
        String lang = "";
        
        /**
         * Stays 0 until getListSaved finishes its first parse, then becomes 1. While it is 0,
         * getListSaved and AsyncLogin may add names to setContainer.
         */
        int setContainerCount = 0;
        int setAlarmDateCount = 0;
        
        /**
         * A value of 1 selects BlindTheme and the black variants of the face images; it is read
         * once from preferences in onCreate.
         */
        int blindMode = 0;
        
        Context context;
        
        /**
         * 1 while a panel from showInstruction is open; onBackPressed closes that panel first when
         * the flag is set.
         */
        int InstructionOpen = 0;
        
        /**
         * Order matters here. The theme is set before the layout is inflated, the locale is
         * switched before the getString calls that fill views, and LastActivity is read before it
         * is overwritten with 1 further down.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            
            // Every method in this class opens this same preferences file by name, so any key
            // written here is seen by the others at once.
            SharedPreferences prefs = this.getSharedPreferences(
              "com.braviza", Context.MODE_PRIVATE);
            blindMode = prefs.getInt("blindMode", 0);
                     
            // setTheme has to run before setContentView, because views take their styling when the
            // layout is inflated.
            if(blindMode==1) setTheme(R.style.BlindTheme);
            else setTheme(R.style.AppTheme);
            
            setContentView(R.layout.activity_main);
            
            // An empty value means no language was saved; the resource string R.string.lang then
            // supplies the default from the app resources for the device locale.
            lang = prefs.getString("Lang", "");
            
            // If either value is empty, the Login screen is started below.
            String LoginCity = prefs.getString("LoginCity", "");
            String ver = prefs.getString("Ver163", "");
            
            String OrganisationName = prefs.getString("OrganisationName", "");
            String OrganisationAddress = prefs.getString("OrganisationAddress", "");
            String OrganisationLongName = prefs.getString("OrganisationLongName", "");
            String OrganisationEmail = prefs.getString("OrganisationEmail", "");
            String OrganisationTel = prefs.getString("OrganisationTel", "");
            String OrganisationSubName = prefs.getString("OrganisationSubName", "");
            String OrganisationLog = prefs.getString("OrganisationLog", "");
    
            
                if("".equals(lang)) {
                    lang = getString(R.string.lang);
                }
                
                // The chosen language, or the resource default when none is chosen, picks the
                // branch. Anything else falls back to English. Each branch replaces the default
                // locale and the base resources so later getString calls use that language.
                if("en".equals(lang)){
                    lang = "en";
                
                    if(lang!=null)
                    {
                        Locale myLocale = new Locale(lang);
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
                    }
                    
                }else

                if("uk".equals(lang)){
                    lang = "uk";
                    
                    if(lang!=null)
                    {
                        Locale myLocale = new Locale(lang);
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
                    }
                    
                }else
                if("pl".equals(lang)){
                    lang = "pl";
                    
                    if(lang!=null)
                    {
                        Locale myLocale = new Locale(lang);
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
                    }
                
                }else{
                    
                    if(lang!=null)
                    {
                        lang = "en";
                        
                        Locale myLocale = new Locale(lang);
                        Locale.setDefault(myLocale);
                        Configuration config = new Configuration();
                        config.locale = myLocale;
                        getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
                    }
                }

            
                // Resets the tip flag, so the first shake slides the tips panel in instead of only
                // swapping its text.
                TipsOpen = 0;
                
                // Login is started on top, but onCreate does not return here. The rest of the
                // setup still runs with whatever values are stored, empty ones included.
                if("".equals(LoginCity) || "".equals(ver)) {
                    Intent intent = new Intent(this, Login.class);
                    startActivity(intent);
                }
                    
            
            // Two faces loaded from the app's assets: the bold one for titles and container
            // headings, the regular one for menus and body text.
            Typeface titleFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
            Typeface menuFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
            
            final ImageView img = (ImageView) findViewById(R.id.imageView4);
            
            TextView txtLogin1 = (TextView) findViewById(R.id.txtLogin1);
            TextView txtLogin1_step = (TextView) findViewById(R.id.txtLogin1_step);
            TextView txtLogin2 = (TextView) findViewById(R.id.txtLogin2);
            TextView txtLogin2_step = (TextView) findViewById(R.id.txtLogin2_step);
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
            TextView txtType1 = (TextView) findViewById(R.id.txtType1);
            TextView txtType1_glass = (TextView) findViewById(R.id.txtType1_glass);
            TextView txtType1_mix = (TextView) findViewById(R.id.txtType1_mix);
            TextView txtType1_huge = (TextView) findViewById(R.id.txtType1_huge);
            TextView txtType1_electro = (TextView) findViewById(R.id.txtType1_electro);
            TextView txtType1_material = (TextView) findViewById(R.id.txtType1_material);
            TextView txtType1_payment = (TextView) findViewById(R.id.txtType1_payment);
            TextView txtType1_cleaning = (TextView) findViewById(R.id.txtType1_cleaning);
            TextView txtEptTitle = (TextView) findViewById(R.id.txtEptTitle);
            TextView txtEmptext = (TextView) findViewById(R.id.txtEmptext);
            
            TextView tipTitle = (TextView) findViewById(R.id.tipTitle);
            TextView tipText = (TextView) findViewById(R.id.tipText);
        
            RelativeLayout bg5Tips = (RelativeLayout) findViewById(R.id.bg5_tips);
    
            
            txtLogin1.setTypeface(titleFont);
            txtLogin1_step.setTypeface(titleFont);
            txtLogin2.setTypeface(menuFont);
            txtLogin2_step.setTypeface(menuFont);
            txtMain.setTypeface(menuFont);
            txtMain_step.setTypeface(menuFont);
            bottomCalendar.setTypeface(menuFont);
            bottomCamera.setTypeface(menuFont);
            bottomInfo.setTypeface(menuFont);
            bottomMaps.setTypeface(menuFont);
            txtManager.setTypeface(menuFont);
            txtType1.setTypeface(titleFont);
            txtType1_glass.setTypeface(titleFont);
            txtType1_mix.setTypeface(titleFont);
            txtType1_huge.setTypeface(titleFont);
            txtType1_electro.setTypeface(titleFont);
            txtType1_material.setTypeface(titleFont);
            txtType1_payment.setTypeface(titleFont);
            txtType1_cleaning.setTypeface(titleFont);
            txtEptTitle.setTypeface(titleFont);
            txtEmptext.setTypeface(menuFont);
            tipTitle.setTypeface(titleFont);
            tipText.setTypeface(menuFont);
    
            // Organisation details saved in preferences fill the header and the organisation
            // panel. A missing key shows as empty text, and the email and phone lines keep their
            // localized prefix.
            txtLogin1.setText(OrganisationName);
            txtLogin1_step.setText(OrganisationName);
            txtLogin2.setText(OrganisationSubName);
            txtLogin2_step.setText(OrganisationSubName);
            txtEmail.setText(getString(R.string.email)+". "+OrganisationEmail);
            txtTel.setText(getString(R.string.phone)+" "+OrganisationTel);
            txtManagerAddress.setText(OrganisationAddress);
            txtManagerLongName.setText(OrganisationLongName);
            
            // Glide fetches the logo only when a value is stored. The placeholder stays while it
            // loads and also replaces it when loading fails.
            if(!"".equals(OrganisationLog)) {
                Glide
                        .with(MainActivity.this)
                        .load(OrganisationLog)
                        .placeholder(R.drawable.no_picture_thumb)
                        .error(R.drawable.no_picture_thumb)
                        .into(img);
            }
    
            // Read here, before the same key is set to 1 further down, so the branch below sees
            // the value left by the previous visit to another screen.
            int lastActivity = prefs.getInt("LastActivity", 0);
            Log.e("LastActivity", "" + lastActivity);
    
            ConnectivityManager connMgr = (ConnectivityManager)
                        getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when no network is active, so the null test
                // has to come first.
                if (networkInfo != null && networkInfo.isConnected()) {
            
                    // A stored 2 or 3 rebuilds the list from the saved JSON without a download.
                    // Any other value shows a "getting new schedule" message in both headings and
                    // starts AsyncLogin, whose result replaces that message.
                    if(lastActivity==2 || lastActivity==3){
                        Log.e("Container3", "2");
                        getListSaved();
                    }else{
                        String refresh = getString(R.string.gettingNewSchedule);
                        txtMain.setText(Html.fromHtml(refresh));
                        txtMain_step.setText(Html.fromHtml(refresh));
                        new AsyncLogin().execute();
                        Log.e("Container3", "1");
                    }
                }else{
    
                    // When offline, only a toast appears. Neither the saved list nor a download is
                    // loaded until a refresh or a later resume.
                    Toast.makeText(getApplicationContext(),getString(R.string.notConnectionRefreshLists), Toast.LENGTH_SHORT).show();
                }
    
    
            // Lets Firebase Messaging create its registration token automatically.
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
            
            // Asks Firebase for the instance ID asynchronously; the listener runs later, when the
            // task completes.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // A failed task has no result to read, so the listener stops here.
                            if (!task.isSuccessful()) {
                                return;
                            }
                
                            // Get new Instance ID token
                            String token = task.getResult().getToken();
                        
                            // The token itself is a credential and is not written to the log
                            Log.d("Token", "1 " + (token != null ? "received" : "null"));
                        }
                    });
                    
                    
            // Opens a chooser of mail apps with a mailto address built from the email read when
            // onCreate ran; the empty chooser title leaves the heading to the system.
            txtEmail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            
                            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", OrganisationEmail, null));
                        
                            MainActivity.this.startActivity(Intent.createChooser(intent, ""));
                        }

                    });
                    
                
            // Reads the phone number again at click time, so a number saved after onCreate is
            // used. ACTION_DIAL only opens the dialer with the number filled in and does not place
            // the call.
            txtTel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                             SharedPreferences prefs = getSharedPreferences(
                                    "com.braviza", Context.MODE_PRIVATE);
            
                            String tel = prefs.getString("OrganisationTel", "");
                        
                            Uri number = Uri.parse("tel:" + tel);
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);
                        }

                    });
                    
                    // Tapping the tips backdrop closes the panel through hideTips, which also
                    // clears TipsOpen.
                    bg5Tips.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideTips();
                        }

                    });
                    
            // Marks this screen as the last one visited. The next onCreate reads this value before
            // rewriting it.
            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
    
                editor.putInt("LastActivity", 1);
                editor.apply();
    
            // Writes the three month labels of the date-range panel once. They are not rewritten
            // if the month changes while this screen stays open.
            dateRange();
                
                ((SwipeRefreshLayout) findViewById(R.id.swipeRefresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    // The swipe spinner is stopped at once, and the reload runs 300 ms later
                    // through getLists, which chooses between a download and the saved list; the
                    // list's own loader shows any progress.
                    @Override
                    public void onRefresh() {

                        Log.e("Refresh", "1");
                        
                        ((SwipeRefreshLayout) findViewById(R.id.swipeRefresh)).setRefreshing(false);
                        
                        android.os.Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                getLists(null);
                            }
                        }, 300);

                    }
                });
                
                // ShakeDetector initialization
                
                mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // The detector is built here, but it only receives readings between onResume and
                // onPause.
                mShakeDetector = new ShakeDetector();
                mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
    
                    @Override
                    public void onShake(int count) {
                        
                            // Shakes do nothing while the preference trick is not 0. Otherwise
                            // each shake vibrates for 100 ms and shows the next tip.
                            SharedPreferences prefs = getSharedPreferences(
                                "com.braviza", Context.MODE_PRIVATE);
                            int trick = prefs.getInt("trick", 0);
                            int Tips = prefs.getInt("Tips", 0);
                            
                            if(trick==0){
                                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(100);

                                // cycle through the tips 1..19
                                Tips++;

                                if(Tips>19){Tips = 1;}

                                // Example: a stored 19 becomes 20 and wraps to 1, so tip 1 is
                                // shown. The new number is saved, so the next shake, even after a
                                // restart, continues from it.
                                showTips(Tips);

                                SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();

                                editor.putInt("Tips", Tips);
                                editor.apply();
                                
                                Log.e("Shake", ""+count);
                            }
                    }
                });
        }
        
        /**
         * Fills the labels dateLast1 to dateLast3 with the current month and the two before it,
         * each as month name and year. The same arithmetic picks the months that dateRange1 to
         * dateRange3 filter on.
         */
        private void dateRange(){
            
            TextView dateLast1 = (TextView) findViewById(R.id.dateLast1);
            TextView dateLast2 = (TextView) findViewById(R.id.dateLast2);
            TextView dateLast3 = (TextView) findViewById(R.id.dateLast3);
    
            Calendar c = Calendar.getInstance();
    
            // Calendar.MONTH counts from 0, so one is added to get the 1-based numbers that
            // getMonth expects.
            int month = c.get(Calendar.MONTH);
            month = month+1;
    
            int year = c.get(Calendar.YEAR);
    
            // Calendar.MONTH is zero-based, so it already is last month's number
            int month2 = c.get(Calendar.MONTH);
            int year2 = c.get(Calendar.YEAR);
    
    
    
                // The number two months back in 1-based terms. It comes out as 0 in February and
                // -1 in January.
                int month3 = c.get(Calendar.MONTH)-1;
        
                int year3 = c.get(Calendar.YEAR);
                
                // In January month2 is 0, which stands for December of the previous year.
                if(month2==0) month2 = 12;
                // Example: in February month3 is 0, meaning December; in January it is -1, meaning
                // November.
                if(month3==0) month3 = 12;
                if(month3==-1) month3 = 11;
    
                
                dateLast1.setText(getMonth(month)+" "+year);
                
                // Only the January case can produce December here, so the year goes back by one.
                if(month2==12) year2 = year2-1;
                dateLast2.setText(getMonth(month2)+" "+year2);
                
                // Without a wrap month3 is at most 10. A value of 11 or 12 therefore means the
                // January or February case, and the year goes back by one.
                if(month3>10) year3 = year3-1;
                dateLast3.setText(getMonth(month3)+" "+year3);
    
            Log.e("Month", "" + getMonth(3));
                
        }
        
        /**
         * Maps 1 to 12 onto the localized month names cal01 to cal12, and any other number to an
         * empty string. Every test runs, but at most one of them matches.
         */
        public String getMonth(int number){
            String month = "";
            
                    if(number==1) month = getString(R.string.cal01);

                    if(number==2) month = getString(R.string.cal02);

                    if(number==3) month = getString(R.string.cal03);

                    if(number==4) month = getString(R.string.cal04);

                    if(number==5) month = getString(R.string.cal05);
            
                    if(number==6) month = getString(R.string.cal06);
            
                    if(number==7) month = getString(R.string.cal07);
            
                    if(number==8) month = getString(R.string.cal08);
            
                    if(number==9) month = getString(R.string.cal09);
            
                    if(number==10) month = getString(R.string.cal10);
            
                    if(number==11) month = getString(R.string.cal11);
            
                    if(number==12) month = getString(R.string.cal12);
            
            return month;
        }
        
        /**
         * Back to the upcoming-collections view. dateRangeMonth is left as it is, since it is not read
         * while dateRange is 0.
         */
        public void dateRange(View account) {
            
            dateRange = 0;
    
            // Rebuilds from the saved JSON only, with no download, and then slides the date-range
            // panel away.
            getListSaved();
            hideDateRange(null);
        }
        
        /**
         * Shows the current month. The filter key is built from today's date, then the saved list
         * is rebuilt and the panel closed.
         */
        public void dateRange1(View account) {
            
            dateRange = 1;
            
            Calendar c = Calendar.getInstance();
    
            int month = c.get(Calendar.MONTH);
            month = month+1;
    
            int year = c.get(Calendar.YEAR);
            
            // Single-digit months are zero-padded so the key matches the "yyyy-MM" pattern that
            // getListSaved formats each entry with; for example, month 3 gives "-03" after the
            // year.
            dateRangeMonth = ""+year+"-"+(month<10 ? "0" : "")+month;
    
            getListSaved();
            hideDateRange(null);
        }
        
        /**
         * Shows the previous month. Calendar.MONTH is 0-based, so its raw value is already last
         * month's 1-based number, except in January.
         */
        public void dateRange2(View account) {
            
            dateRange = 2;
            
            Calendar c2 = Calendar.getInstance();
    
            int month2 = c2.get(Calendar.MONTH);
            int year2 = c2.get(Calendar.YEAR);
            
            int year = year2;
            
            // The previous year, worked out in advance and used only when the month wraps.
            year2 = c2.get(Calendar.YEAR)-1;
            
            // In January the raw month 0 becomes 12, December of the previous year.
            if(month2==0){
                month2 = 12;
                year = year2;
            }
            
            // Example: in May the raw month is 4, which gives the key for April of the current
            // year.
            dateRangeMonth = ""+year+"-"+(month2<10 ? "0" : "")+month2;
    
            
            getListSaved();
            hideDateRange(null);
        }
        
        /**
         * Shows the month two back, using the same wrap rules as the third label written by
         * dateRange().
         */
        public void dateRange3(View account) {
            
            dateRange = 3;
            
            Calendar c2 = Calendar.getInstance();
    
            // The raw 0-based month minus one is the 1-based number two months back; for example,
            // June's raw 5 gives 4, April.
            int month2 = c2.get(Calendar.MONTH)-1;
            int year2 = c2.get(Calendar.YEAR);
            
            int year = year2;
            
            year2 = c2.get(Calendar.YEAR)-1;
            
            // In February this gives 0, which becomes December of the previous year.
            if(month2==0){
                month2 = 12;
                year = year2;
            }
            
            // In January this gives -1, which becomes November; the test for 11 below then moves
            // the year back.
            if(month2==-1){
                month2 = 11;
            }
            
            // 12 can only come from the February case, where the year is already set, so assigning
            // it again changes nothing.
            if(month2==12){
                year = year2;
            }
            
            // Without a wrap the value is at most 10, so 11 can only come from the January case.
            if(month2==11){
                year = year2;
            }
            
            dateRangeMonth = ""+year+"-"+(month2<10 ? "0" : "")+month2;
            
            getListSaved();
            hideDateRange(null);
        }
        
        /**
         * Closes the date-range panel. The backdrop fades out while bg_instruction slides 1000 px
         * down and fades, and after 300 ms both become GONE so they stop taking touches.
         */
        public void hideDateRange(View account) {
            
            final RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_instruction);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            // Hides the soft keyboard if a view holds focus, since the panel it may belong to is
            // going away.
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                // Both views are forced visible and opaque first, so the animation always starts
                // from the shown state even if a fade was still running.
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                // Clears any slide offset left by the show animation, so the panel moves down from
                // its resting place.
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               // 300 ms matches the default animator duration, so GONE is applied as the fade
               // ends. The views are looked up again because the Runnable runs later on the main
               // thread.
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg_instruction);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
           
        }
        
        /**
         * Opens the detail panel for a container number, as passed from the list: 11 opens the
         * payment panel, 12 the cleaning panel. Any other number must be numeric, since it is parsed
         * with Integer.parseInt, which throws NumberFormatException otherwise. The date arguments
         * are read only for the payment number 11.
         */
        public void showInstruction(View account, String containerNumber, String containerDate, String containerDateMonth) {

            // The dim backdrop shared by all the panels.
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            RelativeLayout li2;
            
            // For the payment entry, the panel's date line is filled from the day and month that
            // were passed in.
            if("11".equals(containerNumber)) {
                containerType = 11;
                
                li2 = (RelativeLayout) findViewById(R.id.bg2_payment);
                
                TextView date1 = (TextView) findViewById(R.id.txt1_payment);
                
                // The caller passes a short month form. Each calSmallNN that matches is swapped
                // for its full name calNN, and a value that matches none is shown as it was
                // passed.
                String month = containerDateMonth;
    
                if(getString(R.string.calSmall01).equals(month)) month = getString(R.string.cal01);
                
                if(getString(R.string.calSmall02).equals(month)) month = getString(R.string.cal02);
                
                if(getString(R.string.calSmall03).equals(month)) month = getString(R.string.cal03);
                
                if(getString(R.string.calSmall04).equals(month)) month = getString(R.string.cal04);
                
                if(getString(R.string.calSmall05).equals(month)) month = getString(R.string.cal05);
                
                if(getString(R.string.calSmall06).equals(month)) month = getString(R.string.cal06);
    
                if(getString(R.string.calSmall07).equals(month)) month = getString(R.string.cal07);
    
                if(getString(R.string.calSmall08).equals(month)) month = getString(R.string.cal08);
    
                if(getString(R.string.calSmall09).equals(month)) month = getString(R.string.cal09);
    
                if(getString(R.string.calSmall10).equals(month)) month = getString(R.string.cal10);
    
                if(getString(R.string.calSmall11).equals(month)) month = getString(R.string.cal11);
    
                if(getString(R.string.calSmall12).equals(month)) month = getString(R.string.cal12);
                
                // Day first, then the month name, for example "15" followed by the full month.
                date1.setText(containerDate+" "+month);
                Log.e("date1", containerDate+" "+month);
                
                ImageView icon = (ImageView) findViewById(R.id.imageView6_payment);

                icon.setImageResource(R.drawable.ico_payment);
            }else
            if("12".equals(containerNumber)) {
                containerType = 12;
                
                li2 = (RelativeLayout) findViewById(R.id.bg2_cleaning);

                ImageView icon = (ImageView) findViewById(R.id.imageView6_cleaning);

                icon.setImageResource(R.drawable.ico_cleaning);
            } else {
                // Every container number other than 11 and 12 lands here. The same number keys the
                // container details saved in preferences, and a non-numeric value makes parseInt
                // throw before any view changes.
                containerType = Integer.parseInt(containerNumber);   
                
                ImageView icon = (ImageView) findViewById(R.id.imageView6);

                icon.setImageResource(R.drawable.ico_plastic);


                li2 = (RelativeLayout) findViewById(R.id.bg2_plastic);

                RelativeLayout rel4 = (RelativeLayout) findViewById(R.id.rel4);

                TextView text1 = (TextView) findViewById(R.id.txtType1);
                TextView text2 = (TextView) findViewById(R.id.txtType2);
                TextView Txt1 = (TextView) findViewById(R.id.txt1);
                TextView Txt2 = (TextView) findViewById(R.id.txt2);
                TextView Txt3 = (TextView) findViewById(R.id.txt3);
                
                LinearLayout containter_info = (LinearLayout) findViewById(R.id.containter_info);
                
                ScrollView scrollview = ((ScrollView) findViewById(R.id.bgscroll2));
                // Scrolls the shared container panel back to the top, since it may still be
                // scrolled from the previous container.
                scrollview.fullScroll(ScrollView.FOCUS_UP);

                SharedPreferences prefs = getSharedPreferences(
                    "com.braviza", Context.MODE_PRIVATE);
    
                // All details come from preferences keys with the number as suffix, such as
                // ContainerName_3 for container 3; a missing key gives empty text.
                String ContainerName = prefs.getString("ContainerName_"+containerNumber, "");
                String ContainerColor = prefs.getString("ContainerColor_"+containerNumber, "");
                String ContainerColorName = prefs.getString("ContainerColorName_"+containerNumber, "");
                String ContainerInfoYes = prefs.getString("ContainerInfoYes_"+containerNumber, "");
                String ContainerInfoNo = prefs.getString("ContainerInfoNo_"+containerNumber, "");
                String ContainerInfoRemember = prefs.getString("ContainerInfoRemember_"+containerNumber, "");
                // The icon number defaults to "1" when none is saved.
                String ContainerIcon = prefs.getString("ContainerIcon_"+containerNumber, "1");              
              
                String icoName = "ico_container_"+ContainerIcon;

                // getIdentifier looks the drawable up by name at run time, such as
                // ico_container_4, and returns 0 when no drawable has that name.
                icon.setImageResource(getResources().getIdentifier(icoName , "drawable", MainActivity.this.getPackageName()));
                
                    // Only a six-character value is used as a hex colour after "#". Any other
                    // length, empty included, gives a white header, while a six-character value
                    // that is not hex makes parseColor throw.
                    if(ContainerColor.length()!=6) rel4.setBackgroundColor(Color.parseColor("#"+"ffffff"));
                    else rel4.setBackgroundColor(Color.parseColor("#"+ContainerColor));

                text1.setText(ContainerName);
                text2.setText(ContainerColorName);

                // The saved texts carry HTML line breaks but are set as plain text, so the breaks
                // become newlines.
                ContainerInfoYes = ContainerInfoYes.replace("<br />", "\n");
                ContainerInfoNo = ContainerInfoNo.replace("<br />", "\n");
                ContainerInfoRemember = ContainerInfoRemember.replace("<br />", "\n");

                Txt1.setText(ContainerInfoYes);
                Txt2.setText(ContainerInfoNo);
                Txt3.setText(ContainerInfoRemember);

                // The "remember" box is hidden when there is nothing to show in it.
                if("".equals(ContainerInfoRemember)) {
                    containter_info.setVisibility(View.GONE);
                }else{
                    containter_info.setVisibility(View.VISIBLE);
                }
            }
                
                // Each panel, payment and cleaning as well, slides in the same way.
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenHeight=size.y;

                // The backdrop fades in from transparent. The panel gets the full screen height
                // and rises from 2000 px below while fading in, using the default animator
                // duration.
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(0.0f);
                li.animate().alpha(1.0f);
                li2.getLayoutParams().height = screenHeight;
                li2.setAlpha(0.0f);
                li2.setTranslationY(2000);
                li2.animate()
                        .translationY(0)
                        .alpha(1.0f);
                        
                // Makes the back key close this panel instead of showing the quit confirmation.
                InstructionOpen = 1;

        }
        
         /**
          * Closes the instruction panel that containerType names, with the same fade and slide
          * down that hideDateRange uses.
          */
         public void hideInstruction(View account) {
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            RelativeLayout li2 = null;
             
            if(containerType==11) {
                li2 = (RelativeLayout) findViewById(R.id.bg2_payment);
            }else
            if(containerType==12) {
                li2 = (RelativeLayout) findViewById(R.id.bg2_cleaning);
            }else{
                li2 = (RelativeLayout) findViewById(R.id.bg2_plastic);
            }
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               // The Runnable reads containerType when it runs, 300 ms later, so it hides the
               // panel that the field names at that moment.
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = null;
                    
                    if(containerType==11) {
                        li4 = (RelativeLayout) findViewById(R.id.bg2_payment);
                    }else
                    if(containerType==12) {
                        li4 = (RelativeLayout) findViewById(R.id.bg2_cleaning);
                    }else{
                        li4 = (RelativeLayout) findViewById(R.id.bg2_plastic);
                    }
                    
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
    
                // Cleared at once, before the animation ends, so a back press during the fade goes
                // on to the tips or quit checks.
                InstructionOpen = 0;
           
        }
        
        /**
         * Shows the organisation panel bg3, filled in onCreate, with the standard slide-in over
         * the backdrop.
         */
        public void showManager(View account) {

            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg3);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(0.0f);
                li.animate().alpha(1.0f);
                li2.getLayoutParams().height = screenHeight;
                li2.setAlpha(0.0f);
                li2.setTranslationY(2000);
                li2.animate()
                        .translationY(0)
                        .alpha(1.0f);

        }
        
        /**
         * Shows the date-range panel bg_instruction, whose month labels were written by
         * dateRange(); hideDateRange closes the same panel.
         */
        public void showDateRange(View account) {

            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_instruction);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(0.0f);
                li.animate().alpha(1.0f);
                li2.getLayoutParams().height = screenHeight;
                li2.setAlpha(0.0f);
                li2.setTranslationY(2000);
                li2.animate()
                        .translationY(0)
                        .alpha(1.0f);

        }
        
        /**
         * Fills the tip panel for a tip number and slides it in if it is not already showing. Tips
         * 3 and 13 to 19 use the tipsInfo title and the others the tips title, and each body is
         * HTML. A number outside 1 to 19 keeps the previous text.
         */
        private void showTips(int Tips){
            
            TextView text1 = (TextView) findViewById(R.id.tipTitle);
            TextView text2 = (TextView) findViewById(R.id.tipText);
            
            if(Tips==1) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips1)));
            }
            
            if(Tips==2) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips2)));
            }
            
            if(Tips==3) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips3)));
            }
            
            if(Tips==4) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips4)));
            }
            
            if(Tips==5) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips5)));
            }
            
            if(Tips==6) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips6)));
            }
            
            if(Tips==7) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips7)));
            }
            
            if(Tips==8) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips8)));
            }
            
            if(Tips==9) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips9)));
            }
            
            if(Tips==10) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips10)));
            }
            
            if(Tips==11) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips11)));
            }
            
            if(Tips==12) {
                text1.setText(getString(R.string.tips));
                text2.setText(Html.fromHtml(getString(R.string.tips12)));
            }
            
            if(Tips==13) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips13)));
            }
            
            if(Tips==14) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips14)));
            }
            
            if(Tips==15) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips15)));
            }
            
            if(Tips==16) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips16)));
            }
            
            if(Tips==17) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips17)));
            }
            
            if(Tips==18) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips18)));
            }
            
            if(Tips==19) {
                text1.setText(getString(R.string.tipsInfo));
                text2.setText(Html.fromHtml(getString(R.string.tips19)));
            }

            // Only the first tip after the panel was closed is animated; while the panel is open,
            // further shakes just replace its text.
            if(TipsOpen==0){
                
                RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);

                final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg5_tips);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenHeight=size.y;

                    li.setVisibility(View.VISIBLE);
                    li2.setVisibility(View.VISIBLE);
                    li.setAlpha(0.0f);
                    li.animate().alpha(1.0f);
                    li2.getLayoutParams().height = screenHeight;
                    li2.setAlpha(0.0f);
                    li2.setTranslationY(2000);
                    li2.animate()
                            .translationY(0)
                            .alpha(1.0f);
            }
            
            // Set whether or not the panel was animated, so hideTips or onBackPressed can close
            // it.
            TipsOpen = 1;
        }
        
        /**
         * For organisation ids 2 and 39, Reports opens directly with TypeReport 1. For any other
         * id, 0 included, the report panel bg4 slides in, and openInfoReports or openReports later
         * close it before starting Reports.
         */
        public void showReport(View account) {
            
            SharedPreferences prefs = getSharedPreferences(
                    "com.braviza", Context.MODE_PRIVATE);
            int OrganisationId = prefs.getInt("Organisation", 0);
            
            if(OrganisationId==2 || OrganisationId==39) {
                Intent intent = new Intent(this, Reports.class);
                intent.putExtra("TypeReport", 1);
                // makeCustomAnimation takes the enter and exit animation resources for the
                // transition to the new screen.
                Bundle bndlanimation =
                  ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
                startActivity(intent, bndlanimation);
            }else{
                RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
    
                final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg4);
    
                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenHeight=size.y;
    
                    li.setVisibility(View.VISIBLE);
                    li2.setVisibility(View.VISIBLE);
                    li.setAlpha(0.0f);
                    li.animate().alpha(1.0f);
                    li2.getLayoutParams().height = screenHeight;
                    li2.setAlpha(0.0f);
                    li2.setTranslationY(2000);
                    li2.animate()
                            .translationY(0)
                            .alpha(1.0f);
            }

        }
        
        /**
         * Starts the six-step guide: the backdrop fades in and step 1 slides up. Instruction is
         * saved as 1, so AsyncLogin does not start the guide again.
         */
        public void showStep1(View account) {
            
                RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);

                final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step1);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int screenHeight=size.y;

                
                    li.setVisibility(View.VISIBLE);
                    li2.setVisibility(View.VISIBLE);
                    li.setAlpha(0.0f);
                    li.animate().alpha(1.0f);
                    li2.getLayoutParams().height = screenHeight;
                    li2.setAlpha(0.0f);
                    li2.setTranslationY(2000);
                    li2.animate()
                            .translationY(0)
                            .alpha(1.0f);
                            
                SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();

                    editor.putInt("Instruction", 1);
                    editor.apply();
        }
        
        /**
         * Steps 2 to 6 appear over the backdrop left by step 1, so only the panel itself fades in
         * with a short 20 px rise.
         */
        public void showStep2(View account) {

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step2);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;


            li2.setVisibility(View.VISIBLE);

            li2.getLayoutParams().height = screenHeight;
            li2.setAlpha(0.0f);
            li2.setTranslationY(20);

            li2.animate()
                    .translationY(0)
                    .alpha(1.0f);

                        
        }
        
        /**
         * Shown by hideStep2 once step 2 has slid away, with the same short fade-in as showStep2.
         */
        public void showStep3(View account) {

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step3);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;


            li2.setVisibility(View.VISIBLE);

            li2.getLayoutParams().height = screenHeight;
            li2.setAlpha(0.0f);
            li2.setTranslationY(20);

            li2.animate()
                    .translationY(0)
                    .alpha(1.0f);

                        
        }
        
        /**
         * Shown by hideStep3 once step 3 has slid away.
         */
        public void showStep4(View account) {

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step4);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;


            li2.setVisibility(View.VISIBLE);

            li2.getLayoutParams().height = screenHeight;
            li2.setAlpha(0.0f);
            li2.setTranslationY(20);

            li2.animate()
                    .translationY(0)
                    .alpha(1.0f);

                        
        }
        
        /**
         * Shown by hideStep4 once step 4 has slid away.
         */
        public void showStep5(View account) {

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step5);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;


            li2.setVisibility(View.VISIBLE);

            li2.getLayoutParams().height = screenHeight;
            li2.setAlpha(0.0f);
            li2.setTranslationY(20);

            li2.animate()
                    .translationY(0)
                    .alpha(1.0f);

                        
        }
        
        /**
         * The last step, shown by hideStep5; hideStep closes it together with the backdrop.
         */
        public void showStep6(View account) {

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step6);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;


            li2.setVisibility(View.VISIBLE);

            li2.getLayoutParams().height = screenHeight;
            li2.setAlpha(0.0f);
            li2.setTranslationY(20);

            li2.animate()
                    .translationY(0)
                    .alpha(1.0f);

                        
        }
        
        
        /**
         * Step 1 slides 1000 px to the left and fades. After 500 ms it is made GONE, its offset is
         * reset so a later showing starts in place, and step 2 is shown; the backdrop stays.
         */
        public void hideStep1(View account) {
    
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step1);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationX(0);
                li2.animate()
                        .translationX(-1000)
                        .alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               // 500 ms gives the default 300 ms slide time to finish before the next step
               // appears.
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li4 = null;
                    li4 = (RelativeLayout) findViewById(R.id.bg_step1);
                    
                    li4.setVisibility(View.GONE); 
                    li4.setTranslationX(0);
                    
                    showStep2(null);
                } 
               }, 500);
           
        }
        
        /**
         * The same hand-over as hideStep1, from step 2 to step 3.
         */
        public void hideStep2(View account) {
    
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step2);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li2.setVisibility(View.VISIBLE);
                li2.setAlpha(1.0f);   
    
                li2.setTranslationX(0);
                li2.animate()
                        .translationX(-1000)
                        .alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li4 = null;
                    li4 = (RelativeLayout) findViewById(R.id.bg_step2);
                    
                    li4.setVisibility(View.GONE); 
                    li4.setTranslationX(0);
                    
                    showStep3(null);
                    
                } 
               }, 500);
           
        }
        
        /**
         * The same hand-over, from step 3 to step 4.
         */
        public void hideStep3(View account) {
    
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step3);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li2.setVisibility(View.VISIBLE);
                li2.setAlpha(1.0f);   
    
                li2.setTranslationX(0);
                li2.animate()
                        .translationX(-1000)
                        .alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li4 = null;
                    li4 = (RelativeLayout) findViewById(R.id.bg_step3);
                    
                    li4.setVisibility(View.GONE); 
                    li4.setTranslationX(0);
                    
                    showStep4(null);
                    
                } 
               }, 500);
           
        }
        
        /**
         * The same hand-over, from step 4 to step 5.
         */
        public void hideStep4(View account) {
    
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step4);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li2.setVisibility(View.VISIBLE);
                li2.setAlpha(1.0f);   
    
                li2.setTranslationX(0);
                li2.animate()
                        .translationX(-1000)
                        .alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li4 = null;
                    li4 = (RelativeLayout) findViewById(R.id.bg_step4);
                    
                    li4.setVisibility(View.GONE); 
                    li4.setTranslationX(0);
                    
                    showStep5(null);
                    
                } 
               }, 500);
           
        }
        
        /**
         * The same hand-over, from step 5 to step 6.
         */
        public void hideStep5(View account) {
    
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step5);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li2.setVisibility(View.VISIBLE);
                li2.setAlpha(1.0f);   
    
                li2.setTranslationX(0);
                li2.animate()
                        .translationX(-1000)
                        .alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    
                    RelativeLayout li4 = null;
                    li4 = (RelativeLayout) findViewById(R.id.bg_step5);
                    
                    li4.setVisibility(View.GONE); 
                    li4.setTranslationX(0);
                    
                    showStep6(null);
                    
                } 
               }, 500);
           
        }
        
        /**
         * Closes the guide at step 6: the panel and the backdrop leave downward like the other
         * panels and end GONE after 300 ms.
         */
        public void hideStep(View account) {
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_step6);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg_step6);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
           
        }
        
        /**
         * Writes the main heading into txtMain and its copy txtMain_step. In the default view it
         * gives how far away the date is, what is collected and the extra names in setContainer;
         * in a month view it names the month instead. date must be "yyyy-MM-dd", and an unparsable
         * date leaves the time word empty.
         */
        public void setMain(View account, String date, String container, String containers) {
            
            String time = "";
            
            TextView text = (TextView) findViewById(R.id.txtMain);
            final TextView textStep = (TextView) findViewById(R.id.txtMain_step);
            
            // Non-lenient parsing rejects values such as month 13 instead of rolling them over
            // into the next year.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setLenient(false);
            Date today = new Date();

            // today at midnight
            java.util.Date today2 = null;
            String d1 = sdf.format(today);
            try {
                today2 = sdf.parse(d1);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Parsing the pattern's own output cannot fail, so today2 is set when this line runs.
            long todayMs2 = today2.getTime();
    
            java.util.Date Date1 = null;
    
            try {
                Date1 = sdf.parse(date);
                long dateMs = Date1.getTime();
                
                if(dateMs > todayMs2){
                    long diff = dateMs - todayMs2;
                    // Example: a date two days ahead gives 172,800,000 ms, and dividing by
                    // 86,400,000 gives 2.
                    long diffDays = diff / (24 * 60 * 60 * 1000);
    
                    Log.e("Date1", ""+diffDays);
                    
                    // 1 and 2 have words of their own; larger counts read as a phrase with the
                    // number of days.
                    if(diffDays==1) time = getString(R.string.tomorrow);
                    else if(diffDays==2) time = getString(R.string.tomorrow2);
                    else time = getString(R.string.for2)+" "+diffDays+" "+getString(R.string.days);
                }else{
                    // Today, and any earlier date, read as "today".
                    time = getString(R.string.today);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
                // The name is lowercased to fit inside the sentence, and four names are replaced
                // by the phrase used in it; all other names pass unchanged.
                container = container.toLowerCase();
                
                if("papier i tektura".equals(container)) container = "papier i tekturę";
                else if("biodegradowalne".equals(container)) container = "odpady biodegradowalne";
                else if("zmieszane".equals(container)) container = "odpady zmieszane";
                else if("wielkogabarytowe".equals(container)) container = "wielkie gabaryty";
                
            String text2 = "";
            
            // In the default view the heading names the next collection; in a month view it only
            // names the chosen month.
            if(dateRange==0){
                
                Log.e("Container", setContainer);
                
                String containersText = "";
                
                // The assignment inside the test lowercases setContainer in the field itself. An
                // empty value adds nothing to the heading.
                if("".equals(setContainer = setContainer.toLowerCase())) containersText = "";
                else{
                    
                    if("papier i tektura".equals(setContainer)) setContainer = "papier i tekturę";
                    else if("biodegradowalne".equals(setContainer)) setContainer = "odpady biodegradowalne";
                    else if("zmieszane".equals(setContainer)) setContainer = "odpady zmieszane";
                    else if("wielkogabarytowe".equals(setContainer)) setContainer = "wielkie gabaryty";
                    
                    containersText = ", "+setContainer;
                    Log.e("Main 2", ""+containersText);
                }
                
                String deviderContainer = "";
                // Without extra containers the container name starts a new line; with them it
                // stays on the same line.
                if("".equals(containersText)) deviderContainer = "<br>";
                else deviderContainer = " ";
                
                // 11 and 12 get fixed payment and cleaning texts. Any other value builds the time
                // in bold, then willReceived, the container name and the comma-led list of extras,
                // for example "glass , paper".
                if("11".equals(containers)) text2 = "<b>"+time+"</b> "+getString(R.string.passes)+"<br>"+getString(R.string.passesPaymentDate);
                else
                if("12".equals(containers)) text2 = "<b>"+time+"</b> "+getString(R.string.cleaningContainer)+"<br>"+getString(R.string.cleaningContainer2);
                else text2 = "<b>"+time+"</b> "+getString(R.string.willReceived)+deviderContainer+""+container+" "+containersText;
            }else{
                // dateRangeMonth is shown as its raw "yyyy-MM" key.
                text2 = getString(R.string.settedScheduleFor)+"<br><b>"+dateRangeMonth+"</b>";
            }

                    // Both headings receive the same HTML, so the bold text and line breaks render
                    // in each.
                    text.setText(Html.fromHtml(text2));
                    textStep.setText(Html.fromHtml(text2));
                    
                ImageView img = (ImageView) findViewById(R.id.imageView2);
    
                    // The smiling image goes with a set heading; getListSaved and the error paths
                    // switch it back to the neutral face.
                    if(blindMode==1) img.setImageResource(R.drawable.smile_black);
                    else img.setImageResource(R.drawable.smile);
            
    
        }
        
        /**
         * Closes the organisation panel bg3 in the same way that hideDateRange closes its panel.
         */
        public void hideManager(View account) {
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg3);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg3);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
           
        }
        
        /**
         * Closes the report panel bg4; openInfoReports and openReports call it before starting
         * Reports.
         */
        public void hideReport(View account) {
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg4);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg4);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
           
        }
        
        /**
         * Clears TipsOpen before animating, so the next showTips slides the panel in again.
         */
        private void hideTips(){
            
            TipsOpen = 0;
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg5_tips);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg5_tips);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
            
        }
        
        /**
         * Waits 300 ms, the time the hide animation takes, so the panel has left before Reports
         * opens with TypeReport 1.
         */
        public void openInfoReports(View account){
            
            hideReport(null);
            
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    
                    Intent intent = new Intent(MainActivity.this, Reports.class);
                    intent.putExtra("TypeReport", 1);
                    Bundle bndlanimation =
                      ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
                    startActivity(intent, bndlanimation);
                } 
             }, 300);
        }
        
        /**
         * The same as openInfoReports, but it passes TypeReport 2.
         */
        public void openReports(View account){
            
            hideReport(null);
            
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    
                    Intent intent = new Intent(MainActivity.this, Reports.class);
                    intent.putExtra("TypeReport", 2);
                    Bundle bndlanimation =
                      ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
                    startActivity(intent, bndlanimation);
                } 
             }, 300);
        }
        
        /**
         * This method and the three after it open their screens with the same custom transition
         * and keep this screen in the back stack.
         */
        public void openSearch(View account){
            Intent intent = new Intent(this, Search.class);
              Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
              startActivity(intent, bndlanimation);
        }
        
        public void openSettings(View account){
            Intent intent = new Intent(this, Settings.class);
              Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
              startActivity(intent, bndlanimation);
        }
        
        public void openInfo(View account){
            Intent intent = new Intent(this, News.class);
              Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
              startActivity(intent, bndlanimation);
        }
        
        public void openMaps(View account){
            Intent intent = new Intent(this, Map.class);
            Bundle bndlanimation =
                 ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
             startActivity(intent, bndlanimation);
        }
        
        /**
         * Rebuilds the list from the JSON that AsyncLogin saved as LastResults, with no network
         * use. The default view keeps entries dated today or later; a month view keeps entries
         * whose year and month equal dateRangeMonth. Each entry needs address, date, date_day,
         * date_month, date_name, container_name and container, or the whole parse ends in the
         * empty state.
         */
        private void getListSaved() {
            
            SharedPreferences prefs = getSharedPreferences(
                    "com.braviza", Context.MODE_PRIVATE);
            
            String Results = prefs.getString("LastResults", "");
            
            // Nothing is saved yet, so a download is started instead; its result is saved for
            // later calls.
            if("".equals(Results)) {
                new AsyncLogin().execute();
            }else{
                
                    List<Lists> listArray = new ArrayList<>();
                    
                        Log.e("Results", Results);

                    JSONArray jsonarray;
                        
            try {
                jsonarray = new JSONArray(Results);
                
                // first collection date of the shown range
                String date1 = "";
                String containerName = "";
                
                // Reset on every call, but refilled only while setContainerCount is still 0, that
                // is on the first call.
                setContainer = "";
                
                // Counts kept entries. The first kept entry (y == 0) is left out of setContainer,
                // which only collects the others on the same date.
                int y = 0;
                
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Lists lists = new Lists();

                    Log.e("Results", jsonobject.getString("address"));

                    lists.address = jsonobject.getString("address");
                    lists.data = jsonobject.getString("date");
                    
                    Log.e("Results1", lists.data);

                    lists.data_day = jsonobject.getString("date_day");
                    lists.data_month = jsonobject.getString("date_month");
                    lists.data_name = jsonobject.getString("date_name");
                    lists.container_name = jsonobject.getString("container_name");
                    lists.container = jsonobject.getInt("container");
                    
                    if(dateRange==0){
                        
                    //Current date

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // Today's midnight, as in setMain, so entries dated today still count as
                    // upcoming.
                    Date today2 = new Date();

                    java.util.Date today3 = null;
                    String d1 = sdf.format(today2);
                    try {
                        today3 = sdf.parse(d1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    long todayMs2 = today3.getTime();
                        
                        String date = lists.data;

                        java.util.Date Date1 = null;

                        try {
                            Date1 = sdf.parse(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                            
                        // Example: today's entry parses to the same midnight and is kept by >=,
                        // while yesterday's entry is dropped.
                        if(Date1.getTime() >= todayMs2){
                
                            containerName = ""+lists.container_name;
                            String listDateStr = ""+lists.data;
                            
                            if("".equals(date1)) date1 = listDateStr;
                            
                            // Example: kept entries glass and paper on the first date, then metal
                            // a week later, leave setContainer as "paper".
                            if(listDateStr.equals(date1) && setContainerCount==0 && y>0){
                                Log.e("ContList", "1");
                                if("".equals(setContainer)) setContainer = containerName;
                                else{Log.e("ContList", "2");setContainer = setContainer+",  "+containerName;}
                            }
                            
                            listArray.add(lists);
                            y = y+1;
                            
                        }

                    }else{
                        
                        // In a month view, both the filter key and the entry date are reduced to
                        // "yyyy-MM", so the comparison ignores the day.
                        String dateStr = dateRangeMonth;
    
                        DateFormat format = new SimpleDateFormat("yyyy-MM");
                        Date date = null;
                        try {
                            date = format.parse(dateStr);
                            String formatttedDate = format.format(date);
                            System.out.println(formatttedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
    
                        String dateStr2 = lists.data;
                        
                        // Parsing with the short pattern reads only the year and month at the
                        // start of the entry date; DateFormat.parse ignores the remaining day
                        // part.
                        DateFormat format2 = new SimpleDateFormat("yyyy-MM");
                        Date listDate = null;
                        try {
                            listDate = format2.parse(dateStr2);
                            String formatttedDate = format2.format(listDate);
                            System.out.println(formatttedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
    
                        // Example: with the key for April of year Y, an entry dated on any day of
                        // that April is kept.
                        if((format.format(date)).equals(format2.format(listDate))){
                            
                            Log.e("Start",format.format(date)+" "+format2.format(listDate));
                            
                            String containerNames = ""+lists.container_name;
                            String listDateStr = ""+lists.data;
                            
                            if("".equals(date1)) date1 = listDateStr;

                            // Collects the extra names the same way as the default branch, joined
                            // with a comma and one space.
                            if(listDateStr.equals(date1) && setContainerCount==0 && y>0){
                                if(!"".equals(setContainer)) containerNames = setContainer+", "+containerNames; 
                                setContainer = containerNames;
                            }
                                
                            listArray.add(lists);
                            y = y+1;
                            
                            
                        }
            
                    }
                    
                }
                
                // From here on, neither this method nor AsyncLogin adds names to setContainer.
                setContainerCount = 1;
                
                mRVSchedule = (RecyclerView) findViewById(R.id.openlist);
                
                mRVSchedule.setVisibility(View.VISIBLE);
                
                // A new adapter and layout manager are set on each rebuild.
                mAdapter = new ListsAdapter(this, listArray);
                mRVSchedule.setAdapter(mAdapter);
                
                LinearLayoutManager llm = new LinearLayoutManager(this);
                mRVSchedule.setLayoutManager(llm);
                
                ImageView loader  = (ImageView) findViewById(R.id.loader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                
                relEmpty.setVisibility(View.GONE);
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
                
                ImageView img = (ImageView) findViewById(R.id.imageView2);
    
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
                
                relEmpty.setVisibility(View.GONE);
                    
                // The neutral face is shown after a rebuild; setMain switches it to the smiling
                // face.
                if(blindMode==1) img.setImageResource(R.drawable.nosmile_black);
                else img.setImageResource(R.drawable.nosmile);

                    
                    
            } catch (JSONException e) {
                
                    // Reached on malformed or non-array JSON, such as a saved "unsuccessful"
                    // marker, or on a missing key. The loader stops and the empty panel appears
                    // with a "no current schedule" message.
                    ImageView loader  = (ImageView) findViewById(R.id.loader);
                    ImageView img = (ImageView) findViewById(R.id.imageView2);
                    RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                    RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                    TextView txtMain = (TextView) findViewById(R.id.txtMain);
                    
                    String refresh = getString(R.string.emptyCurrent)+"<br><b>"+getString(R.string.emptyCurrentSchedule)+"</b>";
                    
                    txtMain.setText(Html.fromHtml(refresh));
                    relLoader.setVisibility(View.GONE);
                    loader.clearAnimation();
                    relEmpty.setVisibility(View.VISIBLE);
                    if(blindMode==1) img.setImageResource(R.drawable.nosmile_black);
                    else img.setImageResource(R.drawable.nosmile);
            }
                
            }
            
        }
        
        /**
         * Opens Login again without closing this screen.
         */
        public void openLogin3(View account){
            Intent intent = new Intent(this, Login.class);
                startActivity(intent);
        }
        
        /**
         * Called by swipe refresh. It hides the list while it is rebuilt and uses timeAfterRefresh
         * to choose between a download and the saved list.
         */
        public void getLists(View account) {
            
            mRVSchedule = (RecyclerView) findViewById(R.id.openlist);
            
            mRVSchedule.setVisibility(View.GONE);
            
            Long currentTime = System.currentTimeMillis()/1000;
            
            // download again only when the last download is more than 10 seconds old
            if(timeAfterRefresh!=null && currentTime>timeAfterRefresh){
                // Example: a download that finished at second 1000 set 1010. A refresh at 1005
                // uses the saved list, while one at 1011 downloads and moves the limit to 1021.
                timeAfterRefresh = currentTime+10;
                
                new AsyncLogin().execute();
            }else{
                
                getListSaved();
            }
        }
        
        /**
         * Shows the quit confirmation bg_exit; onBackPressed opens it when no instruction or tips
         * panel is open.
         */
        public void showQuit(View account) {

            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);

            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_exit);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;

            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(0.0f);
                li.animate().alpha(1.0f);
                li2.getLayoutParams().height = screenHeight;
                li2.setAlpha(0.0f);
                li2.setTranslationY(2000);
                li2.animate()
                        .translationY(0)
                        .alpha(1.0f);

        }
        
        /**
         * Closes the confirmation and leaves through back(), which calls the framework's
         * onBackPressed directly; this class's onBackPressed would show the confirmation again.
         */
        public void openQuit(View account) {

            hideQuit(null);
                
            back();
                
        }
        
        /**
         * Closes the quit confirmation with the standard fade and slide down, ending GONE after
         * 300 ms.
         */
        public void hideQuit(View account) {
            
            RelativeLayout li = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout li2 = (RelativeLayout) findViewById(R.id.bg_exit);
    
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenHeight=size.y;
    
            View view = this.getCurrentFocus();
              if (view != null) {
                  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
              }
            
                li.setVisibility(View.VISIBLE);
                li2.setVisibility(View.VISIBLE);
                li.setAlpha(1.0f);   
                li2.setAlpha(1.0f);   
    
                li2.setTranslationY(0);
                li2.animate()
                        .translationY(1000)
                        .alpha(0.0f);
               li.animate().alpha(0.0f);
               android.os.Handler handler = new android.os.Handler();
               handler.postDelayed(new Runnable() {
                public void run() {
                    RelativeLayout li3 = (RelativeLayout) findViewById(R.id.bg);
                    RelativeLayout li4 = (RelativeLayout) findViewById(R.id.bg_exit);
                    li3.setVisibility(View.GONE); 
                    li4.setVisibility(View.GONE); 
                    
                } 
               }, 300);
           
        }
        
        /**
         * Cancels reminder alarms set by setAlarmDate before new ones are armed. Alarms are
         * matched by their AlarmReceiver intent and request code, so every code that setAlarmDate
         * could have used for the coming days is rebuilt and cancelled.
         */
        private void clearAlarmDate(){
            
            Intent myIntent = new Intent(MainActivity.this, AlarmReceiver.class);
            
                
                    Calendar day = Calendar.getInstance();
    
                    // cancel the alarms whose request codes are the dates of the next 500 calendar
                    // days, so the codes of next year's dates are cancelled too
                    for (int n = 0; n < 500; n++, day.add(Calendar.DATE, 1)) {
                    
                        // The request code of a type 0 alarm: the date as the eight-digit number
                        // yyyyMMdd.
                        int dateCode = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
                    
                        // The type 1 code puts a 2 before the eight digits; the nine-digit result
                        // is at most 299,999,999, so it fits in an int.
                        int secondLocationCode = Integer.parseInt("2"+dateCode);
                     
                    // getBroadcast with the same intent and request code returns a PendingIntent
                    // that matches the one armed earlier, which is what cancel compares against.
                    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(this, dateCode, myIntent, PendingIntent.FLAG_ONE_SHOT);
                    
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent2);
                    
                    AlarmManager alarmManager2 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // Also cancels any alarm under request code 0, once on every pass of the loop.
                    alarmManager2.cancel(PendingIntent.getBroadcast(this, 0, myIntent, PendingIntent.FLAG_ONE_SHOT));
                    
                    AlarmManager alarmManager3 = (AlarmManager) getSystemService(ALARM_SERVICE);
                    alarmManager3.cancel(PendingIntent.getBroadcast(this, secondLocationCode, myIntent, PendingIntent.FLAG_ONE_SHOT));
                    }
            
                
            
        }
        
        /**
         * Arms one reminder for a collection date in "yyyy-MM-dd" form at the saved notification
         * time and stores that date's container names in preferences. Type 1 uses its own key and
         * request code, so alarms for the second schedule do not replace the main ones. Times
         * already past are not armed.
         */
        private void setAlarmDate(String date, String containers, int type){
            
            setAlarmDateCount = setAlarmDateCount+1;
            
            SharedPreferences prefs = this.getSharedPreferences(
                  "com.braviza", Context.MODE_PRIVATE);
  
            int notificationDay = prefs.getInt("notificationDay", 0);
            // With nothing saved, the reminder comes on the collection day itself at 07:00.
            int notificationHour = prefs.getInt("notificationHour", 7);
            int notificationMinute = prefs.getInt("notificationMinute", 0);
            
            if(notificationDay == 1){
                // notify one day before the collection
                SimpleDateFormat dfToDate = new SimpleDateFormat("yyyy-MM-dd");
            
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(dfToDate.parse(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Calendar.add rolls over the month and year, so the day before the 1st becomes
                // the last day of the previous month.
                c.add(Calendar.DATE, -1);
                
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                date = df.format(c.getTime());
                
            }
            
            // The fixed offsets need exactly "yyyy-MM-dd"; the month is made 0-based for Calendar.
            int year = Integer.parseInt(date.substring(0, 4));
            int month = Integer.parseInt(date.substring(5, 7))-1;
            int day = Integer.parseInt(date.substring(8, 10));

            // Removing the dashes leaves the eight digits yyyyMMdd; a date on day 05 of month 03
            // ends in "0305". The result serves as preference key and request code.
            String date2 = date.replace("-", "");
            
            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
        
            // The names go under yyyyMMdd for type 0 and yyyyMMdd_2 for type 1; a second call for
            // the same date overwrites them.
            if(type==1) editor.putString(date2+"_2", containers);
            else editor.putString(date2, containers);
            
                editor.apply();
        
            // request code is the date number, prefixed with "2" for type 1
            int requestCode = Integer.parseInt(date2);
            
            // The same "2" prefix that clearAlarmDate rebuilds when it cancels.
            if(type==1){
                requestCode = Integer.parseInt("2"+requestCode);
            }
            
            Intent myIntent = new Intent(MainActivity.this, AlarmReceiver.class);
            // With FLAG_ONE_SHOT, this PendingIntent can be sent only once.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, requestCode, myIntent, PendingIntent.FLAG_ONE_SHOT);

            // Starts from the current moment, then sets the date and the time of day; the
            // milliseconds are left as they were.
            Calendar calendar = Calendar.getInstance();
         
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            calendar.set(Calendar.HOUR_OF_DAY, notificationHour);
            calendar.set(Calendar.MINUTE, notificationMinute);
            calendar.set(Calendar.SECOND, 0);
        
            AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
            
            
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
                SimpleDateFormat sdf12 = new SimpleDateFormat("k");
                Date date1 = new Date();
                Date date3 = new Date();
                
                int date12 = Integer.parseInt(sdf1.format(date1));
                int hours2 = Integer.parseInt(sdf12.format(date3));
                
                // The first ten digits of a 13-digit millisecond count are the seconds; for
                // example, 1,000,000,123,456 ms gives 1000000123.
                String time = ""+System.currentTimeMillis();
                
                String time2 = ""+calendar.getTimeInMillis();
                
                // compare in whole seconds
                int nowSeconds = Integer.parseInt(time.substring(0, 10));
                int alarmSeconds = Integer.parseInt(time2.substring(0, 10));
                
                Log.e(" v", nowSeconds+" "+alarmSeconds);
                
                // Only future times are armed; an alarm set for a past time would fire at once.
                if(nowSeconds < alarmSeconds){
                    
                    time2 = ""+calendar.getTimeInMillis();
                    int time5 = Integer.parseInt(time2.substring(0, 10));
                    
                    Log.e("Date21", calendar.getTimeInMillis()+" "+requestCode+" 1 "+pendingIntent);
                
                // RTC_WAKEUP uses wall-clock time and wakes the device. Setting again with a
                // matching PendingIntent replaces the earlier alarm, which is how a date armed
                // twice ends up with its full list of names.
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                
                }
            
        }
        
        /**
         * Runs the framework's back handling directly, skipping the panel logic in onBackPressed
         * below.
         */
        private void back(){
            
            super.onBackPressed();
        
        }
        
        /**
         * Runs on every return to this screen, including the first one straight after onCreate.
         */
        @Override
        protected void onResume() {
        
          super.onResume();
          
          // Checks only LoginCity, unlike onCreate, which also needs Ver163.
          String LoginCity = getSharedPreferences(
                "com.braviza", Context.MODE_PRIVATE).getString("LoginCity", "");
                
                if("".equals(LoginCity)) {
                    Intent intent = new Intent(this, Login.class);
                    startActivity(intent);
                }
          
            countResume = countResume+1;

            // The tips panel is treated as closed on return, so the next shake slides it in.
            TipsOpen = 0;

            // Registered on every resume and unregistered in onPause. The shake listener therefore
            // works only while the screen is in front and an accelerometer exists.
            mSensorManager.registerListener(mShakeDetector, mAccelerometer,	SensorManager.SENSOR_DELAY_UI);
            // Each return switches back to upcoming collections, but only the reload below redraws
            // the list.
            dateRange = 0;
        
                // The first resume (countResume 2) is skipped because onCreate has already loaded
                // the list; later ones rebuild it from the saved JSON, not the network.
                if(countResume>2){
                    getListSaved();
                }
                
        
        }
        
        @Override
        protected void onPause() {
            super.onPause();
            // No shakes are read while the screen is away; onResume registers the listener again.
            mSensorManager.unregisterListener(mShakeDetector);
        }
        
        /**
         * Back closes an open instruction panel, otherwise the tips panel, otherwise shows the
         * quit confirmation; the screen is only left through openQuit.
         */
        @Override
        public void onBackPressed() {
            
            if(InstructionOpen==1){hideInstruction(null);}
            else
            if(TipsOpen==1){hideTips();}
            else
            showQuit(null);
        }
        
        /**
         * Sends the same request as AsyncLogin, but for the address stored under the notification
         * keys. Its result is never shown and only arms type 1 reminders in onPostExecute.
         * doInBackground runs on a worker thread and onPostExecute on the main thread.
         */
        public class AsyncHarm extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                          
                    SharedPreferences prefs = getSharedPreferences(
                    "com.braviza", Context.MODE_PRIVATE);
                      
                    int OrganisationId = prefs.getInt("Organisation", 0);
                    String notificationCity = prefs.getString("notificationCity", "");
                    String notificationAddress = prefs.getString("notificationAddress", "");
                    String notificationCityNr = prefs.getString("notificationCityNr", "");

                    
                      // Spaces become %20 and each Polish letter with a diacritic becomes a letter
                      // in braces, so those letters never go raw into the query string; every
                      // other character passes unchanged.
                      notificationCity = notificationCity.replace(" ", "%20");
            notificationCity = notificationCity.replace("Ą", "{A}");
            notificationCity = notificationCity.replace("Ć", "{C}");
            notificationCity = notificationCity.replace("Ę", "{E}");
            notificationCity = notificationCity.replace("Ł", "{L}");
            notificationCity = notificationCity.replace("Ń", "{N}");
            notificationCity = notificationCity.replace("Ó", "{O}");
            notificationCity = notificationCity.replace("Ś", "{S}");
            notificationCity = notificationCity.replace("Ź", "{X}");
            notificationCity = notificationCity.replace("Ż", "{Z}");
            
            notificationCity = notificationCity.replace("ą", "{a}");
            notificationCity = notificationCity.replace("ć", "{c}");
            notificationCity = notificationCity.replace("ę", "{e}");
            notificationCity = notificationCity.replace("ł", "{l}");
            notificationCity = notificationCity.replace("ń", "{n}");
            notificationCity = notificationCity.replace("ó", "{o}");
            notificationCity = notificationCity.replace("ś", "{s}");
            notificationCity = notificationCity.replace("ź", "{x}");
            notificationCity = notificationCity.replace("ż", "{z}");
            
            notificationAddress = notificationAddress.replace(" ", "%20");
            notificationAddress = notificationAddress.replace("Ą", "{A}");
            notificationAddress = notificationAddress.replace("Ć", "{C}");
            notificationAddress = notificationAddress.replace("Ę", "{E}");
            notificationAddress = notificationAddress.replace("Ł", "{L}");
            notificationAddress = notificationAddress.replace("Ń", "{N}");
            notificationAddress = notificationAddress.replace("Ó", "{O}");
            notificationAddress = notificationAddress.replace("Ś", "{S}");
            notificationAddress = notificationAddress.replace("Ź", "{X}");
            notificationAddress = notificationAddress.replace("Ż", "{Z}");
            
            notificationAddress = notificationAddress.replace("ą", "{a}");
            notificationAddress = notificationAddress.replace("ć", "{c}");
            notificationAddress = notificationAddress.replace("ę", "{e}");
            notificationAddress = notificationAddress.replace("ł", "{l}");
            notificationAddress = notificationAddress.replace("ń", "{n}");
            notificationAddress = notificationAddress.replace("ó", "{o}");
            notificationAddress = notificationAddress.replace("ś", "{s}");
            notificationAddress = notificationAddress.replace("ź", "{x}");
            notificationAddress = notificationAddress.replace("ż", "{z}");
            
            notificationCityNr = notificationCityNr.replace(" ", "%20");
            notificationCityNr = notificationCityNr.replace("Ą", "{A}");
            notificationCityNr = notificationCityNr.replace("Ć", "{C}");
            notificationCityNr = notificationCityNr.replace("Ę", "{E}");
            notificationCityNr = notificationCityNr.replace("Ł", "{L}");
            notificationCityNr = notificationCityNr.replace("Ń", "{N}");
            notificationCityNr = notificationCityNr.replace("Ó", "{O}");
            notificationCityNr = notificationCityNr.replace("Ś", "{S}");
            notificationCityNr = notificationCityNr.replace("Ź", "{X}");
            notificationCityNr = notificationCityNr.replace("Ż", "{Z}");
            
            notificationCityNr = notificationCityNr.replace("ą", "{a}");
            notificationCityNr = notificationCityNr.replace("ć", "{c}");
            notificationCityNr = notificationCityNr.replace("ę", "{e}");
            notificationCityNr = notificationCityNr.replace("ł", "{l}");
            notificationCityNr = notificationCityNr.replace("ń", "{n}");
            notificationCityNr = notificationCityNr.replace("ó", "{o}");
            notificationCityNr = notificationCityNr.replace("ś", "{s}");
            notificationCityNr = notificationCityNr.replace("ź", "{x}");
            notificationCityNr = notificationCityNr.replace("ż", "{z}");
                                
                                    Log.e("address2",""+OrganisationId+" "+notificationCity+" "+notificationAddress);
                                    
                                // OrganisationId is sent as the login parameter, with lang as
                                // onCreate set it.
                                url = new URL("http://schedule-api.example/client/api/mywaste/v1_5/listview.php?lang="+lang+"&login="+OrganisationId+"&city="+notificationCity+"&address="+notificationAddress+"&nr="+notificationCityNr);
                                
                                Log.e("url",""+url);
                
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

                // Only HTTP 200 reads the body. Its lines are joined without separators, which
                // does not matter to the JSON parser.
                if (response_code == HttpURLConnection.HTTP_OK) {
                    InputStream input = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
        
                    }
                    return (result.toString());
                } else {
        
                    // Any other status returns the marker "unsuccessful", which then fails JSON
                    // parsing and takes the error path.
                    return ("unsuccessful");
                }
            } catch (IOException e) {
                e.printStackTrace();
                return e.toString();
            } finally {
    
                // disconnect runs on every exit from the try, including the returns.
                conn.disconnect();
            }
        
            }

        @Override
        protected void onPostExecute(String result) {

            List<Lists> listArray = new ArrayList<>();

                    JSONArray jsonarray;
                        
            try {
                // A non-array body or an error text throws JSONException here, and the empty catch
                // means nothing is armed.
                jsonarray = new JSONArray(result);
                
                Calendar c = Calendar.getInstance();
                int mMonth = c.get(Calendar.MONTH);
                    mMonth = mMonth+1;
                int mYear = c.get(Calendar.YEAR);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                
                String month = ""+mMonth;
                String day = ""+mDay;
                
                // Adding the int 0 to a String puts a "0" in front: month 5 gives "05".
                if(mMonth<10) month = 0+month;
                if(mDay<10) day = 0+day;
                
                // previous collection date
                String date1 = "";
                
                // Today as "yyyy-MM-dd", used to keep entries dated today even though their
                // midnight is already before now.
                String dateSelected = mYear+"-"+month+"-"+day;
                
                int y = 0;
                
                // Walks the entries in server order and arms one alarm for each distinct date.
                // Example: A and B on day d1, then C on d2. d1 is first armed with "A" and
                // re-armed with "A, B" when C arrives, and d2 is armed after the loop.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Lists lists = new Lists();
                    
                    Log.e("Results", jsonobject.getString("address"));
                    

                    lists.address = jsonobject.getString("address");
                    lists.data = jsonobject.getString("date");
                    lists.data_day = jsonobject.getString("date_day");
                    lists.data_month = jsonobject.getString("date_month");
                    lists.data_name = jsonobject.getString("date_name");
                    
                    lists.container_name = jsonobject.getString("container_name");
                    lists.container = jsonobject.getInt("container");
                    
                    String date = lists.data;

                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date entryDate = null;
                try {
                    entryDate = format.parse(date);
                    String formattedDate = format.format(entryDate);
                    System.out.println(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                
                Date now = new Date();
                // after(now) is false for today's midnight, so the equality with today's string is
                // what keeps today's entries.
                if(entryDate.after(now) || lists.data.equals(dateSelected)){
                    
                    // The same date as the previous kept entry, so its name is added to the
                    // running list.
                    if(date1.equals(lists.data) && y>0){
                        setContainer2 = setContainer2+", "+lists.container_name;
                    }
                    
                    // A new date arms the previous date's list and then restarts it with this
                    // entry's name. On the first entry, the list is first set to that entry's own
                    // name.
                    if(!date1.equals(lists.data)){
                        if("".equals(date1)){
                            date1 = lists.data;
                            setContainer2 = ""+lists.container_name;
                        }
                        Log.e("setAlarmDate", "1-"+date1);
                        setAlarmDate(date1, setContainer2, 1);
                        setContainer2 = ""+lists.container_name;
                    }
                    
                    date1 = ""+lists.data;
                    
                    listArray.add(lists);
                    y = y+1;
                    
                }
                
                
            }
            
            // The last date has no later date to arm it in the loop, so it is armed here.
            if(y>0) setAlarmDate(date1, setContainer2, 1);
                
            } catch (JSONException e) {
            }

                   
        }
    }
    
    /**
     * Downloads the schedule for the login address, saves it as LastResults and shows it. It then
     * re-arms every type 0 reminder and arms type 1 reminders for the second saved schedule.
     * onCreate, getListSaved (when nothing is saved) and getLists start it.
     */
    public class AsyncLogin extends AsyncTask<String, String, String> {
        ProgressDialog pdLoading = new ProgressDialog(MainActivity.this);
        URL url = null;
        HttpURLConnection conn;

        /**
         * Runs on the main thread before the download. It hides the empty panel and starts the
         * rotating loader, which onPostExecute stops on both outcomes.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            ImageView loader  = (ImageView) findViewById(R.id.loader);
            
            RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
            RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                   
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            
            relEmpty.setVisibility(View.GONE);
            relLoader.setVisibility(View.VISIBLE);
            loader.startAnimation(rotate);
            
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                          
                    SharedPreferences prefs = getSharedPreferences(
                    "com.braviza", Context.MODE_PRIVATE);
                      
                    int OrganisationId = prefs.getInt("Organisation", 0);
                    // The address parts come from the login keys, where AsyncHarm reads the
                    // notification keys.
                    String notificationCity = prefs.getString("LoginCity", "");
                    String notificationAddress = prefs.getString("LoginAddress", "");
                    String notificationCityNr = prefs.getString("LoginNr", "");

                    
                      // The same character replacement as in AsyncHarm.
                      notificationCity = notificationCity.replace(" ", "%20");
            notificationCity = notificationCity.replace("Ą", "{A}");
            notificationCity = notificationCity.replace("Ć", "{C}");
            notificationCity = notificationCity.replace("Ę", "{E}");
            notificationCity = notificationCity.replace("Ł", "{L}");
            notificationCity = notificationCity.replace("Ń", "{N}");
            notificationCity = notificationCity.replace("Ó", "{O}");
            notificationCity = notificationCity.replace("Ś", "{S}");
            notificationCity = notificationCity.replace("Ź", "{X}");
            notificationCity = notificationCity.replace("Ż", "{Z}");
            
            notificationCity = notificationCity.replace("ą", "{a}");
            notificationCity = notificationCity.replace("ć", "{c}");
            notificationCity = notificationCity.replace("ę", "{e}");
            notificationCity = notificationCity.replace("ł", "{l}");
            notificationCity = notificationCity.replace("ń", "{n}");
            notificationCity = notificationCity.replace("ó", "{o}");
            notificationCity = notificationCity.replace("ś", "{s}");
            notificationCity = notificationCity.replace("ź", "{x}");
            notificationCity = notificationCity.replace("ż", "{z}");
            
            notificationAddress = notificationAddress.replace(" ", "%20");
            notificationAddress = notificationAddress.replace("Ą", "{A}");
            notificationAddress = notificationAddress.replace("Ć", "{C}");
            notificationAddress = notificationAddress.replace("Ę", "{E}");
            notificationAddress = notificationAddress.replace("Ł", "{L}");
            notificationAddress = notificationAddress.replace("Ń", "{N}");
            notificationAddress = notificationAddress.replace("Ó", "{O}");
            notificationAddress = notificationAddress.replace("Ś", "{S}");
            notificationAddress = notificationAddress.replace("Ź", "{X}");
            notificationAddress = notificationAddress.replace("Ż", "{Z}");
            
            notificationAddress = notificationAddress.replace("ą", "{a}");
            notificationAddress = notificationAddress.replace("ć", "{c}");
            notificationAddress = notificationAddress.replace("ę", "{e}");
            notificationAddress = notificationAddress.replace("ł", "{l}");
            notificationAddress = notificationAddress.replace("ń", "{n}");
            notificationAddress = notificationAddress.replace("ó", "{o}");
            notificationAddress = notificationAddress.replace("ś", "{s}");
            notificationAddress = notificationAddress.replace("ź", "{x}");
            notificationAddress = notificationAddress.replace("ż", "{z}");
            
            notificationCityNr = notificationCityNr.replace(" ", "%20");
            notificationCityNr = notificationCityNr.replace("Ą", "{A}");
            notificationCityNr = notificationCityNr.replace("Ć", "{C}");
            notificationCityNr = notificationCityNr.replace("Ę", "{E}");
            notificationCityNr = notificationCityNr.replace("Ł", "{L}");
            notificationCityNr = notificationCityNr.replace("Ń", "{N}");
            notificationCityNr = notificationCityNr.replace("Ó", "{O}");
            notificationCityNr = notificationCityNr.replace("Ś", "{S}");
            notificationCityNr = notificationCityNr.replace("Ź", "{X}");
            notificationCityNr = notificationCityNr.replace("Ż", "{Z}");
            
            notificationCityNr = notificationCityNr.replace("ą", "{a}");
            notificationCityNr = notificationCityNr.replace("ć", "{c}");
            notificationCityNr = notificationCityNr.replace("ę", "{e}");
            notificationCityNr = notificationCityNr.replace("ł", "{l}");
            notificationCityNr = notificationCityNr.replace("ń", "{n}");
            notificationCityNr = notificationCityNr.replace("ó", "{o}");
            notificationCityNr = notificationCityNr.replace("ś", "{s}");
            notificationCityNr = notificationCityNr.replace("ź", "{x}");
            notificationCityNr = notificationCityNr.replace("ż", "{z}");
                                
                                    Log.e("address2",""+OrganisationId+" "+notificationCity+" "+notificationAddress);
                                    
                                url = new URL("http://schedule-api.example/client/api/mywaste/v1_5/listview.php?lang="+lang+"&login="+OrganisationId+"&city="+notificationCity+"&address="+notificationAddress+"&nr="+notificationCityNr);
                                
                                Log.e("url",""+url);
                
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return e.toString();
            }
            try {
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
    
                conn.disconnect();
            }
        
            }

        @Override
        protected void onPostExecute(String result) {

            List<Lists> listArray = new ArrayList<>();
        
            
            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
        
            // Every result is saved, including the "unsuccessful" marker or an exception text, so
            // a later getListSaved on that value goes to its empty-state branch.
            editor.putString("LastResults", result);
            editor.apply();
            
            Log.e("Results", result);

                    JSONArray jsonarray;
                        
            try {
                // A body that is not a JSON array jumps to the catch at once, before any alarm is
                // touched.
                jsonarray = new JSONArray(result);
                
                Calendar c = Calendar.getInstance();
                int mMonth = c.get(Calendar.MONTH);
                    mMonth = mMonth+1;
                int mYear = c.get(Calendar.YEAR);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                
                String month = ""+mMonth;
                String day = ""+mDay;
                
                // The same zero-padding as in AsyncHarm, giving today as "yyyy-MM-dd".
                if(mMonth<10) month = 0+month;
                if(mDay<10) day = 0+day;
                
                // first shown collection date
                String date1 = "";
                // previous collection date, used for the alarms
                String date3 = ""; 
                
                String dateSelected = mYear+"-"+month+"-"+day;
                
                int y = 0;
        
                    // All alarms for the coming days are cancelled before re-arming, so dates that
                    // left the schedule lose their old alarms; this only runs once the response
                    // has parsed as an array.
                    clearAlarmDate();
                
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    Lists lists = new Lists();
                    
                    Log.e("Results", jsonobject.getString("container_name")+" - "+jsonobject.getInt("container"));

                    lists.address = jsonobject.getString("address");
                    lists.data = jsonobject.getString("date");
                    lists.data_day = jsonobject.getString("date_day");
                    lists.data_month = jsonobject.getString("date_month");
                    lists.data_name = jsonobject.getString("date_name");
                    
                    lists.container_name = jsonobject.getString("container_name");
                    lists.container = jsonobject.getInt("container");
                    
                    String date = lists.data;

                DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                java.util.Date entryDate = null;
                try {
                    entryDate = format.parse(date);
                    String formattedDate = format.format(entryDate);
                    System.out.println(formattedDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                
                Date now = new Date();
                // Entries from today on are both shown and armed; unlike getListSaved, this method
                // applies no month filter.
                if(entryDate.after(now) || lists.data.equals(dateSelected)){
                    
                    String containerName = ""+lists.container_name;
                    String listDateStr = ""+lists.data;
                    
                    if("".equals(date1)) date1 = listDateStr;
                    
                    // Extra names for setMain, collected only while setContainerCount is 0 and
                    // never reset in this method.
                    if(listDateStr.equals(date1) && setContainerCount==0 && y>0){
                        if("".equals(setContainer)) setContainer = containerName;
                        else setContainer = setContainer+", "+containerName;
                    }
                    
                    // date3 and setContainer2 group names by date in the same way as AsyncHarm,
                    // but they arm type 0 alarms.
                    if(date3.equals(lists.data) && y>0){
                        setContainer2 = setContainer2+", "+lists.container_name;
                    }
                    
                    if(!date3.equals(lists.data)){
                        if("".equals(date3)){
                            date3 = lists.data;
                            setContainer2 = ""+lists.container_name;
                        }
                        Log.e("setAlarmDate", "a="+date3+"-"+setContainer2);
                        setAlarmDate(date3, setContainer2, 0);
                        setContainer2 = ""+lists.container_name;
                    }
                    
                    date3 = lists.data;
                    
                    listArray.add(lists);
                    y = y+1;
                    
                }
                
                
            }
            
            // The last date has no later date to arm it in the loop, so it is armed here.
            if(y>0) setAlarmDate(date3, setContainer2, 0);
            
            // The list is rebuilt only after the loop and the alarm setup have run without a JSON
            // error.
            mRVSchedule = (RecyclerView) findViewById(R.id.openlist);
            
            mRVSchedule.setVisibility(View.VISIBLE);
            
            mAdapter = new ListsAdapter(MainActivity.this, listArray);
            mRVSchedule.setAdapter(mAdapter);
            
            LinearLayoutManager llm = new LinearLayoutManager(MainActivity.this);
            mRVSchedule.setLayoutManager(llm);
            
            ImageView loader  = (ImageView) findViewById(R.id.loader);
            RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
            RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
            
            relEmpty.setVisibility(View.GONE);
            relLoader.setVisibility(View.GONE);
            loader.clearAnimation();
            
            Long currentTime = System.currentTimeMillis()/1000;
            
            // Lets getLists download again ten seconds from now.
            timeAfterRefresh = currentTime+10;
            
                SharedPreferences prefs = getSharedPreferences(
              "com.braviza", Context.MODE_PRIVATE);
            
            int instruction = prefs.getInt("Instruction", 0);
        
                // The guide starts after a successful load while Instruction is still 0; showStep1
                // then saves 1.
                if(instruction==0) showStep1(null);
                   
            } catch (JSONException e) {
                // On a non-array or failed response, both headings show the empty state. No alarms
                // were cleared, since clearAlarmDate runs inside the try only after the parse.
                ImageView loader  = (ImageView) findViewById(R.id.loader);
                ImageView img = (ImageView) findViewById(R.id.imageView2);
                RelativeLayout relLoader = (RelativeLayout) findViewById(R.id.relLoader);
                RelativeLayout relEmpty = (RelativeLayout) findViewById(R.id.relEmpty);
                TextView txtMain = (TextView) findViewById(R.id.txtMain);
                final TextView txtMain_step = (TextView) findViewById(R.id.txtMain_step);
                
                String refresh = getString(R.string.emptyCurrent)+"<br><b>"+getString(R.string.emptyCurrentSchedule)+"</b>";
                
                txtMain.setText(Html.fromHtml(refresh));
                txtMain_step.setText(Html.fromHtml(refresh));
                    
                relLoader.setVisibility(View.GONE);
                loader.clearAnimation();
                relEmpty.setVisibility(View.VISIBLE);
                if(blindMode==1) img.setImageResource(R.drawable.nosmile_black);
                else img.setImageResource(R.drawable.nosmile);
            }
                
            // alarms for the second saved schedule
            String Results = getSharedPreferences(
                "com.braviza", Context.MODE_PRIVATE).getString("LastLocationResults", "");
                    
                        
                        // This test checks the download result, not the saved second schedule. An
                        // empty saved value still reaches JSONArray, throws, and is ignored.
                        if(result!=null && !"".equals(result)) {
                            
                            try {
                            JSONArray jsonarray2 = new JSONArray(Results);
                            
                                Calendar c = Calendar.getInstance();
                                int mMonth = c.get(Calendar.MONTH);
                                    mMonth = mMonth+1;
                                int mYear = c.get(Calendar.YEAR);
                                int mDay = c.get(Calendar.DAY_OF_MONTH);
                                
                                String month = ""+mMonth;
                                String day = ""+mDay;
                                
                                if(mMonth<10) month = 0+month;
                                if(mDay<10) day = 0+day;
                                
                                String date1 = "";
                                
                                String dateSelected = mYear+"-"+month+"-"+day;
                                
                                int y = 0;
                    
                                for (int i = 0; i < jsonarray2.length(); i++) {
                                    JSONObject jsonobject2 = jsonarray2.getJSONObject(i);
                                    Lists lists = new Lists();
                                    
                                    Log.e("Results1", jsonobject2.getString("address"));
                                    
                                    lists.address = jsonobject2.getString("address");
                                    lists.data = jsonobject2.getString("date");
                                    lists.data_day = jsonobject2.getString("date_day");
                                    lists.data_month = jsonobject2.getString("date_month");
                                    lists.data_name = jsonobject2.getString("date_name");
                                    lists.container = jsonobject2.getInt("container");
                                    lists.container_name = jsonobject2.getString("container_name");
                                    
                                    String date4 = lists.data;
                    
                                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                    java.util.Date entryDate = null;
                                    try {
                                        entryDate = format.parse(date4);
                                        String formattedDate = format.format(entryDate);
                                        System.out.println(formattedDate);
                                    } catch (ParseException e2) {
                                        e2.printStackTrace();
                                    }
                                    
                                    Date now = new Date();
                                    // The same today filter and per-date grouping as for the first
                                    // schedule, but arming type 1 alarms, so their request codes
                                    // and preference keys stay apart from type 0.
                                    if(entryDate.after(now) || lists.data.equals(dateSelected)){
                                        
                                        if(date1.equals(lists.data) && y>0){
                                            setContainer2 = setContainer2+", "+lists.container_name;
                                        }
                                        
                                        if(!date1.equals(lists.data)){
                                            if("".equals(date1)){
                                                date1 = lists.data;
                                                setContainer2 = ""+lists.container_name;
                                            }
                                            setAlarmDate(date1, setContainer2, 1);
                                            Log.e("DateType2", date1+" "+setContainer2);
                                            setContainer2 = ""+lists.container_name;
                                        }
                                        
                                        date1 = ""+lists.data;
                                        
                                        y = y+1;
                                            
                                    }
                                }
                                // Arms the last date of the second schedule, which no later date
                                // armed inside the loop.
                                if(y>0) setAlarmDate(date1, setContainer2, 1);
                            } catch (JSONException e2) {
                            }
                        }
                   
        }
    }
    
}
