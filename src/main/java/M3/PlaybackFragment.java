/*
 * Hosts the single-track editing screen: once both the view exists and the playback service is
 * bound, it builds a PlayerScreen2 with a waveform listener that forwards gestures to
 * PlayerControls and a callback object that keeps a shared ScrollState in step with position and
 * duration. setupPresenter runs from both onViewCreated and onPlaybackReady and acts only when
 * track, player and view are all present, so either order works. The billing unlock state is
 * cached and pushed to the presenter now or when it is created. Looping is turned off when play is
 * requested and turned back on when the screen is popped.
 */
package M3;

import app.media.ShareTabsFragment;

import app.effects.params.LabelText;

import app.library.list.LibraryView;

import app.playback.PlayerControls;
import app.playback.ScrollState;

import app.resources.PlayerActionListener;
import app.resources.ServiceBindingFragment;

import com.gartetec.speedadjuster.PlaybackPresenter;
import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;
import com.gartetec.speedadjuster.widget.WaveformDisplay;

import app.billing.PurchaseManager;

import com.bluelinelabs.conductor.ControllerChangeHandler;
import com.bluelinelabs.conductor.ControllerChangeType;

import util.BundleBuilder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

public class PlaybackFragment extends ServiceBindingFragment implements ShareTabsFragment.AttachmentListener {
    private LibraryView track;
    private PlayerControls player;
    private PlayerScreen2 presenter;
    /**
     * Null until the billing status is first reported.
     */
    private Boolean unlocked = null;
    /**
     * Set by a play request; kept across recreation through the saved state.
     */
    private boolean loopOnExit = false;
    /**
     * Scroll and zoom state shared by the waveform listener and the presenter.
     */
    private final ScrollState sleepTimer = new ScrollState();
    /**
     * Guards the one-time initial zoom in onRangeChanged.
     */
    private boolean seekStarted = false;

    public PlaybackFragment() {
        this(new BundleBuilder(new Bundle()).build());
    }

