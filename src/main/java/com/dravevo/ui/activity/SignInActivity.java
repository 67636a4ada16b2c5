/*
 * Finds the nearby iBeacon with the strongest signal and submits it as a check-in. initData
 * switches Bluetooth on. A five-second LE scan starts from onResume when the adapter is already
 * on, from the state receiver when Bluetooth turns on, or after the location permission is
 * granted. The scan callback parses each advertisement into mLeDevices and keeps that list sorted
 * by RSSI. When the delayed task ends the scan, it copies the last beacon's uuid, major and minor
 * into fields and onto the screen, and the OK button sends those fields with the company id and
 * name from preferences through HttpMethods.checkIn.
 */
package com.dravevo.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dravevo.base.BaseActivity;
import com.dravevo.base.EnterBaseSubscriber;
import com.dravevo.common.net.HttpMethods;
import com.dravevo.common.wedigt.EnterplorerTitleBar;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.IBeaconClass;
import com.dravevo.ui.dialog.DialogHelper;
import com.dravevo.ui.dialog.WaitDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class SignInActivity extends BaseActivity {


    private final String TAG = MainActivity.class.getSimpleName();
    private TextView uuidText;
    private TextView majorText;
    private TextView minorText;
    private TextView nameText;
    private Button okBut;
    /**
     * Beacons seen while scanning, re-sorted ascending by RSSI after each callback, so the last
     * element has the strongest signal.
     */
    private ArrayList<IBeaconClass.iBeacon> mLeDevices = new ArrayList<IBeaconClass.iBeacon>();

    private SharedPreferences mySharedPreferences = YspPreferences.getInstance().getSharedPreferences();
    /**
     * Set by the end-of-scan task; until a beacon is found these keep their initial values, and
     * signIn sends them as they are.
     */
    private String beaconUuid = "";
    private String major = "";
    private String minor = "";
    private EnterplorerTitleBar titleBar = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private WaitDialog progressDialog = null;
    private static final int REQUEST_FINE_LOCATION = 0;
    /**
     * True between startLeScan and stopLeScan; the permission callback checks it so it does not
     * start a second scan.
     */
    private boolean mScanning;
    private Handler mhandler;
    /**
     * Scan length in milliseconds; each start posts a stop task that runs this long afterwards.
     */
    private static final long SCAN_PERIOD = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_layout);
        initView();
        initData();
        // Shown after initData and cancelled by the end-of-scan task.
        progressDialog = DialogHelper.getWaitDialog(this, "搜索蓝牙设备中...");
        progressDialog.show();

    }

    private void initView() {
        this.uuidText = (TextView) findViewById(io.rong.sight.R.id.text);
        this.majorText = (TextView) findViewById(R.id.major);
        this.minorText = (TextView) findViewById(R.id.minor);
        this.nameText = (TextView) findViewById(io.rong.sight.R.id.name);
        this.okBut = (Button) findViewById(R.id.ok);
        this.titleBar = (EnterplorerTitleBar) findViewById(R.id.title_bar);
    }

    private void initData() {
        titleBar.setTitle("签  到");
        mhandler = new Handler();

        // The activity closes only after control leaves onCreate, so the Bluetooth lookup below
        // still runs on a device without LE.
        if (!this.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            showToast("此设备不支持Beacon");
            this.finish();
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        this.mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            showToast("此设备不支持蓝牙");
            this.finish();
        } else {
            // Turns Bluetooth on without asking the user; it comes on later, and the scan then
            // starts on its state change.
            mBluetoothAdapter.enable();
            okBut.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    signIn(beaconUuid, major, minor);
                }
            });

        }

    }

    @SuppressWarnings("deprecation")
    private void addDevice(IBeaconClass.iBeacon device) {

        if (device == null) {
            Log.e(TAG, "device is null");
        } else if (!mLeDevices.contains(device)) {
            mLeDevices.add(device);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asked on every resume; the scan below does not wait for the answer.
        mayRequestLocation(this);
        // Registered here and unregistered in onPause so the pair stays balanced. The receiver
        // restarts scanning whenever Bluetooth reaches STATE_ON, for example after the enable()
        // call.
        registerReceiver(mStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (mBluetoothAdapter.isEnabled()) {
            scanLeDevice(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mStateReceiver);
        this.scanLeDevice(false);
    }

    private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other state is ignored; ERROR is only the fallback for a missing extra.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                scanLeDevice(true);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void showToast(String msg) {
        Toast.makeText(this.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 停止或开启搜索蓝牙设备
     */
    @SuppressWarnings("deprecation")
    private void scanLeDevice(final boolean enable) {

        if (enable) {
            // Each start posts its own stop task, which ends the scan, closes the wait dialog and
            // shows the strongest beacon if any was found.
            mhandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mleScanCallback);
                    progressDialog.cancel();
                    if (!mLeDevices.isEmpty()) {
                        // The last entry after the ascending sort; for RSSI values of -80, -65 and
                        // -50 it is the -50 beacon.
                        IBeaconClass.iBeacon maxIBeacon = mLeDevices.get(mLeDevices.size() - 1);
                        beaconUuid = maxIBeacon.proximityUuid;
                        major = String.valueOf(maxIBeacon.major);
                        // minor is kept as hex digits, so 255 becomes "ff" and is shown as "MINOR:
                        // 0XFF" because the whole line is upper-cased.
                        minor = Integer.toHexString(maxIBeacon.minor);
                        uuidText.setText(String.format("UUID:  %s", beaconUuid));
                        majorText.setText(String.format("major:  0x%s", major).toUpperCase());
                        minorText.setText(String.format("minor:  0x%s", minor).toUpperCase());
                        nameText.setText(String.format("签到人:  %s", mySharedPreferences.getString("yili_ch_name", ""))
                                .toUpperCase());
                    }

                }
            }, SCAN_PERIOD);

            this.mScanning = true;
            mBluetoothAdapter.startLeScan(mleScanCallback);
        } else {
            this.mScanning = false;
            mBluetoothAdapter.stopLeScan(mleScanCallback);

        }
    }


    /*
     * 调用Android系统蓝牙扫描搜索，利用回调函数获取扫描到的蓝牙设备
     */
    @SuppressWarnings("deprecation")
    private BluetoothAdapter.LeScanCallback mleScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressWarnings("static-access")
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {

            // Parses the raw advertisement into a beacon; addDevice handles a null result.
            IBeaconClass.iBeacon iBeacon = IBeaconClass.fromScanData(device, rssi, scanRecord);
            addDevice(iBeacon);
            // Sorted on every callback so the list is ordered whenever the stop task reads it.
            Collections.sort(mLeDevices, new Comparator<IBeaconClass.iBeacon>() {

                @Override
                public int compare(IBeaconClass.iBeacon lhs, IBeaconClass.iBeacon rhs) {
                    // Subtraction gives ascending order: lhs -70 against rhs -60 yields -10,
                    // putting the weaker beacon first.
                    return lhs.rssi - rhs.rssi;
                }
            });

        }
    };

    private void mayRequestLocation(Context context) {
        // Runtime permissions exist from API 23; on older releases nothing is requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("mayRequestLocation", "系统版本大于23请求运行时权限");

            int checkCallPhonePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION);
            // 0 is the value of PERMISSION_GRANTED, so any other result triggers a request.
            if (checkCallPhonePermission != 0) {
                if (ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, "需要搜索蓝牙设备", Toast.LENGTH_LONG).show();
                }
                // The answer arrives in onRequestPermissionsResult under REQUEST_FINE_LOCATION.
                ActivityCompat
                        .requestPermissions(
                                this,
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_FINE_LOCATION);
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.e("requestPermissionResult", String.valueOf(requestCode));
        switch (requestCode) {
            case REQUEST_FINE_LOCATION:
                // A grant starts a scan unless one is already running; a denial leaves scanning to
                // the other triggers.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mScanning) {
                        scanLeDevice(true);
                    }
                }
            // The granted case falls through to here, and this case only breaks.
            default:
                break;
        }
    }

    private void signIn(String beaconUuid, String major, String minor) {
        // Empty strings are sent when the preferences object is null.
        String companyId = "";
        String name = "";
        if (mySharedPreferences != null) {
            companyId = mySharedPreferences.getString("companyId", "");
            name = mySharedPreferences.getString("yili_ch_name", "");
        }
        HttpMethods.getInstance().checkIn(beaconUuid,
                major,
                minor,
                companyId,
                name, new EnterBaseSubscriber() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        showToast("签到成功");
                        // Disabling the button after success stops this screen from submitting
                        // again, while a failure leaves it enabled for a retry.
                        okBut.setEnabled(false);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast("签到失败");
                    }
                });
    }
}
