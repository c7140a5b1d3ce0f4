/*
 * Stands in for the electric board (its Bluetooth LE module and controller), which can't be had
 * here. Under Robolectric's Bluetooth shadows it advertises one board, accepts the GATT
 * connection, exposes the FFE0 service with its FFE1 characteristic, records every write the app
 * makes, answers the commands as the app sends and reads them and sends status frames
 * with the values the run sets, as notifications through the app's BluetoothGattCallback.
 *
 * A run attaches it with BoardStandIn.attach(context) before the scan, and lets the main looper
 * run (ShadowLooper.idleMainLooper()) for the link, the replies and the frames to arrive.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BoardStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

  public static final String ADDRESS = "20:91:48:4C:5A:01";
  public static final String NAME = "Glyboard Corse";
  public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
  public static final UUID CHARACTERISTIC_UUID =
      UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
  public static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /** The five device ids the app knows (VehicleFragment.checkCarStyle). */
  public static final String[] DEVICE_IDS = {
    "imoogoo-glb01", "imoogoo-glb02", "imoogoo-glb03", "HX2125", "lB-Gly01"
  };

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final List<byte[]> writes = new ArrayList<>();
  private BluetoothDevice device;
  private BluetoothGatt gatt;
  private BluetoothGattCallback appCallback;
  private BluetoothGattCharacteristic characteristic;
  private boolean connected;
  private boolean notifying;

  // The board's state: what its frames report and its commands change.
  private String name = NAME;
  private String deviceId = "lB-Gly01";
  private int volume = 0; // RDA+VOL: 0 = ignition sound on, 16 = off (as the app reads it)
  private int battery = 80; // %
  private int speed = 0; // tenths of km/h
  private int trip = 0; // tenths of km
  private int odometer = 0; // tenths of km
  private int current = 0; // A
  private int temperature = 25; // degrees C
  private int mode = 1; // power level 0..6 (F6 AL)
  private int powerState = 0; // 0 standby, 1 started, 3 riding (F6 AH)
  private int sensitivity = 5; // 0..10 (F6 BH)
  private int maxSpeed = 8; // gear / max-speed step (F6 BL)
  private int light = 2; // F7 AH: 1 ambient light on, 2 ambient off; floodlight 1 on, 0 off
  private int firmware = 10; // version x 10
  private int software = 10; // version x 10
  private boolean startupSound = true;
  private int shutdownTime = 10;
  private int[] checkResult = new int[11]; // 0 = item fine, 1 = fault
  private String password = "000000";
  private String lights = ""; // the last LGHT+ setting
  private int lastSound = 0; // the last RDA+V<n> played

  /**
   * Switches the phone's Bluetooth on and puts the board in range: advertised to LE scans, and
   * answering a connectGatt to its address.
   */
  public static BoardStandIn attach(Context context) {
    BoardStandIn board = new BoardStandIn();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    board.device = adapter.getRemoteDevice(ADDRESS);
    ShadowBluetoothDevice shadowDevice = shadowOf(board.device);
    shadowDevice.setName(board.name);
    shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
    shadowDevice.setGattConnectionInterceptor(board);
    shadowOf(adapter.getBluetoothLeScanner())
        .addScanResult(
            new ScanResult(board.device, null, -60, SystemClock.elapsedRealtimeNanos()));
    return board;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  /** The app called connectGatt: offer the board's service and come up shortly after. */
  @Override
  public void onNewGattConnection(BluetoothGatt newGatt) {
    gatt = newGatt;
    ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
    appCallback = shadowGatt.getGattCallback();
    shadowGatt.setGattCallback(new Link());

    BluetoothGattService service =
        new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    characteristic =
        new BluetoothGattCharacteristic(
            CHARACTERISTIC_UUID,
            BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_READ
                | BluetoothGattCharacteristic.PERMISSION_WRITE);
    characteristic.addDescriptor(
        new BluetoothGattDescriptor(
            CCC_UUID,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
    service.addCharacteristic(characteristic);
    shadowGatt.addDiscoverableService(service);
    shadowGatt.allowCharacteristicNotification(characteristic);

    handler.post(() -> shadowGatt.notifyConnection(ADDRESS));
  }

  /** The board drops the link (switched off or out of range). */
  public void disconnect() {
    if (gatt != null && connected) {
      ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
      shadowGatt.notifyDisconnection(ADDRESS);
    }
  }

  public boolean isConnected() {
    return connected;
  }

  /** True once the app has turned notifications on through the CCC descriptor. */
  public boolean isNotifying() {
    return notifying;
  }

  /** Every write the app made, in order. */
  public List<byte[]> getWrites() {
    return new ArrayList<>(writes);
  }

  /** Every write as uppercase hex, e.g. "AA0F010BBB" or "4745544445564944" (GETDEVID). */
  public List<String> getWritesHex() {
    List<String> list = new ArrayList<>();
    for (byte[] w : writes) {
      list.add(hex(w));
    }
    return list;
  }

  /** Every write read as text, e.g. "GETDEVID". */
  public List<String> getWritesText() {
    List<String> list = new ArrayList<>();
    for (byte[] w : writes) {
      list.add(new String(w, StandardCharsets.US_ASCII));
    }
    return list;
  }

  public void clearWrites() {
    writes.clear();
  }

  // ---- Status frames ----

  /** Sends the running status frames F1, F2, F3, F5, F6, F7 and F9, as the board does. */
  public void sendStatus() {
    for (int cmd : new int[] {0xF1, 0xF2, 0xF3, 0xF5, 0xF6, 0xF7, 0xF9}) {
      sendFrame(cmd);
    }
  }

  /** Sends one 6-byte status frame AA cmd A B chk BB from the current state. */
  public void sendFrame(int cmd) {
    int a;
    int b;
    switch (cmd) {
      case 0xF1:
        a = battery;
        b = speed;
        break;
      case 0xF2:
        a = trip >> 8;
        b = trip;
        break;
      case 0xF3:
        a = odometer >> 8;
        b = odometer;
        break;
      case 0xF4:
        a = startupSound ? 1 : 0;
        b = 0;
        break;
      case 0xF5:
        a = current;
        b = temperature;
        break;
      case 0xF6:
        a = (powerState << 4) | mode;
        b = (sensitivity << 4) | maxSpeed;
        break;
      case 0xF7:
        a = light << 4;
        b = 0;
        break;
      case 0xF9:
        a = firmware;
        b = software;
        break;
      case 0xFA:
        a = shutdownTime;
        b = 0;
        break;
      default:
        throw new IllegalArgumentException("no status frame " + Integer.toHexString(cmd));
    }
    a &= 0xFF;
    b &= 0xFF;
    // The check byte, which the app does not read: the zero bits of cmd, A and B (the rule of
    // the app's own frames, over one more byte).
    int chk = 24 - Integer.bitCount(cmd) - Integer.bitCount(a) - Integer.bitCount(b);
    send(new byte[] {(byte) 0xAA, (byte) cmd, (byte) a, (byte) b, (byte) chk, (byte) 0xBB});
  }

  /** Sends raw bytes as one notification (delivered when the main looper runs). */
  public void send(byte[] value) {
    final byte[] copy = value.clone();
    handler.post(
        () -> {
          if (!connected || !notifying) {
            return;
          }
          characteristic.setValue(copy);
          appCallback.onCharacteristicChanged(gatt, characteristic, copy);
        });
  }

  // ---- What the app wrote ----

  private void received(byte[] data) {
    writes.add(data);
    if (data.length == 5 && (data[0] & 0xFF) == 0xAA && (data[4] & 0xFF) == 0xBB) {
      int cmd = data[1] & 0xFF;
      int value = data[2] & 0xFF;
      if ((data[3] & 0xFF) != 16 - Integer.bitCount(cmd) - Integer.bitCount(value)) {
        return; // a bad check byte: the board ignores the frame
      }
      command(cmd, value);
      return;
    }
    String text = new String(data, StandardCharsets.US_ASCII);
    if (text.equals("GETDEVID")) {
      send(deviceId.getBytes(StandardCharsets.US_ASCII));
    } else if (text.equals("RDA+VOL?")) {
      send(("RDA+VOL" + volume).getBytes(StandardCharsets.US_ASCII));
    } else if (text.startsWith("RDA+VOL")) {
      volume = Integer.parseInt(text.substring(7));
      send(("RDA+VOL" + volume).getBytes(StandardCharsets.US_ASCII));
    } else if (text.startsWith("RDA+V")) {
      lastSound = Integer.parseInt(text.substring(5));
    } else if (text.startsWith("SN+")) {
      setName(text.substring(3));
    } else if (text.startsWith("SC+")) {
      password = text.substring(3);
    } else if (text.startsWith("LGHT+")) {
      lights = text.substring(5);
    }
  }

  private void command(int cmd, int value) {
    switch (cmd) {
      case 0x0F: // stop / start
        powerState = value;
        sendFrame(0xF6);
        break;
      case 0x3F: // floodlight 00 off, 04 on
        light = value == 0 ? 0 : 1;
        sendFrame(0xF7);
        break;
      case 0x5F: // power level
        mode = value;
        sendFrame(0xF6);
        break;
      case 0x6F: // gear 01..03, or max speed 06..0F km/h, whose step is the km/h value - 5
        maxSpeed = value > 5 ? value - 5 : value;
        sendFrame(0xF6);
        break;
      case 0x7F: // sensitivity
        sensitivity = value;
        sendFrame(0xF6);
        break;
      case 0x8F: // self-check: one byte per item after AA, then BB
        byte[] reply = new byte[13];
        reply[0] = (byte) 0xAA;
        for (int i = 0; i < 11; i++) {
          reply[i + 1] = (byte) checkResult[i];
        }
        reply[12] = (byte) 0xBB;
        send(reply);
        break;
      case 0x9B: // startup sound
        startupSound = value != 0;
        sendFrame(0xF4);
        break;
      case 0xBF: // auto shutdown time
        shutdownTime = value;
        sendFrame(0xFA);
        break;
      case 0xDF: // ambient light 10 on, 20 off
        light = value >> 4;
        sendFrame(0xF7);
        break;
      default:
        break;
    }
  }

  /** The GATT callback the board's link reports through, ahead of the app's. */
  private class Link extends BluetoothGattCallback {
    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
      connected = newState == BluetoothGatt.STATE_CONNECTED;
      if (!connected) {
        notifying = false;
      }
      appCallback.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
      appCallback.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
      if (descriptor.getUuid().equals(CCC_UUID)) {
        notifying =
            Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      }
      appCallback.onDescriptorWrite(g, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(
        BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      received(c.getValue().clone());
      appCallback.onCharacteristicWrite(g, c, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
      appCallback.onCharacteristicRead(g, c, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
      appCallback.onMtuChanged(g, mtu, status);
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder sb = new StringBuilder();
    for (byte b : bytes) {
      sb.append(String.format("%02X", b & 0xFF));
    }
    return sb.toString();
  }

  // ---- Setters for the run, getters for what the app's commands changed ----

  public void setName(String name) {
    this.name = name;
    if (device != null) {
      shadowOf(device).setName(name);
    }
  }

  public String getName() {
    return name;
  }

  /** One of DEVICE_IDS (or any text), the GETDEVID reply. */
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setVolume(int volume) {
    this.volume = volume;
  }

  public int getVolume() {
    return volume;
  }

  public void setBattery(int percent) {
    battery = percent;
  }

  /** Speed in tenths of km/h (F1 B). */
  public void setSpeed(int tenthsKmh) {
    speed = tenthsKmh;
  }

  /** Trip in tenths of km (F2). */
  public void setTrip(int tenthsKm) {
    trip = tenthsKm;
  }

  /** Odometer in tenths of km (F3). */
  public void setOdometer(int tenthsKm) {
    odometer = tenthsKm;
  }

  public void setCurrent(int amps) {
    current = amps;
  }

  public void setTemperature(int celsius) {
    temperature = celsius;
  }

  /** Power level 0..6 (F6 AL). */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  /** 0 standby, 1 started, 3 riding (F6 AH). */
  public void setPowerState(int powerState) {
    this.powerState = powerState;
  }

  public int getPowerState() {
    return powerState;
  }

  public void setSensitivity(int sensitivity) {
    this.sensitivity = sensitivity;
  }

  public int getSensitivity() {
    return sensitivity;
  }

  /** Gear / max-speed step (F6 BL). */
  public void setMaxSpeed(int step) {
    maxSpeed = step;
  }

  public int getMaxSpeed() {
    return maxSpeed;
  }

  /** F7 AH: 1 ambient on, 2 ambient off; for the floodlight 1 on, 0 off. */
  public void setLight(int light) {
    this.light = light;
  }

  public int getLight() {
    return light;
  }

  /** Versions times ten, e.g. 35 for 3.5 (F9). */
  public void setVersions(int firmwareX10, int softwareX10) {
    firmware = firmwareX10;
    software = softwareX10;
  }

  public void setStartupSound(boolean on) {
    startupSound = on;
  }

  public boolean getStartupSound() {
    return startupSound;
  }

  public void setShutdownTime(int time) {
    shutdownTime = time;
  }

  public int getShutdownTime() {
    return shutdownTime;
  }

  /** Eleven self-check results, 0 = fine, 1 = fault. */
  public void setCheckResult(int... results) {
    checkResult = results.clone();
  }

  public String getPassword() {
    return password;
  }

  /** The last LGHT+ setting, without "LGHT+". */
  public String getLights() {
    return lights;
  }

  /** The last RDA+V sound played (1 or 2), 0 for none. */
  public int getLastSound() {
    return lastSound;
  }
}
