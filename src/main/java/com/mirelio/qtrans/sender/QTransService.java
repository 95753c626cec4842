/*
 * Runs a foreground Android service that shares files over a device hotspot. A start intent builds
 * the receivers list adapter, starts QTransServer and an Uploader, and turns on the hotspot. It
 * then polls until the hotspot is up and swaps in a notification that has a Stop action. Transfer
 * callbacks from the server become broadcasts on one action, told apart by a type extra. The
 * static addReceiverListItem and updateReceiverListItem keep per-client maps of file progress and
 * update the activity and fragment views. Static fields such as instance, the maps and
 * m_receiversList are shared state: m_receiversList must be assigned before a start intent
 * arrives, and getInstance returns a service only after onCreate. A stop intent or the Stop button
 * turns off the hotspot, stops the server, broadcasts an acknowledgement and ends the process.
 */
package com.mirelio.qtrans.sender;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirelio.qtrans.R;
import com.mirelio.qtrans.Uploader;
import com.mirelio.qtrans.fragments.receiver_files_list;
import com.mirelio.qtrans.utils.DataModel;
import com.mirelio.qtrans.utils.DataModel2;
import com.mirelio.qtrans.utils.DividerItemDecoration;
import com.mirelio.qtrans.utils.HotspotControl;
import com.mirelio.qtrans.utils.RecyclerViewArrayAdapter;
import com.mirelio.qtrans.utils.Utils;
import com.startapp.sdk.adsbase.StartAppAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QTransService extends Service{
	private static final String TAG = "ShareService";
	private static final int SHARE_SERVICE_NOTIFICATION_ID = 100001;
	/**
	 * Message codes for HotspotChecker. AP_ALIVE_CHECK repeats every 3000 ms while the hotspot
	 * stays on, and AP_START_CHECK repeats every 800 ms until it comes on.
	 */
	private static final int AP_ALIVE_CHECK = 100;
	private static final int AP_START_CHECK = 101;
	/**
	 * Dereferenced without a null check in the WIFI_AP_ACTION_START branch, so it must be set
	 * before that intent is sent.
	 */
	public static RecyclerView m_receiversList;


	/**
	 * The action and extra keys used by every broadcast this service sends; receivers read the
	 * TYPE extra to tell acknowledgements from transfer status.
	 */
	static class ShareIntents {
		static final String SHARE_SERVER_UPDATES_INTENT_ACTION = "share_server_updates_intent_action";

		static final String TYPE = "type";
		static final String SHARE_TRANSFER_PROGRESS = "share_transfer_progress";
		static final String SHARE_SERVER_UPDATE_TEXT = "share_server_update_text";
		static final String SHARE_SERVER_UPDATE_FILE_NAME = "share_server_file_name";
		static final String SHARE_CLIENT_IP = "share_client_ip";
		class Types {
			static final int FILE_TRANSFER_STATUS = 1000;

			static final int AP_ENABLED_ACKNOWLEDGEMENT = 1001;
			static final int AP_DISABLED_ACKNOWLEDGEMENT = 1002;
			static final int CLIENT_IP = 1003;
		}
	}

	static final String WIFI_AP_ACTION_START = "wifi_ap_start";
	static final String WIFI_AP_ACTION_STOP = "wifi_ap_stop";
	static final String WIFI_AP_ACTION_START_CHECK = "wifi_ap_check";
	public static final String EXTRA_FILE_PATHS = "file_paths";
	public static final String EXTRA_PORT = "server_port";
	public static final String EXTRA_SENDER_NAME = "sender_name";
	public static List<String> iplist=new ArrayList<>();
	public static List<DataModel> updateList=new ArrayList<>();
	public static String qrdata="";
	static Context ctx;
	private static QTransService instance;
	public  static ReceiversListingAdapter m_receiversListAdapter;
	public static QTransService getInstance() {
		return instance;
	}
	/**
	 * Maps each client ip to its files, and each file name to its latest DataModel. The keys
	 * present here are the clients counted in the notification.
	 */
	static Hashtable<String, Hashtable<String, DataModel>> users_map=new Hashtable<String, Hashtable<String, DataModel>>();
	/**
	 * Holds one DataModel2 map per client ip; it is created empty when a new ip is first
	 * registered.
	 */
	public  static Hashtable<String,Hashtable<String,DataModel2>> user_map_r=new Hashtable<>();
	public static ArrayList<String> m_receivedFIlePaths = new ArrayList<>();
	public static String adsStatus="inactive";

	/**
	 * Requires both QTransActivity.getInstance() and getInstance() to be non-null, since both are
	 * dereferenced without checks.
	 */
	public static void addReceiverListItem(String ip){
		Hashtable<String, DataModel> user_file_map=new Hashtable<String, DataModel>();

		// Checked before the new ip is inserted, so it fires only when the first client arrives
		// while the map is empty.
		if(users_map==null||users_map.isEmpty()){
			QTransActivity.getInstance().main_hint.setVisibility(View.GONE);
			QTransActivity.getInstance().main_connected.setVisibility(View.VISIBLE);
			QTransService.getInstance().updateNotification(1);
		}


		// Returns before either map is touched, so a reconnecting ip keeps its existing file
		// progress entries.
		if(users_map!=null && users_map.containsKey(ip)){//duplicate client
			Log.e(TAG, "duplicate client, try updating connection status");
			return;
		}


		Hashtable<String,DataModel2> fileNameUpdates=new Hashtable<>();
		user_map_r.put(ip,fileNameUpdates);

		users_map.put(ip, user_file_map);
			QTransActivity.getInstance().receivers_list();
		if(QTransActivity.getInstance().hint_text.getVisibility()==View.VISIBLE){
			QTransActivity.getInstance().hint_text.setVisibility(View.GONE);
		}
		QTransActivity.getInstance().hint_text.setVisibility(View.GONE);
		// The count is the number of distinct ips, so a third client shows "Connected: 3 Devices".
		QTransService.getInstance().updateNotification(users_map.size());


	}
	/**
	 * substring(7, 10) needs at least 10 characters; the device's ANDROID_ID has 16.
	 * DEFAULT_SENDER_NAME is not final, so reassigning it changes every later name.
	 */
	public static String generateP2PSpuulName() {

		String android_id = Settings.Secure.getString(getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
		String refinedId="";
		if(!TextUtils.isEmpty(android_id)){
			refinedId=android_id.substring(7, 10);
		}
		return DEFAULT_SENDER_NAME + refinedId;
		}
	public static String DEFAULT_SENDER_NAME = "Sender.";
	/**
	 * The ip must already be registered by addReceiverListItem; otherwise users_map.get returns
	 * null and the put below throws outside the try. Each call replaces the previous status stored
	 * for the same file name.
	 */
	public static void updateReceiverListItem(String ip,int progress,String updateText,String filename){
				DataModel updateObject = new DataModel();
				updateObject.setIp(ip);
				updateObject.setFilename(filename);
				updateObject.setUpdatetext(updateText);
				updateObject.setProgress(progress);
				Hashtable<String, DataModel> user_filemap = users_map.get(ip);
				user_filemap.put(filename,updateObject);
				users_map.put(ip,user_filemap);

		// A NullPointerException from a missing fragment, inflater or container is swallowed. The
		// stored status stays in users_map and only the on-screen update is skipped.
		try {
			View v = receiver_files_list.getInstance().view;
				if (v == null) {
					return;
				}
				// Rows are looked up by file name alone, not by ip, so two clients receiving the
				// same file name update one row.
				View view = v.findViewWithTag(filename);
				if (view != null) {
					((TextView) view.findViewById(R.id.testtv1)).setText(filename);
					((TextView) view.findViewById(R.id.testtv2)).setText(updateText);
					((ProgressBar) view.findViewById(R.id.progressbar)).setProgress(progress);
				} else {
					// Inflated with no parent and then appended to the fragment's ll container,
					// tagged so later calls find it.
					View vview = receiver_files_list.getInstance().inflater_this.inflate(R.layout.file_entry, null);
					vview.setTag(filename);
					((TextView) vview.findViewById(R.id.testtv1)).setText(filename);
					((TextView) vview.findViewById(R.id.testtv2)).setText(updateText);
					((ProgressBar) vview.findViewById(R.id.progressbar)).setProgress(progress);
					receiver_files_list.getInstance().ll.addView(vview);

				}
			}catch (NullPointerException e){
				}


	}

	


	/**
	 * Binds one row per client ip. Each row gets one TextView per shared file, tagged with the
	 * file's base name so the holder's update and resetTransferInfo can find it.
	 */
	public static class ReceiversListingAdapter extends RecyclerViewArrayAdapter<String, ReceiversListItemHolder> {
		
		String[] sharedFiles;

		ReceiversListingAdapter(List<String> list, String[] sharedFiles) {
			super(list);
			this.sharedFiles = sharedFiles;
			
		}

		@Override
		public ReceiversListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			LinearLayout mRlBottomLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
					.inflate(R.layout.listitem_receivers, parent, false);

			if (sharedFiles != null && sharedFiles.length > 0) {
				for (int i = 0; i < sharedFiles.length; i++) {
					TextView t2 = (TextView) LayoutInflater.from(parent.getContext()).
							inflate(R.layout.include_sender_list_item, parent, false);
					// The tag is the text after the last '/', so "/sdcard/a/b.jpg" gives "b.jpg".
					// A path with no '/' makes lastIndexOf return -1 and keeps the whole string.
					t2.setTag(sharedFiles[i].substring(sharedFiles[i].lastIndexOf('/') + 1, sharedFiles[i].length()));
					mRlBottomLayout.addView(t2);
				}
			}

			return new ReceiversListItemHolder(mRlBottomLayout);
		}

		@Override
		public void onBindViewHolder(ReceiversListItemHolder holder, int position) {
			String ip = mObjects.get(position);
			// The literal string "null" is skipped, which leaves that row with no tag and no
			// title.
			if ("null".equals(ip)) {
				return;
			}
			holder.itemView.setTag(ip);
			holder.setConnectedUi(ip);
		}
	}
	
	public static class ReceiversListItemHolder extends RecyclerView.ViewHolder {
		TextView title;
		TextView connection_status;

		ReceiversListItemHolder(View mView) {
			super(mView);
			title = (TextView) mView.findViewById(R.id.p2p_receiver_title);
			connection_status = (TextView) mView.findViewById(R.id.p2p_receiver_connection_status);
		}

		void setConnectedUi(String ip) {
			title.setText(ip);

		}

		/**
		 * Blanks the text of the file's TextView; a file name with no matching tag only logs.
		 */
		void resetTransferInfo(String fileName) {
			View view = itemView.findViewWithTag(fileName);
			if (view == null) {
				Log.e(TAG, "resetTransferInfo - no view found with file name tag!!");
				return;
			}
			((TextView) view).setText("");

		}

		 /**
		  * Shows the file's TextView if it was GONE and sets its text to msg; progress is not used
		  * here.
		  */
		 void update(String fileName, String msg, int progress) {
			View view = itemView.findViewWithTag(fileName);
			if (view == null) {
				Log.e("tess", "update - no view found with file name tag!!");
				return;
			}
			if (view.getVisibility() == View.GONE) {
				view.setVisibility(View.VISIBLE);

			}
			TextView textView = (TextView) view;
			textView.setText(msg);

		}

		void setDisconnectedUi() {
			connection_status.setText("Disconnected");
			connection_status.setTextColor(Color.RED);
		}

		/**
		 * Compares the text set by setDisconnectedUi, ignoring case; any other status text counts
		 * as connected.
		 */
		boolean isDisconnected() {
			CharSequence current = connection_status.getText();
			return "Disconnected".equalsIgnoreCase(current.toString());
		}
	}

	String[] m_sharedFilePaths;

	private  QTransServer m_fileServer;
	private BroadcastReceiver m_notificationStopActionReceiver;
	private HotspotChecker hotspotCheckHandler;
private  HotspotControl hotspotControl;
private WifiManager wifiManager;
	StartAppAd startAppAd = new StartAppAd(this);

	/**
	 * instance is set first, so the static helpers and the notification code can use getInstance
	 * as soon as the service exists. The foreground notification shown here has no Stop action
	 * until the hotspot is confirmed on.
	 */
	public void onCreate() {
		super.onCreate();
		instance = this;
		ctx=getApplicationContext();

		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		hotspotControl = HotspotControl.getInstance(getApplicationContext());
		m_notificationStopActionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null) {
					return;
				}
				if (WIFI_AP_ACTION_STOP.equals(intent.getAction())) {
					disableHotspotAndStop();
				}
			}
		};
		// Catches the broadcast fired by the notification's Stop button; it is unregistered in
		// onDestroy.
		registerReceiver(m_notificationStopActionReceiver, new IntentFilter(WIFI_AP_ACTION_STOP));
		Notification notification = getQTransNotification(getString
						(R.string.p2p_sender_service_init_notification_header),
				false);
		startForeground(SHARE_SERVICE_NOTIFICATION_ID, notification);

		// A Handler built with no looper binds to the current thread; onCreate runs on the main
		// thread, so its checks run there.
		hotspotCheckHandler = new HotspotChecker(this);
	}

	/**
	 * The PendingIntent fires a WIFI_AP_ACTION_STOP broadcast that the receiver registered in
	 * onCreate handles. FLAG_UPDATE_CURRENT reuses request code 0 across rebuilt notifications.
	 */
	protected NotificationCompat.Action getStopAction() {
		Log.d("testm","instopservice");
		Intent intent = new Intent(WIFI_AP_ACTION_STOP);
		PendingIntent pendingIntentStop = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Action.Builder(android.R.drawable.ic_menu_close_clear_cancel, "Stop", pendingIntentStop).build();
	}

	/**
	 * A null intent is ignored. START_NOT_STICKY means the system does not recreate the service
	 * after killing it.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			switch (action) {
				// Acts only if the hotspot is already on. Any pending alive check is removed
				// first, so one 3-second polling chain runs at a time.
				case WIFI_AP_ACTION_START_CHECK: {
					// initiate hotspot check here
					if (hotspotControl == null || !hotspotControl.isEnabled()) {
						break;
					}
					if (hotspotCheckHandler == null) {
						hotspotCheckHandler = new HotspotChecker(this);
					} else {
						hotspotCheckHandler.removeMessages(AP_ALIVE_CHECK);
					}
					hotspotCheckHandler.sendEmptyMessageDelayed(AP_ALIVE_CHECK, 3000);
					break;
				}

				// Setup runs only while the hotspot is off, but the enabled acknowledgement is
				// broadcast in both cases.
				case WIFI_AP_ACTION_START:
					if (!hotspotControl.isEnabled()) {
						m_sharedFilePaths = intent.getStringArrayExtra(EXTRA_FILE_PATHS);
						// Adds another divider decoration each time this branch runs on the same
						// RecyclerView.
						m_receiversList.addItemDecoration(new DividerItemDecoration(getApplicationContext().getDrawable(R.drawable.list_divider)));
						m_receiversListAdapter = new ReceiversListingAdapter(new ArrayList<String>(),m_sharedFilePaths);
						m_receiversList.setAdapter(m_receiversListAdapter);
						m_receiversList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
						startFileHostingServer(intent.getStringArrayExtra(QTransService.EXTRA_FILE_PATHS),
								intent.getIntExtra(QTransService.EXTRA_PORT, 0),
								intent.getStringExtra(QTransService.EXTRA_SENDER_NAME)
						);
					}
					sendAcknowledgementBroadcast(ShareIntents.Types.AP_ENABLED_ACKNOWLEDGEMENT);
					break;
				case WIFI_AP_ACTION_STOP:
					disableHotspotAndStop();
					break;
			}
		}
		return START_NOT_STICKY;
	}
	/**
	 * The steps run in this order: turn off the hotspot, cancel polling so the checker cannot call
	 * back in, stop the server, remove the foreground notification, broadcast the disabled
	 * acknowledgement, and stopSelf. System.exit(0) then ends the whole app process, not just this
	 * service.
	 */
	private void disableHotspotAndStop() {

		if (hotspotControl != null) {
			hotspotControl.disable();

		}
		if (hotspotCheckHandler != null) {
			hotspotCheckHandler.removeCallbacksAndMessages(null);
		}
		stopFileTasks();
		stopForeground(true);
		sendAcknowledgementBroadcast(ShareIntents.Types.AP_DISABLED_ACKNOWLEDGEMENT);
		stopSelf();
		System.exit(0);

	}

	/**
	 * Tapping the notification opens QTransActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
	 * instance. On Android O and above the channel is created first; below O the empty channel id
	 * is not used.
	 */
	private Notification getQTransNotification(String title, boolean includeStop) {
		Context context = getApplicationContext();
		Intent notificationPlaybackIntent = new Intent(context, QTransActivity.class);
		notificationPlaybackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent
				resultPendingIntent = PendingIntent.getActivity(this, 0, notificationPlaybackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
					createNotificationChannel(manager) : "";
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setContentIntent(resultPendingIntent)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.app_name))
				.setTicker(title)
				.setContentText(title);
		if (includeStop) {
			notificationBuilder.addAction(getStopAction());
		}
		return notificationBuilder.build();
	}

	private static final String NOTIF_CHANNEL_ID = "my_service_channelid";
	/**
	 * Importance ends up as IMPORTANCE_LOW, shown without sound, because setImportance overrides the
	 * constructor value.
	 * Creating a channel with an existing id keeps that channel's current settings.
	 */
	private String createNotificationChannel(NotificationManager notificationManager) {
		String channelName = "My Foreground Service";
		NotificationChannel chan = new NotificationChannel(NOTIF_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
		chan.setImportance(NotificationManager.IMPORTANCE_LOW);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(chan);
		return NOTIF_CHANNEL_ID;
	}

	/**
	 * The listener turns each server callback into a status broadcast. The server and uploader
	 * start before the hotspot is turned on. Any exception during this sequence is only logged, so
	 * the service stays in the foreground.
	 */
	private void startFileHostingServer(String[] sharedFilePaths, int port, String senderName) {
		m_fileServer = new QTransServer(getApplicationContext(), new FileTransferStatusListener() {
			@Override
			public synchronized void onBytesTransferProgress(String ip,String fileName,long total, String speed, long currentSize, int progress) {
				// Sizes in decimal megabytes. 2,500,000 bytes gives "2.5MB".
				String updateText = "\t\t\t\t " + progress + "% " +
						"\t\t\t\t\t\t\t\t" + speed +
						"\t\t\t\t" + currentSize / 1000f / 1000 + "MB/" + total / 1000f / 1000 + "MB" ;

				sendTransferStatusBroadcast(ip, progress, updateText,fileName);
			}

			@Override
			public void onBytesTransferCompleted(String ip,String fileName) {
				// Completion always reports progress 100, whatever the last progress callback
				// sent.
				sendTransferStatusBroadcast(ip, 100, "Transfer completed",fileName);
			}

			@Override
			public synchronized void onBytesTransferStarted(String ip,String fileName) {
				sendTransferStatusBroadcast(ip, 0, "Transferring "+fileName+" file",fileName);
			}

			@Override
			public void onBytesTransferCancelled(String ip, String errMsg,String fileName) {
				Log.e(TAG, " transfer cancelled for ip: " + ip + ", file name: "+fileName);
				String msg = "Error in file transfer: " + errMsg;
				// A cancelled transfer reports progress 0 along with the error text.
				sendTransferStatusBroadcast(ip, 0, msg,fileName);
			}
		}, sharedFilePaths, 1101);
		Uploader uploader=new Uploader(getApplicationContext());
		try {
			m_fileServer.start();
			uploader.start();
			if (Utils.isOreoOrAbove()) {
				// On Oreo and above, the hotspot gets only the port; the SSID-building path below
				// is used for older releases.
				hotspotControl.turnOnOreoHotspot(m_fileServer.getListeningPort());
				hotspotCheckHandler.sendEmptyMessage(AP_START_CHECK);
			} else {
				// The device's ANDROID_ID, stripped to letters and digits.
				String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).replaceAll("[^A-Za-z0-9]", "");
				// keep only the last 4 characters of the id
				if (android_id.length() > 4)
					android_id = android_id.substring(android_id.length() - 4);

				// Example: sender "Bob" gives "Bob|stl|1101". NO_WRAP keeps line breaks out of the
				// SSID.
				String identifier = !TextUtils.isEmpty(senderName) ? senderName + "|stl|" + m_fileServer.getListeningPort() : generateP2PSpuulName();
				// The SSID is the last four id characters, a dash, and the Base64 of identifier's
				// bytes. For example, id suffix "ab12" with sender "Bob" encodes "Bob|stl|1101"
				// after "ab12-".
				String ssid = android_id + "-" + Base64.encodeToString(identifier.getBytes(), Base64.NO_WRAP);
				hotspotControl.turnOnPreOreoHotspot(ssid, m_fileServer.getListeningPort());
				// Starts the 800 ms polling that switches the notification once the hotspot
				// reports it is enabled.
				hotspotCheckHandler.sendEmptyMessage(AP_START_CHECK);
			}
		}catch(Exception e){
			Log.e(TAG, "exception in hotspot init: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The server is stopped only while it is running; any exception from stop is printed and
	 * swallowed.
	 */
	private void stopFileTasks() {
		try {
			if (m_fileServer != null && m_fileServer.isAlive()) {
				m_fileServer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Sends an implicit broadcast that carries only the TYPE extra.
	 */
	public void sendAcknowledgementBroadcast(int type) {
		Intent intent = new Intent(ShareIntents.SHARE_SERVER_UPDATES_INTENT_ACTION);
		intent.putExtra(ShareIntents.TYPE, type);
		sendBroadcast(intent);
	}

	/**
	 * Carries the type, text, file name, client ip and progress extras that a receiver needs for
	 * one transfer row.
	 */
	private void sendTransferStatusBroadcast(String ip, int progress, String msg,String fileName) {
		Intent intent = new Intent(ShareIntents.SHARE_SERVER_UPDATES_INTENT_ACTION);
		intent.putExtra(ShareIntents.TYPE, ShareIntents.Types.FILE_TRANSFER_STATUS);
		intent.putExtra(ShareIntents.SHARE_SERVER_UPDATE_TEXT, msg);
		intent.putExtra(ShareIntents.SHARE_SERVER_UPDATE_FILE_NAME,fileName);
		intent.putExtra(ShareIntents.SHARE_CLIENT_IP, ip);
		intent.putExtra(ShareIntents.SHARE_TRANSFER_PROGRESS, progress);
		sendBroadcast(intent);
	}

	/**
	 * Returning null makes this a started-only service that cannot be bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Wi-Fi is re-enabled only if the hotspot is still on at this point; the server is stopped
	 * either way.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (hotspotControl != null) {
			if (hotspotControl.isEnabled()) {
				hotspotControl.disable();
				wifiManager.setWifiEnabled(true);

			}
		}
		stopFileTasks();
		if (hotspotCheckHandler != null) {
			hotspotCheckHandler.removeCallbacksAndMessages(null);
		}
		if (m_notificationStopActionReceiver != null) {
			unregisterReceiver(m_notificationStopActionReceiver);
		}
	}


	/**
	 * The weak reference lets a destroyed service be collected while delayed messages are still
	 * queued; once it is cleared, messages are dropped.
	 */
	private static class HotspotChecker extends Handler {
		WeakReference<QTransService> service;

		HotspotChecker(QTransService service) {
			this.service = new WeakReference<>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			QTransService service = this.service.get();
			if (service == null) return;
			// If the hotspot turns off while clients may be connected, the whole service shuts
			// down; otherwise the next check is set for 3 seconds.
			if (msg.what == AP_ALIVE_CHECK) {
				if (service.hotspotControl == null || !service.hotspotControl.isEnabled()) {
					Log.e(TAG, "hotspot isnt active, close this service");
					service.disableHotspotAndStop();
				} else {
					sendEmptyMessageDelayed(AP_ALIVE_CHECK, 3000);
				}
			} else if (msg.what == AP_START_CHECK && service.hotspotControl != null) {
				if (service.hotspotControl.isEnabled()) {
					service.updateForegroundNotification();
				} else {
					removeMessages(AP_START_CHECK);
					sendEmptyMessageDelayed(AP_START_CHECK, 800);
				}
			}
		}
	}

	/**
	 * Reuses the startForeground id, so the foreground notification is replaced in place with one
	 * that has the Stop action.
	 */
	private void updateForegroundNotification() {
		Notification notification = getQTransNotification(getString(R.string
		.p2p_sender_service_notification_header), true);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService
				(NOTIFICATION_SERVICE);
		mNotificationManager.notify(SHARE_SERVICE_NOTIFICATION_ID, notification);
	}

	/**
	 * A count of 2 shows "Connected: 2 Devices", with the Stop action included.
	 */
	void updateNotification(int count){
		NotificationManager mNotificationManager;

		Notification notification = getQTransNotification("Connected: "+count + " Devices", true);

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotificationManager.notify(SHARE_SERVICE_NOTIFICATION_ID, notification);

	}

}
