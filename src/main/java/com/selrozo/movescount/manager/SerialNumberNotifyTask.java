/*
 * Posted to the main looper after a serial number read has been written to settings; run calls
 * onDeviceInfoChanged on each registered listener, which receives no arguments, so the serial
 * itself is not passed along.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothGattCharacteristic;

final class SerialNumberNotifyTask implements Runnable
{
    final GattCallbackImpl gattCallback;
    final BluetoothGattCharacteristic characteristic;

    SerialNumberNotifyTask(GattCallbackImpl callbackImpl, BluetoothGattCharacteristic bluetoothGattCharacteristic)
    {
        gattCallback = callbackImpl;
        characteristic = bluetoothGattCharacteristic;
    }

    public final void run()
    {
        for(HeartRateManager.HeartRateListener setListener: gattCallback.manager.listeners)
        {
            setListener.onDeviceInfoChanged();
        }
    }
}
