/*
 * Builds a settings screen from values in the app's private shared preferences. The theme is
 * picked from the stored blind-mode flag before the layout is inflated. Organisation contact
 * details, the user's location and the language label are then filled in, and two switches write
 * their state straight back to preferences. Overlay panels open by fading in the shared dim layer
 * bg while a panel slides up from 2000 px below, and close by sliding the panel 1000 px down while
 * both fade, then hiding them after 300 ms. Picking a language saves it, changes the locale and
 * starts a fresh Settings screen; other handlers open other screens.
 */
package com.braviza;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * Settings screen. It shows the organisation's contact data and the user's location, and holds the
 * language, "trick" and blind-mode preferences. All of these are stored in the "com.braviza"
 * shared preferences. Slide-in panels (bg3, bg4, bg5, bgLang) open over a shared dimming layer,
 * bg.
 */
public class Settings extends AppCompatActivity {
    /**
     * Loaded from the "notification" preference in onCreate; a missing key reads as 0.
     */
    int notifications = 0;
    int blindMode = 0;
    /**
     * Loaded from the "trick" preference in onCreate; a stored 0 shows the trick switch as on and
     * 1 as off.
     */
    int trick = 0;

    /**
     * Created in onCreate and used by sendNotificationType, so that method must not run before
     * onCreate; each new activity instance builds its own queue.
     */
    RequestQueue queue;

