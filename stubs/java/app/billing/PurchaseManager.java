package app.billing;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;

/**
 * Stand-in: the app's in-app purchase manager (one type, also named BillingManager by callers),
 * whose billing client library is not served here. See {@link BillingPurchaseManager}.
 */
public interface PurchaseManager {
    enum PurchaseStatus {STATUS_UNLOCKED, STATUS_LOCKED, STATUS_IAP_NOT_AVAILABLE}

    LiveData<PurchaseStatus> getStatus();

    LiveData<Message> getMessage();

    boolean isFallbackUnlocked();

    boolean isUnlockedWithoutBilling();

    String getPrice();

    String getUpgradeDetails();

    void purchase(Activity activity);

    void onResume();

    void refresh(Activity activity);

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);
}
