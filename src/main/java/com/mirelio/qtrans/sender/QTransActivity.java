package com.mirelio.qtrans.sender;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mirelio.qtrans.R;
import com.mirelio.qtrans.fragments.receiver_files_list;
import com.mirelio.qtrans.fragments.shared_files;

import java.util.ArrayList;

/**
 * The sharing screen. It starts QTransService with the picked files, shows the QR code of
 * QTransService.qrdata until a receiver connects, then the receivers with their transfers, following
 * the service's broadcasts.
 */
public class QTransActivity extends AppCompatActivity {
    private static final String TAG = "QTransActivity";
    private static QTransActivity instance;

    LinearLayout main_hint, main_connected;
    TextView hint_text;
    ImageView qr_code;
    RecyclerView receiversList;

    public static QTransActivity getInstance() {
        return instance;
    }

    BroadcastReceiver updatesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getIntExtra(QTransService.ShareIntents.TYPE, 0)) {
                case QTransService.ShareIntents.Types.CLIENT_IP:
                    QTransService.addReceiverListItem(intent.getStringExtra(QTransService.ShareIntents.SHARE_CLIENT_IP));
                    break;
                case QTransService.ShareIntents.Types.FILE_TRANSFER_STATUS:
                    String ip = intent.getStringExtra(QTransService.ShareIntents.SHARE_CLIENT_IP);
                    String fileName = intent.getStringExtra(QTransService.ShareIntents.SHARE_SERVER_UPDATE_FILE_NAME);
                    String text = intent.getStringExtra(QTransService.ShareIntents.SHARE_SERVER_UPDATE_TEXT);
                    int progress = intent.getIntExtra(QTransService.ShareIntents.SHARE_TRANSFER_PROGRESS, 0);
                    QTransService.updateReceiverListItem(ip, progress, text, fileName);
                    View row = receiversList.findViewWithTag(ip);
                    if (row != null) {
                        ((QTransService.ReceiversListItemHolder) receiversList.getChildViewHolder(row)).update(fileName, text, progress);
                    }
                    break;
                case QTransService.ShareIntents.Types.AP_ENABLED_ACKNOWLEDGEMENT:
                    showQrCode();
                    startService(new Intent(getApplicationContext(), QTransService.class).setAction(QTransService.WIFI_AP_ACTION_START_CHECK));
                    break;
                case QTransService.ShareIntents.Types.AP_DISABLED_ACKNOWLEDGEMENT:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qtrans);
        instance = this;
        main_hint = findViewById(R.id.main_hint);
        main_connected = findViewById(R.id.main_connected);
        hint_text = findViewById(R.id.hint_text);
        qr_code = findViewById(R.id.qr_code);
        receiversList = findViewById(R.id.receivers_list);
        receiversList.setLayoutManager(new LinearLayoutManager(this));
        QTransService.m_receiversList = receiversList;

        IntentFilter filter = new IntentFilter(QTransService.ShareIntents.SHARE_SERVER_UPDATES_INTENT_ACTION);
        filter.addAction(QTransService.ShareIntents.SHARE_CLIENT_IP);
        registerReceiver(updatesReceiver, filter);

        final String[] paths = getIntent().getStringArrayExtra(QTransService.EXTRA_FILE_PATHS);
        if (paths != null) {
            Intent intent = new Intent(getApplicationContext(), QTransService.class);
            intent.setAction(QTransService.WIFI_AP_ACTION_START);
            intent.putExtra(QTransService.EXTRA_FILE_PATHS, paths);
            intent.putExtra(QTransService.EXTRA_PORT, getIntent().getIntExtra(QTransService.EXTRA_PORT, 0));
            intent.putExtra(QTransService.EXTRA_SENDER_NAME, getIntent().getStringExtra(QTransService.EXTRA_SENDER_NAME));
            startService(intent);
        } else if (QTransService.getInstance() != null) {
            // back to a running share: its receivers and code
            if (!QTransService.users_map.isEmpty()) {
                main_hint.setVisibility(View.GONE);
                main_connected.setVisibility(View.VISIBLE);
                receivers_list();
            }
            showQrCode();
        }

        Button sharedFiles = findViewById(R.id.btn_shared_files);
        sharedFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new shared_files(QTransService.getInstance().m_sharedFilePaths));
            }
        });
    }

    /**
     * Lists the receivers of QTransService.users_map; tapping one opens its files.
     */
    public void receivers_list() {
        QTransService.m_receiversListAdapter = new QTransService.ReceiversListingAdapter(
                new ArrayList<>(QTransService.users_map.keySet()), QTransService.getInstance().m_sharedFilePaths) {
            @Override
            public void onBindViewHolder(QTransService.ReceiversListItemHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFragment(new receiver_files_list(QTransService.users_map, (String) v.getTag()));
                    }
                });
            }
        };
        receiversList.setAdapter(QTransService.m_receiversListAdapter);
    }

    void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.qtrans_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    void showQrCode() {
        if (QTransService.qrdata.isEmpty()) {
            return;
        }
        try {
            BitMatrix matrix = new QRCodeWriter().encode(QTransService.qrdata, BarcodeFormat.QR_CODE, 512, 512);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qr_code.setImageBitmap(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.RGB_565));
        } catch (WriterException e) {
            Log.e(TAG, "QR code failed: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updatesReceiver);
        if (instance == this) {
            instance = null;
        }
    }
}
