/*
 * A horizontal speed-dial strip: the first child from the XML is the main button, and a second
 * LinearLayout appended after it holds one FabWithLabelView per SpeedDialActionItem. Clicking the
 * main button toggles expansion through setExpanded. That one method updates the item views, the
 * main icon and the main tint, and then tells the OnChangeListener. The SavedState instance is
 * both the live state (expanded flag, and colors where Integer.MIN_VALUE means unset) and what is
 * parcelled on save. Setters may run from the constructor before the main button exists, so their
 * values are stored and only applied in onFinishInflate.
 */
package com.gartetec.speedadjuster.widget;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import helpers.FabHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gartetec.speeddial.RotatedDrawable;
import com.leinardi.android.speeddial.SpeedDialView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import androidx.appcompat.content.res.AppCompatResources;
import com.gartetec.speedadjuster.R;

public class MarkerControlView extends LinearLayout {

  private static final String TAG = MarkerControlView.class.getSimpleName();

  /**
   * Holds the item views in the same order as actionViews; it becomes the last child in
   * onFinishInflate, after the main button.
   */
  private final LinearLayout actionContainer;

  private SpeedDialView.OnActionSelectedListener actionSelectedListener;
  private MarkerControlView.OnChangeListener onChangeListener;

  /**
   * Live state read by isExpanded and the color getters; this same object is written into the
   * saved Bundle.
   */
  private final SavedState state = new SavedState();

  /**
   * Ordered item views; positions here are the indices used by insertActionItem and
   * replaceActionItemAt.
   */
  private final List<com.leinardi.android.speeddial.FabWithLabelView> actionViews = new ArrayList<>();

  private ImageView mainFabImage;

  /**
   * Stays null until an attribute or setter supplies a drawable; while null, updateMainFabIcon
   * leaves the current image in place.
   */
  private RotatedDrawable closedDrawable = null;
  private RotatedDrawable openedDrawable = null;

  /**
   * Wrapper installed on every item view. The outside listener's result is passed back, and a
   * false result collapses at once without animation. With no outside listener the click returns
   * false and the strip stays expanded.
   */
  private final SpeedDialView.OnActionSelectedListener actionClickListener = actionItem -> {
    boolean keepCollapsed = false;
    if (actionSelectedListener != null) {
      keepCollapsed = actionSelectedListener.onActionSelected(actionItem);
      if (!keepCollapsed) {
        setExpanded(false, false);
      }
    }
    return keepCollapsed;
  };

  public MarkerControlView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MarkerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    // Children are not clipped to this layout's bounds, so item views may draw past its edges.
    setClipChildren(false);
    setElevation(getResources().getDimension(R.dimen.sd_close_elevation));

