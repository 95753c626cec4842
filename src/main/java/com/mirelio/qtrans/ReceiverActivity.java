/*
 * Runs the receiving side of a local Wi-Fi transfer. It shows pages served from the static
 * receiverService.url in two WebViews: the main page, and an upload page built from the same
 * address. Page JavaScript calls the "app" bridge to report file counts and upload progress.
 * Progress is stored in receiverService.dmFiles_sent and announced by local broadcast. Downloads
 * that pages start are queued through receiverService.add_Item, and a URL already in
 * receiverService.urlList first triggers a save-again dialog that numbers the copy. File-chooser
 * requests go to a document picker, and the picked Uris come back through onActivityResult. A
 * Wi-Fi watcher hides the main layout when the device leaves the network named by
 * receiverService.netID.
 */
package com.mirelio.qtrans;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirelio.qtrans.android_download_manager.downloadList_frag;
import com.mirelio.qtrans.utils.DataModel;
import com.mirelio.qtrans.utils.Utils;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.PickerManager;
import droidninja.filepicker.models.sort.SortingTypes;
import droidninja.filepicker1.filepicker_fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class ReceiverActivity extends AppCompatActivity {

    /**
     * mywebview shows the page at receiverService.url and mywebview2 shows the upload page derived
     * from it; the buttons in onCreate switch which one is visible.
     */
    WebView mywebview, mywebview2;
    WebSettings mywebsettings, mywebsettings2;
    /**
     * Pending file-chooser callback held from Callback.onShowFileChooser until onActivityResult or
     * addThemToView answers it with the picked Uris or with null, after which it is cleared.
     */
    private ValueCallback<Uri[]> mUploadMessage;
    /**
     * showPictureDialog compares this cap with the combined size of photoPaths and docPaths and
     * shows a toast instead of the picker when they are equal.
     */
    private int MAX_ATTACHMENT_COUNT = 10;
    private ArrayList<Uri> photoPaths = new ArrayList<>();
    public ArrayList<Uri> docPaths = new ArrayList<>();
    TextView errortxt;
    public static boolean isSent = false;
    /**
     * Static flag set by the JavaScript bridge; while true, the sent-files button shows mywebview2
     * without reloading it, so a running upload page is not reset.
     */
    public static  boolean inProgress = false;

    /**
     * Set only in wifiStatus so onDestroy unregisters broadcastReceiver only when it was
     * registered; unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    boolean wifiWatched = false;
    /**
     * On each Wi-Fi network-state change, hides viewmain and shows errortxt when Wi-Fi is
     * disconnected or connected to a different SSID; nothing here restores the views on reconnect.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            String action = arg1.getAction();
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){
                NetworkInfo networkInfo = arg1.getParcelableExtra (WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {

                    final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // WifiManager reports a UTF-8 SSID wrapped in double quotes, so netID is
                    // quoted before comparing; a match leaves the UI unchanged.
                    if (wifiInfo.getSSID().equals("\"" + receiverService.netID + "\"")) {

                    } else {
                        viewmain.setVisibility(View.GONE);
                        errortxt.setVisibility(View.VISIBLE);
                    }
                } else {
                    viewmain.setVisibility(View.GONE);
                    errortxt.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    RelativeLayout viewmain;

    /**
     * Fired by the dmIntent that saveAll broadcasts. Creates one detached WebView per file index
     * from 0 to totalFileCount - 1, and each loads base + "file/" + i so the page triggers that
     * file's download. For example, a totalFileCount of 3 loads file/0, file/1 and file/2. A count
     * of 0 creates none.
     */
    public  BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            for (int i = 0; i < receiverService.totalFileCount; i++) {
                WebView webView = new WebView(getApplicationContext());
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAllowContentAccess(true);
                webView.getSettings().setSupportMultipleWindows(true);
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                                long contentLength) {
                        // A URL seen before goes to the save-again dialog instead of being queued
                        // a second time.
                        if (receiverService.urlList.contains(url)) {
                            showfileDialog(url, contentDisposition, mimetype);
                        }
                        else {
                            // Queues the file under the name URLUtil derives from the URL,
                            // Content-Disposition and MIME type, then records the URL so a repeat
                            // of it reaches showfileDialog.
                            new receiverService(getApplicationContext(), ReceiverActivity.this).add_Item(URLUtil.guessFileName(url, contentDisposition, mimetype), url);
                            receiverService.urlList.add(url);
                            Toast.makeText(getApplicationContext(), "Saving File", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                webView.setWebChromeClient(new Callback());
                webView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true cancels the navigation, so only http or https links on
                        // the receiver's host load here, and other links are dropped.
                        return !isReceiverUrl(url);
                    }
                });
                String temp = receiverService.url;
                // Drops the last 11 characters of receiverService.url before appending the
                // per-file path.
                temp = temp.substring(0, temp.length() - 11);
                webView.loadUrl(temp + "file/" + i);
            }
        }
    };

    /**
     * On YES, bumps the per-name counter in receiverService.fileCount and queues the file as "name
     * count.ext". For example, "photo.jpg" with a stored count of 1 becomes count 2 and is saved
     * as "photo 2.jpg". It expects fileCount to already hold an Integer for the guessed name,
     * because get's result is unboxed into an int.
     */
    void showfileDialog(String url, final String contentDisposition, final String mimetype) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("File already exist");
        builder.setMessage("Do you want to save again?");
        final String urlTemp = url;
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int count = receiverService.fileCount.get(URLUtil.guessFileName(urlTemp, contentDisposition, mimetype));
                count = count + 1;
                String temp = URLUtil.guessFileName(urlTemp, contentDisposition, mimetype);
                // Splitting at the last dot keeps inner dots in the base name, so "a.b.txt"
                // becomes "a.b" and "txt".
                String fname = getfilename(temp);
                String ext = getextension(temp);
                Log.d("testm", "count: " + fname + " " + count + "." + ext);
                receiverService.fileCount.put(URLUtil.guessFileName(urlTemp, contentDisposition, mimetype), count);
                new receiverService(getApplicationContext(), ReceiverActivity.this).add_Item(fname + " " + count + "." + ext, urlTemp);
                receiverService.urlList.add(urlTemp);
                Toast.makeText(getApplicationContext(), "Saving File", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
     /**
      * Bridge exposed to page JavaScript as "app" in both WebViews. Each WebView gets its own
      * instance, so networkSpeed and the status strings are tracked per WebView.
      */
     public class WebViewJavaScriptInterface{
        /**
         * Last measured speed in bytes per millisecond. It starts at 1 and is kept unchanged when
         * a sample reports zero elapsed time.
         */
        long networkSpeed = Long.valueOf(1);
        String updateText = "";
        String transferTxt = "";
        private Context context;

        public WebViewJavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void saveAll() {
            // Local broadcast picked up by mReceiver in this activity, which opens one download
            // WebView per file.
            Intent intent = new Intent(downloadList_frag.dmIntent);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        @JavascriptInterface
        public void savedFiles() {
            // Same fragment swap as the saved-files button, except that both WebViews keep their
            // visibility.
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragmentPrev = fragmentManager.findFragmentByTag("downlistfragment");
            Fragment fragmentPrev1 = fragmentManager.findFragmentByTag("downlistfragment_sent");
            if (fragmentPrev != null) {
                FragmentTransaction ft1 = fragmentManager.beginTransaction();
                ft1.remove(fragmentPrev);
                ft1.commit();
            }
            if (fragmentPrev1 != null) {
                FragmentTransaction ft1 = fragmentManager.beginTransaction();
                ft1.remove(fragmentPrev1);
                ft1.commit();
            }
            downloadList_frag downloadListFrag = new downloadList_frag(0);
            FragmentTransaction ft1 = fragmentManager.beginTransaction();
            ft1.add(R.id.view_main, downloadListFrag, "downlistfragment");
            ft1.commit();
        }

        /**
         * Parses title as the current file number and message as the total count. The total is
         * stored as totalFileCount, and inProgress is cleared when the total is 0 or current
         * equals total. For example, "2","5" sets inProgress true and "5","5" clears it.
         * Non-numeric input is ignored and leaves the state as it was.
         */
        @JavascriptInterface
        public void makeToast(String title, String message) {
            try {
                int current, total;
                current = Integer.parseInt(title);
                total = Integer.parseInt(message);
                receiverService.totalFileCount = total;
                if (total == 0 || current == total) {
                    inProgress = false;
                }
                else {
                    inProgress = true;
                }
            }
            catch (java.lang.NumberFormatException e)
            {}

        }

        @JavascriptInterface
        public void setFilesCount(String message) {
            try{
                // This count decides how many download WebViews mReceiver opens on the next
                // saveAll.
                receiverService.totalFileCount = Integer.parseInt(message);
            }
            catch (java.lang.NumberFormatException e)
            {
                System.out.println(e);
            }
        }
        @JavascriptInterface
        public void activateProgress() {
            inProgress = true;
        }
        @JavascriptInterface
        public void deactivateProgress() {
            inProgress = false;
        }

        /**
         * Builds the status text for one upload sample. For example, totalSize 10,000,000 and
         * loadedSize 4,000,000 after 2,000 ms gives a speed of 2,000 bytes/ms (shown as 2,000,000
         * bytes per second), progress 40, and timeleft 6,000,000 / 2,000 = 3,000 ms, with
         * bottomText "4MB/10MB".
         */
        @JavascriptInterface
        public void getdata(String filename, long totalSize, long loadedSize, long startTime) {
            // sizes are in bytes, shown in MB
            String bottomText = (loadedSize / 1000 / 1000) + "MB" + "/" + (totalSize / 1000 / 1000) + "MB";
            long millis = System.currentTimeMillis() - startTime;
            if (millis > 0) {
                networkSpeed = (loadedSize / millis);
            }
            String speed = Utils.humanReadableByteCount(networkSpeed * 1000, true) + "ps";
            int progress = (int) (((double) loadedSize / totalSize) * 100);
            String loadedPercentage = (int)((loadedSize/(totalSize*1.0f)) * 100) + "%";
            // Remaining bytes divided by bytes per millisecond gives milliseconds, which
            // millisToLongDHMS formats; a zero speed yields 0.
            long timeleft = networkSpeed > 0 ? (totalSize - loadedSize) / networkSpeed : 0;
            String timeleftstr = "\nTime left: " + Utils.millisToLongDHMS(timeleft);
            float downSpeed = Utils.humanReadableByteCount2(networkSpeed * 1000, true);
            // Only an exact match of loaded and total size switches the row to its completed text.
            if (loadedSize != totalSize) {
                updateText = "\t\t\t\t " + loadedPercentage + " \t\t\t\t\t\t\t\t" + speed + timeleftstr + "\t\t\t\t" + bottomText;
                transferTxt = "Sending";
            }
            else {
                updateText = "Transfer completed";
                transferTxt = "Sent";
            }
            // Every sample overwrites the same map entry for this filename, so the list keeps one
            // row per file.
            updateData(filename, updateText, progress, downSpeed, transferTxt);

        }
    }

    String getextension(String filename) {
        // Text after the last dot, so "a.b.txt" gives "txt"; with no dot, lastIndexOf returns -1
        // and the whole name comes back.
        return filename.substring(filename.lastIndexOf(".")+1);
    }
    String  getfilename(String filename) {
        // Text before the last dot. The name must contain a dot, because an end index of -1 throws
        // StringIndexOutOfBoundsException.
        return filename.substring(0, filename.lastIndexOf("."));
    }

    private boolean isReceiverUrl(String url) {
        if (url == null || receiverService.url == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(receiverService.url);
        String scheme = target.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && target.getHost() != null
                && target.getHost().equalsIgnoreCase(base.getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        final String url = receiverService.url;
        // Drops the last 13 characters of the main URL and appends "2/upload_app" to get the
        // upload page address.
        String url2 = url.substring(0, url.length() - 13) + "2/upload_app";

        Toolbar actionbar = (Toolbar) findViewById(R.id.title_bar);
        mywebview = (WebView) findViewById(R.id.webview1);
        mywebview2 = (WebView) findViewById(R.id.webview2);
        viewmain = (RelativeLayout) findViewById(R.id.view_main);
        errortxt = (TextView) findViewById(R.id.conlosttxt);

        mywebsettings = mywebview.getSettings();
        mywebsettings.setJavaScriptEnabled(true);
        mywebsettings.setAllowFileAccess(true);
        mywebsettings.setAllowContentAccess(true);

        mywebview.loadUrl(url);
        mywebview2.loadUrl(url2);

        // One shared Callback makes a file chooser from either WebView use the same mUploadMessage
        // slot.
        final Callback webChromeClient = new Callback();

        mywebview.setWebChromeClient(webChromeClient);
        mywebview.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !isReceiverUrl(url);
            }
        });
        mywebview.addJavascriptInterface(new ReceiverActivity.WebViewJavaScriptInterface(this), "app");
        mywebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                if (receiverService.urlList.contains(url)) {
                    showfileDialog(url, contentDisposition, mimetype);
                }
                else {
                    new receiverService(getApplicationContext(), ReceiverActivity.this).add_Item(URLUtil.guessFileName(url, contentDisposition, mimetype), url);
                    receiverService.urlList.add(url);
                    Toast.makeText(getApplicationContext(), "Saving File", Toast.LENGTH_LONG).show();
                }
            }
        });
        mywebsettings2 = mywebview2.getSettings();
        mywebsettings2.setJavaScriptEnabled(true);
        mywebsettings2.setAllowFileAccess(true);
        mywebsettings2.setAllowContentAccess(true);
        mywebview2.setWebChromeClient(webChromeClient);
        mywebview2.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !isReceiverUrl(url);
            }
        });
        mywebview2.addJavascriptInterface(new ReceiverActivity.WebViewJavaScriptInterface(this), "app");
        receiverService.setContext(getApplicationContext());
        // Starts on the main page, with the upload page hidden until the sent-files button is
        // pressed.
        mywebview.setVisibility(View.VISIBLE);
        mywebview2.setVisibility(View.GONE);
        // Removes the saved-files list, adds a mode-1 list tagged "downlistfragment_sent" into
        // sent_dm, and switches to the upload WebView. The fragment tags let the other handlers
        // find and remove these lists later.
        Button sentdm_btn = (Button) findViewById(R.id.btnsentRcv);
        final RelativeLayout sent_dm = (RelativeLayout) findViewById(R.id.sent_dm);
        sentdm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragmentPrev = fragmentManager.findFragmentByTag("downlistfragment");
                if (fragmentPrev != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragmentPrev);
                    ft.commit();
                }
                downloadList_frag downloadManagerFragment = new downloadList_frag(1);
                FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
                ft1.add(R.id.sent_dm, downloadManagerFragment, "downlistfragment_sent");
                ft1.commit();

                mywebview.setVisibility(View.GONE);
                sent_dm.setVisibility(View.VISIBLE);
                mywebview2.setVisibility(View.VISIBLE);
                if (!inProgress) {
                    mywebview2.reload();
                }
            }
        });
        // Hides both WebViews and replaces any list fragment with a mode-0 list in view_main.
        // Removing both tags first keeps the saved list and the sent list from showing together.
        Button savedfiles = (Button) findViewById(R.id.btnsavedfiles);
        savedfiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mywebview.setVisibility(View.GONE);
                mywebview2.setVisibility(View.GONE);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragmentPrev = fragmentManager.findFragmentByTag("downlistfragment");
                Fragment fragmentPrev1 = fragmentManager.findFragmentByTag("downlistfragment_sent");
                if (fragmentPrev != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragmentPrev);
                    ft.commit();
                }
                if (fragmentPrev1 != null) {
                    FragmentTransaction ft1 = fragmentManager.beginTransaction();
                    ft1.remove(fragmentPrev1);
                    ft1.commit();
                }
                downloadList_frag downloadListFrag = new downloadList_frag(0);
                FragmentTransaction ft1 = fragmentManager.beginTransaction();
                ft1.add(R.id.view_main, downloadListFrag, "downlistfragment");
                ft1.commit();
            }
        });

        // Returns to the main page: removes both list fragments, hides the sent panel and the
        // upload WebView, and shows mywebview again.
        Button SaveAll = (Button) findViewById(R.id.btnsaveall);
        SaveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragmentPrev = fragmentManager.findFragmentByTag("downlistfragment");
                Fragment fragmentPrev1 = fragmentManager.findFragmentByTag("downlistfragment_sent");
                if (fragmentPrev != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragmentPrev);
                    ft.commit();
                }
                if (fragmentPrev1 != null) {
                    FragmentTransaction ft1 = fragmentManager.beginTransaction();
                    ft1.remove(fragmentPrev1);
                    ft1.commit();
                }
                sent_dm.setVisibility(View.GONE);
                mywebview2.setVisibility(View.GONE);
                mywebview.setVisibility(View.VISIBLE);
            }
        });

        Button exit_btn = (Button) findViewById(R.id.btnexitrcv);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the "wifi_ap_stop" action to receiverService, then opens MainActivity;
                // this handler does not finish the activity itself.
                Intent intent = new Intent(getApplicationContext(), receiverService.class);
                intent.setAction("wifi_ap_stop");
                startService(intent);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
            }
        });
        // The service is started and Wi-Fi watched only when the service is not already running,
        // so recreating the activity does not send a second start. In that case the Wi-Fi receiver
        // is not registered, which wifiWatched records.
        if (!isMyServiceRunning(receiverService.class)) {
            startService(url);
            wifiStatus();
        }
        // Registered on every onCreate and paired with the unregister in onDestroy.
        IntentFilter ifilter = new IntentFilter(downloadList_frag.dmIntent);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, ifilter);
    }
    private void wifiStatus() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
        wifiWatched = true;
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8.0, getRunningServices returns only the caller's own services, which
        // still includes receiverService.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Stores the URL in the static receiverService.url before sending the "wifi_ap_start" action
     * to the service.
     */
    void startService(String url) {
        receiverService.url = url;
        Intent intent = new Intent(getApplicationContext(), receiverService.class);
        intent.setAction("wifi_ap_start");
        startService(intent);
    }
    /**
     * Opens the document picker with docPaths preselected, sorted by name and with the camera off;
     * its result arrives in onActivityResult.
     */
    private void showPictureDialog() {
        int totalSelectedFiles = photoPaths.size();
        totalSelectedFiles += docPaths.size();
        if (totalSelectedFiles == MAX_ATTACHMENT_COUNT) {
            Toast.makeText(this, "Cannot select more than " + MAX_ATTACHMENT_COUNT + " items", Toast.LENGTH_SHORT).show();
        } else {
                FilePickerBuilder.getInstance().reset()
                        .enableCameraSupport(false)
                        .setSelectedFiles(docPaths)
                        .setActivityTitle("Please select doc")
                        .enableDocSupport(true)
                        .enableSelectAll(true)
                        .sortDocumentsBy(SortingTypes.name)
                        .withOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .pickFile(ReceiverActivity.this);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && intent != null) {
            ArrayList<Uri> pickedMediaPaths = intent.getParcelableArrayListExtra("SELECTED_PHOTOS");
            if (pickedMediaPaths != null) {
                photoPaths = new ArrayList<>();
                photoPaths.addAll(pickedMediaPaths);
            }
            ArrayList<Uri> pickedDocPaths = intent.getParcelableArrayListExtra("SELECTED_DOCS");
            if (pickedDocPaths != null) {
                PickerManager.INSTANCE.getSelectedFiles();
                docPaths = new ArrayList<>();
                docPaths.addAll(pickedDocPaths);
            }
            addThemToView(photoPaths, docPaths);
        } else {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
            Toast.makeText(this, "No file selected", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds the Uri array for the WebView in order: images, then documents, then paths from
     * filepicker_fragment.getSelectedPaths converted to file Uris. For example, 1 image, 2
     * documents and 1 path give 4 Uris. The callback is answered and cleared only when the list is
     * non-empty.
     */
    private void addThemToView(ArrayList<Uri> imagePaths, ArrayList<Uri> docPaths) {
        ArrayList<Uri> resultList = new ArrayList<>();
        ArrayList<String> filesPick = new ArrayList<>();
        Collections.addAll(filesPick, filepicker_fragment.getSelectedPaths());
        if (imagePaths != null) {
            resultList.addAll(imagePaths);
        }
        if (docPaths != null) {
            resultList.addAll(docPaths);
        }
        for (String path:filesPick) {
            resultList.add(Uri.fromFile(new File(path)));
        }
        Uri uris[] = resultList.toArray(new Uri[resultList.size()]);
        Toast.makeText(this, "Num of files selected: " + resultList.size() + "\n" + uris.length, Toast.LENGTH_SHORT).show();
        if (resultList.size() > 0) {
            mUploadMessage.onReceiveValue(uris);
            mUploadMessage = null;
        }
    }
    /**
     * WebChromeClient that sends page file-chooser requests to the document picker.
     */
    private class Callback extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Cancels any earlier pending request with null before taking the new one, so only one
            // callback is held at a time.
            if(mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            showPictureDialog(); // select a file
            // Returning true tells the WebView that the app will deliver the result through
            // filePathCallback.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks mywebview's history first and falls back to the default behaviour only when
        // there is no page to return to.
        if (mywebview.canGoBack()) {
            mywebview.goBack();
        }  else {
            super.onBackPressed();
        }
    }

     /**
      * Copies the response at url in 1 KB chunks into a file named filename in the public Pictures
      * directory, on a new thread. The one-element result array lets the anonymous thread write a
      * value the enclosing method can read.
      */
     boolean dms(final String url, final String filename) {
        final boolean[] result = {false};
        new Thread() {
            URL downloadURL = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            File file = null;

            public void run() {

                try {
                    downloadURL = new URL(url);
                    connection = (HttpURLConnection) downloadURL.openConnection();
                    inputStream = connection.getInputStream();
                    file = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getAbsolutePath()
                            + "/" + filename);
                    fileOutputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    result[0] = true;
                } catch (FileNotFoundException e) {
                    Log.d("testm", "Filenotfound" + e);
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    Log.d("testm", "Malformedurk" + e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("testm", "IOexception" + e);
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (inputStream != null) inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (connection != null) connection.disconnect();
                }
            }
        }.start();
        return  result[0];
     }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; the Wi-Fi receiver is unregistered only if
        // wifiStatus ran.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        if (wifiWatched) unregisterReceiver(broadcastReceiver);
    }

    /**
     * Wraps one progress sample in a DataModel marked "sending", stores it under filename +
     * "-send" so sent entries keep their own keys, then broadcasts uiIntent to signal listeners
     * that the list changed.
     */
    void updateData (String filename, String updatetext, int progress, float speed, String transferType) {
        DataModel newdmFile = new DataModel();
        newdmFile.setFilename(filename);
        newdmFile.setUpdatetext(updatetext);
        newdmFile.setProgress(progress);
        newdmFile.setSpeed(speed);
        newdmFile.setTransferText(transferType);
        newdmFile.setTransferType("sending");
        receiverService.dmFiles_sent.put(filename + "-send", newdmFile);

        Intent intent = new Intent(downloadList_frag.uiIntent);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
