/*
 * Activity screen where a user fills in a form (city, street, contact email, free text), can
 * attach a camera or gallery photo, can attach a GPS fix with a reverse-geocoded address, and
 * sends it all to a remote endpoint. onCreate styles the screen from stored organisation
 * preferences and asks for runtime permissions. The location path runs getLocation, then
 * onLocationChanged, then MapsJSON, which fills the address fields. The photo path runs
 * funcTakePhoto or selectphoto, then onActivityResult, then setPic, which sets the photo flag.
 * showConfirm checks the form and opens a confirmation panel, and upload sends the report as a GET
 * through UploadJSON when there is no photo, or as a POST with a Base64 JPEG through
 * uploadToServer when there is one. Both tasks finish in resultConfirm on success or hideConfirm
 * plus a toast on failure.
 */
package com.braviza;

import android.Manifest;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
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
import android.text.Html;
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
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LocationListener, so getLocation registers this instance directly with
 * LocationManager. onLocationChanged and onDestroy both unregister it through removeUpdates(this),
 * which drops every registration this listener holds.
 */
public class Reports extends AppCompatActivity  implements LocationListener {

    /**
     * Filled in upload just before uploadToServer is started, and read by that task's
     * doInBackground as the "base64" POST field; the task must not be started without it being set
     * first.
     */
    String base64Image;
    private String selectedPath;
    /**
     * Request code used for both the gallery pick and the camera capture; the typePhoto field, not
     * the request code, tells onActivityResult which of the two produced the result.
     */
    private static final int RESULT_SELECT_IMAGE = 1;
    private static final int RESULT_SELECT_IMAGE2 = 2;

    /**
     * Connection timeout.
     */
    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Read timeout.
     */
    public static final int READ_TIMEOUT = 15000;

    private RequestQueue queue;

    /**
     * Copied from the "TypeReport" intent extra in onCreate (0 if absent); 1 and 2 select
     * different titles and validation rules in showConfirm, and the value is sent as the "type"
     * query parameter.
     */
    int typeReport;
    /**
     * 0 after selectphoto (gallery), 1 after funcTakePhoto (camera); onActivityResult only
     * resolves a file path from the returned Uri when this is 0, because the camera path was
     * already set by createImageFile.
     */
    int typePhoto = 1;