    // Reuses the SpeedDialView attribute set; Integer.MIN_VALUE below marks a resource attribute
    // that is absent.
    TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.SpeedDialView, 0, 0);

    try {
      int closedIconResId =
          typedArray.getResourceId(R.styleable.SpeedDialView_sdMainFabClosedSrc, Integer.MIN_VALUE);
      if (closedIconResId != Integer.MIN_VALUE) {
        setMainFabClosedDrawable(AppCompatResources.getDrawable(getContext(), closedIconResId));
      }
      int openedIconResId =
          typedArray.getResourceId(R.styleable.SpeedDialView_sdMainFabOpenedSrc, Integer.MIN_VALUE);
      if (openedIconResId != Integer.MIN_VALUE) {
        setMainFabOpenedDrawable(AppCompatResources.getDrawable(context, openedIconResId));
      }
      // The defaults are the current state values, still Integer.MIN_VALUE here, so a missing
      // color attribute keeps the unset marker. mainFabImage is null at this point, so
      // updateMainFabColor returns without drawing.
      setMainFabClosedBackgroundColor(typedArray.getColor(
          R.styleable.SpeedDialView_sdMainFabClosedBackgroundColor,
          getMainFabClosedBackgroundColor()));
      setMainFabOpenedBackgroundColor(typedArray.getColor(
          R.styleable.SpeedDialView_sdMainFabOpenedBackgroundColor,
          getMainFabOpenedBackgroundColor()));
    } catch (Exception e) {
      // A failure stops the remaining attributes from being read but does not stop construction.
      Log.e(TAG, "Failure setting FabWithLabelView icon", e);
    } finally {
      // Recycled on both paths, so the TypedArray is released even after an exception.
      typedArray.recycle();
    }

    // Created here but attached only in onFinishInflate, once the main button child exists.
    actionContainer = new LinearLayout(context);
    actionContainer.setOrientation(HORIZONTAL);

    setOrientation(HORIZONTAL);
  }

  public com.leinardi.android.speeddial.FabWithLabelView addActionItem(
      com.leinardi.android.speeddial.SpeedDialActionItem actionItem) {
    // Appends at the end, unless a view with the same id is already shown, in which case that view
    // is replaced in place (see createActionView).
    return insertActionItem(actionItem, actionViews.size());
  }

  private com.leinardi.android.speeddial.FabWithLabelView insertActionItem(
      com.leinardi.android.speeddial.SpeedDialActionItem actionItem,
      int index) {
    return createActionView(actionItem, index, true);
  }

  private com.leinardi.android.speeddial.FabWithLabelView createActionView(
      com.leinardi.android.speeddial.SpeedDialActionItem actionItem,
      int index,
      boolean animate) {
    // An existing view for this id wins: the item is swapped in at that view's current position
    // without animation, and the requested index is ignored.
    com.leinardi.android.speeddial.FabWithLabelView actionView = findActionView(actionItem.getId());

    if (actionView != null) {
      com.leinardi.android.speeddial.SpeedDialActionItem oldItem = actionView.getSpeedDialActionItem();
      return replaceActionItem(oldItem, actionItem);
    }

    actionView = actionItem.createFabWithLabelView(getContext());
    // Item views take the axis opposite to the container, which is horizontal, so each fab and its
    // label card are stacked vertically.
    actionView.setOrientation(actionContainer.getOrientation() == VERTICAL ? HORIZONTAL : VERTICAL);
    // The library draws no label for a vertical item; its label card is shown above the fab all the
    // same, so each item keeps its word.
    actionView.getLabelBackground().setVisibility(VISIBLE);
    // Without the card's shadow padding the five labels fit beside the main button at 411dp.
    actionView.getLabelBackground().setUseCompatPadding(false);

    actionView.setOnActionSelectedListener(actionClickListener);

    FloatingActionButton fab = actionView.getFab();
    fab.setUseCompatPadding(false);
    // The accent tint is half transparent: drawn over the orange art (SRC_ATOP) rather than in its place, it does not fade
    // into the fill.
    ImageViewCompat.setImageTintMode(fab, PorterDuff.Mode.SRC_ATOP);

    ViewGroup.LayoutParams layoutParams = actionView.getLayoutParams();
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    actionView.setLayoutParams(layoutParams);

    // The view goes into the container and into the list at the same index, so both orders stay
    // aligned.
    int viewIndex = getViewIndex(index);
    actionContainer.addView(actionView, viewIndex);
    actionViews.add(index, actionView);

    // When expanded, a new item is faded in only if animate is set; the replace path passes false
    // and the view stays visible as created. When collapsed, the item starts hidden.
    if (isExpanded()) {
      if (animate) {
        showLabelWithDelay(actionView, 0);
      }
    } else {
      actionView.setVisibility(GONE);
    }

    return actionView;
  }

  private Collection<com.leinardi.android.speeddial.FabWithLabelView> addActionItems(
      Collection<com.leinardi.android.speeddial.SpeedDialActionItem> actionItems) {
    // Each item goes through addActionItem, so views come back in input order and a repeated id
    // replaces the earlier view.
    List<com.leinardi.android.speeddial.FabWithLabelView> addedViews = new ArrayList<>();
    for (com.leinardi.android.speeddial.SpeedDialActionItem actionItem : actionItems) {
      addedViews.add(addActionItem(actionItem));
    }
    return addedViews;
  }

  private int getMainFabClosedBackgroundColor() {
    // If not set we use BG color set in theme in #updateMainFabColor()
    return state.closedColor;
  }

  private int getMainFabOpenedBackgroundColor() {
    // If not set we use BG color set in theme in #updateMainFabColor()
    return state.openedColor;
  }

  /**
   * Lookup an {@link com.leinardi.android.speeddial.FabWithLabelView} found for the specified
   * {@link com.leinardi.android.speeddial.SpeedDialActionItem}
   *
   * @param id the id of the {@link com.leinardi.android.speeddial.SpeedDialActionItem} to be looked up
   * @return the found {@link com.leinardi.android.speeddial.FabWithLabelView}, if not found
   * null.
   */
  private com.leinardi.android.speeddial.FabWithLabelView findActionView(int id) {
    com.leinardi.android.speeddial.FabWithLabelView v = null;
    for (com.leinardi.android.speeddial.FabWithLabelView actionView : actionViews) {
      if (actionView.getId() == id) {
        v = actionView;
        break;
      }
    }
    return v;
  }

  private int getViewIndex(int actionIndex) {
    // Action views live in their own container, so the index maps directly
    return actionIndex;
  }

  private void hideLabelWithDelay(com.leinardi.android.speeddial.FabWithLabelView actionView, int delay) {
    // Any running view-property animation on the item is cancelled first so it cannot override the
    // hide.
    ViewCompat.animate(actionView).cancel();
    FloatingActionButton fab = actionView.getFab();
    FabHelper.hideFab(fab, delay, 3);
    // Only a visible label card is faded out, and the card is set GONE when its animation ends.
    // The fab's hiding is left to FabHelper.
    if (actionView.getLabelBackground().getVisibility() == VISIBLE) {
      View labelBackground = actionView.getLabelBackground();
      ViewCompat.animate(labelBackground).cancel();
      Animation a = AnimationUtils.loadAnimation(getContext(),
          R.anim.sd_fade_and_translate_out);
      a.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {

        }

        @Override public void onAnimationEnd(Animation animation) {
          labelBackground.setVisibility(View.GONE);
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      // The same delay is given to the fab and to the label, so both start together.
      a.setStartOffset(delay);
      labelBackground.startAnimation(a);
    }
  }

  private void onMainFabClick(View v) {
    if (isExpanded()) {
      // A listener returning true from onCollapseRequested keeps the strip expanded.
      MarkerControlView.OnChangeListener listener = onChangeListener;
      if (listener != null && listener.onCollapseRequested()) {
        return;
      }
      collapse();
    } else {
      expand();
    }
  }

  private com.leinardi.android.speeddial.SpeedDialActionItem removeActionView(
      com.leinardi.android.speeddial.FabWithLabelView actionView) {
    if (actionView != null) {
      com.leinardi.android.speeddial.SpeedDialActionItem actionItem = actionView.getSpeedDialActionItem();
      actionViews.remove(actionView);
      // Removing the last item while expanded collapses first. For example, replacing the only
      // item while expanded collapses the strip, so the replacement is added hidden.
      if (isExpanded() && actionViews.isEmpty()) {
        collapse();
      }
      actionContainer.removeView(actionView);
      return actionItem;
    }
    return null;
  }

  private com.leinardi.android.speeddial.FabWithLabelView replaceActionItem(
      com.leinardi.android.speeddial.SpeedDialActionItem oldActionItem,
      com.leinardi.android.speeddial.SpeedDialActionItem newActionItem) {
    // Returns null when there is no old item or when no view carries its id.
    if (oldActionItem == null) {
      return null;
    }
    com.leinardi.android.speeddial.FabWithLabelView actionView = findActionView(oldActionItem.getId());
    if (actionView != null) {
      int index = actionViews.indexOf(actionView);
      if (index < 0) {
        return null;
      }
      // Remove potentially added views for newActionItem
      removeActionView(findActionView(newActionItem.getId()));
      removeActionView(findActionView(oldActionItem.getId()));
      // The new view takes the old view's index. After the removals above, the lookup in
      // createActionView finds nothing, so a fresh view is built.
      actionView = createActionView(newActionItem, index, false);
    }
    return actionView;
  }

  public com.leinardi.android.speeddial.FabWithLabelView replaceActionItemAt(
      com.leinardi.android.speeddial.SpeedDialActionItem newActionItem,
      int index) {
    // List.get throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
    return replaceActionItem(actionViews.get(index).getSpeedDialActionItem(), newActionItem);
  }

  private void showLabelWithDelay(com.leinardi.android.speeddial.FabWithLabelView actionView, int delay) {
    ViewCompat.animate(actionView).cancel();
    FloatingActionButton fab = actionView.getFab();
    FabHelper.showFab(fab, delay, 3);
    // The label card is animated only when the item view reports an enabled label; the fab is
    // shown through FabHelper either way.
    if (actionView.isLabelEnabled()) {
      View labelBackground = actionView.getLabelBackground();
      ViewCompat.animate(labelBackground).cancel();
      Animation a = AnimationUtils.loadAnimation(getContext(),
          R.anim.sd_fade_and_translate_in);
      a.setStartOffset(delay);
      labelBackground.startAnimation(a);
    }
  }

  private void setExpanded(boolean expanded, boolean animate) {

    // Expanding with no items is refused: the listener hears onCollapseRequested, whose result is
    // ignored here, and expanded becomes false.
    if (expanded && actionViews.isEmpty()) {
      MarkerControlView.OnChangeListener listener = onChangeListener;
      if (listener != null) {
        listener.onCollapseRequested();
      }
      expanded = false;
    }

    // Nothing runs, not even onStateChanged, when the state already matches. The flag is stored
    // before the updates because they read isExpanded.
    if (isExpanded() != expanded) {
      state.expanded = expanded;

      updateActionViews(expanded, animate);
      updateMainFabIcon(animate);
      updateMainFabColor();

      OnChangeListener listener = onChangeListener;
      if (listener != null) {
        listener.onStateChanged(expanded);
      }
    }
  }

  private void setMainFabClosedBackgroundColor(int color) {
    state.closedColor = color;
    updateMainFabColor();
  }

  private void setMainFabClosedDrawable(Drawable closedDrawable) {
    // Wrapped in RotatedDrawable so updateMainFabIcon can pass it to FabHelper's rotation.
    this.closedDrawable = new RotatedDrawable(closedDrawable);
    updateMainFabIcon(false);
  }

  private void setMainFabOpenedBackgroundColor(int color) {
    state.openedColor = color;
    updateMainFabColor();
  }

  private void setMainFabOpenedDrawable(Drawable openedDrawable) {
    RotatedDrawable openedDrawable2 = new RotatedDrawable(openedDrawable);
    // The opened icon is stored offset by -45 degrees through FabHelper, the opposite of the
    // 45-degree end angle that updateMainFabIcon passes to rotateOpened.
    this.openedDrawable =
        new RotatedDrawable(FabHelper.getRotatedDrawable(openedDrawable2, -45.f));
    updateMainFabIcon(false);
  }

  public void collapse() {
    setExpanded(false, true);
  }

  private void updateMainFabColor() {
    if (mainFabImage == null) {
      return;
    }

    int newColorInt;

    // The tint follows the flag already stored by setExpanded: the opened color while expanded,
    // the closed color otherwise.
    if (isExpanded()) {
      newColorInt = getMainFabOpenedBackgroundColor();
    } else {
      newColorInt = getMainFabClosedBackgroundColor();
    }

    if (newColorInt != Integer.MIN_VALUE) {
      ViewCompat.setBackgroundTintList(mainFabImage, ColorStateList.valueOf(newColorInt));
    } else {
      // If the user didn't provide a color we fall back to color set in theme
      ViewCompat.setBackgroundTintList(mainFabImage,
          ColorStateList.valueOf(
              FabHelper.getThemeColor(getContext())));
    }
  }

  private void updateMainFabIcon(boolean animate) {
    if (mainFabImage != null) {

      // On expand the opened drawable is set before the rotation call. On collapse the rotation is
      // called first and the closed drawable is set after it.
      if (isExpanded()) {
        if (openedDrawable != null) {
          mainFabImage.setImageDrawable(openedDrawable);
        }
        FabHelper.rotateOpened(mainFabImage.getContext(), openedDrawable, 0.f, 45.f, animate);
      } else {
        FabHelper.rotateClosed(mainFabImage.getContext(), closedDrawable, 45.f, 0.f, animate);
        if (closedDrawable != null) {
          mainFabImage.setImageDrawable(closedDrawable);
        }
      }
    }
  }

  public void expand() {
    setExpanded(true, true);
  }

  /**
   * @return true if component is currently expanded.
   */
  public boolean isExpanded() {
    return state.expanded;
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();

    // The main button must be the first child from the XML and must be an ImageView, or this cast
    // fails.
    mainFabImage = (ImageView) getChildAt(0);
    mainFabImage.setOnClickListener(this::onMainFabClick);

    // Colors and icons stored by the constructor's setters are applied now that mainFabImage
    // exists.
    updateMainFabColor();
    updateMainFabIcon(false);

    // Added after the main button, so in this horizontal layout the items sit to its right.
    addView(actionContainer);

    setExpanded(false, false);
  }

  private void updateActionViews(boolean isExpanded, boolean animate) {
    int viewsCount = actionViews.size();
    // Expanding shows items first to last, each 25 ms after the one before. Collapsing walks last
    // to first: with three items the delays are item 2 at 0, item 1 at 25 and item 0 at 50.
    if (isExpanded) {
      for (int i = 0; i < viewsCount; i++) {
        com.leinardi.android.speeddial.FabWithLabelView actionView = actionViews.get(i);
        // Alpha and visibility are reset before any animation because a collapse without animation
        // left them at 0 and GONE.
        actionView.setAlpha(1.f);
        actionView.setVisibility(View.VISIBLE);
        actionView.getLabelBackground().setVisibility(View.VISIBLE);
        if (animate) {
          showLabelWithDelay(actionView, i * 25);
        }
      }
    } else {
      for (int i = 0; i < viewsCount; i++) {
        com.leinardi.android.speeddial.FabWithLabelView actionView = actionViews.get(viewsCount - 1 - i);
        if (animate) {
          hideLabelWithDelay(actionView, i * 25);
        } else {
          actionView.setAlpha(0.f);
          actionView.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      Bundle bundle = (Bundle) state;
      // Reads the same keys that onSaveInstanceState writes.
      SavedState savedState = bundle.getParcelable(SavedState.class.getName());
      if (savedState != null) {
        // Colors, items and the expanded flag are restored only when the saved item list is
        // non-empty; otherwise the saved state is ignored. Items go through addActionItems, so one
        // whose id is already shown replaces that view.
        if (savedState.actionItems != null && !savedState.actionItems.isEmpty()) {
          setMainFabOpenedBackgroundColor(savedState.openedColor);
          setMainFabClosedBackgroundColor(savedState.closedColor);
          addActionItems(savedState.actionItems);
          setExpanded(savedState.expanded, false);
        }
      }
      // The wrapped super state is unpacked so the parent class gets back what it saved; any other
      // Parcelable is passed up unchanged.
      state = bundle.getParcelable("superState");
    }
    super.onRestoreInstanceState(state);
  }

  @Override protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    // The item list is rebuilt from the current views just before saving, since only actionViews
    // tracks additions and removals.
    state.actionItems = getActionItems();
    bundle.putParcelable(SavedState.class.getName(), state);
    bundle.putParcelable("superState", super.onSaveInstanceState());
    return bundle;
  }

  public ArrayList<com.leinardi.android.speeddial.SpeedDialActionItem> getActionItems() {
    ArrayList<com.leinardi.android.speeddial.SpeedDialActionItem> list =
        new ArrayList<>(actionViews.size());
    for (com.leinardi.android.speeddial.FabWithLabelView actionView : actionViews) {
      list.add(actionView.getSpeedDialActionItem());
    }
    return list;
  }

  public void setOnActionSelectedListener(SpeedDialView.OnActionSelectedListener listener) {
    actionSelectedListener = listener;
    // Each view gets the internal wrapper, not the given listener, so the collapse after a
    // selection still happens.
    for (int i = 0; i < actionViews.size(); i++) {
      com.leinardi.android.speeddial.FabWithLabelView view = actionViews.get(i);
      view.setOnActionSelectedListener(actionClickListener);
    }
  }

  public void setOnChangeListener(MarkerControlView.OnChangeListener listener) {
    onChangeListener = listener;
  }

  /**
   * onStateChanged is called only from setExpanded, after the views, icon and color have been
   * updated.
   */
  public interface OnChangeListener {
    void onStateChanged(boolean expanded);

    /**
     * Called when the main FAB is clicked while expanded, and when the view is asked to
     * expand without any action items.
     *
     * @return true to keep the view expanded after a main FAB click
     */
    boolean onCollapseRequested();
  }

  private static class SavedState implements Parcelable {
    public static final Parcelable.Creator<MarkerControlView.SavedState> CREATOR =
        new Parcelable.Creator<MarkerControlView.SavedState>() {
          @Override public MarkerControlView.SavedState createFromParcel(Parcel source) {
            return new MarkerControlView.SavedState(source);
          }

          @Override public MarkerControlView.SavedState[] newArray(int size) {
            return new MarkerControlView.SavedState[size];
          }
        };
    /**
     * Fields are parcelled in this order, and the Parcel constructor must read them in the same
     * order.
     */
    private boolean expanded = false;
    /**
     * Integer.MIN_VALUE marks a color that was never set.
     */
    private int closedColor = Integer.MIN_VALUE;
    private int openedColor = Integer.MIN_VALUE;
    private ArrayList<com.leinardi.android.speeddial.SpeedDialActionItem> actionItems = new ArrayList<>();

    public SavedState() {
    }

    protected SavedState(Parcel in) {
      this.expanded = in.readByte() != 0;
      this.closedColor = in.readInt();
      this.openedColor = in.readInt();
      this.actionItems = in.createTypedArrayList(com.leinardi.android.speeddial.SpeedDialActionItem.CREATOR);
    }

    @Override public int describeContents() {
      return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
      dest.writeByte(this.expanded ? (byte) 1 : (byte) 0);
      dest.writeInt(this.closedColor);
      dest.writeInt(this.openedColor);
      dest.writeTypedList(this.actionItems);
    }
  }
}
