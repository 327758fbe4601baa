// Stand-in for the MSA device-id SDK (com.bun.supplier.IIdentifierListener), not served here.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier supplier);
}
