package app.billing3;

import java.util.List;

import purchase3.PurchaseRecord;

/**
 * Receives a status and the receipts.
 */
public interface ReceiptListener {
    void onReceipts(int status, List<PurchaseRecord> receipts);
}
