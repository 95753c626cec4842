/*
 * Keeps a foreground notification up while files are received over HTTP, and downloads each file
 * on its own worker thread into a folder under external public storage. Static tables hold one
 * DataModel row per file and running totals. Each progress step replaces that file's row and sends
 * a local broadcast so the download list can redraw from the table. The notification text follows
 * Wi-Fi network-state broadcasts by comparing the connected SSID with the static netID. The
 * notification's Stop action, or a start intent carrying the same action, stops the service and
 * ends the whole process.
 */
package com.mirelio.qtrans;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirelio.qtrans.android_download_manager.downloadList_frag;
import com.mirelio.qtrans.utils.DataModel;
import com.mirelio.qtrans.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

public class receiverService extends Service
{

    /**
     * Network name held without quotes; the Wi-Fi receiver wraps it in double quotes before
     * comparing it with the SSID.
     */
    public static String netID = "";
    ReceiverActivity act;
    public static String uiReceiver = "uiStatus";
    /**
     * Static, so the latest constructor or setContext call wins for every instance; updateData
     * sends its broadcasts through it, so it must be set before any download reports progress.
     */
    private static Context mContext;
    /**
     * totalFiles and totalSize grow when each download's connection reports its length,
     * totalReadSize grows by every chunk read, and savedfiles counts downloads whose read bytes
     * reached the reported length. All of them are written from download threads.
     */
    public static int totalFiles = 0;
    public static float totalSpeed = 0;
    public static long totalSize = 0;
    public static long totalReadSize = 0;
    public static int savedfiles = 0;
    public static int totalFileCount=0;
    public static String totalPercentage = "";
    public static boolean isFragVisible = false;
    public static String url="file:///android_asset/receive_app.html";
    public  receiverService(){}
    private BroadcastReceiver m_notificationStopActionReceiver;
    /**
     * The same id is used for startForeground and for later notify calls, so each text update
     * replaces the foreground notification instead of adding a second one.
     */
    public static final int  SHARE_SERVICE_NOTIFICATION_ID = 100002;

    private void updateForegroundNotification(final String str)
    {
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(
                SHARE_SERVICE_NOTIFICATION_ID,
                getQTransNotification(str, true));
    }

