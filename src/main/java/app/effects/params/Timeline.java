/*
 * Keeps a position-sorted list of markers (segments) and a list of selections, each holding up to
 * two markers as its first and second end. Every add, move or removal re-sorts the list, rewrites
 * each segment's index and tells each selection, which may re-order or shift its ends and notify
 * its listener. The main selection exists in every instance and drives the fade parameters and the
 * snap and step-back searches, but only while enabled is set. saveState and applyState convert
 * markers and selection ends to and from UndoData, matching by UUID.
 */
package app.effects.params;

import util.ListMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

// Named segment markers on a timeline; a selection spans two of the markers
public class Timeline implements FadeFilter.FadeParams {

    /**
     * ID given to the main selection when there is no source timeline to copy it from.
     */
    private static final UUID ROOT_ID = new UUID(0, -10L);
    private final Selection mainSelection;
    private final List<Selection> selections = new ArrayList<>();
    /**
     * Kept sorted by position; after sortSegments each segment's index equals its place in this
     * list.
     */
    private final ArrayList<Segment> segments = new ArrayList<>(20);
    private final Comparator<Segment> positionComparator = (o1, o2) -> Double.compare(o1.position, o2.position);
    /**
     * Upper limit for valid positions; stays 0 until setDuration receives a positive value.
     */
    private double duration;
    private boolean enabled;
    /**
     * Fade-in and fade-out lengths, stored rounded and clamped at zero.
     */
    private long startTime;
    private long endTime;
    private double startBound = 0;
    /**
     * Returned unchanged as end millis; -1 until setEndBound is called.
     */
    private double endBound = -1;

    public Timeline() {
        // The main selection is always the first registered and starts with both ends null.
        mainSelection = new Selection(ROOT_ID, this);
        selections.add(mainSelection);
    }

    /**
     * With updateAlways false the position must lie within 0..duration, otherwise nothing changes
     * and false is returned. The list is re-sorted before selections are told, so indices are
     * current when they re-order their ends.
     */
    private boolean moveItem(TimelineItem segment, double newPos, boolean updateAlways) {
        if (updateAlways || isValidPosition(newPos)) {
            // A TimelineItem not created by this class fails this cast with a ClassCastException.
            Segment rngSeg = (Segment) segment;
            rngSeg.setPosition(newPos);
            sortSegments();
            for (Selection selection : selections) {
                selection.onSegmentMoved(rngSeg);
            }
            return true;
        } else return false;
    }

    private void sortSegments() {
        // The sort is stable, so markers at equal positions keep their relative order; setIndex
        // clears a segment's cached label only when its index really changes.
        Collections.sort(segments, positionComparator);
        for (int i=0; i< segments.size(); i++) {
            Segment segment = segments.get(i);
            segment.setIndex(i);
        }
    }

    private boolean isValidPosition(double newPosition) {
        // Both ends are inclusive: 0 and duration itself are valid.
        return !(newPosition < 0) && !(newPosition > duration);
    }

    // First segment more than 40 after the given position, still before the main selection's end
    public double findSnapPosition(double currentPosition) {
        // When disabled this is Double.MAX_VALUE, so the scan may cover every segment.
        double minSelectPointPosition = getMainEndPosition();
        for (Object obj : segments) {
            Segment segment = (Segment) obj;
            // Segments are sorted, so the first one at or past the main end stops the scan.
            if (segment.getValue() >= minSelectPointPosition) {
                break;
            } else {
                // Example: from 100, segments at 120 and 150 give 150, since 120 is not more than
                // 40 ahead.
                if (segment.getValue() > currentPosition + 40) {
                    return segment.position;
                }
            }
        }
        // No candidate: fall back to the main start, which is 0 when disabled.
        return getMainStartPosition();

    }

    /**
     * Returns null for the last segment; an item not in the list gives indexOf -1, so the first
     * segment is returned, or null when the list is empty.
     */
    public Segment nextSegment(TimelineItem segment) {
        int index = segments.indexOf(segment) + 1;
        if (index == segments.size()) {
            return null;
        } else {
            return segments.get(index);
        }
    }

