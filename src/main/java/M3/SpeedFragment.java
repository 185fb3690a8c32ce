/*
 * Fragment that hosts the effects controls and feeds them source clips. It creates an
 * EffectsControlsPresenter once the playback objects from onPlaybackReady and a view are both
 * present. Sources come from the "uri" argument list, from addAttachments, or again after storage
 * permission is granted. They wait in pendingSources until both the purchase status and the
 * controller are known, and each of setPurchased, attachController and onStorageGranted retries
 * them. The selected index is saved with the view state and restored into the controller.
 */
package M3;

import app.effects.params.LabelText;
import app.library.list.LibraryView;
import app.media.ShareTabsFragment;
import app.playback.PlayerControls;
import app.resources.PlayerActionListener;
import app.resources.ServiceBindingFragment;
import app.resources.ValueCallback;
import app.billing.PurchaseManager;
import util.BundleBuilder;
import util.ListMapper;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.gartetec.speedadjuster.MainActivity;
import com.gartetec.speedadjuster.PlaybackPresenter;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import permission.DeviceCapabilities;

import java.util.ArrayList;
import java.util.List;

public class SpeedFragment extends ServiceBindingFragment implements ShareTabsFragment.AttachmentListener {
    private LibraryView repository;
    private PlayerControls presenter;
    private EffectsControlsPresenter controller;
    /**
     * Sources still waiting for the controller or the purchase status. Null when nothing is
     * waiting.
     */
    private LabelText[] pendingSources;
    /**
     * Null means no purchase status has been reported yet, and setSources holds sources back while
     * it is null.
     */
    private Boolean purchased = null;

    public SpeedFragment(Bundle args) {
        super(args);
    }

    public SpeedFragment(LabelText... sources) {
        // Label texts are stored as a string list under "uri", which onPlaybackReady turns back
        // into LabelText values with ofText.
        this(new BundleBuilder(new Bundle()).putStringArrayList("uri", toSourceList(sources)).build());
    }

    private static ArrayList toSourceList(LabelText[] labels) {
        // A null array gives a null list, so onPlaybackReady finds nothing under "uri" and sets no
        // sources.
        if (labels == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList(labels.length);
        for (LabelText label : labels) {
            result.add(label.text);
        }
        return result;
    }

    private void attachController(View view) {
        // Called from both onViewCreated and onPlaybackReady, so whichever of the two arrives
        // while the other's objects exist builds the controller.
        if (this.repository != null && this.presenter != null && view != null) {
            EffectsControlsPresenter created = new EffectsControlsPresenter(
                    (AppCompatActivity) getActivity(), view, getThemeHost(), this.presenter);
            this.controller = created;

            // A purchase status that arrived before the controller existed is applied to the new
            // controller here.
            Boolean bool = this.purchased;
            if (bool != null) {
                created.setLoopEnabled(bool);
            }
            setSources(this.pendingSources);
        }
    }

    /**
     * Maps the status to a purchase flag: locked gives false and unlocked gives true. When in-app
     * billing is unavailable, isUnlockedWithoutBilling decides. A null status changes nothing.
     */
    private void onPurchaseStatus(PurchaseManager mPurchaseManager, PurchaseManager.PurchaseStatus status) {
        if (status != null) {
            switch (status) {
                case STATUS_LOCKED:
                    setPurchased(false);
                    break;
                case STATUS_UNLOCKED:
                    setPurchased(true);
                    break;
                case STATUS_IAP_NOT_AVAILABLE:
                    setPurchased(mPurchaseManager.isUnlockedWithoutBilling());
            }
        }
    }

    /**
     * Retries held sources once storage access is granted.
     */
    private void onStorageGranted() {
        MainActivity.scheduleFingerprintUpdate(getContext());
        setSources(this.pendingSources);
    }

    // Sources are held back until both the purchase status and the controller are known
    private void setSources(LabelText[] sources) {
        EffectsControlsPresenter controls = controller;
        // A null argument discards any held sources.
        if (sources == null) {
            pendingSources = null;
        } else if (purchased == null || controls == null) {
            pendingSources = sources;
        } else {
            controls.setClips(sources);
            pendingSources = null;
        }
    }

    @Override
    public void onPlaybackReady(PlayerActionListener listener) {
        if (listener != null) {
            PlaybackPresenter playbackPresenter = (PlaybackPresenter) listener;
            this.repository = playbackPresenter.getPlaybackTracker();
            this.presenter = playbackPresenter.getPlayer();
            attachController(getView());
            Bundle arguments = getArguments();
            List<String> list = arguments.getStringArrayList("uri");
            if (list != null) {
                setSources(ListMapper.map(list, LabelText::ofText).toArray(new LabelText[0]));
            }
            // The list is removed after use, so a later onPlaybackReady does not apply the same
            // sources again.
            arguments.remove("uri");
        }
    }

    /**
     * Stores the flag, pushes it to an existing controller, then retries held sources, because a
     * known status may be the last thing they were waiting for.
     */
    public void setPurchased(boolean bool) {
        this.purchased = bool;
        EffectsControlsPresenter controls = this.controller;
        if (controls != null) {
            controls.setLoopEnabled(bool);
        }
        setSources(this.pendingSources);
    }

    @Override
    protected void onAttach(Context context) {
        super.onAttach(context);
        PurchaseManager purchaseManager = ServiceLocator.getBillingClient();
        // Observes with this fragment as the lifecycle owner, and each status goes through
        // onPurchaseStatus.
        purchaseManager.getStatus().observe(this, purchaseStatus -> {
            SpeedFragment.this.onPurchaseStatus(purchaseManager, (PurchaseManager.PurchaseStatus) purchaseStatus);
        });
    }

    @Override
    public void addAttachments(int i, LabelText... labelTextArr) {
        // Only attachments of kind 2 are taken as sources, and other kinds are ignored.
        if (i == 2) {
            setSources(labelTextArr);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_playlevel, container, false);
    }

    @Override
    protected void onViewDestroyed(View view) {
        super.onViewDestroyed(view);
        // The controller is detached from the player before its toast is dismissed and the
        // reference cleared. A new view then gets a fresh controller from attachController.
        ValueCallback callback = this.presenter;
        if (callback != null) {
            callback.detachListener(this.controller);
        }
        EffectsControlsPresenter controller = this.controller;
        if (controller != null) {
            controller.dismissToast();
            this.controller = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 3 is handled. requestPermissions is passed so the helper can ask
        // again, and onStorageGranted runs when access is given.
        if (requestCode == 3) {
            DeviceCapabilities.onRequestPermissionsResult(
                    getActivity(), this::requestPermissions, 3, permissions, grantResults, this::onStorageGranted
            );
        }
    }

    @Override
    protected void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachController(view);
        // -10 marks "nothing saved", and it matches the default used when no index was stored.
        int index = savedInstanceState.getInt("selected", -10);
        EffectsControlsPresenter controls = this.controller;
        if (controls != null && index != -10) {
            controls.setPlayhead(index);
        }
    }

    @Override
    protected void onSaveViewState(View view, Bundle out) {
        super.onSaveViewState(view, out);
        EffectsControlsPresenter controls = this.controller;
        if (controls != null) {
            // Saved under the same "selected" key that onViewCreated reads.
            out.putInt("selected", controls.readSelectedIndexValue());
        }
    }
}
