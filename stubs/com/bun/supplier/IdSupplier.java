// Stand-in for the MSA device-id SDK (com.bun.supplier.IdSupplier), not served here.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
