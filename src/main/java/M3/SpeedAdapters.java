/*
 * Keeps two spinner adapters over a timeline's segment keys. The first list puts an "all" label
 * before the keys, and the second puts a "none" label after them. refresh rebuilds both lists from
 * the timeline and notifies both adapters. Both adapters use the same item layout and the same
 * drop-down layout.
 */
package M3;

import app.effects.params.Timeline;
import app.effects.params.TimelineItem;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.gartetec.speedadjuster.R;

import java.util.ArrayList;
import java.util.List;

public class SpeedAdapters {

    private final String allLabel;
    private final String noneLabel;
    private final List<String> items;
    private final ArrayAdapter<String> adapter;
    private final List<String> dropDownItems;
    private final ArrayAdapter<String> dropDownAdapter;

    public SpeedAdapters(Context context, int spinnerLayout) {
        this.allLabel = context.getString(R.string.menu_all);
        this.noneLabel = context.getString(R.string.change_none);
        // The capacity of 20 is only a sizing hint, and the list grows past it.
        this.items = new ArrayList(20);
        this.adapter = new ArrayAdapter<>(context, spinnerLayout, android.R.id.text1, items);
        this.adapter.setDropDownViewResource(R.layout.speedslider_spinner_dropdown);
        this.dropDownItems = new ArrayList(20);
        this.dropDownAdapter = new ArrayAdapter<>(context, spinnerLayout, android.R.id.text1, dropDownItems);
        this.dropDownAdapter.setDropDownViewResource(R.layout.speedslider_spinner_dropdown);
    }

    public SpinnerAdapter getAdapter() {
        return this.adapter;
    }

    public SpinnerAdapter getDropDownAdapter() {
        return this.dropDownAdapter;
    }

    public void refresh(Timeline timeline) {
        // The change test looks only at the segment count against items minus the leading "all"
        // entry, e.g. 3 segments with 4 items skips the rebuild. On the first call items is empty,
        // so -1 never matches and the lists are built.
        if (timeline.getSegmentCount() != items.size() - 1) {
            items.clear();
            items.add(allLabel);
            for (TimelineItem track : timeline.getSegments()) {
                items.add(track.getKey());
            }
            adapter.notifyDataSetChanged();
            dropDownItems.clear();
            for (TimelineItem track : timeline.getSegments()) {
                dropDownItems.add(track.getKey());
            }
            dropDownItems.add(noneLabel);
            dropDownAdapter.notifyDataSetChanged();
        }
    }
}