    // Last segment more than 300 before the given position; wraps to the end when before the main start
    public double findPositionBefore(double startPosition) {
        double minSelectPoint = getMainStartPosition();
        // Example with main start 0: from 250, 250 - 300 <= 0, so the search wraps to the end;
        // from 500 it looks for the last segment below 200.
        if (startPosition - 300 <= minSelectPoint) {
            if (segments.size() > 0) {
                if (enabled) {
                    // While enabled, wrapping lands on the segment just before the main end; a
                    // main end that is unset or at index 0 falls through to the very last segment.
                    Integer mainEndIndex = getMainEndIndex();
                    if (mainEndIndex != null && mainEndIndex > 0) {
                        return segments.get(mainEndIndex - 1).position;
                    }
                }
                return segments.get(segments.size() - 1).position;
            }
            return minSelectPoint;
        } else {
            Segment previousItem = null;
            // Sorting lets the scan stop at the first segment not below the threshold.
            for (Object obj : segments) {
                Segment segment = (Segment) obj;
                if (segment.getValue() < startPosition - 300) {
                    previousItem = segment;
                } else {
                    break;
                }
            }
            // Returns 0, not the main start, when no segment lies far enough back.
            return previousItem != null ? previousItem.position : 0;
        }
    }

    /**
     * Returns null for the first segment and for an item not in the list, whose index becomes -2.
     */
    public Segment previousSegment(TimelineItem segment) {
        int index = segments.indexOf(segment) - 1;
        if (index < 0)
            return null;
        else {
            return segments.get(index);
        }
    }

    public boolean moveSegment(TimelineItem segment, double newPos) {
        return moveItem(segment, newPos, false);
    }

    /**
     * The new selection starts empty and receives move and remove callbacks until detach; a
     * repeated UUID adds a second selection, and applyState then addresses only the later one.
     */
    public Selection addSelection(UUID selectionId) {
        Selection selection = new Selection(selectionId, this);
        selections.add(selection);
        return selection;
    }

