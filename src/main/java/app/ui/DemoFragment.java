/*
 * Fragment that shows a demo web page and a purchase button. The host activity must implement
 * DemoListener, which onAttach enforces. A purchase click notifies the host and then pops the back
 * stack; the close button and the home item only pop it. newInstance stores an optional price
 * label that onCreateView uses to pick the button text. loadDemo installs a WebViewClient that
 * keeps navigation inside the view and sets its visibility once a non-redirect page finishes.
 */
package app.ui;

import com.gartetec.speedadjuster.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class DemoFragment extends Fragment {

	public interface DemoListener {

		void onPurchase();

	}

	private DemoListener listener;

	public static DemoFragment newInstance(final String priceLabel) {
		final DemoFragment fragment = new DemoFragment();

		final Bundle args = new Bundle();
		// The "price" key must match the key read back in onCreateView.
		args.putString("price", priceLabel);
		fragment.setArguments(args);

		return fragment;
	}

	private void dismissSelf() {
		final FragmentManager fragmentManager = getParentFragmentManager();

		if (fragmentManager != null) {
			// popBackStack is asynchronous; it removes the top back-stack entry on a later pass.
			fragmentManager.popBackStack();
		}
	}

	private void onPurchaseClick(final View v) {
		if (listener != null) {
			// The host is notified before the fragment pops itself.
			listener.onPurchase();
		}

		dismissSelf();
	}

	private void onCloseClick(final View v) {
		dismissSelf();
	}

    public static void loadDemo(final WebView webView) {
    	final WebSettings webSettings = webView.getSettings();
		// Lets media on the demo page start without a tap.
		webSettings.setMediaPlaybackRequiresUserGesture(false);

    	webView.setWebViewClient(new WebViewClient() {
    		// Starts true so that a navigation before any page has started is not counted as a
    		// redirect.
    		boolean loaded = true;
    		boolean redirecting = false;
    		// Set only by onReceivedError and never cleared, so after one error every later
    		// finished page leaves the view invisible.
    		boolean hasError = false;

			@Override
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loaded = false;
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {
				// A finish that follows a redirect is skipped and only clears the flag, so the
				// next finish sets visibility.
				if (!redirecting) {
					loaded = true;

					if (hasError) {
						webView.setVisibility(View.INVISIBLE);
					} else {
						webView.setVisibility(View.VISIBLE);
					}
				} else {
					redirecting = false;
				}
			}

	        @Override
			public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
	        	// A navigation that arrives while the current page has not finished is treated as
	        	// a redirect.
	        	if (!loaded) {
	        		redirecting = true;
	        	}

	        	loaded = false;

				// Returning true cancels WebView's own handling of the request; loading the URL
				// here keeps the navigation in this view.
				webView.loadUrl(request.getUrl().toString());
				return true;
			}

	        @Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {
	        	// Read in onPageFinished to decide the view's visibility.
	        	hasError = true;
			}

      });

    	webView.loadUrl("https://app.example/separation_demo");
    }

	@Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_demo, container, false);

        final Button purchase = view.findViewById(R.id.purchase);

        final Bundle args = getArguments();
        String price = null;

        if (args != null) {
           price = args.getString("price");
        }

        // price is null when there are no arguments or no "price" key; the plain label is used
        // then.
        if (price != null) {
            // The format string from resources receives the price label as its argument.
            purchase.setText(String.format(getString(R.string.purchase_label_price), price));
        } else {
            purchase.setText(R.string.purchase_label);
        }

        purchase.setOnClickListener((v) -> onPurchaseClick(v));

        loadDemo((WebView) view.findViewById(R.id.separation_demo));

		view.findViewById(R.id.close).setOnClickListener(v -> onCloseClick(v));

        return view;
    }

   @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            dismissSelf();
        }

        // Home is handled, but the call still reaches super, so the return value is super's.
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

        try {
            // Fails at attach time if the host does not implement DemoListener, and rethrows with
            // the context's description.
            this.listener = (DemoListener) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement Listener");
        }
	}

}
