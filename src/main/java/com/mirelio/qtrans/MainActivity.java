/*
 * Serves as the home screen. It sends the user on to an already running send or receive screen,
 * asks for storage, location and camera access, and starts either a file pick for sending or a
 * code scan for receiving. Sending goes from the send button through checkallperms and sharemethod
 * to onActivityResult and addThemToView, which opens QTransActivity with the chosen file paths.
 * Receiving goes from the connect button through checkallperms and scan to onActivityResult, which
 * splits the scanned text and hands it to MyAsyncTask to join the sender's Wi-Fi and open
 * ReceiverActivity. permissionDialog, onRequestPermissionsResult and mGpsStatusListner share state
 * through listPermissionsNeeded1 and the alert1 dialog, and MyAsyncTask.connection_status drives
 * the progress dialog views built in initUI_statusDialog.
 */
package com.mirelio.qtrans;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.valdania.wificonnector.WifiConnector;
import com.valdania.wificonnector.interfaces.ConnectionResultListener;
import com.mirelio.qtrans.fragments.About;
import com.mirelio.qtrans.fragments.Contact_us;
import com.mirelio.qtrans.fragments.HelpFragment;
import com.mirelio.qtrans.fragments.HelpView;
import com.mirelio.qtrans.android_download_manager.PathUtil;
import com.mirelio.qtrans.sender.QTransActivity;
import com.mirelio.qtrans.sender.QTransService;
import com.mirelio.qtrans.utils.HotspotControl;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.StartAppAd;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.models.sort.SortingTypes;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import droidninja.filepicker1.filepicker_fragment;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements Communicatr so that the help list can hand the chosen topic back through respond.
 */
public class MainActivity extends AppCompatActivity implements Communicatr{
    /**
     * Static application context, set in onCreate and used by sharemethod2 to build its picker
     * dialog; it holds the application context, not this activity.
     */
    static Context ctx;
    Button send, needhelp ,feedback ,btnconnect;
    DialogProperties properties;
    FilePickerDialog dialog;
    FirebaseDatabase firebaseDatabase;
    /**
     * Starts as the Wi-Fi progress dialog built in initUI_statusDialog, but showCustomDialog
     * assigns the feedback dialog to the same field, so connection_status and the dismiss calls
     * act on whichever dialog was assigned last.
     */
    AlertDialog alertDialog;
    private static final int CUSTOM_REQUEST_CODE = 532;
    /**
     * Limit that sharemethod compares against the combined size of photoPaths and docPaths.
     */
    private int MAX_ATTACHMENT_COUNT = 10;
    /**
     * URIs returned by the picker. onActivityResult replaces each list as a whole, and docPaths is
     * passed back as the preselected set on the next pick.
     */
    private ArrayList<Uri> photoPaths = new ArrayList<>();
    public ArrayList<Uri> docPaths = new ArrayList<>();
    DatabaseReference databaseReference;
    private static final int MAX_PRIORITY = 999999;
    WifiManager wifiManager;
    public static final int RC_PHOTO_PICKER_PERM = 123;
    public static final int RC_FILE_PICKER_PERM = 321;
    TextView loc ;
    TextView storage ;
    TextView cam ;
    Button exit ;
    Button set ;
    AlertDialog.Builder builder1 ;
     AlertDialog alert1 ;
    View dialogView1;
    LocationManager manager;
    ActionBarDrawerToggle toggle;
    NavigationView nav;
    DrawerLayout drawerLayout;
    ViewGroup viewGroup_cs ;
    View dialogView_cs ;
    AlertDialog.Builder builder_cs ;
    Toolbar toolbar_cs;
    ProgressBar progressBar_cs ;
    Button btn_done_cs ;
    TextView progress_text_cs ;
    public static boolean isConnectToHotSpotRunning = false;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    HotspotControl hotspotControl;
    Banner banner;
    WifiConfiguration conf ;
    /**
     * Permissions still pending for the startup dialog. permissionDialog fills it,
     * onRequestPermissionsResult removes granted entries, and the GPS receiver reads it to decide
     * when alert1 may close.
     */
    List<String> listPermissionsNeeded1 = new ArrayList<>() ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window flags before the layout is inflated.
        hidestatusbar();
        setContentView(R.layout.activity_main);
        // The listener registered here reads banner, which the next line assigns; database
        // callbacks are delivered on the main thread, so none can arrive before onCreate returns.
        firebaseHandler();
        banner = findViewById(R.id.startAppBanner_main);
        StartAppAd.disableSplash();
        navigation();
        getSharedPreferences("Myprefs", Context.MODE_PRIVATE);

        TextView textView = (TextView) findViewById(R.id.textView);
        // Bolds from index 13 to the end. "Your awesome " is 13 characters, so only "text" is
        // bold, and the view is then hidden anyway.
        SpannableStringBuilder str = new SpannableStringBuilder("Your awesome text");
        str.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 13, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(str);
        textView.setVisibility(View.GONE);