    /**
     * Copy of the stored "Organisation" preference; when it equals 18 the privacy checkbox row is
     * shown and ticking it becomes mandatory in showConfirm.
     */
    int login = 0;
    /**
     * Latitude and longitude as decimal strings, empty until onLocationChanged runs; they are
     * appended unescaped to both upload URLs, so an empty value sends "lat=&lng=".
     */
    String Lat = "";
    String Lng = "";
    String address_city = "";
    String address2 = "";
    int resume = 0;
    /**
     * 1 once setPic has decoded and shown a photo, 0 after ResetPhoto; upload uses it to choose
     * between the plain GET request and the Base64 POST upload.
     */
    int photo = 0;
    /**
     * Privacy checkbox state toggled by relPrivacy's click listener: 0 unticked, 1 ticked. It
     * starts at 0 because int fields default to zero.
     */
    int typePrivacy;
    LocationManager locationManager;
    String provider;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All preference reads and writes in this activity use this same private file name, so
        // values such as "Lat", "Lng" and "Organisation" are shared with whatever else uses it.
        final SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
        // The theme has to be chosen before setContentView, because the layout's views are styled
        // when they are inflated; a stored "blindMode" of 1 picks BlindTheme, and any other value
        // picks the default theme.
        int type_theme = preferences.getInt("blindMode", 0);
        if (type_theme == 1){
            setTheme(R.style.BlindTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_reports);
        queue = Volley.newRequestQueue(getApplicationContext());
        preferences.getString("LoginCity", "");
        // The preferences hold the organisation id and display strings; missing keys fall back to
        // 0 or "", so labels are simply blank when nothing was saved.
        login = preferences.getInt("Organisation", 0);
        final String OrganisationName = preferences.getString("OrganisationName", "");
        final String OrganisationAddress = preferences.getString("OrganisationAddress", "");
        final String OrganisationLongName = preferences.getString("OrganisationLongName", "");
        final String OrganisationEmail = preferences.getString("OrganisationEmail", "");
        final String OrganisationTel = preferences.getString("OrganisationTel", "");
        final String OrganisationSubName = preferences.getString("OrganisationSubName", "");
        final String OrganisationLog = preferences.getString("OrganisationLog", "");
        // The screen variant comes from the launching intent, not from preferences, so each start
        // of this activity can choose a different report type.
        typeReport = getIntent().getIntExtra("TypeReport",0);

        final ImageView header1 = (ImageView)findViewById(R.id.imageView4);
        final ImageView header2 = (ImageView)findViewById(R.id.imageView6);
        Typeface custom_font = Typeface.createFromAsset(this.getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface custom_font2 = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");

        final TextView txtLogin = (TextView)findViewById(R.id.txtLogin1);
        final TextView txtLogin2 = (TextView)findViewById(R.id.txtLogin2);
        final TextView txtMain = (TextView)findViewById(R.id.txtMain);
        final TextView bottomCalendar = (TextView)findViewById(R.id.bottomCalendar);
        final TextView bottomCamera = (TextView)findViewById(R.id.bottomCamera);
        final TextView bottomInfo = (TextView)findViewById(R.id.bottomInfo);
        final TextView bottomMaps = (TextView)findViewById(R.id.bottomMaps);
        final TextView txtEmail = (TextView)findViewById(R.id.txtEmail);
        final TextView txtTel = (TextView)findViewById(R.id.txtTel);
        final TextView txtManager = (TextView)findViewById(R.id.txtManager);
        final TextView txtManager2 = (TextView)findViewById(R.id.txtManager2);
        final TextView txtManagerAddress = (TextView)findViewById(R.id.txtManagerAddress);
        final TextView txtManagerLongName = (TextView)findViewById(R.id.txtManagerLongName);
        final TextView txtManagerAddress2 = (TextView)findViewById(R.id.txtManagerAddress2);
        final TextView txtManagerLongName2 = (TextView)findViewById(R.id.txtManagerLongName2);
        final TextView reportTitle = (TextView)findViewById(R.id.reportTitle);
        final TextView photoTake = (TextView)findViewById(R.id.photoTake);
        final TextView reportStep1 = (TextView)findViewById(R.id.reportStep1);
        final TextView reportStep2 = (TextView)findViewById(R.id.reportStep2);
        final TextView reportStep3 = (TextView)findViewById(R.id.reportStep3);
        final TextView txtPrivacy = (TextView)findViewById(R.id.txtPrivacy);
        final TextView textGps = (TextView)findViewById(R.id.textGps);
        final EditText edit4 = (EditText)findViewById(R.id.edit4);
        final EditText edit5 = (EditText)findViewById(R.id.edit5);
        final EditText editEmail = (EditText)findViewById(R.id.editEmail);

        final LinearLayout multiLine = (LinearLayout)findViewById(R.id.lineReport2);
        RelativeLayout rel3 = (RelativeLayout)findViewById(R.id.rel3);
        final RelativeLayout relPrivacy = (RelativeLayout)findViewById(R.id.relPrivacy);
        final LinearLayout linePrivacy = (LinearLayout)findViewById(R.id.linePrivacy);
        final LinearLayout takePhoto = (LinearLayout)findViewById(R.id.takephoto);
        txtLogin.setTypeface(custom_font);
        txtLogin2.setTypeface(custom_font2);
        txtMain.setTypeface(custom_font2);
        bottomCalendar.setTypeface(custom_font2);
        bottomCamera.setTypeface(custom_font2);
        bottomInfo.setTypeface(custom_font2);
        bottomMaps.setTypeface(custom_font2);
        txtManager.setTypeface(custom_font2);
        txtManager2.setTypeface(custom_font2);
        reportTitle.setTypeface(custom_font2);
        photoTake.setTypeface(custom_font2);
        reportStep1.setTypeface(custom_font);
        reportStep2.setTypeface(custom_font);
        reportStep3.setTypeface(custom_font);
        textGps.setTypeface(custom_font);

        txtLogin.setText(OrganisationName);
        txtLogin2.setText(OrganisationSubName);
        String mail = getString(R.string.email);
        txtEmail.setText(mail+". "+ OrganisationEmail);
        String phone = getString(R.string.phone);
        txtTel.setText(phone+". "+ OrganisationTel);
        txtManagerAddress.setText(OrganisationAddress);
        txtManagerAddress2.setText(OrganisationAddress);
        txtManagerLongName.setText(OrganisationLongName);
        txtManagerLongName2.setText(OrganisationLongName);
        // Both header images load the same logo URL through Glide, showing the placeholder while
        // loading and on error; when the stored URL is empty, no load is started and the layout's
        // own image stays.
        if (!("".equals(OrganisationLog))){
            Glide.with(this)
                    .load(OrganisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(header1);
        }
        if (!("".equals(OrganisationLog))) {
            Glide.with(this)
                    .load(OrganisationLog)
                    .placeholder(R.drawable.no_picture_thumb)
                    .error(R.drawable.no_picture_thumb)
                    .into(header2);
        }

        // On devices above Lollipop, the permission dialog is raised at startup; its answer
        // arrives in onRequestPermissionsResult, which calls checkPermission2 and fetches a
        // location at once if all four permissions were granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            checkPermission();
        }

        // Type 1 gets the information-request wording; every other value, including the default 0,
        // gets the illegal-waste wording. Html.fromHtml is needed so the "<br>" joining the two
        // strings becomes a line break.
        if (typeReport == 1){
            reportTitle.setText(Html.fromHtml(getString(R.string.sendReportInfoQuest)+":"));
            txtMain.setText(Html.fromHtml(getString(R.string.sendReportInfo)+"<br>"+getString(R.string.sendReportInfoToSupport)));
        }else{
            reportTitle.setText(Html.fromHtml(getString(R.string.illegalWasteInfo)+":"));
            txtMain.setText(Html.fromHtml(getString(R.string.report)+"<br>"+getString(R.string.illegalWaste)));
        }

        txtEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // ACTION_SENDTO with a mailto Uri narrows the chooser to email apps, addressed to
                // the stored organisation email.
                final Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts("mailto", OrganisationEmail, null));
                startActivity(Intent.createChooser(emailIntent, ""));
            }
        });

        takePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                funcTakePhoto();
            }
        });

        txtTel.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The phone number is read again from preferences at click time, and ACTION_DIAL
                // only opens the dialer with the number filled in, so no CALL_PHONE permission is
                // involved.
                SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
                String phone = preferences.getString("OrganisationTel", "");
                Uri number = Uri.parse("tel:"+phone);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
            }
        });

        relPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                ImageView imgPrivacy = (ImageView)findViewById(R.id.imgPrivacy);
                // The click flips typePrivacy between 0 and 1 and swaps the checkbox drawable to
                // match; showConfirm reads only the field, never the image.
                if (typePrivacy == 0){
                    typePrivacy = 1;
                    imgPrivacy.setImageDrawable(getResources().getDrawable(R.drawable.checkbox2));
                }else{
                    typePrivacy = 0;
                    imgPrivacy.setImageDrawable(getResources().getDrawable(R.drawable.checkbox));
                }
            }
        });

        // A fixed Polish HTML notice shown in the privacy panel; its bold headings and line breaks
        // rely on Html.fromHtml.
        txtPrivacy.setText(Html.fromHtml("<b>1.Wymagane dane</b>" +
                "<br><br>Nasza Polityka Ochrony Danych Osobowych określa zasady wykorzystania i przechowywania " +
                "Twoich danych. Polityka Ochrony Danych Osobowych jest dostępna pod adresem " +
                "http://firma.example/polityka-prywatnosci/ oraz w wersji papierowej w siedzibie Firmy " +
                "w wersji papierowej.<br><br>Administratorem danych osobowych, które nam dostarczasz " +
                "(jako osoba, której dane dotyczą), jest Przykładowa Spółka Sp. z o.o. z siedzibą przy " +
                "ul. Przykładowej 1, 00-001 Miasto. <br><br>Zbieramy następujące dane osobowe:" +
                "<br><br>• Podany adres świadczenia usług dla klienta przez Przykładowy Usługodawca, " +
                "który może stanowić adres zamieszkania<br>• Imię i nazwisko<br>• Adres e-mail" +
                "<br><br><br>Powyższe dane są zbierane w wyniku przesłania przez Państwa reklamacji" +
                " za pośrednictwem aplikacji mobilnej udostępnia-nej przez Przykładowy Usługodawca ." +
                "<br><br><b>2. Cel zbierania danych</b><br><br>Zbieramy Twoje dane osobowe w celu " +
                "przeprowadzenia postępowania reklamacyjnego, które może wymagać kontaktu z Państwem " +
                "za pośrednictwem dostępnych kanałów komunikacyjnych (e-mail)." +
                "<br><br><br><b>3. Sposób wykorzystania danych</b><br><br>Twoje dane osobowe są " +
                "przetwarzane w Polsce w siedzibie Firmy 00-002 Miasteczko, ul. Testowa 2. " +
                "Twoje dane osobowe mogą być przekazywane podmiotom zlecającym świadczenie " +
                "określonych usług na Państwa rzecz – przede wszystkim zleca-jącym organom administracji " +
                "samorządowej Ponadto twoje dane nie są udostępniane stronom trzecim, " +
                "chyba że jest to wyraźnie wymagane przepisami prawa.<br><br><b>4. Okres przechowywania " +
                "danych</b><br><br>Dane osobowe podane w procesie zgłaszania reklamacji będą przetwarzane " +
                "do czasu zakończenia procedury reklamacyjnej. Po upływie tego okresu twoje dane " +
                "osobowe zostaną nieodwracalnie zniszczone. Więcej informacji na temat naszego har-monogramu " +
                "zatrzymywania danych osobowych znajduje się w Polityce Zatrzymywania Danych, " +
                "która jest dostępna w sie-dzibie Firmy w wersji papierowej.<br><br><b>" +
                "5. Prawa osoby, której dane dotyczą</b><br><br>Osoba, która uzna, że przechowywane " +
                "przez nas dane osobowe są niepoprawne lub niekompletne, może zażądać wglądu do " +
                "tych informacji, ich sprostowania lub usunięcia. W tym celu należy skontaktować się " +
                "z nami poprzez Formularz Osoby, której Dane Dotyczą, o Udostępnienie Danych, który " +
                "jest dostępny w siedzibie Firmy w wersji papierowej oraz w wersji elektronicznej " +
                "przesyłany na żądanie klienta drogą e-mail. W przypadku jakichkolwiek skarg " +
                "związanych z przetwarzaniem przez nas danych osobowych należy skontaktować się " +
                "z Członkiem Zarządu, wysyłając wiadomość e-mail na adres rodo@firma.example lub list na" +
                " adres ul. Przykładowa 1, 00-001 Miasto. Członek Zarządu rozpatrzy skargę i podejmie " +
                "działania zmierzające do rozstrzygnięcia kwestii wspólnie z osobą, która złożyła " +
                "skargę. Jeśli mimo to osoba uzna, że jej dane osobowe nadal nie są przetwarzane " +
                "zgodnie z prawem, może skontaktować się z Prezesem Urzędu Ochrony Danych Osobowych " +
                "i złożyć skargę do tego organu.<br>"));

        //Check login user
        if (login == 18){
            // The privacy row is shown only for the same Organisation value that showConfirm
            // checks, so users who never see the checkbox are never blocked by it.
            linePrivacy.setVisibility(View.VISIBLE);
        } else{
            linePrivacy.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the bg3 panel: the dim layer bg fades in from alpha 0, and the panel is sized to the
     * full screen height, pushed 2000 px down, then slid back to 0 while fading in. showPrivacy,
     * showConfirm and showTypePhoto repeat the same steps on their own panels.
     */
    public void showManager2(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg3);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(0);
        bgLayer.animate().alpha(1);
        // The panel's height is set to the display height so the sliding sheet covers the whole
        // screen whatever its layout height is.
        bgManager.getLayoutParams().height = height;
        bgManager.setAlpha(0);
        bgManager.setTranslationY(2000);
        bgManager.animate().translationY(0).alpha(1);
    }

    /**
     * Closes the bg3 panel by sliding it 1000 px down while fading it and the dim layer out; both
     * views are forced visible first so the animation is seen even if one was already gone.
     */
    public void hideManager2(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg3);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        // getCurrentFocus is null when nothing has focus, so the keyboard is hidden only when a
        // focused view exists.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(1);
        bgManager.setAlpha(1);
        bgManager.setTranslationY(0);
        bgManager.animate().translationY(1000).alpha(0);
        bgLayer.animate().alpha(0);
        // The views are set to GONE only after 300 ms, which matches the default
        // ViewPropertyAnimator duration; hiding them at once would cut off the slide-out, and
        // leaving them visible at alpha 0 would keep the invisible layer on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bgLayer = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bgManager =  findViewById(R.id.bg3);
                bgLayer.setVisibility(View.GONE);
                bgManager.setVisibility(View.GONE);
            }
        }, 300);
    }

    /**
     * Same slide-in as showManager2, applied to the privacy panel bg_privacy.
     */
    public void showPrivacy(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg_privacy);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(0);
        bgLayer.animate().alpha(1);
        bgManager.getLayoutParams().height = height;
        bgManager.setAlpha(0);
        bgManager.setTranslationY(2000);
        bgManager.animate().translationY(0).alpha(1);
    }

    /**
     * Same slide-out and delayed hide as hideManager2, applied to bg_privacy.
     */
    public void hidePrivacy(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg_privacy);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(1);
        bgManager.setAlpha(1);
        bgManager.setTranslationY(0);
        bgManager.animate().translationY(1000).alpha(0);
        bgLayer.animate().alpha(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bgLayer = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bgManager =  findViewById(R.id.bg_privacy);
                bgLayer.setVisibility(View.GONE);
                bgManager.setVisibility(View.GONE);
            }
        }, 300);
    }

    //Confirm report
    public void showConfirm(View v) {
        // The checks run in order and the first one that fails shows its toast and stops. Privacy
        // must be ticked when login is 18. Type 1 needs both email and info. Type 2 is rejected
        // only when city, street and info are all empty. Any other type skips the field checks.
        EditText editCity = (EditText)findViewById(R.id.edit4);
        EditText editStreet = (EditText)findViewById(R.id.edit5);
        EditText editEmail = (EditText)findViewById(R.id.editEmail);
        EditText editInfo = (EditText)findViewById(R.id.info);
        if ((typePrivacy == 0) && (login == 18)){
            Toast.makeText(getApplicationContext(), getString(R.string.confirmPolicyPrivate), Toast.LENGTH_SHORT).show();
        } else if ((typeReport == 1)&&("".equals(editEmail.getText().toString()))){
            Toast.makeText(getApplicationContext(), getString(R.string.requiredEmail), Toast.LENGTH_SHORT).show();
        }else if ((typeReport == 1)&&("".equals(editInfo.getText().toString()))){
            Toast.makeText(getApplicationContext(), getString(R.string.fillInformationForm), Toast.LENGTH_SHORT).show();
        }else if ((typeReport == 2)&&("".equals(editCity.getText().toString())) && ("".equals(editStreet.getText().toString()))&& ("".equals(editInfo.getText().toString()))){
            Toast.makeText(getApplicationContext(), getString(R.string.fillFormReport), Toast.LENGTH_SHORT).show();
        } else{
            RelativeLayout bgLayer = findViewById(R.id.bg);
            RelativeLayout bgManager =  findViewById(R.id.bg4);
            final ImageView img = findViewById(R.id.loader2);
            final LinearLayout line5 = findViewById(R.id.line5);
            final LinearLayout line6 = findViewById(R.id.line6);
            final LinearLayout line7 = findViewById(R.id.line7);
            final LinearLayout line9 = findViewById(R.id.line9);
            final TextView resultOk = findViewById(R.id.resultOk);
            final TextView title = findViewById(R.id.txtManager2);

            // The panel is reset to its question state every time it opens, because resultConfirm
            // and upload leave it showing the success or progress rows from the previous send.
            line5.setVisibility(View.VISIBLE);
            line6.setVisibility(View.GONE);
            line7.setVisibility(View.VISIBLE);
            line9.setVisibility(View.GONE);
            resultOk.setVisibility(View.GONE);
            title.setText(getString(R.string.reportConfirmation));

            // Stops any spinner rotation left over from an earlier upload before the panel is
            // shown again.
            img.clearAnimation();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            final int height = size.y;
            bgLayer.setVisibility(View.VISIBLE);
            bgManager.setVisibility(View.VISIBLE);
            bgLayer.setAlpha(0);
            bgLayer.animate().alpha(1);
            bgManager.getLayoutParams().height = height;
            bgManager.setAlpha(0);
            bgManager.setTranslationY(2000);
            bgManager.animate().translationY(0).alpha(1);
        }
    }

    /**
     * Success handler for both upload tasks: it hides the progress row, shows the success row and
     * title, and stops the spinner. FormReset then clears the inputs and the photo so the next
     * report starts empty.
     */
    private void resultConfirm() {
        final ImageView img = findViewById(R.id.loader2);
        final LinearLayout line6 = findViewById(R.id.line6);
        final LinearLayout line9 = findViewById(R.id.line9);
        final TextView resultOk = findViewById(R.id.resultOk);
        final TextView title = findViewById(R.id.txtManager2);
        line6.setVisibility(View.GONE);
        line9.setVisibility(View.VISIBLE);
        resultOk.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.reportSended));
        img.clearAnimation();
        FormReset();
    }

    /**
     * Also called with a null view from both upload tasks on failure; the view argument is never
     * read, so null is accepted.
     */
    public void hideConfirm(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg4);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(1);
        bgManager.setAlpha(1);
        bgManager.setTranslationY(0);
        bgManager.animate().translationY(1000).alpha(0);
        bgLayer.animate().alpha(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bgLayer = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bgManager =  findViewById(R.id.bg4);
                bgLayer.setVisibility(View.GONE);
                bgManager.setVisibility(View.GONE);
            }
        }, 300);
    }

    //Type Photo
    public void showTypePhoto(View v) {
        // Opens the bg5 panel where the user chooses between camera and gallery; selectphoto and
        // funcTakePhoto close it again through hideTypePhoto.
        RelativeLayout bgLayer = findViewById(R.id.bg);
        final RelativeLayout bgManager =  findViewById(R.id.bg5);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(0);
        bgLayer.animate().alpha(1);
        bgManager.getLayoutParams().height = height;
        bgManager.setAlpha(0);
        bgManager.setTranslationY(2000);
        bgManager.animate().translationY(0).alpha(1);
    }

    public void hideTypePhoto(View v) {
        RelativeLayout bgLayer = findViewById(R.id.bg);
        RelativeLayout bgManager =  findViewById(R.id.bg5);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int height = size.y;
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        bgLayer.setVisibility(View.VISIBLE);
        bgManager.setVisibility(View.VISIBLE);
        bgLayer.setAlpha(1);
        bgManager.setAlpha(1);
        bgManager.setTranslationY(0);
        bgManager.animate().translationY(1000).alpha(0);
        bgLayer.animate().alpha(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout bgLayer = (RelativeLayout)findViewById(R.id.bg);
                RelativeLayout bgManager =  findViewById(R.id.bg5);
                bgLayer.setVisibility(View.GONE);
                bgManager.setVisibility(View.GONE);
            }
        }, 300);
    }

    //Send Report
    public void sendReport(View v) {
        // Only switches the confirmation panel to its progress state (spinner running, line6
        // shown). No request is built or sent here; upload is the method that sends.
        final LinearLayout line5 = findViewById(R.id.line5);
        final LinearLayout line6 = findViewById(R.id.line6);
        final LinearLayout line7 = findViewById(R.id.line7);

        final ImageView img = findViewById(R.id.loader2);
        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        img.startAnimation(a);

        line5.setVisibility(View.GONE);
        line6.setVisibility(View.VISIBLE);
        line7.setVisibility(View.GONE);
    }

    public void openSchedule(View v) {
        // Each navigation method starts its target activity with a custom enter/exit animation
        // pair passed through ActivityOptions.
        Intent myIntent = new Intent(Reports.this, MainActivity.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,
                        R.layout.slide2_back).toBundle();
        startActivity(myIntent, bndlanimation);
    }

    public void openSearch2(View v) {
        Intent myIntent = new Intent(Reports.this, Search.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,
                        R.layout.slide2).toBundle();
        startActivity(myIntent, bndlanimation);
    }

    //Other photo
    public void selectphoto(View v) {
        // Closes the chooser panel and marks the result as a gallery pick before launching
        // ACTION_PICK on external images.
        hideTypePhoto(null);
        typePhoto = 0;
        // resolveActivity returns null when no app can handle the intent; in that case nothing is
        // launched and no result will arrive.
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(Reports.this.getPackageManager()) != null) {
            startActivityForResult(intent, RESULT_SELECT_IMAGE);
        }
    }

    //Take Photo
    private void funcTakePhoto() {
        // Camera path: typePhoto is set to 1, then createImageFile reserves the output file and
        // stores its path in mCurrentPhotoPath before the camera app starts, so onActivityResult
        // can read the photo from that path without a returned Uri.
        hideTypePhoto(null);
        typePhoto = 1;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(Reports.this.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // If the file cannot be created, the stack trace is printed and photoFile stays
                // null, so the camera is not started.
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            // The camera writes the full-size image to EXTRA_OUTPUT; the result comes back under
            // RESULT_SELECT_IMAGE, the same code the gallery pick uses.
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(takePictureIntent, RESULT_SELECT_IMAGE);
            }
        }
    }

    /**
     * Puts the panel into progress state, escapes the four form fields for a URL query, then sends
     * them as a GET with query parameters when no photo is attached, or as a POST carrying the
     * JPEG in Base64 when one is.
     */
    public void upload(View v) {
        final LinearLayout line5 = findViewById(R.id.line5);
        final LinearLayout line6 = findViewById(R.id.line6);
        final LinearLayout line7 = findViewById(R.id.line7);
        EditText editCity = (EditText)findViewById(R.id.edit4);
        EditText editStreet = (EditText)findViewById(R.id.edit5);
        EditText editEmail = (EditText)findViewById(R.id.editEmail);
        EditText editInfo = (EditText)findViewById(R.id.info);

        final ImageView img = findViewById(R.id.loader2);
        Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
        img.startAnimation(a);
        line5.setVisibility(View.GONE);
        line6.setVisibility(View.VISIBLE);
        line7.setVisibility(View.GONE);

        // Street text goes to the "address" parameter and city text to the "city" parameter, so
        // the local names and the query keys are crossed over.
        String info = editInfo.getText().toString();
        String name = editStreet.getText().toString();
        String address = editCity.getText().toString();
        String email = editEmail.getText().toString();

        // "%" is replaced first so that the "%XX" sequences added by the later replacements are
        // not escaped again. Newlines, "&" and Polish diacritics become bracketed tokens instead
        // of percent codes. Example: "Łąka 5&6" becomes "(L)(a)ka%205(!!)6".
        String info2 = info.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)")
                .replace("Ą", "(A)")
                .replace("Ć", "(C)")
                .replace("Ę", "(E)")
                .replace("Ł", "(L)")
                .replace("Ń", "(N)")
                .replace("Ó", "(O)")
                .replace("Ś", "(S)")
                .replace("Ź", "(X)")
                .replace("Ż", "(Z)")
                .replace("ą", "(a)")
                .replace("ć", "(c)")
                .replace("ę", "(e)")
                .replace("ł", "(l)")
                .replace("ń", "(n)")
                .replace("ó", "(o)")
                .replace("ś", "(s)")
                .replace("ź", "(x)")
                .replace("ż", "(z)");

        // The same escaping is applied to the street, city and email fields, so each value can sit
        // between "&" separators without breaking the query.
        String name2 = name.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)")
                .replace("Ą", "(A)")
                .replace("Ć", "(C)")
                .replace("Ę", "(E)")
                .replace("Ł", "(L)")
                .replace("Ń", "(N)")
                .replace("Ó", "(O)")
                .replace("Ś", "(S)")
                .replace("Ź", "(X)")
                .replace("Ż", "(Z)")
                .replace("ą", "(a)")
                .replace("ć", "(c)")
                .replace("ę", "(e)")
                .replace("ł", "(l)")
                .replace("ń", "(n)")
                .replace("ó", "(o)")
                .replace("ś", "(s)")
                .replace("ź", "(x)")
                .replace("ż", "(z)");

        String address2 = address.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)")
                .replace("Ą", "(A)")
                .replace("Ć", "(C)")
                .replace("Ę", "(E)")
                .replace("Ł", "(L)")
                .replace("Ń", "(N)")
                .replace("Ó", "(O)")
                .replace("Ś", "(S)")
                .replace("Ź", "(X)")
                .replace("Ż", "(Z)")
                .replace("ą", "(a)")
                .replace("ć", "(c)")
                .replace("ę", "(e)")
                .replace("ł", "(l)")
                .replace("ń", "(n)")
                .replace("ó", "(o)")
                .replace("ś", "(s)")
                .replace("ź", "(x)")
                .replace("ż", "(z)");

        String email2 = email.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)")
                .replace("Ą", "(A)")
                .replace("Ć", "(C)")
                .replace("Ę", "(E)")
                .replace("Ł", "(L)")
                .replace("Ń", "(N)")
                .replace("Ó", "(O)")
                .replace("Ś", "(S)")
                .replace("Ź", "(X)")
                .replace("Ż", "(Z)")
                .replace("ą", "(a)")
                .replace("ć", "(c)")
                .replace("ę", "(e)")
                .replace("ł", "(l)")
                .replace("ń", "(n)")
                .replace("ó", "(o)")
                .replace("ś", "(s)")
                .replace("ź", "(x)")
                .replace("ż", "(z)");

        Log.e("Phototype", ""+info2);

        // With photo 0 the report goes out as a GET through UploadJSON; otherwise the JPEG at
        // mCurrentPhotoPath is sent through uploadToServer.
        if (photo == 0){
            android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
            int login_user = preferences.getInt("Organisation", 0);
            // Lat and Lng are appended without escaping; they hold only digits, a sign, a dot and
            // possibly an exponent, because they come from double-to-string conversion.
            String reportUrl = "https://reports.example/client/api/mywaste/v1_5/add_file.php?" +
                    "type="+typeReport+"&login="+login_user+"&city="+address2+"&address="+name2+
                    "&info="+info2+"&email="+email2+"&lat="+Lat+"&lng="+Lng;
            //Decode url
            try {
                String requestUrl = URLDecoder.decode(reportUrl, "UTF-8");
                // "%" has to be re-encoded before the others here too; otherwise the "%20"
                // produced for a space would turn into "%2520".
                requestUrl = requestUrl.replace("%", "%25").replace(" ", "%20").replace("#", "%23").replace("+", "%2B");
                new UploadJSON().execute(requestUrl);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getString(R.string.failedReportSended), Toast.LENGTH_SHORT).show();
            }
        }else{
            // The file is decoded at full size, unlike the downsampled preview in setPic, and
            // recompressed as JPEG at quality 90 before being Base64-encoded.
            Bitmap bm = BitmapFactory.decodeFile(mCurrentPhotoPath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 90, baos); //bm is the bitmap object
            byte[] byteArrayImage = baos.toByteArray();
            // Base64.DEFAULT inserts line breaks into the output; the string is then form-encoded
            // as a POST field, so those breaks travel percent-encoded.
            base64Image = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            new uploadToServer().execute();
        }
    }

    //Upload

    public class uploadToServer extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread: it re-reads and re-escapes the form fields, puts them into the
         * query string, sends the Base64 image in a form-encoded POST body, and returns "Success"
         * or null for onPostExecute.
         */
        @Override
        protected String doInBackground(Void... params) {
            EditText editInfo = (EditText)findViewById(R.id.info);
            EditText editCity = (EditText)findViewById(R.id.edit4);
            EditText editStreet = (EditText)findViewById(R.id.edit5);
            EditText editEmail = (EditText)findViewById(R.id.editEmail);

            String info = editInfo.getText().toString();
            String name = editStreet.getText().toString();
            String address = editCity.getText().toString();
            String email = editEmail.getText().toString();

            // The POST body holds only the image data and a generated file name; every other
            // report field travels in the URL query string.
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("base64", base64Image));
            // The image name is the current time in milliseconds plus ".jpg", for example
            // "1700000000000.jpg".
            nameValuePairs.add(new BasicNameValuePair("ImageName", System.currentTimeMillis() + ".jpg"));
            try {
                android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
                int login_user = preferences.getInt("Organisation", 0);

                String info2 = info.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace("\n", "(br)").replace(" ", "%20").replace("&", "(!!)")
                        .replace("Ą", "(A)")
                        .replace("Ć", "(C)")
                        .replace("Ę", "(E)")
                        .replace("Ł", "(L)")
                        .replace("Ń", "(N)")
                        .replace("Ó", "(O)")
                        .replace("Ś", "(S)")
                        .replace("Ź", "(X)")
                        .replace("Ż", "(Z)")
                        .replace("ą", "(a)")
                        .replace("ć", "(c)")
                        .replace("ę", "(e)")
                        .replace("ł", "(l)")
                        .replace("ń", "(n)")
                        .replace("ó", "(o)")
                        .replace("ś", "(s)")
                        .replace("ź", "(x)")
                        .replace("ż", "(z)");

                // Unlike the info field, and unlike the escaping in upload, name, address and
                // email here are not given the newline replacement, so a newline in them reaches
                // the URL unchanged.
                String name2 = name.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace(" ", "%20").replace("&", "(!!)")
                        .replace("Ą", "(A)")
                        .replace("Ć", "(C)")
                        .replace("Ę", "(E)")
                        .replace("Ł", "(L)")
                        .replace("Ń", "(N)")
                        .replace("Ó", "(O)")
                        .replace("Ś", "(S)")
                        .replace("Ź", "(X)")
                        .replace("Ż", "(Z)")
                        .replace("ą", "(a)")
                        .replace("ć", "(c)")
                        .replace("ę", "(e)")
                        .replace("ł", "(l)")
                        .replace("ń", "(n)")
                        .replace("ó", "(o)")
                        .replace("ś", "(s)")
                        .replace("ź", "(x)")
                        .replace("ż", "(z)");

                String address2 = address.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace(" ", "%20").replace("&", "(!!)")
                        .replace("Ą", "(A)")
                        .replace("Ć", "(C)")
                        .replace("Ę", "(E)")
                        .replace("Ł", "(L)")
                        .replace("Ń", "(N)")
                        .replace("Ó", "(O)")
                        .replace("Ś", "(S)")
                        .replace("Ź", "(X)")
                        .replace("Ż", "(Z)")
                        .replace("ą", "(a)")
                        .replace("ć", "(c)")
                        .replace("ę", "(e)")
                        .replace("ł", "(l)")
                        .replace("ń", "(n)")
                        .replace("ó", "(o)")
                        .replace("ś", "(s)")
                        .replace("ź", "(x)")
                        .replace("ż", "(z)");

                String email2 = email.replace("%", "%25").replace("#", "%23").replace("+", "%2B").replace(" ", "%20").replace("&", "(!!)")
                        .replace("Ą", "(A)")
                        .replace("Ć", "(C)")
                        .replace("Ę", "(E)")
                        .replace("Ł", "(L)")
                        .replace("Ń", "(N)")
                        .replace("Ó", "(O)")
                        .replace("Ś", "(S)")
                        .replace("Ź", "(X)")
                        .replace("Ż", "(Z)")
                        .replace("ą", "(a)")
                        .replace("ć", "(c)")
                        .replace("ę", "(e)")
                        .replace("ł", "(l)")
                        .replace("ń", "(n)")
                        .replace("ó", "(o)")
                        .replace("ś", "(s)")
                        .replace("ź", "(x)")
                        .replace("ż", "(z)");

                // Here "email" comes before "info", the reverse of the GET URL in upload; as named
                // query parameters their order does not change their values.
                String url = "https://reports.example/client/api/mywaste/v1_5/add_file.php?type=" + typeReport + "&login=" + login_user + "&city=" + address2 + "&address=" + name2 + "&email=" + email2 + "&info=" + info2+"&lat="+Lat+"&lng="+Lng;
                // Every field was already escaped, so this replacement only affects a space that
                // is still left in the URL.
                url = url.replace(" ", "%20");
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                // UrlEncodedFormEntity encodes the pairs as an application/x-www-form-urlencoded
                // body, so characters such as "+" and "/" from the Base64 text are percent-encoded
                // by the library.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String responseBody = EntityUtils.toString(response.getEntity());
                Log.v("log_tag", "In the try Loop" + responseBody);
                // The body is read and logged before the status check; only HTTP 200 counts as
                // success, and any other status returns null.
                if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return null;
                }
            } catch (Exception e) {
                // Any exception, whether from building the URL, the network or reading the
                // response, is logged and turned into a null result, which onPostExecute reports
                // as a failed send.
                Log.v("log_tag", "Error in http connection " + e.toString());
                return null;
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Back on the UI thread, a non-null result shows the success state, and null closes
            // the confirmation panel and shows the failure toast.
            if (result != null) {
                resultConfirm();
            } else {
                hideConfirm(null);
                Toast.makeText(getApplicationContext(), getString(R.string.failedReportSended), Toast.LENGTH_SHORT).show();
            }
        }
    }


    //Take photo
    String mCurrentPhotoPath;
    /**
     * Handles results from both photo sources. A gallery pick sets mCurrentPhotoPath from the
     * returned Uri, while a camera capture relies on the path createImageFile already set; either
     * way setPic then shows the image and "MediaType" is stored as 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed pickers return a code other than RESULT_OK and are ignored, leaving
        // any earlier photo and the photo flag as they were.
        if(requestCode == RESULT_SELECT_IMAGE && resultCode == RESULT_OK){
            Log.e("Result",""+resultCode);
            if (typePhoto == 0){
                // The gallery's content Uri is turned into a file path by querying the MediaStore
                // DATA column and reading the first row.
                Uri selectedImage = data.getData();

                String[] filePath = { MediaStore.Images.Media.DATA };
                // managedQuery ties the cursor's lifecycle to the activity, which is why it is not
                // closed here.
                Cursor c = managedQuery(selectedImage, filePath, null, null, null);

                int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                c.moveToFirst();

                String selectedImagePath = c.getString(column_index);

                File file = new File(selectedImagePath);
                mCurrentPhotoPath = file.getAbsolutePath();
            }
            Log.e("Photo","2");
            setPic();

            SharedPreferences.Editor editor = getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
            // commit writes synchronously, so "MediaType" is on disk before this method returns.
            editor.putInt("MediaType", 1);
            editor.commit();
        }
    }
    //Take photo
    private void setPic() {
        /* There isn't enough memory to open up more than a few camera photos so pre-scale the target bitmap into which the file is decoded */
        Log.e("Photo1",""+mCurrentPhotoPath);
        ImageView mImageViewAvatar = (ImageView)findViewById(R.id.imgPhoto);
        ImageView mImageViewAvatarNew = (ImageView)findViewById(R.id.imgPhotoNew);
        TextView takePhoto = (TextView)findViewById(R.id.photoTake);
        // The preview is sized to the placeholder view's current layout size, so it must already
        // be laid out when this runs.
        int targetW = mImageViewAvatar.getWidth();
        int targetH = mImageViewAvatar.getHeight();

        /* Get the size of the photo */
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the image dimensions into outWidth
        // and outHeight and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        /* Figure out which way needs to be reduced less */
        int scaleFactor = Math.min((photoW / targetW), (photoH / targetH));

        /* Set bitmap options to scale the image decode target */
        bmOptions.inJustDecodeBounds = false;
        // The smaller of the two width and height ratios is used, so neither side ends up smaller
        // than the view. Example: a 4000x3000 photo in a 400x250 view gives min(10, 12) = 10. The
        // decoder rounds inSampleSize down to a power of two, so 8 is used and the result is
        // 500x375.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        /* Decode the JPEG file into a Bitmap */
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        // A file that cannot be decoded resets the photo state (photo 0, placeholder shown)
        // instead of showing an empty preview.
        if (bitmap == null) {
            ResetPhoto(null);
            return;
        }

        Log.e("Photo1",""+mCurrentPhotoPath);
        // photo = 1 is what upload checks to choose the Base64 POST path; it is set only once a
        // bitmap has decoded successfully.
        photo = 1;
        mImageViewAvatarNew.setImageBitmap(bitmap);

        mImageViewAvatar.setVisibility(View.GONE);
        mImageViewAvatarNew.setVisibility(View.VISIBLE);
        photo = 1;
        takePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Reserves a uniquely named JPEG in the public Pictures directory and records its absolute
     * path in mCurrentPhotoPath, which the camera path later reads in setPic and upload.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
        String username = preferences.getString("username", "");
        preferences.getString("Lat", "");
        String storageDir = Environment.DIRECTORY_PICTURES;
        File imageFile = null;
        // Example name prefix: user "anna" at 14:05:09 on a given day gives
        // "JPEG_anna_yyyyMMdd_140509_", with the date digits in place of the date pattern.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" +username+"_"+timeStamp+"_";
        File storageDir1 = Environment.getExternalStoragePublicDirectory(storageDir);
        // createTempFile appends a random number between the prefix and ".jpg", so two photos
        // taken in the same second do not collide, and it creates the file empty on disk.
        imageFile = File.createTempFile(imageFileName, ".jpg", storageDir1);

        mCurrentPhotoPath = imageFile.getAbsolutePath();
        Log.e("Getpath", "Cool" + mCurrentPhotoPath);
        return imageFile;
    }
    //Get file path
    public String getPath(Uri uri) {
        // Takes the text after the last ":" in the first column of the Uri's first row as an id,
        // then looks that id up among external Video media rows and returns that row's DATA path.
        // Example: "video:42" gives id "42".
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":")+1);
        cursor.close();
        // The second query is filtered on _ID and reads the DATA column of the first matching row.
        cursor = getContentResolver().query(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        cursor.close();
        return path;
    }
    /**
     * Asks for location, storage and camera permissions together with request code 1, but only
     * when at least one of them is not yet granted.
     */
    private void checkPermission() {
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        Log.e("perm", "1");
        if (!hasPermissions(this, PERMISSIONS)) {
            Log.e("perm", "2");
            ActivityCompat.requestPermissions(Reports.this, PERMISSIONS, 1);
        }
    }
    /**
     * Unlike checkPermission, this method never shows a dialog; it fetches a location only when
     * all four permissions are already granted, and otherwise just logs.
     */
    private void checkPermission2() {
        String[] PERMISSIONS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        Log.e("perm", "1");
        if (!hasPermissions(this, PERMISSIONS)) {
            Log.e("perm", "2");
        } else {
            Log.e("perm", "3");
            getLocation();
        }
    }

    /**
     * Button handler. When a position is already known it only shows a status string and does not
     * fetch again. Otherwise it fetches a location, going through the permission gate on devices
     * above Lollipop.
     */
    public void GetGps(View v){
        if (!Lat.equals("")){
            TextView loginManualy = (TextView)findViewById(R.id.loginManualy);
            loginManualy.setText(getString(R.string.getCurrentCoordinates));
        }else{
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                checkPermission2();
            }else{
                getLocation();
            }
        }
    }

    /**
     * Clears the four form inputs and the attached photo after a successful send; Lat and Lng are
     * kept, so the next report reuses the same coordinates.
     */
    private void FormReset() {
        EditText editCity = (EditText)findViewById(R.id.edit4);
        EditText editStreet = (EditText)findViewById(R.id.edit5);
        EditText editEmail = (EditText)findViewById(R.id.editEmail);
        EditText editInfo = (EditText)findViewById(R.id.info);
        editCity.setText("");
        editStreet.setText("");
        editInfo.setText("");
        editEmail.setText("");
        ResetPhoto(null);
    }
    /**
     * Restores the placeholder image and sets photo back to 0, so a later upload uses the GET
     * path; mCurrentPhotoPath is left unchanged.
     */
    public void ResetPhoto(View v) {
        ImageView mImageViewAvatar = (ImageView)findViewById(R.id.imgPhoto);
        ImageView mImageViewAvatarNew = (ImageView)findViewById(R.id.imgPhotoNew);
        TextView takePhoto = (TextView)findViewById(R.id.photoTake);
        photo = 0;
        mImageViewAvatar.setVisibility(View.VISIBLE);
        mImageViewAvatarNew.setVisibility(View.GONE);
        takePhoto.setVisibility(View.VISIBLE);
    }

    /**
     * Registers for network-provider updates, then picks the best provider with empty criteria
     * (including disabled ones) and uses its last known fix at once if there is one; any fix
     * reaching onLocationChanged removes every registration.
     */
    private void getLocation() {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The method returns silently when neither fine nor coarse location is granted, so
            // GetGps then shows no feedback.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Zero minimum time and distance mean the first network fix is delivered as soon as it
            // is available.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }

            Criteria criteria = new Criteria();
            // Passing false to getBestProvider lets it return a provider that is switched off, so
            // provider is checked only for null or empty below.
            provider = locationManager.getBestProvider(criteria, false);
        if (provider != null && !provider.equals("")) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && ActivityCompat.checkSelfPermission(Reports.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Reports.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // The update request on the next line is made before the cached fix is handled; when
            // the cached fix exists, onLocationChanged removes that registration straight away.
            Location location = locationManager.getLastKnownLocation(provider);
            locationManager.requestLocationUpdates(provider, 5000, 1, this);
            if (location != null) {
                onLocationChanged(location);
            } else {
                // With no live fix and no coordinates saved from an earlier run, the user is told
                // that no position was found; if a saved "Lat" exists, nothing is shown.
                SharedPreferences preferences = getSharedPreferences("com.braviza", MODE_PRIVATE);
                String savedLat = preferences.getString("Lat", "");
                if ("".equals(savedLat)){
                    Toast.makeText(getApplicationContext(), getString(R.string.notFoundGps), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix in preferences and in the Lat and Lng fields, shows the coordinates, and
        // starts MapsJSON to reverse-geocode them into the address fields; then it unregisters, so
        // only one fix is used per request.
        TextView loginManualy = (TextView)findViewById(R.id.loginManualy);
        SharedPreferences.Editor preferences = getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
        preferences.putString("Lng", location.getLongitude()+"");
        preferences.putString("Lat", location.getLatitude() + "");
        Lat = location.getLatitude() + "";
        Lng = location.getLongitude() + "";
        // The reverse-geocoding request is a plain GET whose JSON reply is parsed by MapsJSON.
        String maps = "https://maps.google.com/maps/api/geocode/json?key=&latlng="+location.getLatitude()+","+location.getLongitude();
        new MapsJSON().execute(maps);
        loginManualy.setText(location.getLatitude()+", "+location.getLongitude());
        Log.e("Lat", "1 "+location.getLongitude());
        // apply writes asynchronously and is called only after both putString calls, so the two
        // coordinates are saved together.
        preferences.apply();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    /**
     * Provider status changes are ignored; only delivered fixes matter to this screen.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
    /**
     * Called after the dialog raised by checkPermission; the grant results are not inspected, and
     * checkPermission2 re-checks all four permissions itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkPermission2();
    }
    /**
     * Returns true below Android M, where permissions are granted at install time, and also when
     * the context or the array is null; otherwise it returns false at the first permission not
     * granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the GET report URL through HTTPDataHandler and treats any non-null response body as
     * success, whatever its content.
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
            if (result != null) {
                Log.e("Add2", "" + result);
                //Get result
                resultConfirm();
            } else {
                hideConfirm(null);
                Toast.makeText(getApplicationContext(), getString(R.string.failedReportSended), Toast.LENGTH_SHORT).show();
            }
        }
    }
    //maps
    private class MapsJSON extends AsyncTask<String, Void, String> {


        /**
         * Fetches the geocoding JSON off the UI thread; parsing and writing to the views happen in
         * onPostExecute on the UI thread.
         */
        @Override
        protected String doInBackground(String... urls) {
            String maps = urls[0];
            HTTPDataHandler dataHandler = new HTTPDataHandler();

            return dataHandler.GetHTTPData(maps);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("LOG_maps_stream", "1");
            Log.e("LOG_maps_stream", "" + result);
            // A null result, meaning nothing was fetched, leaves the address fields and
            // preferences untouched.
            if (result != null) {
                JSONObject geocode = null;
                try {
                    geocode = new JSONObject(result);
                    // Only the first result and its first four address components are read; fewer
                    // than four components throws JSONException, which is caught below before any
                    // field or preference is changed.
                    JSONArray jResults = geocode.getJSONArray("results");
                    JSONObject firstResult = jResults.getJSONObject(0);
                    JSONArray jAddress = firstResult.getJSONArray("address_components");
                    JSONObject json_data0 = jAddress.getJSONObject(0);
                    JSONObject json_data1 = jAddress.getJSONObject(1);
                    JSONObject json_data2 = jAddress.getJSONObject(2);
                    JSONObject json_data3 = jAddress.getJSONObject(3);

                    //Add address
                    JSONArray jType0 = json_data0.getJSONArray("types");
                    // address_city is cleared only here, after all four components were read, so a
                    // failed parse leaves the previous city in the field.
                    address_city = "";
                    String street = "";
                    String streetNumber = "";
                    String type = jType0.getString(0);
                    // Each component is classified only by the first entry of its "types" array,
                    // so a component whose first type is not locality, route or street_number is
                    // skipped.
                    if ("locality".equals(type)) {
                        address_city = json_data0.getString("long_name");
                    }
                    if ("route".equals(type)) {
                        street = json_data0.getString("long_name");
                    }
                    if ("street_number".equals(type)) {
                        streetNumber = json_data0.getString("long_name");
                    }
                    // The four components are checked in order and later matches overwrite earlier
                    // ones; for example, two "route" components leave the street from the later
                    // one.
                    JSONArray jType1 = json_data1.getJSONArray("types");
                    String type1 = jType1.getString(0);
                    if ("locality".equals(type1)) {
                        address_city = json_data1.getString("long_name");
                    }
                    if ("route".equals(type1)) {
                        street = json_data1.getString("long_name");
                    }
                    if ("street_number".equals(type1)) {
                        streetNumber = json_data1.getString("long_name");
                    }
                    JSONArray jType2 = json_data2.getJSONArray("types");
                    String type2 = jType2.getString(0);
                    if ("locality".equals(type2)) {
                        address_city = json_data2.getString("long_name");
                    }
                    if ("route".equals(type2)) {
                        street = json_data2.getString("long_name");
                    }
                    if ("street_number".equals(type2)) {
                        streetNumber = json_data2.getString("long_name");
                    }
                    JSONArray jType3 = json_data3.getJSONArray("types");
                    String type3 = jType3.getString(0);
                    if ("locality".equals(type3)) {
                        address_city = json_data3.getString("long_name");
                    }
                    if ("route".equals(type3)) {
                        street = json_data3.getString("long_name");
                    }
                    if ("street_number".equals(type3)) {
                        streetNumber = json_data3.getString("long_name");
                    }

                    // The keys do not match the contents: the city goes under "Location" and the
                    // street name under "address_city".
                    SharedPreferences.Editor preferences = getSharedPreferences("com.braviza", MODE_PRIVATE).edit();
                    preferences.putString("Location", address_city);
                    preferences.putString("address_city", street);
                    preferences.putString("number", streetNumber);
                    preferences.apply();
                    Log.e("LOG_maps", address_city+", "+street+" "+streetNumber);

                    EditText editCity = (EditText)findViewById(R.id.edit4);
                    EditText editStreet = (EditText)findViewById(R.id.edit5);
                    EditText editEmail = (EditText)findViewById(R.id.editEmail);
                    // getString from org.json never returns null, so these checks only re-set an
                    // empty string to empty.
                    if (address_city == null || "".equals(address_city)){
                        address_city = "";
                    }
                    if (streetNumber == null || "".equals(streetNumber)){
                        streetNumber = "";
                    }
                    editCity.setText(address_city);
                    // The street field becomes street plus a space plus the number, for example
                    // "Main 5"; with no number it keeps a trailing space, as in "Main ".
                    editStreet.setText(street+" "+streetNumber);

                } catch (JSONException e) {
                    // Malformed JSON, an empty results array or too few components all end here,
                    // after only a stack trace is printed.
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Opens the Map activity with the same backward slide animation used by openSchedule and
     * openInfo5.
     */
    public void openMaps5(View v) {
        Intent myIntent = new Intent(Reports.this, Map.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,
                        R.layout.slide2_back).toBundle();

        startActivity(myIntent, bndlanimation);
    }

    public void openInfo5(View v) {
        Intent myIntent = new Intent(Reports.this, News.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide_back,
                        R.layout.slide2_back).toBundle();

        startActivity(myIntent, bndlanimation);
    }

    /**
     * Settings and Search open with the forward slide pair, while the other navigation targets use
     * the backward pair.
     */
    public void openSettings2(View v) {
        Intent myIntent = new Intent(Reports.this, Settings.class);
        Bundle bndlanimation =
                ActivityOptions.makeCustomAnimation(getApplicationContext(), R.layout.slide,
                        R.layout.slide2).toBundle();

        startActivity(myIntent, bndlanimation);
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition must run right after the finishing call made by
        // super.onBackPressed, so the custom backward slide replaces the default exit animation.
        super.onBackPressed(); overridePendingTransition(R.layout.slide_back, R.layout.slide2_back );
    }

    /**
     * Location updates are removed before the activity is torn down, so LocationManager no longer
     * holds this activity as a listener after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

}
