/*
 * Posted to the main looper by GattCallbackImpl after a battery level read has been stored in
 * settings; run calls onDeviceInfoChanged on each registered listener, passing no values along.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothGattCharacteristic;

final class BatteryNotifyTask implements Runnable
{
    final GattCallbackImpl gattCallback;
    final BluetoothGattCharacteristic characteristic;

    BatteryNotifyTask(GattCallbackImpl callbackImpl, BluetoothGattCharacteristic bluetoothGattCharacteristic)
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
