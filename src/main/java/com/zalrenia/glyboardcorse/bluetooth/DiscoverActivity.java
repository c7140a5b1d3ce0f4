/*
 * Runs a Bluetooth LE scan while the screen is in front and lists each device found once, keyed by
 * address. onCreate builds the list and asks for the Android 12 nearby-device permissions,
 * onResume starts a scan only when Bluetooth is on and those permissions are held, and onPause
 * stops it. A scan ends after SCAN_PERIOD through mScanTimeout, or when a row is tapped. The tap
 * hands the address to the running LFBluetootService, saves address and name in the default shared
 * preferences and returns RESULT_OK.
 */
package com.zalrenia.glyboardcorse.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrenia.glyboardcorse.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索蓝牙设备: scans for Bluetooth LE devices, lists them, and connects to the one tapped.
 */
@SuppressLint("MissingPermission")
public class DiscoverActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String LAST_DEVICE_ADDRESS = "LastDeviceAddress";
	public static final String LAST_DEVICE_NAME = "LastDeviceName";

	/**
	 * Scan length in milliseconds: 10000 ms, so each scan stops itself after ten seconds unless it
	 * is stopped sooner.
	 */
	private static final long SCAN_PERIOD = 10000;
	private static final int REQUEST_BLUETOOTH_PERMISSIONS = 3;

	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothLeScanner mScanner;
	/**
	 * True from startScan until stopScan or a scan failure. It keeps startScan from starting a
	 * second scan and stopScan from stopping one that is not running.
	 */
	private boolean mScanning;
	private final Handler mHandler = new Handler();
	/**
	 * Devices found in the current scan, in arrival order. The adapter reads positions straight
	 * from this list, so a tapped row's position indexes it.
	 */
	private final List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
	private DeviceAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discover);
		((TextView) findViewById(R.id.text_title)).setText(R.string.discover_title);
		findViewById(R.id.top_back).setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.discover_list);
		mAdapter = new DeviceAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (needsPermissions()) {
			requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
					REQUEST_BLUETOOTH_PERMISSIONS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			Toast.makeText(this, R.string.discover_bluetooth_off, Toast.LENGTH_SHORT).show();
			return;
		}
		// Without the permissions the scan waits for the user's answer; onResume follows it.
		if (needsPermissions()) {
			return;
		}
		startScan();
	}

	/**
	 * Android 12 and later need the nearby-devices permissions for a scan and a connection.
	 */
	private boolean needsPermissions() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
				|| checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Re-checks with needsPermissions instead of reading grantResults, so a partial grant (one
		// of the two refused) also counts as refused and shows the toast. Nothing is started here.
		if (requestCode == REQUEST_BLUETOOTH_PERMISSIONS && needsPermissions()) {
			Toast.makeText(this, R.string.discover_no_permission, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopScan();
	}

	private void startScan() {
		if (mScanning) {
			return;
		}
		mScanner = mBluetoothAdapter.getBluetoothLeScanner();
		if (mScanner == null) {
			Toast.makeText(this, R.string.discover_bluetooth_off, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each scan starts from an empty list, so devices that went out of range since the last
		// scan disappear.
		mDevices.clear();
		mAdapter.notifyDataSetChanged();
		mScanning = true;
		// The timeout is posted before the scan starts so stopScan can remove it, and the
		// mScanning guard means it is posted at most once per scan.
		mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
		mScanner.startScan(mScanCallback);
	}

	private void stopScan() {
		mHandler.removeCallbacks(mScanTimeout);
		if (mScanning) {
			mScanning = false;
			// stopScan throws once Bluetooth has been turned off.
			if (mBluetoothAdapter.isEnabled()) {
				mScanner.stopScan(mScanCallback);
			}
		}
	}

	private final Runnable mScanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
			// Only an empty list after the full period gives the toast. A tapped device stops the
			// scan first, which removes this runnable.
			if (mDevices.isEmpty()) {
				Toast.makeText(DiscoverActivity.this, R.string.discover_no_device, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Matching by address drops repeated advertisements, so each device appears once.
			for (BluetoothDevice d : mDevices) {
				if (d.getAddress().equals(device.getAddress())) {
					return;
				}
			}
			mDevices.add(device);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScanFailed(int errorCode) {
			// Clearing the flag lets the next onResume start again. The pending timeout still
			// fires and then finds no scan to stop.
			mScanning = false;
			Toast.makeText(DiscoverActivity.this, R.string.discover_scan_failed, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		stopScan();
		BluetoothDevice device = mDevices.get(position);
		String name = device.getName() == null ? "" : device.getName();
		LFBluetootService service = LFBluetootService.getInstent();
		// connect returns false when the service is not running, when its adapter was never set by
		// initialize, or when connectGatt gave no handle. In that case nothing is saved and the
		// screen stays open.
		if (service == null || !service.connect(device.getAddress())) {
			Toast.makeText(this, R.string.discover_connect_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(LAST_DEVICE_ADDRESS, device.getAddress())
				.putString(LAST_DEVICE_NAME, name)
				.commit();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:
				finish();
				break;
		}
	}

	private class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_discover, parent, false);
			}
			BluetoothDevice device = mDevices.get(position);
			String name = device.getName();
			((TextView) convertView.findViewById(R.id.item_discover_name))
					.setText(name == null || name.length() == 0 ? getString(R.string.discover_unknown_device) : name);
			((TextView) convertView.findViewById(R.id.item_discover_address)).setText(device.getAddress());
			return convertView;
		}
	}
}