    /**
     * Reads every preference once, applies the theme, binds views, fills texts and wires the
     * listeners. What the screen shows reflects preferences as they were when this instance was
     * created, so values changed by other screens appear only after it is created again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every read and write in this class uses the same "com.braviza" file, so the keys here
        // must match the ones used by the other screens.
        SharedPreferences settings = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);

        // setTheme has to be called before setContentView, or the inflated views keep the previous
        // theme; any stored value other than 1, including a missing key (0), selects the normal
        // AppTheme.
        int blindModeInt = settings.getInt("blindMode", 0);
        if(blindModeInt == 1) {
            setTheme(R.style.BlindTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_settings);

        queue = Volley.newRequestQueue(getApplicationContext());

        // Missing keys read as empty strings, so the texts below show blanks instead of failing
        // when nothing has been saved yet.
        final String loginCityID = settings.getString("LoginCity", "");
        final String lang = settings.getString("Lang", "");
        final String organisationName = settings.getString("OrganisationName", "");
        final String organisationAddress = settings.getString("OrganisationAddress", "");
        final String organisationLongName = settings.getString("OrganisationLongName", "");
        final String organisationEmail = settings.getString("OrganisationEmail", "");
        final String organisationTel = settings.getString("OrganisationTel", "");
        final String organisationSubName = settings.getString("OrganisationSubName", "");
        final String organisationLog = settings.getString("OrganisationLog", "");

        Typeface myfont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface myfont2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        final ImageView imgLog = (ImageView) findViewById(R.id.imageView4);
        TextView txtLogin1 = (TextView) findViewById(R.id.txtLogin1);
        TextView txtLogin2 = (TextView) findViewById(R.id.txtLogin2);

        TextView txtMain = (TextView) findViewById(R.id.txtMain);
        TextView bottomCalendar = (TextView) findViewById(R.id.bottomCalendar);
        TextView bottomCamera = (TextView) findViewById(R.id.bottomCamera);
        TextView bottomInfo = (TextView) findViewById(R.id.bottomInfo);
        TextView bottomMaps = (TextView) findViewById(R.id.bottomMaps);
        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
        TextView txtTel = (TextView) findViewById(R.id.txtTel);
        final TextView txtManager = (TextView) findViewById(R.id.txtManager);
        final TextView txtManagerAddress = (TextView) findViewById(R.id.txtManagerAddress);
        final TextView txtManagerLongName = (TextView) findViewById(R.id.txtManagerLongName);
        TextView localTxt = (TextView) findViewById(R.id.local);
        final TextView localTxt2 = (TextView) findViewById(R.id.local2);
        TextView manual = (TextView) findViewById(R.id.instruction);
        final TextView txtLang = (TextView) findViewById(R.id.txtLangResult);
        TextView latestNews = (TextView) findViewById(R.id.news);
        TextView latestNews2 = (TextView) findViewById(R.id.newsContent);
        TextView langTitle = (TextView) findViewById(R.id.lang);
        TextView about = (TextView) findViewById(R.id.about);
        TextView notif = (TextView) findViewById(R.id.notif);
        TextView trickTitle = (TextView) findViewById(R.id.trick);
        TextView blindModeTitle = (TextView) findViewById(R.id.blindMode);
        final TextView txtBlindMode = (TextView) findViewById(R.id.txtBlindMode);

        final Switch trickSwitch = (Switch) findViewById(R.id.switch2);
        final Switch blindModeSwitch = (Switch) findViewById(R.id.switchBlindMode);

        txtLogin1.setTypeface(myfont);
        txtLogin2.setTypeface(myfont2);
        txtMain.setTypeface(myfont2);
        bottomCalendar.setTypeface(myfont2);
        bottomCamera.setTypeface(myfont2);
        bottomInfo.setTypeface(myfont2);
        bottomMaps.setTypeface(myfont2);
        txtManager.setTypeface(myfont2);
        localTxt.setTypeface(myfont2);
        manual.setTypeface(myfont2);
        latestNews.setTypeface(myfont2);
        about.setTypeface(myfont2);
        notif.setTypeface(myfont2);
        trickTitle.setTypeface(myfont2);
        langTitle.setTypeface(myfont2);
        blindModeTitle.setTypeface(myfont2);

        // Html.fromHtml turns the markup into styled text: the first string, a line break, then
        // the second string in bold after "i ".
        txtMain.setText(Html.fromHtml(getString(R.string.settings) + "<br>i <b>" + getString(R.string.settingsAndPreferences) + "</b>"));
        txtLogin1.setText(organisationName);
        txtLogin2.setText(organisationSubName);

        final String token2 = settings.getString("token", "");
        notifications = settings.getInt("notification", 0);
        int blindModeValue = settings.getInt("blindMode", 0);
        trick = settings.getInt("trick", 0);
        final String loginCity = settings.getString("LoginCity", "");
        final String loginAddress = settings.getString("LoginAddress", "");
        final String loginNr = settings.getString("LoginNr", "");

        // The stored Lang code takes priority; when it is empty or not one of en, uk, pl, the
        // label follows the language of the loaded string resources (R.string.lang), with English
        // as the last fallback. Example: Lang empty and Polish resources loaded gives "Polski".
        if ("en".equals(lang)) {
            txtLang.setText("English");
        } else if ("uk".equals(lang)) {
            txtLang.setText("Українська");
        } else if ("pl".equals(lang)) {
            txtLang.setText("Polski");
        } else {

            if ("en".equals(getString(R.string.lang))) {
                txtLang.setText("English");
            } else if ("uk".equals(getString(R.string.lang))) {
                txtLang.setText("Українська");
            } else if ("pl".equals(getString(R.string.lang))) {
                txtLang.setText("Polski");
            } else {
                txtLang.setText("English");
            }

        }

        txtLogin1.setText(organisationName);
        txtLogin2.setText(organisationSubName);
        // Each label is followed by a dot and a space, so a label L and phone 123 show as "L.
        // 123"; an empty stored value leaves just "L. ".
        txtEmail.setText(getString(R.string.email) + ". "+ organisationEmail);
        txtTel.setText(getString(R.string.phone) + ". " + organisationTel);

        txtManagerAddress.setText(organisationAddress);
        txtManagerLongName.setText(organisationLongName);

        // Glide is only asked to load when a logo URL is stored, otherwise the image keeps
        // whatever the layout sets; while loading and on a failed load the no_picture_thumb
        // drawable is shown.
        if(!"".equals(organisationLog)) {
            Glide.with(this)
                    .load(organisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(imgLog);
        }

        final String email = organisationEmail;

        txtEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A mailto URI with ACTION_SENDTO limits the choice to apps that handle email; the
                // chooser is shown with an empty title.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto",email, null));
                startActivity(Intent.createChooser(intent, ""));

            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the email handler, which uses the address read in onCreate, the phone
                // number is read again from preferences at click time, so it reflects the value
                // stored at that moment.
                SharedPreferences prefs= getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
                String number = prefs.getString("OrganisationTel","");
                Uri telUri = Uri.parse("tel:" + number);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, telUri);
                startActivity(dialIntent);

            }
        });

        // Street and number are added only when an address is stored: city A, address B, number 5
        // gives "A, B 5"; an empty address shows just the city, and an empty number leaves a
        // trailing space.
        if("".equals(loginAddress)) {
            localTxt2.setText(loginCity);
        } else {
            localTxt2.setText(loginCity + ", " + loginAddress + " " + loginNr);
        }

        // The switch is on when the stored "trick" value is 0.
        trickSwitch.setChecked(trick == 0);
        // Writes the inverse of the switch state: checked stores 0, unchecked stores 1, which
        // matches how the switch was set from the stored value just above.
        trickSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Switch trickSwitch = (Switch) findViewById(R.id.switch2);

                SharedPreferences.Editor prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();

                if (isChecked) {
                    prefs.putInt("trick", 0);
                } else {
                    prefs.putInt("trick", 1);
                }
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so other screens reading the same file see the new value right away.
                prefs.apply();

            }
        });

        // Any non-zero stored value shows the switch as on, while toggling stores exactly 1 or 0.
        blindModeSwitch.setChecked(blindModeValue != 0);
        blindModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                Switch blindModeSwitch3 = (Switch) findViewById(R.id.switchBlindMode);

                SharedPreferences.Editor prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();

                int isCheckedInt = isChecked ? 1 : 0;
                // Only the preference changes here; the theme is chosen in onCreate, so the new
                // mode shows on screens created afterwards, including this one when it is created
                // again.
                prefs.putInt("blindMode", isCheckedInt);
                prefs.apply();

            }
        });

    }

    /**
     * Sends a GET (a StringRequest built without a method uses GET) to the notification endpoint
     * with the given type and the stored token as query parameters. Nothing is sent when no token
     * is stored. Success and failure are only logged, so callers get no result back.
     */
    private void sendNotificationType(int type) {
        String token = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).getString("token", "");

