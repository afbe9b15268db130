// Stand-in for the MSA OAID SDK (not served by any registry here): the device ids it supplies.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
