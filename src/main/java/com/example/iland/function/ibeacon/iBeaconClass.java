/*
 * Reads raw BLE advertisement bytes into a plain iBeacon object holding major, minor, a hex UUID
 * string, the RSSI and the device address, and returns null when no match is found.
 */
package com.example.iland.function.ibeacon;

import android.bluetooth.BluetoothDevice;

/**
 * 把蓝牙扫描记录解析为 iBeacon：厂商数据 0x4C 0x00 0x02 0x15 之后依次是
 * 16 字节 UUID、2 字节 major 和 2 字节 minor。
 */
public class iBeaconClass {

	public static class iBeacon {
		public int major;
		public int minor;
		public String proximityUuid;
		public String bluetoothAddress;
		public int rssi;
	}

	/**
	 * 不是 iBeacon 的扫描记录返回 null。
	 */
	public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanData) {
		if (scanData == null) {
			return null;
		}
		int start = 2;
		boolean found = false;
		// Tries start offsets 2 through 5. It requires start+23 to be inside the array, so every
		// read below stays in bounds, and a match needs the bytes 0x02 and 0x15 at start+2 and
		// start+3.
		while (start <= 5 && start + 23 < scanData.length) {
			if ((scanData[start + 2] & 0xff) == 0x02 && (scanData[start + 3] & 0xff) == 0x15) {
				found = true;
				break;
			}
			start++;
		}
		if (!found) {
			return null;
		}
		iBeacon beacon = new iBeacon();
		// Big-endian: the bytes 0x01 and 0x02 give 258.
		beacon.major = ((scanData[start + 20] & 0xff) << 8) + (scanData[start + 21] & 0xff);
		beacon.minor = ((scanData[start + 22] & 0xff) << 8) + (scanData[start + 23] & 0xff);
		beacon.rssi = rssi;

		StringBuilder uuid = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Hyphens before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 grouping of hex digits.
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				uuid.append('-');
			}
			uuid.append(String.format("%02x", scanData[start + 4 + i] & 0xff));
		}
		beacon.proximityUuid = uuid.toString();

		// With a null device the address stays null.
		if (device != null) {
			beacon.bluetoothAddress = device.getAddress();
		}
		return beacon;
	}
}
