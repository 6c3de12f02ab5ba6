/*
 * Pairs an Android BluetoothDevice with the raw scan record bytes it was seen with, and bases
 * identity on the device alone.
 */
package lanvivel.commons.nearbydevices;

import android.bluetooth.BluetoothDevice;

public class CloveBluetoothDevice {
    private BluetoothDevice mBluetoothDevice;
    private byte[] mScanRecord;

    public CloveBluetoothDevice(BluetoothDevice device, byte[] scanRecord) {
        this.mBluetoothDevice = device;
        this.mScanRecord = scanRecord;
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    /**
     * Equality and hashCode both ignore mScanRecord, so two wrappers for the same device with
     * different scan records are equal, and a set keeps only the first one added.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CloveBluetoothDevice that = (CloveBluetoothDevice) o;
        return mBluetoothDevice != null ? mBluetoothDevice.equals(that.mBluetoothDevice) : that.mBluetoothDevice == null;
    }

    @Override
    public int hashCode() {
        return mBluetoothDevice != null ? mBluetoothDevice.hashCode() : 0;
    }
}