    /**
     * The index refers to the sorted list; null or out of range clears that end.
     */
    public void setMainStartIndex(Integer index) {
        mainSelection.setFirstIndex(index);
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setMainEndIndex(Integer index) {
        mainSelection.setSecondIndex(index);
    }


    public void setDuration(double value) {
        if (value <= 0)
            return;
        duration = value;
    }

    public void setStartTime(double value) {
        // Rounded to the nearest whole number and clamped at 0: -3.4 becomes 0 and 12.6 becomes
        // 13.
        this.startTime = Math.max(0, Math.round(value));
    }

    public void setEndTime(double value) {
        this.endTime = Math.max(0, Math.round(value));
    }

    /**
     * An out-of-range position returns false before the name is touched; otherwise the name
     * changes (clearing the cached title) only if it differs, and the move skips moveItem's own
     * range check.
     */
    public boolean updateSegment(TimelineItem segment, String name, double newPos) {
        if (newPos < 0 || newPos > duration)
            return false;
        Segment rngSeg = (Segment) segment;
        if (!java.util.Objects.equals(rngSeg.name, name)) {
            rngSeg.setName(name);
        }
        return moveItem(rngSeg, newPos, true);
    }

    public void setEndBound(double maxSelectPoint) {
        this.endBound = maxSelectPoint;
    }

    public void setStartBound(double minSelectPoint) {
        this.startBound = minSelectPoint;
    }

    @Override
    public double getDurationMillis() {
        return duration;
    }

    @Override
    public double getEndMillis() {
        return endBound;
    }

    @Override
    public double getStartMillis() {
        return startBound;
    }

    @Override
    public long getFadeOutMillis() {
        return endTime;
    }


    @Override
    public long getFadeInMillis() {
        return startTime;
    }

    /**
     * Random UUID and empty title; the position is not range-checked.
     */
    public TimelineItem addSegment(double value) {
        return insertSegment(UUID.randomUUID(), "", value);
    }

    public TimelineItem insertSegment(UUID id, String title, double position) {
        // The current size is a provisional index; sortSegments assigns the real one.
        Segment segment = new Segment(id, title, segments.size(), position);
        segments.add(segment);
        sortSegments();
        // Selections keep their ends, since they hold item references rather than indices; they
        // only notify listeners.
        for (Selection selection : selections) {
            selection.refresh();
        }
        return segment;
    }

    public List<TimelineItem> getSegments() {
        // Read-only view over the live list, so it reflects later sorting and removals.
        return Collections.unmodifiableList(segments);
    }

    public void applyState(UndoData state) {
        List<SegmentData> segmentDatas = state.getMarkers();
        // Existing segments are reused by UUID, so selections holding them keep valid references.
        Map<UUID, Segment> segmentMap = new HashMap<>();
        for (Segment segment : segments) {
            segmentMap.put(segment.getId(), segment);
        }

        Set<UUID> retainedIds = new HashSet<>();
        List<Segment> newSegments = new ArrayList<>();

        for (SegmentData segmentData : segmentDatas) {
            UUID id = segmentData.getId();
            Segment existingSegment = segmentMap.get(id);
            if (existingSegment != null) {

                existingSegment.setName(segmentData.getName());
                // Positions change in place; the list is re-sorted only once, after removals and
                // additions.
                existingSegment.setPosition(segmentData.getValue());

                retainedIds.add(id);
            } else {

                Segment newSegment = new Segment(id, segmentData.getName(), segments.size(), segmentData.getValue());
                newSegments.add(newSegment);
                retainedIds.add(id);
            }
        }

        // Segments missing from the state are dropped; each selection moves its ends to neighbours
        // first, while the segment is still in the list, using the list's current, not yet
        // re-sorted order.
        Iterator<Segment> iterator = segments.iterator();
        while (iterator.hasNext()) {
            Segment segment = iterator.next();
            if (!retainedIds.contains(segment.getId())) {

                for (Selection selection : selections) {
                    selection.removeSegment(segment);
                }
                iterator.remove();
            }
        }

        // New segments join only after removal, so they are never removed; one sort then fixes
        // order and indices.
        segments.addAll(newSegments);
        sortSegments();


        Map<UUID, TimelineItem> idToSegmentMap = new HashMap<>();
        for (Segment segment : segments) {
            idToSegmentMap.put(segment.getId(), segment);
        }

        Map<UUID, Selection> idToSelectionMap = new HashMap<>();
        for (Selection selection : selections) {
            idToSelectionMap.put(selection.selectionId, selection);
        }
        // getFromId picks the selection, getId gives its first end and getToId its second. Unknown
        // selections are skipped, and an ID that matches no segment clears that end.
        for (Object obj : state.getFromTo()) {
            EffectLink selData = (EffectLink) obj;
            Selection selection = idToSelectionMap.get(selData.getFromId());
            if (selection != null) {
                TimelineItem firstItem = null;
                TimelineItem secondItem = null;

                if (selData.getId() != null) {
                    firstItem = idToSegmentMap.get(selData.getId());
                }

                if (selData.getToId() != null) {
                    secondItem = idToSegmentMap.get(selData.getToId());
                }

                // Each setter may move the other end when both would name the same segment, so the
                // second call can shift the first end set here.
                selection.setFirstIndex(indexOfSegment(firstItem));
                selection.setSecondIndex(indexOfSegment(secondItem));
            }
        }

    }

    /**
     * Captures every segment in sorted order and every selection, main included.
     */
    public UndoData saveState() {
        List markerData = ListMapper.map(segments, o -> SegmentData.of((TimelineItem) o));

        List selectionData = ListMapper.map(selections, o -> EffectLink.of(o));
        return UndoData.create(markerData, selectionData);
    }

    public int getSegmentCount() {
        return segments.size();
    }

    /**
     * The parameter shadows the field, hence this.segments. Selections are told before each
     * removal so neighbour lookups still find the segment; an item not in the list still notifies
     * selections but causes no re-sort.
     */
    public void removeSegments(List segments) {
        for (Object obj : segments) {
            TimelineItem item = (TimelineItem) obj;
            for (Object selection : selections) {
                ((Selection) selection).removeSegment(item);
            }
            if (this.segments.remove(item))
                sortSegments();
        }
    }

    /**
     * Clears every selection's ends, notifying listeners, before dropping all segments; selections
     * stay registered.
     */
    public void clearSegments() {
        for (Object obj : selections) {
            Selection selection = (Selection) obj;
            selection.clear();
        }
        this.segments.clear();
    }

    public TimelineItem getSegment(int index) {
        return (TimelineItem) segments.get(index);
    }

    /**
     * Null gives null; a segment not in the list gives -1.
     */
    public Integer indexOfSegment(TimelineItem secondItem) {
        return secondItem != null ? segments.indexOf(secondItem) : null;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public TimelineItem getMainStart() {
        return this.mainSelection.getFirst();
    }

    public Integer getMainStartIndex() {
        return indexOfSegment(this.mainSelection.getFirst());
    }

    public double getMainStartPosition() {
        // While disabled the main range is unbounded: start 0 here, end Double.MAX_VALUE below.
        return enabled ? this.mainSelection.getFirstPosition() : 0;
    }

    public TimelineItem getMainEnd() {
        return mainSelection.getSecond();
    }

    public Integer getMainEndIndex() {
        return indexOfSegment(mainSelection.getSecond());
    }

    public double getMainEndPosition() {
        return enabled ? mainSelection.getSecondPosition() : Double.MAX_VALUE;
    }

    /**
     * Holds up to two segment references; after ordering, first lies at or before second by
     * position. References survive re-sorting, so indices are looked up on demand.
     */
    public class Selection {
        /**
         * At most one listener; null means changes go unreported.
         */
        SelectionListener listener = null;

        public final UUID selectionId;
        private TimelineItem first;
        private TimelineItem second;
        final Timeline owner;


        public Selection(UUID selectionId, Timeline owner) {
            first = null;
            second = null;
            this.selectionId = selectionId;
            this.owner = owner;
        }

        private void orderSelection() {
            // Swaps only when both ends exist and second is strictly before first; equal positions
            // keep the current order.
            if (first != null && second != null && second.getValue() < first.getValue()) {
                TimelineItem temp = first;
                first = second;
                second = temp;
            }
        }

        private void notifyListener() {
            if (listener != null) {
                listener.onSelectionChanged(this);
            }
        }

        public void clear() {
            first = null;
            second = null;
            notifyListener();
        }


        public TimelineItem getFirst() {
            return first;
        }

        public double getFirstPosition() {
            // An unset first end reads as 0.
            return first != null ? first.getValue() : 0.0;
        }

        public Timeline getOwner() {
            return owner;
        }

        public void refresh() {
            notifyListener();
        }

        public void removeSegment(TimelineItem segment) {
            // A removed first end moves to the previous segment and a removed second end to the
            // next, null at the list edge; the owner's lookups use indexOf, so this must run
            // before the segment leaves the list.
            if (first == segment) {
                first = owner.previousSegment(segment);
            }
            if (second == segment) {
                second = owner.nextSegment(segment);
            }
            notifyListener();
        }

        public void onSegmentMoved(TimelineItem segment) {
            // The listener is notified on every move, even of segments that are not ends.
            if (first == segment || second == segment) {
                orderSelection();
            }
            notifyListener();
        }

        /**
         * Drops the listener and unregisters from the enclosing timeline, so later segment changes
         * no longer reach this selection.
         */
        public void detach() {
            listener = null;
            selections.remove(this);
        }

        public void setFirstIndex(Integer index) {
            TimelineItem old = first;
            // A null, negative or too-large index clears the end.
            if (index == null || index < 0 || index >= owner.getSegmentCount()) {
                first = null;
            } else {
                TimelineItem potentialFirst = owner.getSegment(index);
                first = potentialFirst;
                // Example: with ends at indices 2 and 5, setFirstIndex(5) sets first to 5 and
                // pushes second to 6, or null if 5 is last.
                if (first == second) {
                    second = owner.nextSegment(first);
                } else {
                    orderSelection();
                }
            }
            // Compares references, so re-setting the same segment sends no notification.
            if (old != first)
                notifyListener();
        }

        public void setListener(SelectionListener selectionListener) {
            this.listener = selectionListener;
        }

        public void setSecondIndex(Integer index) {
            TimelineItem old = second;
            if (index == null || index < 0 || index >= owner.getSegmentCount()) {
                second = null;
            } else {
                TimelineItem potentialSecond = owner.getSegment(index);
                second = potentialSecond;
                // Mirror of setFirstIndex: choosing the current first pulls first back to the
                // previous segment.
                if (first == second) {
                    first = owner.previousSegment(second);
                } else {
                    orderSelection();
                }
            }
            if (old != second)
                notifyListener();
        }

        public TimelineItem getSecond() {
            return second;
        }

        public double getSecondPosition() {
            // An unset second end reads as Double.MAX_VALUE, meaning no upper limit.
            return second != null ? second.getValue() : Double.MAX_VALUE;
        }

        public double getDurationMillis() {
            return Timeline.this.duration;
        }

        /**
         * Used by the copy constructor to set both ends at once, with no ordering or notification.
         */
        Selection(UUID selectionId, Timeline owner, TimelineItem first, TimelineItem second) {
            this.owner = owner;
            this.selectionId = selectionId;
            this.first = first;
            this.second = second;
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(Selection selection);
    }

    /**
     * Copies settings, segments and the main selection only; other selections and listeners are
     * not carried over. A null source gives an empty timeline like the no-argument constructor.
     */
    public Timeline(Timeline source) {
        if (source != null) {
            this.duration = source.duration;
            this.enabled = source.enabled;
            this.startBound = source.startBound;
            this.endBound = source.endBound;
            this.startTime = source.startTime;
            this.endTime = source.endTime;


            Segment newFirst = null;
            Segment newSecond = null;
            for (Object obj : source.segments) {
                Segment sourceSegment = (Segment) obj;
                // New objects with the same UUID, name, index and position; the source list is
                // sorted, so indices stay valid without a re-sort, and the main ends are matched
                // by identity.
                Segment segment = new Segment(sourceSegment.getId(), sourceSegment.name, sourceSegment.index, sourceSegment.position);
                segments.add(segment);
                if (sourceSegment == source.mainSelection.getFirst()) {
                    newFirst = segment;
                }
                if (sourceSegment == source.mainSelection.getSecond()) {
                    newSecond = segment;
                }
            }
            mainSelection = new Selection(source.mainSelection.selectionId, this, newFirst, newSecond);
        } else {
            mainSelection = new Selection(ROOT_ID, this);
        }

        selections.add(mainSelection);

    }

    /**
     * The only TimelineItem this class creates; the other members cast TimelineItem arguments back
     * to it.
     */
    private static class Segment implements TimelineItem {
        private final UUID uuid;
        private String name;
        /**
         * Truncated title, computed lazily and cleared by setName.
         */
        private String cachedName = null;
        private int index;
        private double position;
        private String label;

        Segment(UUID id, String name, int index, double position) {
            this.uuid = id;
            this.name = name;
            this.index = index;
            this.position = position;
        }

        private void updateLabel() {
            // One-based: index 0 gives "1"; digits follow the default locale.
            label = String.format(Locale.getDefault(), "%d", index + 1);
        }

        @Override
        public UUID getId() {
            return uuid;
        }

        @Override
        public String getTitle() {
            if (cachedName == null) {
                // Names over 10 characters are cut to 10 plus "...", so a 12-character name yields
                // a 13-character title.
                if (name.length() > 10) {
                    cachedName = name.substring(0, 10) + "...";
                } else {
                    cachedName = name;
                }
            }
            return cachedName;
        }

        @Override
        public String getKey() {
            if (label == null) {
                updateLabel();
            }
            return label;
        }

        @Override
        public double getValue() {
            return position;
        }

        @Override
        public int getIndex() {
            return index;
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        public void setName(String name) {
            this.name = name;
            cachedName = null;
        }

        public void setPosition(double v) {
            this.position = v;
        }

        void setIndex(int i) {
            if (i != this.index) {
                this.index = i;
                label = null;
            }
        }

        /**
         * Returns the full name, unlike getTitle.
         */
        @Override
        public String name() {
            return name;
        }

    }

}
