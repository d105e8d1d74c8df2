/*
 * Done filter that drops the incoming result and always resolves with 0; closeConnection chains it
 * after disabling notifications.
 */
package com.selrozo.movescount.suuntoconnectivity.ng_ble;

import org.jdeferred.DoneFilter;

final class DoneZeroFilter implements DoneFilter<Integer, Integer> {
    final NgConnection connection;

    DoneZeroFilter(NgConnection conn) {
        this.connection = conn;
    }

    @Override
    public Integer filterDone(Integer result) {
        return 0;
    }
}
