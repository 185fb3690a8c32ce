package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Stand-in for the app's purchase manager over the store's billing client, which is not served
 * here. It answers as a store without a connection: purchases are not available, nothing is
 * purchased, there is no price, and nothing unlocks without billing. The key is kept, never read.
 * Only a test's own call to {@link #setPurchasedForTest} reports the purchase as made.
 */
public class BillingPurchaseManager implements PurchaseManager {
    private final MutableLiveData<PurchaseStatus> status =
            new MutableLiveData<>(PurchaseStatus.STATUS_IAP_NOT_AVAILABLE);
    private final MutableLiveData<Message> message = new MutableLiveData<>();

    public BillingPurchaseManager(Context context, String sku, String encodedKey) {
    }

    /** For tests only. */
    public void setPurchasedForTest(boolean purchased) {
        status.setValue(purchased ? PurchaseStatus.STATUS_UNLOCKED : PurchaseStatus.STATUS_IAP_NOT_AVAILABLE);
    }

    @Override
    public LiveData<PurchaseStatus> getStatus() {
        return status;
    }

    @Override
    public LiveData<Message> getMessage() {
        return message;
    }

    @Override
    public boolean isFallbackUnlocked() {
        return false;
    }

    @Override
    public boolean isUnlockedWithoutBilling() {
        return false;
    }

    @Override
    public String getPrice() {
        return null;
    }

    @Override
    public String getUpgradeDetails() {
        return null;
    }

    @Override
    public void purchase(Activity activity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void refresh(Activity activity) {
        status.setValue(status.getValue());
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
