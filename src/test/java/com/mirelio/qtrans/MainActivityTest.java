/*
 * Exercises MainActivity and the screens it opens under Robolectric: the start-up permission
 * dialog, the Send file picker, feedback written to the Firebase database, help and drawer
 * fragments, contact links, and reopening a running transfer. setUp turns GPS on before each test,
 * because the permission dialog also opens when GPS is off. Most tests go through launch, which
 * grants ALL, builds the activity and idles the main looper before returning. ALL is also granted
 * by ConnectTest. Database state is written and read back through FirebaseDatabase references,
 * with idle letting the listeners fire.
 */
package com.mirelio.qtrans;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mirelio.qtrans.fragments.About;
import com.mirelio.qtrans.fragments.Contact_us;
import com.mirelio.qtrans.fragments.HelpView;
import com.mirelio.qtrans.sender.QTransActivity;
import com.mirelio.qtrans.sender.list_item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Map;

import droidninja.filepicker.FilePickerActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The runtime permissions the start-up check looks at. With all of them granted and GPS on,
     * the permission dialog stays closed. When some are missing, the request carries them in this
     * order.
     */
    static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        gps(true);
    }

    /**
     * Sets whether the shadow location manager reports the GPS provider as enabled.
     * permissionDialogOpensWhenGpsIsOff calls it before launch, so the start-up check sees the
     * provider off.
     */
    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Grants ALL before building, so only GPS can open the permission dialog. It then runs the
     * activity through setup() and idles, so work posted to the main looper during start-up has
     * run before the test inspects anything.
     */
    MainActivity launch() {
        shadowOf(app).grantPermissions(ALL);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs the tasks queued on the main looper, so posted work and listener callbacks take effect
     * before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the navigation drawer without animation and fires the menu item with the given id as a
     * tap would. It then returns the fragment registered under tag. Idling after each step lets
     * the drawer open and the fragment transaction commit. For the rate item, which adds no
     * fragment, a null tag is passed and the result is not used.
     */
    static Fragment drawerItem(MainActivity activity, int item, String tag) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        activity.nav.getMenu().performIdentifierAction(item, 0);
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads the current value at a database path by attaching a listener and idling once. The
     * one-element array lets the anonymous listener hand the value out. The result is null if no
     * callback ran during the idle or if the path holds nothing.
     */
    static Object read(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    @Test
    public void mainScreenShowsDrawerButtonsAndTheBannerByAdsStatus() {
        MainActivity activity = launch();
        assertNotNull(activity.getSupportActionBar());
        TextView header = activity.nav.getHeaderView(0).findViewById(R.id.nav_header_text);
        assertEquals(Build.MODEL, header.getText().toString());
        assertEquals("Send", activity.send.getText().toString());
        assertEquals("Connect", activity.btnconnect.getText().toString());
        assertEquals("Help", activity.needhelp.getText().toString());
        assertEquals("Feedback", activity.feedback.getText().toString());
        assertFalse(activity.alert1.isShowing());

        // The first write goes through a child reference and the second through a slash path, so
        // both must address the same node. The banner is expected visible for active and gone for
        // inactive.
        FirebaseDatabase.getInstance().getReference("account_data").child("adsStatus").setValue("active");
        idle();
        assertEquals(View.VISIBLE, activity.banner.getVisibility());
        FirebaseDatabase.getInstance().getReference("account_data/adsStatus").setValue("inactive");
        idle();
        assertEquals(View.GONE, activity.banner.getVisibility());
    }

    @Test
    public void permissionDialogRequestsWhatIsMissingAndClosesOnceGranted() {
        // Only read storage is granted. So the dialog opens with the storage and camera rows
        // shown, and tapping set requests the other three permissions in ALL's order.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.alert1.isShowing());
        assertEquals(View.VISIBLE, activity.storage.getVisibility());
        assertEquals(View.VISIBLE, activity.cam.getVisibility());

        activity.set.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] missing = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA};
        assertArrayEquals(missing, request.requestedPermissions);

        // camera granted, the rest refused: its row hides and the dialog stays
        int denied = -1;
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED. Results pair with
        // missing by index, so only the camera is granted here.
        activity.onRequestPermissionsResult(request.requestCode, missing, new int[]{denied, denied, 0});
        assertEquals(View.GONE, activity.cam.getVisibility());
        assertEquals(View.VISIBLE, activity.storage.getVisibility());
        assertTrue(activity.alert1.isShowing());
        // an interrupted request counts as refused
        activity.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(activity.alert1.isShowing());

        // Once every missing permission is granted, the storage row hides and the dialog closes by
        // itself.
        activity.onRequestPermissionsResult(request.requestCode, missing, new int[]{0, 0, 0});
        assertEquals(View.GONE, activity.storage.getVisibility());
        assertFalse(activity.alert1.isShowing());
    }

    @Test
    public void permissionDialogOpensWhenGpsIsOffAndExitClosesTheApp() {
        // Every permission is granted but GPS is off, so only the location row shows and the
        // storage row stays hidden. Exit then finishes the activity.
        gps(false);
        MainActivity activity = launch();
        assertTrue(activity.alert1.isShowing());
        assertEquals(View.VISIBLE, activity.loc.getVisibility());
        assertEquals(View.GONE, activity.storage.getVisibility());

        activity.exit.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sendPicksFilesAndOpensTheSharingScreen() throws Exception {
        // The file is written to the root of the emulated external storage, so the doc picker
        // lists it by name.
        File doc = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("report".getBytes());
        }
        MainActivity activity = launch();
        activity.send.performClick();
        // Tapping Send also creates the public Quick Transfer folder.
        assertTrue(Environment.getExternalStoragePublicDirectory("Quick Transfer").isDirectory());

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Robolectric does not run a started activity. So the picker is built by hand from the
        // recorded intent, and its result intent is handed back with receiveResult.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        assertEquals("Please select doc", picker.getTitle().toString());
        // The test relies on the picker's root layout holding its confirm control at child 0 and
        // the file list at child 1. Only the row whose item equals the file name is checked, so
        // exactly one file is picked.
        ViewGroup layout = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(1);
        for (int i = 0; i < list.getCount(); i++) {
            list.setItemChecked(i, "report.pdf".equals(list.getItemAtPosition(i)));
        }
        layout.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // The sharing screen is expected to get the picked path as a one-element array, along with
        // the port and sender name asserted below, and the main screen finishes.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(QTransActivity.class.getName(), share.getComponent().getClassName());
        assertArrayEquals(new String[]{doc.getPath()}, share.getStringArrayExtra("file_paths"));
        assertEquals(52287, share.getIntExtra("server_port", 0));
        assertEquals("Alex", share.getStringExtra("sender_name"));
        assertTrue(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedbackIsStoredUnderTheDeviceModelAndOpensTheMailChooser() {
        MainActivity activity = launch();
        activity.feedback.performClick();
        // The feedback fields live in the alert's window. The root view of one field is used to
        // find the others and the submit button.
        View dialog = activity.alertDialog.findViewById(R.id.etname).getRootView();
        ((TextView) dialog.findViewById(R.id.etname)).setText("Ana");
        ((TextView) dialog.findViewById(R.id.etemail)).setText("ana@example.com");
        ((TextView) dialog.findViewById(R.id.etmsg)).setText("Works well!");
        dialog.findViewById(R.id.btnsubmit).performClick();

        // Feedback is stored under the device model, one child per submission. The child's key is
        // not predicted here, so the single entry is taken from values().
        Map<String, Object> byDate = (Map<String, Object>) read(Build.MODEL);
        assertEquals(1, byDate.size());
        Map<String, Object> entry = (Map<String, Object>) byDate.values().iterator().next();
        assertEquals("Ana", entry.get("name"));
        assertEquals("ana@example.com", entry.get("email"));
        assertEquals("Works well!", entry.get("msg"));
        // After storing, the activity starts a chooser that wraps a mail intent carrying the
        // message as EXTRA_TEXT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Works well!", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithAnInvalidFieldIsRefused() {
        // Each row differs from the accepted submission of the previous test in a single field, so
        // each field's check is reached on its own.
        String[][] cases = {{" ", "ana@example.com", "Works well!"}, {"Ana", "ana@", "Works well!"}, {"Ana", "ana@example.com", "hello "}};
        Object before = read(Build.MODEL);
        // The entry count is compared before and after rather than expected to be zero; a missing
        // node counts as zero.
        int stored = before == null ? 0 : ((Map<?, ?>) before).size();
        for (String[] fields : cases) {
            // A fresh activity for each case keeps one refused dialog from carrying state into the
            // next.
            MainActivity activity = launch();
            activity.feedback.performClick();
            View dialog = activity.alertDialog.findViewById(R.id.etname).getRootView();
            ((TextView) dialog.findViewById(R.id.etname)).setText(fields[0]);
            ((TextView) dialog.findViewById(R.id.etemail)).setText(fields[1]);
            ((TextView) dialog.findViewById(R.id.etmsg)).setText(fields[2]);
            dialog.findViewById(R.id.btnsubmit).performClick();
            // A refusal shows this toast, keeps the dialog open and starts no activity. The final
            // count check shows nothing was written either.
            assertEquals("Enter valid details", ShadowToast.getTextOfLatestToast());
            assertTrue(activity.alertDialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        Object after = read(Build.MODEL);
        assertEquals(stored, after == null ? 0 : ((Map<?, ?>) after).size());
    }

    @Test
    public void helpTopicOpensInHelpViewAndBackReturns() {
        MainActivity activity = launch();
        activity.needhelp.performClick();
        idle();
        // The Help button shows the list fragment under the tag hlpfragment. Its adapter has one
        // row per Title entry, and the descriptions array is required to have the same length.
        ListView list = activity.getSupportFragmentManager().findFragmentByTag("hlpfragment").getView().findViewById(R.id.list);
        String[] titles = activity.getResources().getStringArray(R.array.Title);
        assertEquals(titles.length, list.getAdapter().getCount());
        assertEquals(titles.length, activity.getResources().getStringArray(R.array.descriptions).length);

        // performItemClick needs a row view, so one is made from the adapter for position 1. The
        // helpview fragment then shows that title.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        HelpView helpView = (HelpView) activity.getSupportFragmentManager().findFragmentByTag("helpview");
        assertEquals(titles[1], ((TextView) helpView.getView().findViewById(R.id.hlptv)).getText().toString());

        // Back removes the helpview fragment. A fresh launch then shows the same list fragment
        // when it is picked from the drawer.
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("helpview"));
        assertNotNull(drawerItem(launch(), R.id.nav_help, "hlpfragment"));
    }

    @Test
    public void helpActivityShowsTheTappedTopic() {
        // HelpActivity keeps its fragments in its own manager, fm. The first back press removes
        // the topic view. The second, with nothing left to remove, finishes the activity.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        idle();
        ListView list = activity.fm.findFragmentByTag("hlpfragment").getView().findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        TextView text = activity.fm.findFragmentByTag("helpview").getView().findViewById(R.id.hlptv);
        assertEquals(activity.getResources().getStringArray(R.array.Title)[0], text.getText().toString());
        activity.onBackPressed();
        idle();
        assertNull(activity.fm.findFragmentByTag("helpview"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensAboutAndRateUs() {
        MainActivity activity = launch();
        Fragment about = drawerItem(activity, R.id.nav_about_us, "about_fragment");
        assertTrue(about instanceof About);
        assertTrue(about.isVisible());

        // The rate item starts a view intent for the app's store page instead of showing a
        // fragment.
        drawerItem(activity, R.id.nav_rateus, null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mirelio.qtrans", store.getDataString());
    }

    @Test
    public void contactUsOpensTargetsFromTheDatabase() {
        MainActivity activity = launch();
        Contact_us contact = (Contact_us) drawerItem(activity, R.id.nav_contact_us, "contact_us_fragment");
        // Before any contact values exist in the database, the button opens a fixed default
        // address.
        contact.getView().findViewById(R.id.btnfb).performClick();
        assertEquals("https://www.facebook.com/#", shadowOf(activity).getNextStartedActivity().getDataString());

        // Once account_data holds the three contact values, the buttons use them in place of the
        // defaults.
        FirebaseDatabase.getInstance().getReference("account_data/insta").setValue("http://instagram.com/_u/qtrans");
        FirebaseDatabase.getInstance().getReference("account_data/fb").setValue("https://www.facebook.com/qtrans");
        FirebaseDatabase.getInstance().getReference("account_data/gmail").setValue("team@qtrans.example");
        idle();
        // Registers an activity for ACTION_SENDTO with a mailto: URI, so the package manager
        // reports a mail app. The same ResolveInfo is reused below for the package-bound view
        // intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);

        contact.getView().findViewById(R.id.btnfb).performClick();
        assertEquals("https://www.facebook.com/qtrans", shadowOf(activity).getNextStartedActivity().getDataString());
        contact.getView().findViewById(R.id.btngmail).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{"team@qtrans.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent insta = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/qtrans")).setPackage("com.instagram.android");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(insta, mailApp);
        contact.getView().findViewById(R.id.btninsta).performClick();
        assertEquals("http://instagram.com/_u/qtrans", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aRunningTransferReopensItsScreen() {
        // The shadow activity manager reports a service as running by its component name. At
        // launch the activity is expected to start the matching transfer screen and finish.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, "com.mirelio.qtrans.sender.QTransService");
        ActivityManager manager = app.getSystemService(ActivityManager.class);
        shadowOf(manager).setServices(Collections.singletonList(running));
        MainActivity sender = launch();
        assertEquals(QTransActivity.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sender.isFinishing());

        // The same info is switched to receiverService, with its static url set. The receiver
        // screen is then reopened carrying that url.
        running.service = new ComponentName(app, receiverService.class);
        receiverService.url = "http://127.0.0.1:1101/receive_app";
        MainActivity receiver = launch();
        Intent reopened = shadowOf(receiver).getNextStartedActivity();
        assertEquals(ReceiverActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1101/receive_app", reopened.getStringExtra("url"));
    }

    @Test
    public void listItemShowsItsLayout() {
        // list_item is an activity whose content is a single vertical LinearLayout.
        list_item activity = Robolectric.buildActivity(list_item.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        LinearLayout shown = (LinearLayout) content.getChildAt(0);
        assertEquals(LinearLayout.VERTICAL, shown.getOrientation());
    }
}