    public PlaybackFragment(Bundle b) {
        super(b);
        // Zoom used until a duration arrives.
        sleepTimer.setZoom(60000.0D);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_trim, container, false);
    }

    @Override
    protected void onViewCreated(View root, Bundle b) {
        super.onViewCreated(root, b);
        setupPresenter(root);
    }

    @Override
    protected void onDestroyView(View root) {
        super.onDestroyView(root);
        // The presenter is detached before it is dropped, so the player stops calling into a
        // destroyed view.
        if (player != null) {
            player.detachListener(presenter);
        }

        if (presenter != null) {
            presenter.dismissProgress();
            presenter = null;
        }

    }

    @Override
    public void addAttachments(int pos, LabelText... songs) {
    }

    @Override
    protected void onChangeEnded(ControllerChangeHandler handler, ControllerChangeType state) {
        super.onChangeEnded(handler, state);
        // The loop is turned on only when the screen is popped after a seek was started; loopOnExit
        // survives recreation through the saved state.
        if (state == ControllerChangeType.POP_EXIT && player != null && loopOnExit) {
            player.setLoopEnabled(true);
        }

    }

    @Override
    protected void onContextAvailable(Context context) {
        super.onContextAvailable(context);
        var iapService = ServiceLocator.getBillingClient();
        // Observed with this screen as the lifecycle owner, so updates stop with it.
        iapService.getStatus().observe(this, (status) -> onUnlockState(iapService, (PurchaseManager.PurchaseStatus) status));
    }

    private void setupPresenter(View root) {
        // Any missing piece means this runs again later from the other entry point.
        if (track != null && player != null && root != null) {
            presenter = new PlayerScreen2((AppCompatActivity) this.getActivity(), root, player, sleepTimer, new WaveformDisplay.Listener() {
                @Override
                public void onInteractionEnd() {
                   player.endScrub();
                }

                @Override
                public void onScrollSeek(double scrollVal) {
                    // Seeks relative to the shared playhead; for example, playhead 10 and scroll
                    // 2.5 seeks to 12.5.
                    player.seekTo(sleepTimer.getPlayhead() + scrollVal);
                }

                @Override
                public void onScrollPlayback(double pos) {
                    player.scrubBy(pos);
                }

                @Override
                public void onRangeStartChanged(double pos) {
                    player.setFadeIn(pos);
                }

                @Override
                public void onRangeEndChanged(double pos) {
                    player.setFadeOut(pos);
                }

                @Override
                public void onSeekTo(double progress) {
                    player.seekTo(progress);
                }

                @Override
                public void onTrimEndMoved(double progress) {
                    player.setTrimEnd(progress);
                }

                @Override
                public void onTrimStartMoved(double progress) {
                    player.setTrimStart(progress);
                }

                @Override
                public void onScale(float scale) {
                    // Zooms around the current playhead, then tells the presenter so the waveform
                    // redraws with the new viewport.
                    sleepTimer.zoomAround(sleepTimer.getPlayhead(), scale);
                    if (presenter != null) {
                        presenter.onScrollModelChanged(sleepTimer);
                    }

                }
            }, new PlayerScreen2.PlayerControls() {
                @Override
                public void onPlayRequested() {
                    // Remembers to restore looping when the screen is popped, and turns it off
                    // while this screen plays.
                    loopOnExit = true;
                    if (player != null) {
                        player.setLoopEnabled(false);
                    }
                }

                @Override
                public void onPositionChanged(double sec) {
                    sleepTimer.setPlayhead(sec);
                }

                @Override
                public void onRangeChanged(double sec, double start, double end) {
                    // The range is always reset to start 0 and end -1, whatever start and end the
                    // player reports.
                    sleepTimer.setRange(sec, 0.0D, -1.0D);
                    // The initial zoom is chosen only once, when a positive duration first arrives.
                    if (!seekStarted && sec > 0.0D) {
                        seekStarted = true;
                        // Fits the whole track when the selection starts at 0 and has no end or
                        // ends within 100 of the duration; for example, duration 1000, start 0,
                        // end 950 fits, since 950 is not below 900.
                        if (start == 0.0D && (end == -1.0D || !(end < sec - 100.0D))) {
                            sleepTimer.zoomToFit();
                        } else {
                            double posdur;
                            if (end > 0.0D) {
                                posdur = end - start;
                            } else {
                                posdur = sec - start;
                            }

                            // Otherwise zooms to four times the selection length unless that
                            // reaches 70% of the duration; for example, duration 1000, start 100,
                            // end 200 gives 400, below 700, so zoom is 400, while start 0, end 500
                            // gives 2000 and fits instead.
                            double newZoom = posdur * 4.0D;
                            if (newZoom < sec * 0.7D) {
                                sleepTimer.setZoom(newZoom);
                            } else {
                                sleepTimer.zoomToFit();
                            }

                        }
                    }
                }

                @Override
                public void onLoopEnd() {
                    sleepTimer.zoomToFit();
                }
            });
            player.attachListener(presenter);
            // Applies an unlock state that arrived before the presenter existed.
            if (unlocked != null && presenter != null) {
                presenter.onFlagChanged(unlocked);
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle b) {
        super.onRestoreInstanceState(b);
        loopOnExit = b.getBoolean("enableLoopOnExit", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putBoolean("enableLoopOnExit", loopOnExit);
    }

    private void onUnlockState(PurchaseManager iapService, PurchaseManager.PurchaseStatus buyState) {
        if (buyState != null) {
            // When purchases are unavailable the billing client's fallback decides; any other
            // status leaves the state unchanged.
            switch (buyState) {
                case STATUS_UNLOCKED:
                    setUnlocked(true);
                    break;
                case STATUS_LOCKED:
                    setUnlocked(false);
                    break;
                case STATUS_IAP_NOT_AVAILABLE:
                    setUnlocked(iapService.isFallbackUnlocked());
            }
        }

    }

    @Override
    public void onPlaybackReady(PlayerActionListener service) {
        if (service != null) {
            PlaybackPresenter localPlayer = (PlaybackPresenter) service;
            this.track = localPlayer.getPlaybackTracker();
            this.player = localPlayer.getPlayer();
            // getView is null before the view is created; setup then waits for onViewCreated.
            setupPresenter(this.getView());
        }

    }

    /**
     * Caches the flag so a presenter created later receives it, and forwards it to the current
     * presenter if one exists.
     */
    public void setUnlocked(boolean enable) {
        unlocked = enable;
        if (presenter != null) {
            presenter.onFlagChanged(enable);
        }

    }
}
