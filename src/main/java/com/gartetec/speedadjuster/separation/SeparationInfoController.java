/*
 * Builds the info screen for source separation: a demo loaded into a web view, an up button that
 * closes the screen, and a remove-ads button. The button's label shows the store price when the
 * billing client has one. Pressing the button starts the purchase from the host activity and
 * closes the screen.
 */
package com.gartetec.speedadjuster.separation;

import app.billing.PurchaseManager;

import navigation.BaseController;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import app.ui.DemoFragment;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import java.util.Objects;

public class SeparationInfoController extends BaseController {

    @Override
    protected View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.screen_info_source_separation, container, false);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateUpClicked);
        WebView webView = rootView.findViewById(R.id.webView);
        DemoFragment.loadDemo(webView);

        final Button button = rootView.findViewById(R.id.removeAdsButton);
        PurchaseManager purchaseManager =
                ServiceLocator.getBillingClient();
        String price = purchaseManager.getPrice();
        final Activity activity = getActivity();
        // The host activity is needed both for the price label and for the purchase flow, and a
        // detached controller fails here with a NullPointerException.
        Objects.requireNonNull(activity);
        // A null price falls back to a label with no price; otherwise the price is the argument to
        // the format string.
        if (price != null) {
            button.setText(String.format(activity.getString(R.string.remove_ads_button), price));
        } else {
            button.setText(R.string.remove_ads_button_default);
        }
        button.setOnClickListener(v -> onPurchaseClicked(purchaseManager, activity, v));
        return rootView;
    }

    /**
     * The screen is popped right after the purchase starts, without waiting for its outcome.
     */
    private void onPurchaseClicked(PurchaseManager purchaseManager, Activity activity, View v) {
        purchaseManager.purchase(activity);
        getRouter().popController(this);
    }


    private void onNavigateUpClicked(View v) {
        getRouter().popController(this);
    }
}
