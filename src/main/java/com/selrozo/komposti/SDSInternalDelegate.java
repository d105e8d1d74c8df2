/*
 * Declares one callback that receives a command code, status, final endpoint and data.
 */
package com.selrozo.komposti;

public interface SDSInternalDelegate {

    void SDSInternalCallback(int cmdCode, int status, String finalEndpoint, byte[] sdsData);
}
