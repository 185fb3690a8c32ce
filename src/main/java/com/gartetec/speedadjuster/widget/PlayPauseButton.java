/*
 * A floating action button whose selected state marks playing, with an ArtworkPanel drawing its
 * icon through setImageDrawable.
 */
package com.gartetec.speedadjuster.widget;

import util.ArtworkPanel;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class PlayPauseButton extends FloatingActionButton {

  ArtworkPanel iconAnimator;

  public PlayPauseButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    iconAnimator = new ArtworkPanel(context, this::setImageDrawable);
  }

  public void setActive(boolean active) {
    // Only a real change reaches the animator, so repeated calls with the same value do nothing.
    if (isSelected() != active) {
      setSelected(active);
      iconAnimator.setPlaying(active);
    }
  }
}
