/*
 * Help screen with two actions. One button opens the install guide in a browser. The other closes
 * the screen and starts a tap-target tutorial that highlights the toolbar navigation icon.
 * showTapTargets is static and package-visible, so other classes in the package can run the
 * tutorial for any activity whose layout has a Toolbar with id toolbar.
 */
package app.ui;

import com.gartetec.speedadjuster.R;

import support.ViewConfigurator;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

public class HelpFragment extends Fragment {

	public static Fragment newInstance() {
		return new HelpFragment();
	}

	private void openWebsite(final View v) {
		// The URL comes from a string resource; if no app handles ACTION_VIEW for it,
		// startActivity throws ActivityNotFoundException.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_install_guide))));
	}

	private void onHelpClick(final View v) {
        final FragmentManager manager = getParentFragmentManager();
        if (manager != null) {
            manager.popBackStack();
            // popBackStack does not remove the fragment at once, so getActivity still returns the
            // host on this line.
            showTapTargets(getActivity());
        }
	}

	static void showTapTargets(final Activity activity) {
		// Any IllegalStateException from building or showing the target is ignored, so the
		// tutorial is simply skipped.
		try {
			// The cast needs R.id.toolbar to be a Toolbar; a ClassCastException is not caught by
			// this handler.
			final TapTarget target1 = TapTarget.forToolbarNavigationIcon((Toolbar) activity.findViewById(R.id.toolbar), activity.getString(R.string.help_tap_targets_title), activity.getString(R.string.help_tap_targets_help1))
					.targetCircleColor(android.R.color.white)
			        .outerCircleColor(R.color.tutorialDarkColor)
			        .outerCircleAlpha(0.9f)
			        .tintTarget(true)
			        ;

			// Both a tap on the target and a dismissal close the view with animation.
			TapTargetView.showFor(activity, target1,
					new TapTargetView.Listener() {

				@Override
				public void onTargetClick(final TapTargetView tapTargetView) {
					tapTargetView.dismiss(true);
				}

				@Override
				public void onTargetDismissed(final TapTargetView tapTargetView, final boolean userInitiated) {
					tapTargetView.dismiss(true);
				}
			});

		} catch (final IllegalStateException e) {
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_help, container, false);

		view.findViewById(R.id.setup_guide).setOnClickListener(v -> openWebsite(v));

		view.findViewById(R.id.view_help).setOnClickListener(v -> onHelpClick(v));

		ViewConfigurator.configure(view);

		return view;
	}

}
