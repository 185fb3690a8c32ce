/*
 * Holds the view state of a multi-track timeline, namely the viewport and zoom, with the loaded
 * waveform results and Mixdown project, and derives per-channel lengths, times, levels and labels
 * from them. load swaps project and waveforms in together and fills label, number-label and
 * stem-kind caches for each waveform result. Getters fall back to formatting on demand for indexes
 * outside those caches. Most getters return 0, -1, an empty string or null while no project or
 * waveforms are loaded. isFreeAt combines project audibility, viewport bounds and the cut ranges
 * of EffectRangeIndex, which setEffects and refreshEffectRanges feed.
 */
package app.effects.params;

import com.gartetec.speedadjuster.effects.BaseEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineModel {
  private Timeline viewport = new Timeline();
  private final EffectRangeIndex effectIndex = new EffectRangeIndex();
  private List<String> labels = new ArrayList<>();
  private List<String> numberLabels = new ArrayList<>();

  private WaveformResult waveforms;
  private Mixdown project;
  private List<Mixdown.StemType> kinds = new ArrayList<>();

  private double zoom = 0;

  /**
   * Yields a one-based number and the track name, such as "1 Drums" for channel 0, "Unknown" for a
   * null name, and an empty string without a project or for a channel outside its tracks.
   */
  private String formatLabel(int ch) {
    if (project == null || ch < 0 || ch >= project.getTracks().size()) return "";
    MediaItem.UriMediaItem item = project.getTracks().get(ch);
    String itemName = item.getName();
    String name = itemName == null ? "Unknown" : itemName;
    return String.format(Locale.getDefault(), "%d %s", ch + 1, name);
  }

  private String formatNumber(int ch) {
    return String.format(Locale.getDefault(), "%d", ch + 1);
  }

  private WaveformData waveformAt(int channel) {
    return waveforms != null ? waveforms.getWaveform(channel) : null;
  }

  /**
   * A trim end of zero or more takes priority; otherwise the waveform length is used.
   */
  public double getEffectiveLength(int channel) {
    // -1 marks no project; a negative trim end falls through to the waveform length.
    if (project == null) return -1;
    double trim = project.getTrimEnd(channel);
    return trim >= 0 ? trim : getWaveformLength(channel);
  }

  public double getViewStart() {
    return viewport.getStartMillis();
  }

  public Mixdown.StemType getKind(int channel) {
    // The field is read once so the bounds check and the get use the same list even if load
    // replaces it in between.
    List<Mixdown.StemType> kinds = this.kinds;
    return channel >= 0 && channel < kinds.size() ? kinds.get(channel) : Mixdown.StemType.unknown;
  }

  public void refreshEffectRanges() {
    effectIndex.refresh();
  }

  public void setEffects(List<BaseEffect> effects) {
    effectIndex.setEffects(effects);
  }

  public double getTrimStart(int channel) {
    if (project == null) return 0;
    return project.getTrimStart(channel);
  }

  public int getWaveformCount() {
    return waveforms != null ? waveforms.results.size() : 0;
  }

  public Result getChannel(int position) {
    if (waveforms == null || position < 0 || position >= waveforms.results.size()) return null;
    return waveforms.results.get(position);
  }

  public double getStartTime(int ch) {
    return project == null ? 0 : project.getVisibleStart(ch);
  }

  public boolean isChannelActive(int position) {
    return waveforms != null && position >= 0 && position < waveforms.results.size()
        && waveforms.results.get(position).isSuccess();
  }

  public boolean isReady() {
    return project != null && project.isDerived();
  }

  /**
   * A position of an audible channel (or of no project) inside the main range, the view and the
   * total length that no active cut range covers.
   */
  public boolean isFreeAt(int channel, double positionSeconds) {
    boolean free = project == null || project.isAudible(channel);
    // The main range is half-open, while the view start and the total length are both inclusive
    // limits.
    free &= positionSeconds >= viewport.getMainStartPosition()
        && positionSeconds < viewport.getMainEndPosition();
    free &= positionSeconds >= getViewStart();
    free &= positionSeconds <= getTotalLength();
    // The synchronized cut-range scan runs only when every cheaper check has passed.
    if (free) {
      free = effectIndex.rangeAt(positionSeconds) == null;
    }
    return free;
  }

  public boolean hasWaveformData() {
    return waveforms != null && waveforms.hasQuality();
  }

  public String getLabel(int index) {
    // Indexes beyond the cached labels are formatted on demand, which gives an empty string for a
    // channel the project lacks.
    return index >= 0 && index < labels.size() ? labels.get(index) : formatLabel(index);
  }

  public Timeline getViewport() {
    return viewport;
  }

  /**
   * Largest per-window average level over all channels, with windows durationMillis long; 0 when
   * nothing is loaded.
   */
  public double getMaxLevel(double durationMillis) {
    if (waveforms == null) return 0;
    double maxLevel = 0;
    for (int i = 0; i < waveforms.results.size(); i++) {
      WaveformData waveform = this.waveformAt(i);
      if (waveform != null) {
        maxLevel = Math.max(maxLevel, waveform.maxAverageLevel(durationMillis));
      }
    }
    return maxLevel;
  }

  public double getAverageLevel(int channel, double startMillis, double endMillis) {
    WaveformResult data = this.waveforms;
    Mixdown project = this.project;
    if (data == null || project == null) {
      return -1;
    }
    // A channel beyond the project's tracks gets no lead-in.
    double leadIn = channel < project.getTracks().size()
        ? project.getOffset(channel) : 0;
    // A range wholly before the lead-in or starting after the track's end yields -1; otherwise it
    // is moved into waveform time, so with a 1000 ms offset the range 500..3000 becomes 0..2000.
    if (endMillis < leadIn) return -1;
    if (startMillis > data.getTrackDuration(channel) + leadIn) return -1;
    startMillis = Math.max(0, startMillis - leadIn);
    endMillis = Math.max(0, endMillis - leadIn);
    WaveformData waveform = waveformAt(channel);
    // A missing waveform for an in-range request counts as silence, 0, not -1.
    return waveform != null ? waveform.averageLevel(startMillis, endMillis) : 0;
  }

  public double getZoom() {
    return zoom;
  }

  public void setViewport(Timeline viewport) {
    this.viewport = viewport;
  }

  public void setZoom(double zoom) {
    this.zoom = zoom;
  }

  public void load(WaveformResult data, Mixdown model) {
    // The project is assigned first because formatLabel, called below, reads it.
    this.project = model;
    this.waveforms = data;
    // The caches are sized by waveform results, not tracks, and stay empty without a model, so
    // labels are then formatted on demand.
    int count = data != null ? data.results.size() : 0;
    List<String> nextLabels = new ArrayList<>(count);
    List<String> nextNumberLabels = new ArrayList<>(count);
    List<Mixdown.StemType> nextKinds = new ArrayList<>(count);
    if (model != null) {
      for (int i = 0; i < count; i++) {
        nextLabels.add(formatLabel(i));
        nextNumberLabels.add(formatNumber(i));
        nextKinds.add(model.getStem(i));
      }
    }
    labels = nextLabels;
    numberLabels = nextNumberLabels;
    kinds = nextKinds;
  }

  public String getNumberLabel(int index) {
    return index >= 0 && index < numberLabels.size() ? numberLabels.get(index) : formatNumber(index);
  }

  public double getViewEnd() {
    // The viewport's getFadeInMillis is used as the view width here, as in getViewWidth.
    return project == null ? 0 : (getViewStart() + viewport.getFadeInMillis());
  }

  public double getEndTime(int ch) {
    return project == null ? 0 : (getStartTime(ch) + project.getFadeIn(ch));
  }

  public double getViewWidth() {
    return viewport.getFadeInMillis();
  }

  public double getVisibleWidth() {
    return viewport.getFadeOutMillis();
  }

  public double getMaxScrollOffset() {
    // A total length shorter than the visible width gives a negative offset.
    return project == null ? 0 : (getTotalLength() - viewport.getFadeOutMillis());
  }

  public double getRemainingLength(int ch) {
    // The effective length, trim end or waveform, less the project's fade-out for that channel.
    return project == null ? 0 : (getEffectiveLength(ch) - project.getFadeOut(ch));
  }

  public double getWaveformLength(int ch) {
    WaveformData wf = this.waveformAt(ch);
    // 20000 ms stands in when there is no waveform for the channel or no project.
    return wf != null && project != null ? wf.getDurationMillis() : 20000.0;
  }

  public double getLeadIn(int channel) {
    return project == null ? 0 : project.getOffset(channel);
  }

  public double getTotalLength() {
    if (project == null || waveforms == null) return 0;
    // A viewport end of zero or more overrides the waveforms' duration; a negative end means no
    // override.
    double end = viewport.getEndMillis();
    return end >= 0 ? end : waveforms.getDuration();
  }
}
