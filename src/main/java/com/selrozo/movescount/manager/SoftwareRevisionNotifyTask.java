/*
 * Posted to the main looper after a software revision read has been stored as the belt's firmware
 * version setting; run calls onDeviceInfoChanged on each registered listener, passing no values.
 */
package com.selrozo.movescount.manager;

import android.bluetooth.BluetoothGattCharacteristic;

final class SoftwareRevisionNotifyTask implements Runnable
{
    final GattCallbackImpl gattCallback;
    final BluetoothGattCharacteristic characteristic;

    SoftwareRevisionNotifyTask(GattCallbackImpl callbackImpl, BluetoothGattCharacteristic bluetoothGattCharacteristic)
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