        // Status bar colouring is wrapped in a try, so a failure here only logs and onCreate
        // carries on.
        try{
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(MainActivity.this , R.color.color_orange_dark));
        }catch (Exception e){
            e.printStackTrace();
        }
        initUI();

        // Points databaseReference back at the root after firebaseHandler set it to account_data.
        // The ads listener stays attached to account_data, while sendfeedback now writes under the
        // root.
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference();
        ctx = getApplicationContext();
        hotspotControl = HotspotControl.getInstance(getApplicationContext());
        conf = new WifiConfiguration();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Send path. When a permission or GPS is missing, checkallperms only starts the request
        // and returns false, so the user taps again after granting.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkallperms()){
                    // Makes sure the public "Quick Transfer" directory exists before a transfer
                    // starts.
                    File credFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("Quick Transfer")));
                    if (!credFile.exists()) {
                        credFile.mkdirs();
                    }
                    sharemethod();
                }
            }
        });

        // Receive path. It is gated the same way as send, then opens the code scanner.
        btnconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(checkallperms()) {
                    File credFile = new File(String.valueOf(Environment.getExternalStoragePublicDirectory("Quick Transfer")));
                    if (!credFile.exists()) {
                        credFile.mkdirs();
                    }
                    scan();
                }
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the click animation before opening the feedback form.
                Animation animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btnclick);
                view.startAnimation(animAlpha);
                showCustomDialog();
            }
        });

        needhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animAlpha = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.btnclick);
                view.startAnimation(animAlpha);
                showhelp();
            }
        });





          // A running send service means a transfer is under way, so this screen closes and
          // reopens the sender screen instead of starting a new flow.
          if(isMyServiceRunning(QTransService.class)){
              Intent gotoactivity = new Intent(getApplicationContext(), QTransActivity.class);
              gotoactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              MainActivity.this.finish();
              MainActivity.this.startActivity(gotoactivity);
          } else if(isMyServiceRunning(receiverService.class)){
              Intent gotoactivity = new Intent(getApplicationContext(), ReceiverActivity.class);
              gotoactivity.putExtra("url", receiverService.url);
              gotoactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              MainActivity.this.finish();
              MainActivity.this.startActivity(gotoactivity);
          }else{            manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
             //gps broadcast receiver register
             registerReceiver(mGpsStatusListner, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
             // Only this branch sets manager and registers mGpsStatusListner, and both
             // permissionDialog and the receiver read manager. The two redirect branches skip all
             // of this, which is why onDestroy tolerates an unregistered receiver.
             permissionDialog();}
    }

    /**
     * Watches the account_data node for as long as the listener is attached and shows or hides the
     * banner from its adsStatus child.
     */
    void firebaseHandler(){
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReference("account_data");
        databaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // When the child is absent, QTransService.adsStatus keeps its earlier value, and
                // the banner follows that value.
                if(snapshot.child("adsStatus").exists()){
                    QTransService.adsStatus =snapshot.child("adsStatus").getValue().toString();
                }
                // Any value other than "inactive" shows the banner.
                if(QTransService.adsStatus.equals("inactive")){
                    banner.setVisibility(View.GONE);
                }else {
                    banner.setVisibility(View.VISIBLE);
                }
            }
            // Read failures are ignored, so the banner keeps its last visibility.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /**
     * Compares each running service's class name with the requested class; Integer.MAX_VALUE asks
     * for every entry. On newer releases getRunningServices lists only the caller's own services,
     * which covers both classes checked here.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Installs the toolbar as the action bar, wires the drawer toggle to it and routes drawer menu
     * taps to the fragment screens.
     */
    private void navigation(){
        androidx.appcompat.widget.Toolbar toolbar = (androidx.appcompat.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        nav   = (NavigationView) findViewById(R.id.nav_view);
        viewGroup_cs = (ViewGroup) findViewById(android.R.id.content);
        View header = nav.getHeaderView(0);

        TextView tV = (TextView)header.findViewById(R.id.nav_header_text);
        // The drawer header shows the device model name.
        tV.setText(android.os.Build.MODEL);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_inner);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        nav.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // Every handled item closes the drawer, and home does nothing else. Returning true
                // marks the tapped item as selected.
                switch (menuItem.getItemId()){
                    case R.id.nav_home:
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_help:
                        showhelp();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_about_us:
                        showAbout();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_rateus:
                        rateApp();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                    case R.id.nav_contact_us:
                        showContact_us();
                        drawerLayout.closeDrawer(Gravity.START);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Uses add rather than replace, so the main layout stays underneath. The back stack entry lets
     * Back remove the help list again.
     */
    void showhelp(){
        HelpFragment helpFragment = new HelpFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.drawer_layout_inner, helpFragment, "hlpfragment");
        fragmentTransaction.addToBackStack("addhlpfragment");
        fragmentTransaction.commit();
    }

    /**
     * Shows the tapped help topic over the drawer layout; Back returns to the list.
     */
    @Override
    public void respond(String s){
        HelpView helpView = new HelpView();
        helpView.setText(s, getApplicationContext());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.drawer_layout_inner, helpView, "helpview");
        fragmentTransaction.addToBackStack("addhelpview");
        fragmentTransaction.commit();
    }

     /**
      * Same pattern as showhelp: the contact fragment is stacked over the drawer layout with its
      * own back stack entry.
      */
     void showContact_us(){
         Contact_us contact_us = new Contact_us();
         FragmentManager fragmentManager = getSupportFragmentManager();
         FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
         fragmentTransaction.add(R.id.drawer_layout_inner, contact_us, "contact_us_fragment");
         fragmentTransaction.addToBackStack("addcontact_us");
         fragmentTransaction.commit();
     }

    /**
     * Stacks the about fragment over the drawer layout in the same way.
     */
    void showAbout(){
        About about = new About();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.drawer_layout_inner, about, "about_fragment");
        fragmentTransaction.addToBackStack("addabout");
        fragmentTransaction.commit();
    }

    /**
     * Looks up the home buttons and prebuilds the permission dialog alert1 with its three
     * description rows. permissionDialog attaches the view and shows it. The dialog ignores Back
     * and outside taps, so it closes only through its buttons or a permission or GPS update.
     */
    void initUI(){
        send = findViewById(R.id.send_btn);
        needhelp = findViewById(R.id.help_btn);
        feedback = findViewById(R.id.feedback_btn);
        btnconnect = (Button) findViewById(R.id.connect_btn);
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        dialogView1 = LayoutInflater.from(this).inflate(R.layout.permission_dialog, parent, false);
        loc = (TextView) dialogView1.findViewById(R.id.loc_desc);
        storage= (TextView) dialogView1.findViewById(R.id.storage_desc);
        cam= (TextView) dialogView1.findViewById(R.id.cam_desc);
        exit= (Button) dialogView1.findViewById(R.id.exitBtn3);
        set= (Button) dialogView1.findViewById(R.id.btnAllow);
        builder1 = new AlertDialog.Builder(this ,  R.style.CustomAlertDialog);
        alert1 = builder1.create();
        alert1.setCancelable(false);
        alert1.setCanceledOnTouchOutside(false);

        initUI_statusDialog();
    }

    /**
     * Builds the connection progress dialog once. MyAsyncTask.connection_status later changes its
     * title, spinner, text and button instead of creating new dialogs.
     */
    void initUI_statusDialog(){
        viewGroup_cs = (ViewGroup) findViewById(android.R.id.content);
        dialogView_cs = LayoutInflater.from(MainActivity.this).inflate(R.layout.wifi_progress, viewGroup_cs, false);
        builder_cs = new AlertDialog.Builder(MainActivity.this);
        builder_cs.setView(dialogView_cs);
        alertDialog = builder_cs.create();
        toolbar_cs = dialogView_cs.findViewById(R.id.title_bar_c);
        progressBar_cs = (ProgressBar) dialogView_cs.findViewById(R.id.progress_wifi_c);
        progress_text_cs = (TextView) dialogView_cs.findViewById(R.id.progress_text_c);
        btn_done_cs = (Button) dialogView_cs.findViewById(R.id.btn_done_c);
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons, and FLAG_LAYOUT_NO_LIMITS
     * lets the window extend under the system bars.
     */
    public void hidestatusbar(){
        if(Build.VERSION.SDK_INT >= 19){
            Window window = getWindow();
            View decoroView = window.getDecorView();
            int uioption = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decoroView.setSystemUiVisibility(uioption);
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    , WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Reads the storage volume list through reflection and returns the path of the first volume
     * whose removable flag equals is_removable. With is_removable true and no removable card, no
     * volume matches.
     */
    public static  String getStoragePath(Context mContext, boolean is_removable) {
        StorageManager storageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz = null;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                // For example, is_removable false returns the first non-removable volume in list
                // order.
                if (is_removable == removable) {
                    return path;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached when no volume matches or a reflection call throws one of the caught exceptions;
        // it falls back to the primary external storage path.
        return Environment.getExternalStorageDirectory().getAbsolutePath();

    }
    /**
     * Alternative share entry. It reopens the sender screen if the share service is running;
     * otherwise it picks files with a dialog and passes their paths, port and sender name to
     * QTransActivity.
     */
    private void sharemethod2(){
        if (com.mirelio.qtrans.utils.Utils.isShareServiceRunning(getApplicationContext())) {
            Intent gotoactivity = new Intent(getApplicationContext(), QTransActivity.class);
            MainActivity.this.startActivity(gotoactivity);
        } else {
            // Empties the preferences file named after the package before a new share is set up.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().clear().apply();
            dialog = new FilePickerDialog(ctx);
            dialog.setDialogSelectionListener(new DialogSelectionListener() {
                @Override
                public void onSelectedFilePaths(String[] files) {
                    // An empty or null selection only shows a toast, and no transfer starts.
                    if (files == null || files.length == 0) {
                        Toast.makeText(getApplicationContext(), "Select at least one file to start Share Mode", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), QTransActivity.class);
                        intent.putExtra("file_paths", files);
                        intent.putExtra("server_port", 52287);
                        intent.putExtra("sender_name", "Alex");
                        MainActivity.this.startActivity(intent);
                    }
                }
            });

            dialog.show();
        }
    }

    /**
     * Blocks a new pick once photoPaths and docPaths together equal MAX_ATTACHMENT_COUNT;
     * otherwise it opens the document picker.
     */
    private void sharemethod(){
        if(photoPaths.size() + docPaths.size() == MAX_ATTACHMENT_COUNT)
        {
            Toast.makeText(this, "Cannot select more than "+MAX_ATTACHMENT_COUNT+" items", Toast.LENGTH_SHORT).show();
        }
        else
        {
            // The builder is reset on every call, shows documents only, sorted by name, with the
            // current docPaths preselected. The result comes back to onActivityResult under
            // SELECTED_DOCS.
            FilePickerBuilder.getInstance().reset()
                    .enableCameraSupport(false)
                    .setSelectedFiles(docPaths)
                    .setActivityTitle("Please select doc")


                    .enableDocSupport(true)
                    .enableSelectAll(true)
                    .sortDocumentsBy(SortingTypes.name)
                    .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .pickFile(this);
        }
    }

            /**
             * Handles both the file picker and the code scanner. Picker extras are read first,
             * then the scanner's parser runs, which returns null for request codes that are not
             * its own.
             */
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (resultCode == RESULT_OK && data != null)
                {
                    ArrayList<Uri> pickedPhotos = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                    if (pickedPhotos != null) {
                        // Replaced, not merged: a new pick discards the earlier photo list, and
                        // docPaths below is handled the same way.
                        photoPaths = new ArrayList<>();
                        photoPaths.addAll(pickedPhotos);
                    }
                    ArrayList<Uri> pickedDocs = data.getParcelableArrayListExtra("SELECTED_DOCS");
                    if (pickedDocs != null) {
                        PickerManager.INSTANCE.getSelectedFiles();
                        docPaths = new ArrayList<>();
                        docPaths.addAll(pickedDocs);
                    }
                    // Runs for every OK result that carries data, scanner results included, using
                    // whatever lists are held at that moment.
                    addThemToView(photoPaths, docPaths);
                }
                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {
                    if (resultCode == RESULT_OK ) {
                        String contents = data.getStringExtra("SCAN_RESULT");
                        String[] separated = contents.split("\\^");
                        // Any other code lacks the four fields, and is ignored.
                        if (separated.length < 4) return;
                        String plainwifiname = separated[0];
                        // Backslashes are removed from the name, passphrase and MAC; the host goes
                        // into the URL exactly as scanned.
                        plainwifiname = plainwifiname.replace("\\","");
                        String plainwifipass = separated[1];
                        plainwifipass = plainwifipass.replace("\\","");
                        String receiveUrl = "http://"+separated[2]+":1101/receive_app";
                        String plainwifimac = separated[3];
                        plainwifimac = plainwifimac.replace("\\","");
                        // doInBackground reads the arguments in this order: SSID, passphrase, URL,
                        // MAC.
                        new MyAsyncTask().execute(plainwifiname,plainwifipass ,receiveUrl , plainwifimac);
                    }
                    // Cancelling the scan closes this screen entirely.
                    if(resultCode == RESULT_CANCELED){
                        finish();
                    }
                }

            }
            /**
             * Collects every selected file as a filesystem path and, if there is at least one,
             * replaces this screen with QTransActivity.
             */
            private void addThemToView(ArrayList<Uri> photoPaths, ArrayList<Uri> docPaths)
            {
                String[] paths;
                List<Uri> list = new ArrayList<>();
                List<String> list1 = new ArrayList<>();
                // Starts from the paths held in filepicker_fragment's static selection, then
                // appends the converted photo and document URIs.
                list1.addAll(Arrays.asList(filepicker_fragment.getSelectedPaths()));
                if(photoPaths != null) {
                    list.addAll(photoPaths);
                }
                if(docPaths != null) {
                    list.addAll(docPaths);
                }
                for (Uri path : list) {
                    // A URI that PathUtil cannot convert is logged and left out, so the share
                    // still starts with the rest.
                    try {
                        list1.add(PathUtil.getPath(this, path));
                    } catch (URISyntaxException e) {
                        Log.e("testm", e.toString());
                    }
                }
                // For example, one path from the fragment plus two converted documents gives a
                // three-element array.
                paths = list1.toArray(new String[list1.size()]);
                // Nothing is launched when no path remains, and this screen stays open.
                if(paths.length > 0){
                    Intent intent = new Intent(getApplicationContext(), QTransActivity.class);
                    intent.putExtra("file_paths" , paths);
                    intent.putExtra("server_port" , 52287);
                    intent.putExtra("sender_name" , "Alex");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(intent);

                }
            }

    /**
     * Shows the feedback form. Submit passes the three fields to sendfeedback, and cancel
     * dismisses the dialog.
     */
    private void showCustomDialog() {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.customdialog, viewGroup, false);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        alertDialog = builder.create();
        alertDialog.show();

        final EditText etname = dialogView.findViewById(R.id.etname);
        final EditText etemail = dialogView.findViewById(R.id.etemail);
        final EditText etmsg = dialogView.findViewById(R.id.etmsg);
        Button btnsubmit = dialogView.findViewById(R.id.btnsubmit);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and dismissal happen in sendfeedback, so an invalid form stays open
                // with a toast.
                sendfeedback(etname.getText().toString(), etemail.getText().toString() , etmsg.getText().toString());


            }
        });

        Button btncancel = dialogView.findViewById(R.id.btncancel);
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Checks the three fields and, only if all pass, stores them in the database and opens a mail
     * chooser.
     */
    private void sendfeedback(String name, String email,String msg){

        String device = android.os.Build.MODEL;
        // The key comes from Date.toString of the current time, which has one-second resolution.
        Calendar c = Calendar. getInstance();
        String date = c.getTime().toString();

        boolean edemail , etname , emsg;
        // The email must be non-empty and match the platform's email address pattern.
        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            edemail = true;
        } else
        {
            edemail = false;
        }

        if(!TextUtils.isEmpty(name) && name.trim().length()!=0){
            etname = true;
        } else
        {
            etname = false;
        }

        // The message must be longer than five characters after trimming: "hello" (5) is rejected
        // and "hello!" (6) passes.
        if(!TextUtils.isEmpty(msg) && msg.trim().length()>5 ){
            emsg = true;
        } else
        {
            emsg = false;
        }

        if(etname && edemail && emsg ){
            // Stored as three separate writes under device model, then timestamp. Two submissions
            // from the same model within one second share a key and overwrite each other.
            databaseReference.child(device).child(date).child("name").setValue(name);
            databaseReference.child(device).child(date).child("email").setValue(email);
            databaseReference.child(device).child(date).child("msg").setValue(msg);
            // sendMail finishes the activity when a chooser opens, so the dismiss below runs on a
            // closing screen.
            sendMail(name, email , msg);
            alertDialog.dismiss();
        } else
        {
            Toast.makeText(getApplicationContext(),"Enter valid details", Toast.LENGTH_SHORT).show();
        }




    }
    /**
     * Opens a chooser for a plain-text message addressed to the email typed in the form, with the
     * feedback as body. finish runs only if the chooser starts; when no handler exists the
     * exception is swallowed and the screen stays.
     */
    private void sendMail(String name,String email,String msg){
        Intent Email = new Intent(Intent.ACTION_SEND);
        Email.setData(Uri.parse("mailto:"));
        Email.setType("text/plain");
        Email.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        Email.putExtra(Intent.EXTRA_SUBJECT, "Quick Transfer Feedback");
        Email.putExtra(Intent.EXTRA_TEXT, msg);
        try {
            startActivity(Intent.createChooser(Email, "Send mail..."));
            finish();
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Picks the permission routine by Utils.isOreoOrAbove(). It returns true only when the chosen
     * routine finds nothing missing.
     */
    boolean checkallperms(){
        if (com.mirelio.qtrans.utils.Utils.isOreoOrAbove()) {
            return checkAndRequestPermissions();
        }
        return checkpermissionmarshmallow() ;
    }



    /**
     * Requires GPS first, then storage and fine location. Any gap starts a request or opens
     * settings and returns false, so the caller's action does not run on this tap.
     */
    private boolean checkAndRequestPermissions() {

        LocationManager locationManager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
        // With GPS off it opens the location settings and returns before any permission is
        // checked.
        if ( !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            Toast.makeText(getApplicationContext(),"Please Turn on devuce Location",Toast.LENGTH_SHORT).show();
            return false;
        }
        int read = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int location = ContextCompat.checkSelfPermission(this,
                ACCESS_FINE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (location != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(ACCESS_FINE_LOCATION);
        }
        // All missing permissions go into one request. The results arrive in
        // onRequestPermissionsResult under REQUEST_ID_MULTIPLE_PERMISSIONS, where only the groups
        // present in this array are acted on.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Checks storage only: no location permission and no GPS check on this path.
     */
    private boolean checkpermissionmarshmallow() {

        int read = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        List<String> listPermissionsNeeded = new ArrayList<>();

        if (read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }


        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Opens the scanner for every barcode format on camera 0, with the orientation locked and no
     * beep or saved image. The decoded text returns through onActivityResult.
     */
    void scan() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
        scanIntegrator.setPrompt("");
        scanIntegrator.setCameraId(0);
        scanIntegrator.setOrientationLocked(true);
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.setBarcodeImageEnabled(false);
        scanIntegrator.initiateScan();
    }
    /**
     * Runs once from onCreate. It records every missing permission in listPermissionsNeeded1,
     * shows the matching description rows and opens alert1 when anything is missing or GPS is off.
     */
    void permissionDialog(){
        int read = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int write = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int location = ContextCompat.checkSelfPermission(getApplicationContext(),
                ACCESS_FINE_LOCATION);
        int camera = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        // A missing read or write permission shows the storage row, and each missing one is queued
        // separately.
        if (read != PackageManager.PERMISSION_GRANTED) {
            storage.setVisibility(View.VISIBLE);
            listPermissionsNeeded1.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (write != PackageManager.PERMISSION_GRANTED) {
            storage.setVisibility(View.VISIBLE);
            listPermissionsNeeded1.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (location != PackageManager.PERMISSION_GRANTED) {
            loc.setVisibility(View.VISIBLE);
            listPermissionsNeeded1.add(ACCESS_FINE_LOCATION);
        }

        if (camera != PackageManager.PERMISSION_GRANTED) {

            cam.setVisibility(View.VISIBLE);
            listPermissionsNeeded1.add(CAMERA);
        }
        // GPS being off shows the location row even when the permission is granted.
        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            loc.setVisibility(View.VISIBLE);
        }
        // This pass can hide rows the checks above showed. Storage hides whenever write is
        // granted, even if read is not; location hides only when the permission is granted and GPS
        // is on.
        if (write == PackageManager.PERMISSION_GRANTED){
            storage.setVisibility(View.GONE);
        }
        if (location == PackageManager.PERMISSION_GRANTED && manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
            loc.setVisibility(View.GONE);
        }
        if (camera == PackageManager.PERMISSION_GRANTED ){
            cam.setVisibility(View.GONE);
        }
        // The dialog stays hidden only when nothing is pending and GPS is on.
        if(!listPermissionsNeeded1.isEmpty() || !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            alert1.setView(dialogView1);
            alert1.show();
        }

        // Exit closes the app screen rather than the dialog.
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Allow does not close the dialog itself. It closes in onRequestPermissionsResult or the
        // GPS receiver once nothing is pending.
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!listPermissionsNeeded1.isEmpty()) {
                    ActivityCompat.requestPermissions(MainActivity.this, listPermissionsNeeded1.toArray(new String[listPermissionsNeeded1.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);

                }
                if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(),"Please Turn on devuce Location",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Removes granted groups from listPermissionsNeeded1 and hides their rows, closing alert1 as
     * soon as the list is empty. It also receives results from checkAndRequestPermissions, since
     * both use the same request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finds each permission's position in the returned array, because a request may list only
        // some of them. An index of -1 means the permission was not part of this request and
        // counts as not granted.
        ArrayList<String> permissionsAll = new ArrayList<>(Arrays.asList(permissions));
        int locationindex = permissionsAll.indexOf(ACCESS_FINE_LOCATION);
        int camerasindex = permissionsAll.indexOf(CAMERA);
        int writeindex = permissionsAll.indexOf(WRITE_EXTERNAL_STORAGE);
        int write2index = permissionsAll.indexOf(WRITE_EXTERNAL_STORAGE);
        boolean locationPermission,writePermission , write2Permission , cameraPermission;
        LocationManager  lms = (LocationManager) getSystemService ( Context.LOCATION_SERVICE );
        switch (requestCode) {

            case REQUEST_ID_MULTIPLE_PERMISSIONS:
                // An empty result array, as with an interrupted request, is treated as all denied.
                if (grantResults.length > 0) {
                    locationPermission = locationindex != -1 && grantResults[locationindex] == PackageManager.PERMISSION_GRANTED;
                    cameraPermission = camerasindex !=-1 && grantResults[camerasindex] == PackageManager.PERMISSION_GRANTED;
                    writePermission = writeindex!=-1 && grantResults[writeindex] == PackageManager.PERMISSION_GRANTED;
                    write2Permission = write2index!=-1 && grantResults[write2index] == PackageManager.PERMISSION_GRANTED;
                } else {
                    locationPermission = false;
                    cameraPermission= false;
                    writePermission = false;
                    write2Permission = false;
                }
                // A granted location permission with GPS still off reopens the location settings
                // and keeps the row visible.
                if (locationPermission) {
                    listPermissionsNeeded1.remove(ACCESS_FINE_LOCATION);
                    if (!lms.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        loc.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        Toast.makeText(getApplicationContext(),"Please Turn on devuce Location",Toast.LENGTH_SHORT).show();
                    }
                    if (lms.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
                        loc.setVisibility(View.GONE);
                    }
                    // Each granted group checks whether nothing is pending and, if so, closes
                    // alert1 and stops. GPS state is not checked again at this point.
                    if(listPermissionsNeeded1.isEmpty()){
                        alert1.dismiss();
                        alert1.cancel();
                        return;
                    }
                }
                // A granted write permission clears both read and write from the list. Example:
                // pending [READ, WRITE, FINE, CAMERA], all granted: location leaves three, storage
                // leaves [CAMERA], camera empties the list and the dialog closes.
                if(writePermission && write2Permission){
                    storage.setVisibility(View.GONE);
                    listPermissionsNeeded1.remove(WRITE_EXTERNAL_STORAGE);
                    listPermissionsNeeded1.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                    if(listPermissionsNeeded1.isEmpty()){
                        alert1.dismiss();
                        alert1.cancel();
                        return;
                    }
                }

                // Camera is the last group, so it needs no return after closing the dialog.
                if(cameraPermission){
                    cam.setVisibility(View.GONE);
                    listPermissionsNeeded1.remove(CAMERA);
                    if(listPermissionsNeeded1.isEmpty()){
                        alert1.dismiss();
                        alert1.cancel();
                    }
                }

                break;
        }
    }

    /**
     * Closes the permission dialog when the location providers change and GPS is on, but only if
     * no permission is still pending. matches() treats its argument as a regular expression in
     * which '.' matches any character, so it accepts the platform action
     * "android.location.PROVIDERS_CHANGED".
     */
    BroadcastReceiver mGpsStatusListner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches("android.location.PROVIDERS.CHANGED") && manager.isProviderEnabled("gps")) {

                if (listPermissionsNeeded1.isEmpty()){
                    alert1.cancel();
                    alert1.dismiss();
                }

            }
        }
    };


    /**
     * Builds a cancellable dialog from the alertmsg layout with a fixed notice and an OK button
     * that dismisses it.
     */
    void initialmsg(){
        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
        View view = LayoutInflater.from(this).inflate(R.layout.alertmsg, parent, false);
        TextView msg_alert = (TextView) view.findViewById(R.id.msg_alert);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        String path = "If Quick Transfer does not work " +
                "on your device or you have any issue or suggestion please contact us " +
                "we will work on it as soon as possible";
        SpannableString ss = new SpannableString(path);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // Dismisses the notice before showing the contact fragment, so the fragment is not
                // covered by the dialog.
                alert.dismiss();
                showContact_us();
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setColor(getColor(R.color.colorPrimaryDark));
                ds.setUnderlineText(true);
            }
        };
        ss.setSpan(clickableSpan, 129, 139, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg_alert.setText(path);
        msg_alert.setMovementMethod(LinkMovementMethod.getInstance());

        alert.setView(view);
        alert.show();

    }

    /**
     * The toolbar's home button is handled as a Back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Pops one entry from the framework fragment manager's back stack when it has any; otherwise
     * the default Back runs.
     */
    @Override
    public void onBackPressed() {
        int count = getFragmentManager().getBackStackEntryCount();

        if (count > 0) {
            getFragmentManager().popBackStack();

        } else {
            super.onBackPressed();

        }
    }


    /**
     * Joins the Wi-Fi network from a scanned code and opens ReceiverActivity once connected. Every
     * outcome goes through connection_status, which updates the progress dialog or moves to the
     * receiver screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class MyAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Start empty because onPreExecute runs before doInBackground fills them; status 1 does
         * not read them.
         */
        String url="", ssid="",pass="" , bssid ="";

        @Override
        protected void onPreExecute() {
            // Shows the progress dialog in its connecting state before any work starts.
            this.connection_status(1,url,ssid,pass);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            ssid = arg0[0];
            pass = arg0[1];
            url = arg0[2];
            bssid = arg0[3];
            // Runs on the background thread. When the device is already on the target network, it
            // moves to the receiver screen at once.
            this.check_connection(ssid,pass,url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Sleeps two seconds on the main thread before checking, which gives a join
                // started in doInBackground time to settle.
                java.util.concurrent.TimeUnit.SECONDS.sleep(2);
                // Already moved to the receiver screen by check_connection or the join.
                if (MainActivity.this.isFinishing()) return;
                final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                final android.net.NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // getSSID returns the name wrapped in double quotes, so the scanned SSID is quoted
                // before comparing: scanned Net is compared with the seven-character string "Net"
                // in quotes.
                if (wifi.isConnected() && wifiManager.getConnectionInfo().getSSID().equals("\"" + ssid + "\"")) {
                    this.connection_status(2,url,ssid, pass);
                } else {
                    this.connection_status(0,url,ssid,pass);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        /**
         * Skips joining when the current SSID already matches. Otherwise it joins with a network
         * request on Q and above, and through the connector library with the MAC as BSSID below
         * that.
         */
        void check_connection(String ssid,String pass_1,String url){
            if(wifiManager.getConnectionInfo().getSSID().equals("\"" + ssid + "\"")) {
                this.connection_status(2,url,ssid,pass_1);
            } else
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    connectOreo(ssid,pass_1,url);
                }else{
                    connectPreOreo(ssid,pass_1,bssid);
                }

            }
        }
        /**
         * Asks the platform for a Wi-Fi network with this SSID and WPA2 passphrase and switches to
         * the receiver screen when it becomes available.
         */
        void connectOreo(String ssid , String pass , String url){
            alertDialog.dismiss();
            // The request code 111 is not handled by onRequestPermissionsResult's switch, and the
            // network request below goes ahead without waiting for the answer.
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.CHANGE_WIFI_STATE}, 111);
            }
            // Only a WPA2 passphrase is set, so the request matches a WPA2 network with exactly
            // this SSID.
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(pass)
                    .build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Binding the process sends this app's sockets over the joined network, so the
                    // receiver URL is reached through it.
                    connectivityManager.bindProcessToNetwork(network);
                    // Does the same as connection_status(2): the URL and SSID go into
                    // receiverService's static fields before ReceiverActivity starts.
                    receiverService.url = url;
                    Intent gotoactivity = new Intent(getApplicationContext(), ReceiverActivity.class);
                    gotoactivity.putExtra("url",url);
                    gotoactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    receiverService.netID = ssid;
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(gotoactivity);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                    connection_status(0,url,ssid,pass);
                    // The dialog was dismissed before the request, so the failure opens it again.
                    alertDialog.show();
                }
            });
        }

        /**
         * Uses the field this.ssid, which doInBackground set to the same value as the parameter,
         * quoted for the connector. Any exception while connecting is swallowed, and
         * onPostExecute's check then reports the outcome.
         */
        void connectPreOreo(String ssid ,String pass ,String bssid){
            try {
                WifiConnector wifiConnector = new WifiConnector(getApplicationContext(),this.convertToQuotedString(this.ssid),bssid,"WPA2",pass);
                wifiConnector.enableWifi();
                wifiConnector.connectToWifi(new ConnectionResultListener() {
                    @Override
                    public void successfulConnect(String s) {

                        connection_status(2,url,ssid,pass);
                    }

                    @Override
                    public void errorConnect(int i) {
                        connection_status(0,url,ssid,pass);
                    }

                    @Override
                    public void onStateChange(SupplicantState supplicantState) {

                    }
                });
            }catch (Exception ignored){

            }

        }
        /**
         * Wraps a value in double quotes: Net becomes "Net" with the quotes.
         */
        String convertToQuotedString(String string) {
            return "\"" + string + "\"";
        }
        /**
         * Status 0 turns the progress dialog into a failure message with a Done button, 1 shows
         * the connecting state, and 2 stores the URL and network name in receiverService and
         * replaces this screen with ReceiverActivity. Other values do nothing.
         */
        void connection_status(int status,String url,String netID ,String pass ){
            if (status == 0){
                toolbar_cs.setTitle("Connection Failed");
                progress_text_cs.setText("Failed to connect please try again or connect manually");
                progress_text_cs.setVisibility(View.VISIBLE);
                btn_done_cs.setVisibility(View.VISIBLE);
                progressBar_cs.setVisibility(View.GONE);
                // Done only dismisses the dialog, so the user can scan again.
                btn_done_cs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
            // The only status that calls show; the other two expect the dialog to be open already
            // or leave the screen.
            if (status == 1){
                alertDialog.show();
                btn_done_cs.setVisibility(View.GONE);
                toolbar_cs.setTitle("Connecting");
                progressBar_cs.setVisibility(View.VISIBLE);
                progress_text_cs.setText("Please Wait");
                progress_text_cs.setVisibility(View.VISIBLE);
            }
            if (status == 2){
                receiverService.url = url;
                Intent gotoactivity = new Intent(getApplicationContext(), ReceiverActivity.class);
                gotoactivity.putExtra("url",url);
                gotoactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                receiverService.netID = netID;
                // finish runs before startActivity, the same order used by the other moves to the
                // receiver screen.
                MainActivity.this.finish();
                MainActivity.this.startActivity(gotoactivity);
            }
        }
    }

    /**
     * Opens the app's store listing page, built from the package name, in whatever app handles the
     * link. Any failure to launch is only logged.
     */
    public void rateApp(){
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);
        try{
            startActivity(goToMarket);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mGpsStatusListner);
        } catch (IllegalArgumentException e) {
            // the receiver is not registered when onCreate forwarded to a running transfer
        }
    }
}
