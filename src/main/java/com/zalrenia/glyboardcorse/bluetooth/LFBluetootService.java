/*
 * Keeps at most one GATT connection to the board and relays its events to the app as broadcasts.
 * The static instance lets screens reach the running service without binding. initialize must
 * succeed before connect, and connect drops any earlier link first. Connection leads to service
 * discovery, which stores the board characteristic and turns on its notifications; only after that
 * do sendString and sendHexString write anything. Notified bytes go out as ACTION_DATA_AVAILABLE
 * with the raw bytes in EXTRA_DATA, and unbinding or destroying the service closes the link.
 */
package com.zalrenia.glyboardcorse.bluetooth;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

/**
 * 蓝牙服务: holds the GATT link to the board, turns its callbacks into broadcasts and writes the
 * app's commands to the board's characteristic.
 */
@SuppressLint("MissingPermission")
public class LFBluetootService extends Service {

	private static final String TAG = "LFBluetootService";

	public final static String ACTION_GATT_CONNECTED = "com.zalrenia.glyboardcorse.bluetooth.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.zalrenia.glyboardcorse.bluetooth.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.zalrenia.glyboardcorse.bluetooth.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.zalrenia.glyboardcorse.bluetooth.ACTION_DATA_AVAILABLE";
	public final static String ACTION_BLE_CODE_OK = "com.zalrenia.glyboardcorse.bluetooth.ACTION_BLE_CODE_OK";
	public final static String EXTRA_DATA = "com.zalrenia.glyboardcorse.bluetooth.EXTRA_DATA";

	// The board's serial-port service and its one characteristic (notify for replies, write for
	// commands), the common UART-style FFE0/FFE1 pair.
	public final static UUID UUID_BOARD_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public final static UUID UUID_BOARD_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	// Client Characteristic Configuration descriptor, written to turn notifications on.
	public final static UUID UUID_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Set in onCreate and cleared in onDestroy, where the identity check leaves any other object's
	 * reference in place. It is null whenever no service has been created.
	 */
	private static LFBluetootService instance;

	private final IBinder mBinder = new LocalBinder();
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * The board characteristic, found in onServicesDiscovered and cleared by close or by a
	 * disconnect of the current link. write refuses to send while it is null.
	 */
	private BluetoothGattCharacteristic mCharacteristic;

	public class LocalBinder extends Binder {
		public LFBluetootService getService() {
			return LFBluetootService.this;
		}
	}

	/**
	 * 当前运行的服务, null while none runs.
	 */
	public static LFBluetootService getInstent() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding the last client closes the board link.
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		close();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * @return false when the phone has no Bluetooth.
	 */
	public boolean initialize() {
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		return true;
	}

	/**
	 * 连接蓝牙设备. The result arrives as ACTION_GATT_CONNECTED.
	 */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Closing first releases the previous GATT handle and characteristic, so a second connect
		// replaces the link rather than adding one.
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// autoConnect false asks for a direct connection now instead of waiting for the device to
		// appear. A non-null handle only means the attempt started.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection to " + address);
		return mBluetoothGatt != null;
	}

	/**
	 * 断开连接. The result arrives as ACTION_GATT_DISCONNECTED.
	 */
	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Unlike disconnect, close also releases the handle and nulls both fields. After it, write
	 * returns false until a new connect and discovery finish.
	 */
	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		mCharacteristic = null;
	}

	/**
	 * 发送文本命令, e.g. "GETDEVID".
	 */
	public boolean sendString(String text) {
		return write(text.getBytes());
	}

	/**
	 * 发送十六进制命令: "AA0F010BBB" is written as the bytes AA,0F,01,0B,BB.
	 */
	public boolean sendHexString(String hex) {
		// Two characters make one byte and length / 2 rounds down, so an odd trailing character is
		// ignored. A pair that is not hex throws NumberFormatException. Values above 7F, such as
		// AA (170), are cast to negative bytes with the same bit pattern.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return write(data);
	}

	private boolean write(byte[] data) {
		if (mBluetoothGatt == null || mCharacteristic == null) {
			Log.w(TAG, "Not connected, nothing written.");
			return false;
		}
		mCharacteristic.setValue(data);
		// Returns whether the stack accepted the write request, not whether the board received it.
		return mBluetoothGatt.writeCharacteristic(mCharacteristic);
	}

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	private void broadcastData(byte[] data) {
		if (data == null) {
			return;
		}
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		intent.putExtra(EXTRA_DATA, data);
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.i(TAG, "Connected to GATT server.");
				broadcastUpdate(ACTION_GATT_CONNECTED);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.i(TAG, "Disconnected from GATT server.");
				// Only a disconnect of the current handle clears the characteristic. A late
				// callback from a closed earlier link leaves the new one alone.
				if (gatt == mBluetoothGatt) {
					mCharacteristic = null;
				}
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				Log.w(TAG, "onServicesDiscovered received: " + status);
				return;
			}
			BluetoothGattService service = gatt.getService(UUID_BOARD_SERVICE);
			if (service != null) {
				mCharacteristic = service.getCharacteristic(UUID_BOARD_CHARACTERISTIC);
			}
			// A missing service and a missing characteristic both end here without
			// ACTION_GATT_SERVICES_DISCOVERED, so listeners never hear that the link is ready.
			if (mCharacteristic == null) {
				Log.e(TAG, "The board's characteristic was not found.");
				return;
			}
			// 打开通知: locally, then on the board through its CCC descriptor.
			gatt.setCharacteristicNotification(mCharacteristic, true);
			BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_CLIENT_CONFIG);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			// The broadcast is sent right after the descriptor write is queued, not after that
			// write completes.
			broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastData(characteristic.getValue());
		}

		// Android 13 and later deliver the notified bytes here.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcastData(value);
		}
	};
}
