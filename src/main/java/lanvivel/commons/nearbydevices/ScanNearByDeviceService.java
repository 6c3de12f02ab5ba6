/*
 * Start, scan and report share state on the main thread: onStartCommand records the panic code and
 * start id and begins one scan, onLeScan hands each result to the handler, and reportDevices,
 * posted SCAN_PERIOD_MS later, stops the scan and sends foundDevices. The service stops itself
 * with the start id taken when the report is sent, so a start that arrives while the request is in
 * flight keeps it running. A start for a different panic during a scan reports the current panic
 * at once and then begins a fresh scan.
 */
package lanvivel.commons.nearbydevices;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lanvivel.commons.model.server.ServerApiNames;
import unnamed.AppLogger;
import unnamed.CloveApiClient;
import unnamed.LoggingJsonRequest;

/**
 * Started when a panic reaches this phone, with the panic code in "panic_code_extra". It scans for
 * Bluetooth LE devices around the phone for SCAN_PERIOD_MS, then reports each device seen (address,
 * name, type and signal strength) with the phone's last known position to panic/nearByDevice, so
 * the server can tell which helpers are near the needy's devices. Stopping the service ends the
 * scan without a report.
 */
public class ScanNearByDeviceService extends Service implements BluetoothAdapter.LeScanCallback {

    private static final String TAG = ScanNearByDeviceService.class.getSimpleName();
    /**
     * Ten seconds (10000 ms) pass between starting the scan and reporting.
     */
    private static final long SCAN_PERIOD_MS = 10000;

    /**
     * Created with the service, so its callbacks run on the main thread, where every read and
     * write of foundDevices, scanning and the start id also happens.
     */
    private final Handler handler = new Handler();
    /**
     * Each device seen once (CloveBluetoothDevice equality), with its latest signal strength.
     */
    private final Map<CloveBluetoothDevice, Integer> foundDevices = new LinkedHashMap<>();
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The panic the running scan belongs to; the report sends whichever code is set when it runs.
     */
    private String panicCode;
    /**
     * True only between a successful startLeScan and stopScan; when startLeScan returns false it
     * stays false, yet the posted report still runs and sends an empty device list.
     */
    private boolean scanning;
    /**
     * Start id of the latest onStartCommand, handed to stopSelf once a report is done.
     */
    private int lastStartId;

    /**
     * Runs once per scan, either after SCAN_PERIOD_MS or early when a start for another panic
     * replaces the current one.
     */
    private final Runnable reportDevices = new Runnable() {
        @Override
        public void run() {
            stopScan();
            sendNearByDevices();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String code = intent == null ? null : intent.getStringExtra("panic_code_extra");
        // Reporting here, before panicCode is overwritten, sends the old panic's devices under the
        // old code; removing the posted callback first keeps that report from running a second
        // time.
        if (scanning && code != null && !code.equals(panicCode)) {
            handler.removeCallbacks(reportDevices);
            reportDevices.run();
        }
        panicCode = code;
        lastStartId = startId;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a code, or without an enabled adapter, there is nothing to scan.
        if (panicCode == null || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A repeat start for the running panic only updates the start id; the scan and its timer
        // go on, so the period is not extended.
        if (!scanning) {
            foundDevices.clear();
            scanning = bluetoothAdapter.startLeScan(this);
            handler.postDelayed(reportDevices, SCAN_PERIOD_MS);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // Scan results can arrive off the main thread; posting them keeps map access on the
        // handler's thread, and the scanning check drops results that land after stopScan.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    // A device seen again replaces only its signal strength; the map keeps its
                    // first-seen order.
                    foundDevices.put(new CloveBluetoothDevice(device, scanRecord), rssi);
                }
            }
        });
    }

    private void stopScan() {
        if (scanning) {
            scanning = false;
            bluetoothAdapter.stopLeScan(this);
        }
    }

    private void sendNearByDevices() {
        // Captured now so that a later start, arriving while the request runs, raises lastStartId
        // and stopSelf with this older id then leaves the service running.
        final int reportStartId = lastStartId;
        NearByDevicesRequestBean request = new NearByDevicesRequestBean();
        request.setPanicCode(panicCode);
        Location location = lastKnownLocation();
        // Latitude and longitude stay unset when the phone has no fix.
        if (location != null) {
            request.setLatitude(Double.toString(location.getLatitude()));
            request.setLongitude(Double.toString(location.getLongitude()));
        }
        List<NearByDevicesRequestBean.DeviceDetailsBean> details = new ArrayList<>();
        for (Map.Entry<CloveBluetoothDevice, Integer> found : foundDevices.entrySet()) {
            BluetoothDevice device = found.getKey().getBluetoothDevice();
            NearByDevicesRequestBean.DeviceDetailsBean detail = new NearByDevicesRequestBean.DeviceDetailsBean();
            detail.setMacAddress(device.getAddress());
            detail.setDeviceName(device.getName());
            detail.setDeviceType(String.valueOf(device.getType()));
            // This field takes the RSSI the scan reported for the device.
            detail.setTxPowerLevel(String.valueOf(found.getValue()));
            details.add(detail);
        }
        request.setDeviceDetails(details);

        LoggingJsonRequest jsonRequest = new LoggingJsonRequest(Request.Method.POST,
                CloveApiClient.getInstance().buildApiUrl(ServerApiNames.API_PANIC_NEAR_BY_DEVICE), request.toJsonObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLogger.debug(TAG, "Near by devices sent: " + response);
                        stopSelf(reportStartId);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.debug(TAG, "Near by devices not sent: " + error);
                stopSelf(reportStartId);
            }
        });
        CloveApiClient.getInstance().addRequest(jsonRequest);
    }

    /**
     * The newest of the GPS and network fixes the phone already has, or null.
     */
    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The fix with the larger getTime wins: a GPS fix from time 1000 loses to a
                // network fix from time 2000.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the report goes out with whatever position was found so
            // far, usually none.
            AppLogger.debug(TAG, "No location permission: " + e.getMessage());
        }
        return best;
    }

    @Override
    public void onDestroy() {
        // Removing the pending report means stopping the service mid-scan sends nothing.
        handler.removeCallbacks(reportDevices);
        stopScan();
        super.onDestroy();
    }
}
