/*
 * Turns the student's phone into a Bluetooth LE beacon for attendance, with one button toggling
 * advertising on and off. Starting checks, in order, the runtime advertise permission on Android
 * 12 and later, that Bluetooth is present and on, and then builds a beacon from LoginUtils
 * identifiers and advertises it through the AltBeacon BeaconTransmitter. The advertise callbacks
 * update the status text, and onDestroy stops any running advertisement.
 */
package com.torlevex.LSA_College.activities.student;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.torlevex.LSA_College.R;
import com.torlevex.LSA_College.system.common.LoginUtils;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

/**
 * Student side of beacon attendance: the phone advertises as an iBeacon with the institute UUID
 * and the student's major/minor (LoginUtils.UUID/MAJOR/MINOR from the login), so the teacher's
 * scan in MarkAttendanceStaffActivity marks the student present.
 */
public class BluetoothAttendanceActivity extends ActionBarBaseClass {

	/**
	 * Request code matched in onRequestPermissionsResult; the value only has to differ from other
	 * requests made by this activity.
	 */
	private static final int ADVERTISE_PERMISSION_REQ = 4321;

	TextView status;
	Button startStop;
	BeaconTransmitter beaconTransmitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluetooth_attendance);
		showBackButton();
		hideAttendanceButton();

		status = findViewById(R.id.bluetoothAttendance_status);
		startStop = findViewById(R.id.bluetoothAttendance_startStop);
		((TextView) findViewById(R.id.bluetoothAttendance_info)).setText("Roll No: " + LoginUtils.ROLL_NO);

		// On unsupported hardware the method returns before the click listener is set, so the
		// disabled button stays inert.
		if (BeaconTransmitter.checkTransmissionSupported(this) != BeaconTransmitter.SUPPORTED) {
			status.setText("This device cannot send the attendance signal (Bluetooth LE advertising is not supported).");
			startStop.setEnabled(false);
			return;
		}

		status.setText("Stopped");
		startStop.setOnClickListener(view -> {
			// The null check covers the first press, when no transmitter has been built yet.
			if (beaconTransmitter != null && beaconTransmitter.isStarted()) {
				stopTransmitting();
			} else {
				startTransmitting();
			}
		});
	}

	private void startTransmitting() {
		// BLUETOOTH_ADVERTISE is a runtime permission only from Android 12 (API 31); when it is
		// granted, onRequestPermissionsResult calls this method again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.BLUETOOTH_ADVERTISE }, ADVERTISE_PERMISSION_REQ);
			return;
		}
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// A null adapter means the device has no Bluetooth; in both cases the user has to press
		// Start again, since nothing retries automatically.
		if (ba == null || !ba.isEnabled()) {
			status.setText("Switch on Bluetooth and press Start again.");
			return;
		}

		// Same iBeacon layout as the teacher's scan: id1 = UUID, id2 = major, id3 = minor.
		Beacon beacon = new Beacon.Builder()
				.setId1(LoginUtils.UUID)
				.setId2(LoginUtils.MAJOR)
				.setId3(LoginUtils.MINOR)
				.setManufacturer(0x004C)
				.setTxPower(-59)
				.build();
		// AltBeacon layout syntax: bytes 2-3 must equal 0215, id1 is taken from bytes 4-19 (16
		// bytes), id2 from 20-21, id3 from 22-23, and the power byte is at 24.
		BeaconParser beaconParser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
		beaconTransmitter = new BeaconTransmitter(getApplicationContext(), beaconParser);
		status.setText("Starting...");
		beaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
			@Override
			public void onStartSuccess(AdvertiseSettings settingsInEffect) {
				// Status and button text are changed through runOnUiThread, so the update is safe
				// whichever thread delivers the callback. The button reads "Stop" only once
				// advertising has really started.
				runOnUiThread(() -> {
					status.setText("Sending attendance signal. Keep this screen open until your teacher has taken attendance.");
					startStop.setText("Stop");
				});
			}

			@Override
			public void onStartFailure(int errorCode) {
				runOnUiThread(() -> {
					status.setText("Could not send the attendance signal (error " + errorCode + ").");
					startStop.setText("Start");
				});
			}
		});
	}

	private void stopTransmitting() {
		beaconTransmitter.stopAdvertising();
		status.setText("Stopped");
		startStop.setText("Start");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == ADVERTISE_PERMISSION_REQ) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startTransmitting();
			} else {
				status.setText("Bluetooth permission is needed to send the attendance signal.");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the signal when the screen is destroyed, so the phone does not keep advertising
		// after the student leaves.
		if (beaconTransmitter != null && beaconTransmitter.isStarted()) {
			beaconTransmitter.stopAdvertising();
		}
		super.onDestroy();
	}
}
