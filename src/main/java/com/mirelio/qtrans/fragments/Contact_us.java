/*
 * A Contact Us screen with three buttons that open Instagram, Facebook or an email app. The target
 * account for each button starts from a field default. Those fields are overwritten whenever the
 * Firebase Realtime Database node "account_data" reports its value. The listener is attached in
 * onCreateView and removed in onDestroyView, so each created view holds one live subscription.
 * Because clicks read the fields at click time, a button pressed before the first Firebase
 * callback uses the default.
 */
package com.mirelio.qtrans.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mirelio.qtrans.R;

import java.util.List;

public class Contact_us extends Fragment {

    DrawerLayout drawerLayout;
    Button fb,insta,gmail;
    /**
     * These three values are read on every click and may be replaced at any time by the Firebase
     * listener on the main thread.
     */
    String instaID="http://instagram.com/_u/#";
    String fbID="https://www.facebook.com/#";
    String gmailID="#";

    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * Kept so onDestroyView can detach exactly the listener that firebaseHandler registered.
     */
    ValueEventListener accountListener;

    public Contact_us() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_contact_us, container, false);

        Toolbar toolbar = view.findViewById(R.id.title_bar);

        getActivity().setActionBar(toolbar);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setDisplayShowHomeEnabled(true);


        //Navigation Button OnClickListener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        //Link to Firebase Which stores our social account info
        firebaseHandler();

        // Buttons are wired after firebaseHandler has started the subscription, but the handlers
        // only read the fields when pressed.
        fb=view.findViewById(R.id.btnfb);
        insta=view.findViewById(R.id.btninsta);
        gmail=view.findViewById(R.id.btngmail);

        //When FB Clicked
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFB();
            }
        });
        //When Gmail Clicked
        gmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGmail();
            }
        });
        //When Insta Clicked
        insta.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                openInsta();
            }
        });

        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This relies on firebaseHandler having run in onCreateView; otherwise both fields would
        // still be null here.
        databaseReference.removeEventListener(accountListener);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED); // Enable Drawer navigation
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        drawerLayout = getActivity().findViewById(R.id.drawer_layout_inner);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // Disable Drawer navigation
        }
    }


    //Function (to be called when insta clicked) to send intent to Instagram
    void openInsta(){

        // instaID may already hold the value fetched from Firebase rather than its initial
        // default.
        Uri uri = Uri.parse(instaID);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Restricting the intent to the Instagram package makes isIntentAvailable report whether
        // that app is installed.
        likeIng.setPackage("com.instagram.android");

        if (isIntentAvailable(getActivity().getApplicationContext(), likeIng)) {
            startActivity(likeIng);
        } else {
            // When the app is missing, a fixed web profile address is opened by whatever handles
            // ACTION_VIEW for http links.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://instagram.com/example_user")));
        }
    }

    //Function (to be called when fb clicked) to send intent to Facebook
    void openFB(){

        // The account link is wrapped in Facebook's facewebmodal scheme so the installed app opens
        // it as a web page.
        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + fbID);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // This restricts the intent to the Facebook app, so the check below returns false when
        // that app is missing.
        likeIng.setPackage("com.facebook.katana");

        if (isIntentAvailable(getActivity().getApplicationContext(), likeIng)) {
            startActivity(likeIng);
        } else {
            // The fallback opens the plain link instead of the wrapped one, so a browser can
            // handle it.
            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(fbID)));

        }
    }

    //Function (to be called when gmail clicked) to send intent to Gmail
    void openGmail() {
        // ACTION_SENDTO with a mailto: URI and no address in the URI. The recipient goes in
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        final String[] TO = {gmailID};
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this
        intent.putExtra(Intent.EXTRA_EMAIL, TO);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Quick Transfer: ");
        // When resolveActivity finds no handler the method just returns; the catch covers a
        // handler disappearing between the check and the start.
        try {
            // Check whether an email app is available

            if (intent.resolveActivity(getActivity().getApplicationContext().getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
            // ignore if no email app can handle the intent

        }
    }

    /**
     * Returns true when at least one activity accepts the intent as a default action. Any package
     * set on the intent narrows the query to that app.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resloveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resloveInfo.size() > 0;
    }

    //Function to connect to Firebase Realtime Database in which we have stored our account details
    void firebaseHandler(){

        //Connect to Firebase
        firebaseDatabase = FirebaseDatabase.getInstance();
        // All three account values live as children of this single node, so one listener covers
        // them.
        databaseReference = firebaseDatabase.getReference("account_data");

        // Read from the Firebase Database
        accountListener = databaseReference.addValueEventListener(new ValueEventListener() {
            // Each child is checked separately, so a missing key keeps its previous value instead
            // of becoming null. Values are stored through toString, so a number stored in the
            // database becomes its decimal text.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                //assign value to varables only if it exists in firebase database

                if(dataSnapshot.child("insta").exists())
                    instaID = dataSnapshot.child("insta").getValue().toString();

                // Same rule as for insta: an absent "fb" child leaves fbID unchanged.
                if(dataSnapshot.child("fb").exists())
                    fbID = dataSnapshot.child("fb").getValue().toString();

                // An absent "gmail" child leaves the current recipient unchanged.
                if(dataSnapshot.child("gmail").exists())
                    gmailID = dataSnapshot.child("gmail").getValue().toString();

            }

            // On a cancelled read nothing changes, so the buttons keep using whatever values they
            // last held.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }
}
