/*
 * Caches the settings ranges of active CutEffects that report hasRange, so that rangeAt scans a
 * short list instead of every effect on each lookup. setEffects keeps the given list and rebuilds
 * the cache at once, while refresh rebuilds it from that same list after effects change, so
 * setEffects must supply a list before refresh is called. rebuild and rangeAt are synchronized on
 * the instance, so a lookup never sees a half-built list.
 */
package app.effects.params;

import com.gartetec.speedadjuster.effects.BaseEffect;
import com.gartetec.speedadjuster.effects.CutEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Index of the selection ranges of active effects that have one
 */
public class EffectRangeIndex {
  private List<BaseEffect> effects;
  private final List<Timeline.Selection> ranges = new ArrayList<>();

  private synchronized void rebuild() {
    ranges.clear();
    for (BaseEffect effect : effects) {
      // Non-cut effects, cuts without a range and inactive cuts are skipped, and null settings are
      // dropped below.
      if (!(effect instanceof CutEffect) || !((CutEffect) effect).hasRange() || !effect.isActive()) continue;
      Timeline.Selection range = effect.getSettings();
      if (range != null) {
        ranges.add(range);
      }
    }
  }

  public synchronized Timeline.Selection rangeAt(double position) {
    for (int i = 0; i < ranges.size(); i++) {
      Timeline.Selection range = ranges.get(i);
      // Half-open test: a range from 1.0 to 2.0 matches 1.0 but not 2.0, and the first match in
      // effect order wins.
      if (position >= range.getFirstPosition()
          && position < range.getSecondPosition()) {
        return range;
      }
    }
    return null;
  }

  public void refresh() {
    rebuild();
  }

  public void setEffects(List<BaseEffect> effects) {
    this.effects = effects;
    rebuild();
  }
}
