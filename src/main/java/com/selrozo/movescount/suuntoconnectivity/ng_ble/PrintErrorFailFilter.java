/*
 * Fail filter that prints the rejection's stack trace and turns any failure into a rejection with
 * 15; closeConnection uses it.
 */
package com.selrozo.movescount.suuntoconnectivity.ng_ble;

import org.jdeferred.FailFilter;

final class PrintErrorFailFilter implements FailFilter<Throwable, Integer> {
    final NgConnection connection;

    PrintErrorFailFilter(NgConnection conn) {
        this.connection = conn;
    }

    @Override
    public Integer filterFail(Throwable reason) {
        reason.printStackTrace();
        return 15;
    }
}
