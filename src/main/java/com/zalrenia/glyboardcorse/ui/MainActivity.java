package com.zalrenia.glyboardcorse.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zalrenia.glyboardcorse.R;
import com.zalrenia.glyboardcorse.bluetooth.LFBluetootService;
import com.zalrenia.glyboardcorse.challenge.ChallengeFragment;
import com.zalrenia.glyboardcorse.friends.FriendsFragment;
import com.zalrenia.glyboardcorse.sports.SportsActivity;
import com.zalrenia.glyboardcorse.utils.CheckAppUpdataUtils;
import com.zalrenia.glyboardcorse.utils.Constants;
import com.zalrenia.glyboardcorse.utils.DensityUtil;
import com.zalrenia.glyboardcorse.utils.MyApplication;
import com.zalrenia.glyboardcorse.utils.SystemUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 主页，负责加载fragment，和主要按钮
 */

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private static final String TAG = "MainActivity";
	private static final boolean D = true;
	private static int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 123;
	private static float VERTICAL_EFFECTIVE_SLIDING_DISTANCE = 180;
	private boolean mValidScroll = true;
	private RadioGroup mRadig_group;
	private List<Fragment> fragmentList;
	private List<RadioButton> tabButtonList;
	private float mXdown;
	private float mYdown;
	private long exitTime;
	private SharedPreferences preferences;
	private SharedPreferences.Editor mEditor;
	private Intent homeIntent;
	private boolean isConnect = false;
	private RadioButton button_lights;
	private RadioButton button_friends;
	private RadioButton button_vehicle;
	private RadioButton button_challenge;
	private RadioButton button_more;
	private FragmentTransaction transaction;

	private RelativeLayout textview;
	private String phoneNumber, noSpaceNumber, plainNumber, name, contactsString;
	private Button button_sports;

	private BluetoothAdapter mBluetoothAdapter = null;
	private LFBluetootService bleService = null;
	private String mConnectedDeviceName = null;
	String LastDeviceNameKey = "LastDeviceName";
	String LastAddrKey = "LastDeviceAddress";
	String LastAddress = null;
	String url = "https://play.google.com/store/apps/details?id=com.zalrenia.glyboardcorse";
	private static final int REQUEST_ENABLE_BT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are made anew in initializeFragments, so the fragment manager restores
		// none after a recreation; restored ones would lie under the new ones.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		if (!MyApplication.preferences.getBoolean(Constants.PREFERENCES_FIRST_IN, false)) {
			startActivity(new Intent(this, SelectCarActivity.class));
		}

		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		int hasSelfPermissionGPS = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
		if (hasSelfPermissionGPS != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.GET_ACCOUNTS,
							Manifest.permission.READ_CALENDAR,
							Manifest.permission.READ_CONTACTS,
							Manifest.permission.WRITE_CONTACTS,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.INTERNET,
							Manifest.permission.RECEIVE_SMS,
							Manifest.permission.CALL_PHONE,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.GET_TASKS,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,

					},
					MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH);
		}
		initView();
		initEvent();

	}

	private void initView() {
		SystemUtility.setWindowStatusBarColor(this,R.color.black);
		mRadig_group = (RadioGroup) findViewById(R.id.main_bottom_rg);
	  	button_lights = (RadioButton) findViewById(R.id.main_bottom_lights);
		button_friends = (RadioButton) findViewById(R.id.main_bottom_friends);
		button_vehicle = (RadioButton) findViewById(R.id.main_bottom_vehicle);
		button_challenge = (RadioButton) findViewById(R.id.main_bottom_challenge);
		button_more = (RadioButton) findViewById(R.id.main_bottom_more);
		button_sports = (Button) findViewById(R.id.main_bottom_sports);

		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(LFBluetootService.ACTION_GATT_CONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_DISCONNECTED);
		filter.addAction(LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);
		filter.addAction(LFBluetootService.ACTION_DATA_AVAILABLE);

		// Registered once per activity instance and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
							Manifest.permission.CHANGE_WIFI_STATE,
							Manifest.permission.GET_ACCOUNTS,
							Manifest.permission.READ_CALENDAR,
							Manifest.permission.ACCESS_WIFI_STATE,
							Manifest.permission.READ_PHONE_STATE,
							Manifest.permission.INTERNET,
							Manifest.permission.ACCESS_NETWORK_STATE,
							Manifest.permission.GET_TASKS,
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,

					},
					MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.BLUETOOTH);
		}


		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null) {
			DensityUtil.showToast(this, getText(R.string.no_bt_device).toString());
			finish();
		} else {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(this);
			LastAddress = preferences.getString(LastAddrKey, "");
			mConnectedDeviceName = preferences.getString(LastDeviceNameKey, "");

			Thread mThread = new Thread(new Runnable() {
				@Override
				public void run() {
				}
			});
			mThread.start();
		}
	}

	private void initEvent() {
		CheckAppUpdataUtils.checkUpdate(this, url);

		initGPS();

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		// Screens 500 pixels wide or less get 11 sp tab labels; the lights button keeps its size.
		if (width<=500){
			button_sports.setTextSize(11f);
			button_friends.setTextSize(11f);
			button_vehicle.setTextSize(11f);
			button_challenge.setTextSize(11f);
			button_more.setTextSize(11f);
		}

		// onResume reads this field, so it must be set here during onCreate, before the first
		// onResume.
		preferences=MyApplication.preferences;
		mEditor=preferences.edit();
		mRadig_group.setOnCheckedChangeListener(this);

		button_sports.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, SportsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			}
		});
		button_lights.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(MainActivity.this, LightsActivity.class));
			}
		});
		testReadAllContacts();
		initializeFragments();

		Intent intent = getIntent();
		if (intent != null) {
			// The extra picks the starting tab; -1 means it is absent and tab 0 is shown. Values 0
			// to 3 follow the fragmentList order.
			int mode = intent.getIntExtra(Constants.PREFENCES_PERSONAL_MODE, -1);
			if (mode != -1) {
				switch (mode) {
					case 0:// 车辆
						tabButtonList.get(0).setSelected(true);
						tabButtonList.get(1).setSelected(false);
						tabButtonList.get(2).setSelected(false);
						tabButtonList.get(3).setSelected(false);
						break;
					case 1:// 朋友
						tabButtonList.get(0).setSelected(false);
						tabButtonList.get(1).setSelected(true);
						tabButtonList.get(2).setSelected(false);
						tabButtonList.get(3).setSelected(false);
						break;
					case 2:// 挑战
						tabButtonList.get(0).setSelected(false);
						tabButtonList.get(1).setSelected(false);
						tabButtonList.get(2).setSelected(true);
						tabButtonList.get(3).setSelected(false);
						break;
					case 3:// 更多
						tabButtonList.get(0).setSelected(false);
						tabButtonList.get(1).setSelected(false);
						tabButtonList.get(2).setSelected(false);
						tabButtonList.get(3).setSelected(true);
						break;
				}
				switchBarItem(mode);
			} else {
				switchBarItem(0);
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runtime permission checks apply from API 23; request code 18 identifies this request.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 18);
			}
		}
		// The adapter is used without a null check; when it is null, onCreate has already called
		// finish.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

		// onStart runs on every return to the foreground, so binding happens only while no service
		// instance is held. bleService stays null until onServiceConnected fires.
		if (bleService == null) {
			Intent gattServiceIntent = new Intent(this,LFBluetootService.class);
			bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		}

	}

	@Override
	protected void onDestroy() {

		// Releases the receiver registered in initView and the binding made in onStart, before the
		// superclass tears the activity down. Without an adapter onStart never ran, so nothing is bound.
		unregisterReceiver(mReceiver);
		if (mBluetoothAdapter != null) {
			unbindService(serviceConnection);
		}

		super.onDestroy();
	}

	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
			// The binder must be the service's LocalBinder. If initialize fails, the activity
			// closes.
			bleService = ((LFBluetootService.LocalBinder) iBinder).getService();
			if (!bleService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
			}

		}
		@Override
		public void onServiceDisconnected(final ComponentName componentName) {
			// Clearing the reference lets the next onStart bind again.
			bleService = null;
		}

	};
	@SuppressLint("NewApi")
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch only logs; these broadcasts change no activity state.
			final String action = intent.getAction();
			//蓝牙配对广播

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

				// A missing extra yields -1, which falls to the default branch.
				int bondstate = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
				switch (bondstate) {

					// 未配对
					case BluetoothDevice.BOND_NONE:
						Log.e(TAG, "BluetoothDevice not bonded");

						break;
					// 配对中
					case BluetoothDevice.BOND_BONDING:
						Log.e(TAG, "BluetoothDevice bonding");

						break;
					// 已配对
					case BluetoothDevice.BOND_BONDED:
						Log.e(TAG, "BluetoothDevice bonded");

						break;

					default:
						break;
				}

			} else if (LFBluetootService.ACTION_GATT_CONNECTED.equals(action)) {
				//连接蓝牙事件
				Log.d(TAG,LFBluetootService.ACTION_GATT_CONNECTED);
			} else if (LFBluetootService.ACTION_GATT_DISCONNECTED.equals(action)) {
				//断开蓝牙广播
				Log.d(TAG,LFBluetootService.ACTION_GATT_DISCONNECTED);

			} else if(LFBluetootService.ACTION_BLE_CODE_OK.equals(action)){
				// 此广播不做处理

			} else if (LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				//查询服务广播
				Log.d(TAG,LFBluetootService.ACTION_GATT_SERVICES_DISCOVERED);

			} else if (LFBluetootService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);

				Log.d(TAG,LFBluetootService.ACTION_DATA_AVAILABLE);
				Log.i("LFBluetootService.DATA=",LFBluetootService.ACTION_DATA_AVAILABLE);
				// 接收广播
				Log.i("LFBluetooth_rawValue=",String.valueOf(intent.getByteArrayExtra(LFBluetootService.EXTRA_DATA)));
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The connection flag is reloaded from preferences on every resume.
		isConnect = preferences.getBoolean(Constants.PREFERENCES_ISCONNECT,false);

	}

	public void testReadAllContacts() {
		ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.GET_ACCOUNTS,
						Manifest.permission.READ_CALENDAR,
						Manifest.permission.READ_CONTACTS,
						Manifest.permission.WRITE_CONTACTS,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.INTERNET,
						Manifest.permission.RECEIVE_SMS,
						Manifest.permission.CALL_PHONE,
						Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.GET_TASKS,
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,

				},
				MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION);
		Log.i("phone_jsonObject==", "5555");

		MainActivity.this.getIntent().addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK);
		Cursor cur = null;

		try {
			cur = getContentResolver().query(
					ContactsContract.Contacts.CONTENT_URI, null, null,
					null, null);

			int idColumn = 0, nameColumn = 0, phoneNumberColumn = 0;

			// Column indices are looked up only when rows exist; with no rows the loop below does
			// not run, so the default 0 is never read.
			if (cur.getCount() > 0) {

				idColumn = cur.getColumnIndex(ContactsContract.Contacts._ID);

				nameColumn = cur
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);


			}

			while (cur.moveToNext()) {

				String id = cur.getString(idColumn);
				name = cur.getString(nameColumn);
				Cursor phoneCur = null;
				try {
					phoneCur = getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id,
							null, null);

					if (phoneCur.getCount() > 0) {

						phoneNumberColumn = phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					}

					plainNumber = "";
					while (phoneCur.moveToNext()) {

						// Spaces and dashes are stripped from each number, so " 555 12-34 "
						// becomes "5551234". Only the last number of a contact is kept.
						phoneNumber = phoneCur.getString(phoneNumberColumn).trim();
						noSpaceNumber = phoneNumber.replaceAll(" ", "");
						plainNumber = noSpaceNumber.replaceAll("-", "");

					}

					// Each contact adds a pair like "Ann":"5551234", joined to the previous text
					// with a comma. The result is saved under "contactsString" after every
					// contact.
					String phone_jsonObject = "\"" + name + "\"" + ":\"" + plainNumber
							+ "\"";
					contactsString = contactsString + "," + phone_jsonObject;
					Log.i("phone_jsonObject==", contactsString.trim());
					mEditor.putString("contactsString", contactsString);
					mEditor.commit();

				} catch (Exception e) {

				} finally {
					if (phoneCur != null) {
						phoneCur.close();
					}
				}
			}

		} catch (Exception e) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}

	/**
	 * 初始化全部Fragment
	 */
	private void initializeFragments() {
		// The order here defines the tab positions used by switchBarItem, the intent mode in
		// initEvent and onCheckedChanged: 0 vehicle, 1 friends, 2 challenge, 3 more.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(new VehicleFragment());
		fragmentList.add(new FriendsFragment());
		fragmentList.add(new ChallengeFragment());
		fragmentList.add(new MoreFragment());

		// Index i in this list must pair with index i in fragmentList, since switchBarItem walks
		// both with one counter. button_lights and the sports button are not part of it.
		tabButtonList = new ArrayList<RadioButton>(fragmentList.size());
		tabButtonList.add(button_vehicle);
		tabButtonList.add(button_friends);
		tabButtonList.add(button_challenge);
		tabButtonList.add(button_more);
	}

	/**
	 * Shows the fragment at position and hides every other one in a single transaction. A fragment
	 * is added to the container only the first time its tab is chosen, so tabs never opened are
	 * skipped when hiding. A position outside 0 to 3 shows nothing and only hides fragments
	 * already added.
	 */
	public void switchBarItem(int position) {
		transaction = this.getSupportFragmentManager().beginTransaction();

		for (int i = 0; i < fragmentList.size(); i++) {
			Fragment fragment = fragmentList.get(i);
			RadioButton tab_button = tabButtonList.get(i);

			if (position == i) {
				if (fragment.isAdded()) {
					fragment.onResume();
					tab_button.setSelected(true);
				} else {
					transaction.add(R.id.fragment_container, fragment);
					tab_button.setSelected(true);
				}
				transaction.show(fragment);
			} else {
				if (fragment.isAdded()) {
					fragment.onPause();
					transaction.hide(fragment);
					tab_button.setChecked(false);
				}
			}
		}
		transaction.commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int position =-1;
		switch (checkedId) {

			case R.id.main_bottom_vehicle:
				tabButtonList.get(0).setSelected(true);
				tabButtonList.get(1).setSelected(false);
				tabButtonList.get(2).setSelected(false);
				tabButtonList.get(3).setSelected(false);
				position = 0;
				break;
			case R.id.main_bottom_friends:
				tabButtonList.get(0).setSelected(false);
				tabButtonList.get(1).setSelected(true);
				tabButtonList.get(2).setSelected(false);
				tabButtonList.get(3).setSelected(false);
				position = 1;
				break;
			case R.id.main_bottom_challenge:
				tabButtonList.get(0).setSelected(false);
				tabButtonList.get(1).setSelected(false);
				tabButtonList.get(2).setSelected(true);
				tabButtonList.get(3).setSelected(false);
				position = 2;
				break;
			case R.id.main_bottom_more:
				tabButtonList.get(0).setSelected(false);
				tabButtonList.get(1).setSelected(false);
				tabButtonList.get(2).setSelected(false);
				tabButtonList.get(3).setSelected(true);
				position = 3;
				break;
		}
		// The range check keeps a checked id that matches none of the four tabs, such as -1 when
		// the group is cleared, from reaching switchBarItem.
		if (position > -1 && position < tabButtonList.size()) {
			tabButtonList.get(position).setSelected(true);
			switchBarItem(position);
		}
	}

	private boolean gpsOpen = false;

	private void initGPS() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.open_gps);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent mIntent = new Intent(
									Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							MainActivity.this.startActivityForResult(mIntent, 0);
							// Marks that the user was sent to the location settings screen.
							gpsOpen = true;
						}
					});
			builder.setNeutralButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	public void checkPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			return;
		}
	}

	@Override
	public void onBackPressed() {
		// Two back presses within 2000 ms exit the app; the first only shows a toast and stores
		// its time. Since exitTime starts at 0, the very first press always takes the toast
		// branch.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			// 从系统获取字符串
			DensityUtil.showToast(
					MainActivity.this,
					(MainActivity.this.getText(R.string.toast_exit).toString())
			);
			exitTime = System.currentTimeMillis();
		} else {
			MyApplication.exit();
		}
	}

	/**
	 * Hides all tabs in one commit, then shows the chosen one in a second. nfragment must be 0 to
	 * 3, otherwise get throws IndexOutOfBoundsException.
	 */
	public void showFragment(int nfragment) {
		hideFragments();
		Fragment fragment = fragmentList.get(nfragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.show(fragment);

		ft.commit();
	}

	public void hideFragments() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Iterator iter = fragmentList.iterator();
		while (iter.hasNext()) {
			Fragment fragment = (Fragment) iter.next();
			if (fragment != null) {
				ft.hide(fragment);
			}
		}
		ft.commit();
	}

}