    /**
     * Used by getInstance, not by the platform; it sets the shared static context as a side
     * effect.
     */
    public receiverService(Context userContext, Activity activity){
        mContext = userContext;
        act = (ReceiverActivity) activity;
    }
    /**
     * Rows are keyed "<filename>-receive", so each update for a file replaces its previous row,
     * and two downloads with the same filename share one row.
     */
    public static Hashtable<String, DataModel> dmFiles = new Hashtable<>();
    public static Hashtable<String, DataModel> dmFiles_sent = new Hashtable<>();
    public static ArrayList<String> urlList = new ArrayList<>();
    /**
     * add_Item stores 1 per filename; adding the same name again overwrites rather than counts.
     */
    public static  Hashtable<String , Integer> fileCount = new Hashtable<String,Integer>();
    private static receiverService instance = null;
    String updtext = "";
    /**
     * Registered in onCreate through wifiStatus and unregistered in onDestroy; any action other
     * than a network-state change is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NetworkInfo info;
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.isConnected()){
                    WifiInfo winfo = wifiManager.getConnectionInfo();
                    String ssid = winfo.getSSID();
                    // getSSID returns a UTF-8 network name wrapped in double quotes, so netID "QT"
                    // matches the value "\"QT\"".
                    if (ssid.equals("\"" + netID + "\""))
                    {
                        updateForegroundNotification("Quick Transfer Connected");
                    }
                    else
                    {
                        updateForegroundNotification("Quick Transfer Disconnected");
                    }
                } else{
                    // Any state that is not connected, such as connecting or disconnected, shows
                    // the disconnected text.
                    updateForegroundNotification("Quick Transfer Disconnected");
                }
            }
        }
    };


    /**
     * Lazily creates one shared object with the first caller's context and activity; later
     * arguments are ignored while it exists. There is no locking, so concurrent first calls can
     * each build an object.
     */
    public static  receiverService getInstance(Context context, ReceiverActivity activity){
        if(instance==null){
            instance = new receiverService(context, activity);
        }

        return instance;

    }
    @Override
    public void onCreate() {
        // Registered before the first notification is posted, so the Stop action in that
        // notification already has a listener.
        m_notificationStopActionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if((intent != null) && (WIFI_AP_ACTION_STOP.equals(intent.getAction())))
                    disableHotspotAndStop();
            }
        };
        registerReceiver(
                m_notificationStopActionReceiver,
                new IntentFilter(WIFI_AP_ACTION_STOP));
        // Promotes the service to the foreground with the header text and the Stop action;
        // updateForegroundNotification later rewrites this notification.
        startForeground(
                SHARE_SERVICE_NOTIFICATION_ID,
                getQTransNotification(
                        getString(R.string.p2p_sender_service_notification_header),
                        true));

        wifiStatus();
    }


    /**
     * The notification's tap reopens ReceiverActivity. SINGLE_TOP with CLEAR_TOP reuses an
     * existing instance instead of stacking a new one.
     */
    private Notification getQTransNotification(final String str, final boolean showWifiAPAction)
    {
        Intent receiverIntent = new Intent(getApplicationContext(), ReceiverActivity.class);
        receiverIntent.setFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call update the same PendingIntent
        // rather than create another.
        PendingIntent openQtransActivity = PendingIntent.getActivity(
                this,
                0,
                receiverIntent ,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = null;

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        String channelId = "";
        // Channels exist only from Android O; on older versions the empty id is ignored by the
        // compat builder.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            channelId = createNotificationChannel(notificationManager);
        }
        notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentIntent(openQtransActivity)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle(getString(R.string.app_name))
                        .setTicker(str)
                        .setContentText(str);

        // Both callers in this class pass true, so every notification carries the Stop button.
        if(showWifiAPAction)
            notificationBuilder.addAction(getStopAction());

        return notificationBuilder.build();
    }


    final static String WIFI_AP_ACTION_START = "wifi_ap_start";
    /**
     * The same string serves as the broadcast action caught in onCreate and as the intent action
     * handled in onStartCommand.
     */
    final static String WIFI_AP_ACTION_STOP = "wifi_ap_stop";
    protected NotificationCompat.Action getStopAction()
    {
        // This broadcast intent names no component; it reaches the receiver registered with this
        // action in onCreate.
        Intent stopIntent = new Intent(WIFI_AP_ACTION_STOP);
        PendingIntent stopAction = PendingIntent.getBroadcast(
                this,
                0,
                stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Action.Builder(
                android.R.drawable.ic_menu_close_clear_cancel, "Stop", stopAction).build();
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager){
        // Creating a channel whose id already exists only updates its name, so calling this for
        // every notification is harmless.
        String channelId = "my_service_channelid";
        String channelName = "My Foreground Service";
        // The importance passed here is overridden to IMPORTANCE_LOW before the channel is
        // created, so the notification shows without sound. Once a channel id exists, later
        // importance changes from the app have no effect.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
        // On a secure lock screen the notification's content is hidden.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }


    /**
     * The network-state action is a sticky broadcast, so the receiver gets the current Wi-Fi state
     * right after registering and sets the notification text at once.
     */
    private void wifiStatus(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(broadcastReceiver, intentFilter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(m_notificationStopActionReceiver != null)
            unregisterReceiver(m_notificationStopActionReceiver);
        // Registered unconditionally in onCreate, so it is unregistered unconditionally here.
        unregisterReceiver(broadcastReceiver);
    }

    public static void setContext(Context userContext) {
        mContext = userContext;
    }


    /**
     * Only the stop action is handled; other or null intents do nothing. START_NOT_STICKY keeps
     * the system from restarting the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        if(intent != null && intent.getAction() != null)
        {
            action = intent.getAction();
            switch (action)
            {
                case WIFI_AP_ACTION_STOP:
                    disableHotspotAndStop();
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Removes the notification and stops the service, then System.exit ends the whole process,
     * including any download threads still running.
     */
    private void disableHotspotAndStop()
    {
        stopForeground(true);
        stopSelf();
        System.exit(0);
    }

    /**
     * Binding is not supported; the service must be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    /**
     * Returns as soon as the download thread starts; the boolean from dms is discarded.
     */
    public  void add_Item(String filename, String url){
        fileCount.put(filename, 1);
        dms(url,filename);
    }

    /**
     * Builds a fresh row each time rather than editing the old one. The broadcast carries no
     * extras; receivers read dmFiles. It runs on whichever thread calls it, here the download
     * thread.
     */
    void updateData(String filename, String updatetext, int progress, float speed, String transferText){
        DataModel dm = new DataModel();
        dm.setFilename(filename);
        dm.setUpdatetext(updatetext);
        dm.setProgress(progress);
        dm.setSpeed(speed);
        dm.setTransferText(transferText);
        dm.setTransferType("receiving");
        dmFiles.put(filename+"-"+"receive",dm);
        Intent intent = new Intent(downloadList_frag.uiIntent);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Starts a worker thread that streams the URL into a file under the "Quick Transfer" public
     * directory, reporting progress after every 1024-byte-or-smaller chunk through updateData.
     */
    boolean dms(final String curl, final String filename){
        final boolean[] res = {false};
        final Thread t =  new Thread() {
            URL downloadURL = null;
            HttpURLConnection c = null;
            InputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            File f = null;
            private long contentLength = -1;
            private long counter = 0;
            double rate = 0.0d;

            @Override
            public void run() {
                try {
                    downloadURL = new URL(curl);
                    c = (HttpURLConnection) downloadURL.openConnection();
                    contentLength = c.getContentLength();
                    totalSize += contentLength;
                    totalFiles++;
                    fileInputStream = c.getInputStream();
                    // fileInside rejects names that resolve outside the target folder before the
                    // output file is opened.
                    f = fileInside(Environment.getExternalStoragePublicDirectory("Quick Transfer"), filename);
                    fileOutputStream = new FileOutputStream(f);
                    byte[] buffer = new byte[1024];
                    int readbyte = 0;
                    long startTime = System.currentTimeMillis();
                    // Starts at 1 byte per millisecond so the first chunk, read within the same
                    // millisecond, still gives an ETA.
                    Long divisor = Long.valueOf(1);
                    while ((readbyte = fileInputStream.read(buffer)) != -1){
                        fileOutputStream.write(buffer, 0, readbyte);
                        counter += readbyte;
                        long duration = System.currentTimeMillis() - startTime;
                        // For 512000 of 1024000 bytes read this gives (512000 / 1024000) * 100 =
                        // 50.
                        int progress = (int) (((double)(counter) / contentLength) * 100);
                        // bytes per millisecond, kept at least 1 so the ETA division is safe
                        if (duration > 0)
                            divisor = Math.max(1L, counter/duration);
                        // For 2000000 of 10000000 bytes after 1000 ms the divisor is 2000
                        // bytes/ms, so ETA is 8000000 / 2000 = 4000 ms and speed is 2000000 bytes
                        // per second.
                        Long etaMilli = (contentLength - counter)/divisor;
                        Long speed = divisor * 1000L;
                        String bPerS = Utils.humanReadableByteCount(speed,true) + "ps";
                        // Decimal megabytes with integer division, so 2500000 bytes shows as
                        // "2MB/".
                        String receivedMB = counter/1000/1000 + "MB/";
                        String totalMB = contentLength/1000/1000 + "MB";

                        String tex = receivedMB + totalMB;
                        String result = (int)((counter/(contentLength*1f)) * 100) + "%";
                        String etaTimes = "\n" +"Time left: " + Utils.millisToLongDHMS(etaMilli);
                        float value = Utils.humanReadableByteCount2(speed,true);
                        String updatetext ="";
                        String transferText = "";
                        // Equality is reached only on the chunk that completes the reported
                        // length, so savedfiles rises once per finished file.
                        if(counter == contentLength){
                            updatetext="Transfer completed";
                            ++savedfiles;
                            transferText = "Received";
                        }else{
                            updatetext= "\t\t\t\t "+result + " \t\t\t\t\t\t\t\t"+bPerS + etaTimes +"\t\t\t\t" + tex;
                            transferText = "Receiving";
                        }
                        updateData(filename, updatetext, progress, value,transferText);
                        totalReadSize = totalReadSize + readbyte;
                    }

                    // Set only after the stream reaches its end; every caught exception leaves it
                    // false.
                    res[0] =true;
                } catch (FileNotFoundException e) {
                    Log.d("testm","Filenotfound" + e);
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    Log.d("testm","Malformedurk" + e);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.d("testm","IOexception" + e);
                    e.printStackTrace();
                    // The broken transfer's row says so, and its partial file goes.
                    updateData(filename, "Error in file transfer: " + e.getMessage(), 0, 0, "Failed");
                    if (f != null) f.delete();
                } finally {
                    // Streams are closed before the connection is released; a close failure is
                    // printed and does not stop the disconnect.
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                        if (fileInputStream != null) fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (c != null) c.disconnect();
                }
            }
        };
        t.start();

        return res[0];
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x" ends outside base and
     * is rejected, while "sub/a.txt" is accepted. The base path plus a separator is required as a
     * prefix, so a name resolving to base itself also fails. The FileNotFoundException lets
     * callers handle this like any missing file.
     */
    private static File fileInside(File base, String name) throws IOException {
        File file = new File(base.getAbsolutePath(), name);
        String basePath = base.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(basePath + File.separator))
            throw new FileNotFoundException("Invalid file name: " + name);
        return file;
    }

    /**
     * progress and endProgress must be decimal integers or parseInt throws. 256 of 1024 gives a
     * percentage of 25, sent with speed 0 and transfer text "test".
     */
    void preUpdate(String filename, String progress, String endProgress, String speed, String updateText){
        int prog = Integer.parseInt(progress);
        int endProg = Integer.parseInt(endProgress);
        int spe_total = endProg/1024/1024;
        int spe_current = prog/1024/1024;
        double speed_cur = Double.parseDouble(speed);
        double endProg_d = endProg;
        int percentage = (int)((prog/endProg_d) * 100);
        updateData(filename,updateText,percentage,0f,"test");
    }

    /**
     * AsyncTask variant: doInBackground downloads a[0] into the public Pictures directory under
     * the name a[1], publishing progress after each chunk. onProgressUpdate runs on the main
     * thread and turns each report into a percentage row through updateData.
     */
    class MyTask extends AsyncTask<String, String, Boolean>{
        private int contentLength = -1;
        private int counter = 0;
        double rate = 0.0d;
        Long startTime = 0l;
        Long endTime = 0l;

        @Override
        protected void onPreExecute(){
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(Boolean success){
            startTime = 0l;
            endTime = 0l;

        }

        @Override
        protected void onProgressUpdate(String... obj){
            String filename = obj[0];
            // Fields arrive as strings in the order published: filename, bytes read, total length,
            // rate.
            int prog = Integer.parseInt(obj[1]);
            int endProg = Integer.parseInt(obj[2]);
            int spe_total = endProg/1024/1024;
            int spe_current = prog/1024/1024;
            double speed_cur = Double.parseDouble(obj[3]);
            endTime = System.currentTimeMillis();
            // Whole seconds since onPreExecute, truncated, so the first second of a transfer reads
            // as 0.
            Long diffInSec = (endTime - startTime)/1000L;
            double avgSpeed = (double) spe_current / diffInSec;

            String updateUI = "Speed: ";
            int percentage = (int)((prog/(double) endProg) * 100);

            updateData(filename, updateUI, percentage,0f,"test");

        }

        @Override
        protected Boolean doInBackground(String... a) {

            HttpURLConnection c = null;
            InputStream inputStream = null;
            FileOutputStream fos = null;
            boolean res = true;
            try {
                c = (HttpURLConnection) new URL(a[0]).openConnection();
                contentLength = c.getContentLength();
                inputStream = c.getInputStream();
                File file = fileInside(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), a[1]);
                fos = new FileOutputStream(file);
                int read = 0;
                byte[] buffer = new byte[1024];
                while ((read = inputStream.read(buffer))!= -1){
                    fos.write(buffer, 0, read);
                    counter += read;
                    // The reported rate stays at its initial 0.0 because nothing in this task
                    // assigns it.
                    publishProgress(a[1], String.valueOf(counter), String.valueOf(contentLength),String.valueOf(rate));
                }
            } catch (FileNotFoundException e) {
                Log.d("testm","Filenotfound" + e);
                e.printStackTrace();
                res = false;
            } catch (MalformedURLException e) {
                Log.d("testm","Malformedurk" + e);
                e.printStackTrace();
                res = false;
            } catch (IOException e) {
                Log.d("testm","IOexception" + e);
                e.printStackTrace();
                res = false;
            } finally {
                    if (c != null) {
                        c.disconnect();
                    }
                    try{
                        if (inputStream != null)
                            inputStream.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // True unless one of the caught exceptions occurred.
            return res;
        }
    }

}