        if (!token.equals("")) {

            String url = "http://api.service.example/client/api/v1/notification.php?type="+type+"&token="+token;
            StringRequest postRequest = new StringRequest(url,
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
                    }
            );

            // With caching off, Volley does not answer a repeat call from its cache, so each call
            // goes to the server.
            postRequest.setShouldCache(false);
            queue.add(postRequest);

        }
    }

    /**
     * Closes the bg4 panel. Both views are first forced visible and fully opaque, and the panel is
     * reset to its layout position, so the animation starts from a known state even when the panel
     * was already hidden. The panel then slides 1000 px down while both fade to transparent.
     */
    public void hideReport2(View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg4);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        // Hides the soft keyboard if some view holds focus, so it does not stay on screen over the
        // closing panel.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(1f);
        relativeLayout2.setAlpha(1f);

        relativeLayout2.setTranslationY(0);

        relativeLayout2.animate().translationY(1000).alpha(0.0f);
        relativeLayout.animate().alpha(0.0f);

        // Waits 300 ms, the default duration of a ViewPropertyAnimator, so the views are hidden
        // only after the animation has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg4);
                // GONE rather than only transparent, so the invisible dim layer and panel stop
                // taking touches meant for the screen below.
                relativeLayout.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.GONE);

            }
        }, 300);
    }

    /**
     * Saves the code, updates the label, sets the default Locale and the base context's resource
     * configuration, then starts a new Settings instance so its texts load in the new language. A
     * code other than en, uk or pl would still be saved and applied but would leave the label as
     * it was. The current instance is not finished, so Back returns to it.
     */
    private void setLang(String lang2)
    {

        SharedPreferences.Editor prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
        prefs.putString("Lang", lang2);
        prefs.apply();

        TextView txtLang = (TextView) findViewById(R.id.txtLangResult);

        if ("en".equals(lang2)) {
            txtLang.setText("English");
        } else if ("uk".equals(lang2)) {
            txtLang.setText("Українська");
        } else if ("pl".equals(lang2)) {
            txtLang.setText("Polski");
        }

        // new Locale takes an ISO language code such as "pl"; Locale.setDefault changes it for the
        // whole process, not only for this screen.
        Locale locale = new Locale(lang2);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Texts already shown on this screen keep their old language after the configuration
        // changes, which is why a new instance is started below.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        Intent i = new Intent(this, Settings.class);
        startActivity(i);

    }

    /**
     * Click handlers from the layout, one per language button: this one picks en, setLang2 picks
     * pl and setLang3 picks uk.
     */
    public void setLang1(View v) {
        setLang("en");
    }

    public void setLang2(View v) {
        setLang("pl");
    }

    public void setLang3(View v) {
        setLang("uk");
    }

    /**
     * Layout entry point that hands off to hideLang2, which closes the language panel bgLang with
     * the same sequence as hideReport2: force visible and opaque, slide down and fade, then GONE
     * after 300 ms.
     */
    public void hideLang(View v) {
        hideLang2();
    }

    private void hideLang2() {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bgLang);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(1f);
        relativeLayout2.setAlpha(1f);

        relativeLayout2.setTranslationY(0);

        relativeLayout2.animate().translationY(1000).alpha(0.0f);
        relativeLayout.animate().alpha(0.0f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bgLang);
                relativeLayout.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.GONE);

            }
        }, 300);
    }

    /**
     * The slide and slide2 resources serve as enter and exit animations for most forward
     * navigation here, while resetInstruction and onBackPressed use the _back pair.
     */
    public void openSettingsNotifications(View v) {
        Intent intent = new Intent(this, SettingsNotifications.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
        startActivity(intent, bndlanimation);
    }

    /**
     * Opens the language panel. The dim layer fades in from fully transparent, while the panel
     * starts 2000 px below its layout position and transparent, then slides up into place as it
     * fades in.
     */
    public void openLang(View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bgLang);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(0f);
        relativeLayout.animate().alpha(1.0f);

        // The panel's layout params are changed in place so its height equals the display height
        // in pixels.
        ViewGroup.LayoutParams layoutParams = relativeLayout2.getLayoutParams();
        layoutParams.height = height;

        relativeLayout2.setAlpha(0f);
        relativeLayout2.setTranslationY(2000);

        relativeLayout2.animate().translationY(0).alpha(1.0f);
    }

    /**
     * Closes the report panel, then waits 300 ms, the length of the close animation, before
     * opening Reports with TypeReport 1; openReport2 below does the same with TypeReport 2.
     */
    public void openInfoReport2(View v) {
        hideReport2(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(Settings.this, Reports.class);
                intent.putExtra("TypeReport", 1);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
                startActivity(intent, bndlanimation);

            }
        }, 300);
    }

    public void openReport2(View v) {
        hideReport2(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(Settings.this, Reports.class);
                intent.putExtra("TypeReport", 2);
                Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
                startActivity(intent, bndlanimation);

            }
        }, 300);
    }

    /**
     * When the stored Organisation is neither 2 nor 39, the bg4 panel opens with the same slide-up
     * sequence as openLang. For those two values the panel is skipped and Reports opens directly
     * with TypeReport 1. A missing key reads as 0 and so shows the panel.
     */
    public void showReport2(View v) {
        SharedPreferences settings = getSharedPreferences("com.braviza", Context.MODE_PRIVATE);
        int reportOrganisation  = settings.getInt("Organisation", 0);

        if(reportOrganisation != 2 && reportOrganisation != 39) {

            final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
            final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg4);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;

            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout2.setVisibility(View.VISIBLE);

            relativeLayout.setAlpha(0f);
            relativeLayout.animate().alpha(1.0f);

            ViewGroup.LayoutParams layoutParams = relativeLayout2.getLayoutParams();
            layoutParams.height = height;

            relativeLayout2.setAlpha(0f);
            relativeLayout2.setTranslationY(2000);

            relativeLayout2.animate().translationY(0).alpha(1.0f);

        } else {

            Intent intent = new Intent(Settings.this, Reports.class);
            intent.putExtra("TypeReport", 1);
            Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
            startActivity(intent, bndlanimation);
        }
    }

    /**
     * Starts MainActivity with no custom transition; this Settings instance stays in the back
     * stack below it.
     */
    public void openSchedule2(View v) {
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    public void openLogin2(View v) {

        Intent intent = new Intent(this, Login.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide, R.layout.slide2).toBundle();
        startActivity(intent, bndlanimation);

    }

    /**
     * Opens the about panel bg5 with the same fade-in and slide-up sequence as openLang; hideAbout
     * reverses it.
     */
    public void showAbout(View v) {

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(0f);
        relativeLayout.animate().alpha(1.0f);

        ViewGroup.LayoutParams layoutParams = relativeLayout2.getLayoutParams();
        layoutParams.height = height;

        relativeLayout2.setAlpha(0f);
        relativeLayout2.setTranslationY(2000);

        relativeLayout2.animate().translationY(0).alpha(1.0f);

    }

    /**
     * Opens the panel bg3 with the same fade-in and slide-up sequence as openLang; hideManager3
     * reverses it.
     */
    public void showManager3(View v) {

        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(0f);
        relativeLayout.animate().alpha(1.0f);

        ViewGroup.LayoutParams layoutParams = relativeLayout2.getLayoutParams();
        layoutParams.height = height;

        relativeLayout2.setAlpha(0f);
        relativeLayout2.setTranslationY(2000);

        relativeLayout2.animate().translationY(0).alpha(1.0f);

    }

    public void openMaps2(View v) {
        Intent intent = new Intent(this, Map.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
        startActivity(intent, bndlanimation);
    }

    /**
     * Opens Search with no custom transition, unlike the other forward navigation here.
     */
    public void openSearch5(View v) {
        Intent intent = new Intent(this, Search.class);
        startActivity(intent);
    }

    public void openInfo25(View v) {

        Intent intent = new Intent(this, Info.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
        startActivity(intent, bndlanimation);

    }

    public void openInfo20(View v) {

        Intent intent = new Intent(this, News.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,R.layout.slide2).toBundle();
        startActivity(intent, bndlanimation);

    }

    /**
     * Stores 0 under the Instruction key, then opens MainActivity using the backward slide pair,
     * so the move looks like a return.
     */
    public void resetInstruction(View v) {
        SharedPreferences.Editor prefs = getSharedPreferences("com.braviza", Context.MODE_PRIVATE).edit();
        prefs.putInt("Instruction", 0);
        prefs.apply();

        Intent intent = new Intent(this, MainActivity.class);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,R.layout.slide2_back).toBundle();
        startActivity(intent, bndlanimation);
    }

    /**
     * Closes bg5 with the same steps as hideReport2: force both views visible and opaque, slide
     * the panel 1000 px down while both fade out, then hide both after 300 ms.
     */
    public void hideAbout(View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(1f);
        relativeLayout2.setAlpha(1f);

        relativeLayout2.setTranslationY(0);

        relativeLayout2.animate().translationY(1000).alpha(0.0f);
        relativeLayout.animate().alpha(0.0f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg5);
                relativeLayout.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.GONE);

            }
        }, 300);
    }

    /**
     * Closes bg3 with the same steps as hideAbout; the delayed GONE keeps the transparent layers
     * from taking touches once the animation ends.
     */
    public void hideManager3(View v) {
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
        final RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;

        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        relativeLayout.setVisibility(View.VISIBLE);
        relativeLayout2.setVisibility(View.VISIBLE);

        relativeLayout.setAlpha(1f);
        relativeLayout2.setAlpha(1f);

        relativeLayout2.setTranslationY(0);

        relativeLayout2.animate().translationY(1000).alpha(0.0f);
        relativeLayout.animate().alpha(0.0f);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.bg);
                RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.bg3);
                relativeLayout.setVisibility(View.GONE);
                relativeLayout2.setVisibility(View.GONE);

            }
        }, 300);
    }

    /**
     * overridePendingTransition is called right after the back handling that finishes the
     * activity, so the backward slide pair replaces the default exit transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.layout.slide_back, R.layout.slide2_back);
    }

}
