/*
 * Lists separation jobs from the track repository in three sections: in progress, idle after a
 * ready text row, and failed after a second text row. onAttach builds the sectioned adapter and
 * subscribes to the settings list once. Each emission filters all three sections again and shows
 * or hides the text rows and the empty view. onCreateView sets up the toolbar and attaches that
 * adapter to the list. A tap on a row in any section goes to startSeparation, which cancels the
 * separator work for that item's id.
 */
package com.gartetec.speedadjuster.separation;

import app.list.ItemListAdapter;
import app.list.SectionedAdapter;
import app.list.TextItemAdapter;
import app.list.ToggleableItemAdapter;

import livedata.LiveDataObservable;

import util.ListMapper;

import app.resources.BaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gartetec.speedadjuster.R;
import com.gartetec.speedadjuster.ServiceLocator;

import java.util.List;

public class SeparationFragment extends BaseFragment {

    private ItemListAdapter downloadingSection;
    private ItemListAdapter pendingSection;
    private ItemListAdapter readySection;
    private SectionedAdapter adapter;
    private TextView emptyView;

    /**
     * Cancels SeparatorWorker work keyed by the job id; all three row handlers below come here.
     */
    private void startSeparation(SeparationStatus settings) {
        SeparatorWorker.cancel(getContext(), settings.getId());
    }

    private void onSeparateClicked(View view, SeparationStatus settings) {
        startSeparation(settings);
    }

    private void onSeparateTapped(View view, SeparationStatus settings) {
        startSeparation(settings);
    }

    private void onSeparateLongPressed(View view, SeparationStatus settings) {
        startSeparation(settings);
    }

    /**
     * Each emission replaces the whole item set of every section, and a text row is shown only
     * when the section after it has items.
     */
    private void updateSections(ToggleableItemAdapter readySectionFooter, ToggleableItemAdapter pendingSectionFooter, List<SeparationStatus>allSettings) {
        downloadingSection.setItems(
                ListMapper.filter(
                        allSettings,
                        SeparationStatus::isInProgress));

        var readyItemList = ListMapper.filter(
                allSettings,
                SeparationStatus::isIdle);
        readySection.setItems(readyItemList);
        // The ready text row is hidden when the filter gives null or no items.
        if (readyItemList != null && !readyItemList.isEmpty()) {
            readySectionFooter.show();
        } else {
            readySectionFooter.hide();
        }


        var pendingItemList = ListMapper.filter(
                allSettings,
                SeparationStatus::isFailed);
        pendingSection.setItems(pendingItemList);
        if (pendingItemList != null && !pendingItemList.isEmpty()) {
            pendingSectionFooter.show();
        } else {
            pendingSectionFooter.hide();
        }

        // emptyView is set only in onCreateView, and the subscription made in onAttach can emit
        // before that, so a null view is skipped; the empty state depends on the full list, not on
        // one section.
        if (allSettings != null && emptyView != null) {
            emptyView.setVisibility(allSettings.isEmpty() ? View.VISIBLE : View.GONE);
        }


    }

    /**
     * Removes this fragment from the router's stack.
     */
    private void onNavigateUp(View view) {
        getRouter().popController(this);
    }

    @Override
    protected void onAttach(Context context) {
        super.onAttach(context);
        // This guard keeps a second attach from building new adapters and subscribing again.
        if (adapter == null) {
            // The numbers 1 to 5 differ for each section; for the three delegates they are the
            // view type.
            this.downloadingSection = new ItemListAdapter(new SeparationViewHolder.SeparationItemDelegate(
                    1,
                    (view, item) -> {
                        onSeparateClicked(view, (SeparationStatus) item);
                    }), null);


            this.readySection = new ItemListAdapter(new SeparationViewHolder.SeparationItemDelegate(
                    2,
                    (view, item) -> {
                        onSeparateTapped(view, (SeparationStatus) item);
                    }), null);

            this.pendingSection = new ItemListAdapter(new SeparationViewHolder.SeparationItemDelegate(
                    3,
                    (view, item) -> {
                        onSeparateLongPressed(view, (SeparationStatus) item);
                    }), null);


            var readySectionFooter = new TextItemAdapter(4, R.string.separation_ready);
            var pendingSectionFooter = new TextItemAdapter(5, R.string.edit_header_songs);
            // Sections are added in this order: in progress, ready text row, idle items, second
            // text row, failed items.
            adapter = new SectionedAdapter().
                    addSection(downloadingSection)
                    .addSection(readySectionFooter)
                    .addSection(readySection)
                    .addSection(pendingSectionFooter)
                    .addSection(pendingSection);

            var store = ServiceLocator.getTrackRepository(getContext());
            var settings = store.getSettings();
            // The cast assumes the store emits a List of SeparationStatus.
            settings.subscribe(LiveDataObservable.scopeOf(this),
                    (allSettings) -> updateSections(readySectionFooter, pendingSectionFooter, (List<SeparationStatus>) allSettings));
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_separation, container, false);
        var toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.separation_title);
        toolbar.setNavigationOnClickListener(SeparationFragment.this::onNavigateUp);
        var listView = (RecyclerView) view.findViewById(R.id.child_list_view);
        listView.setLayoutManager(new LinearLayoutManager(listView.getContext()));
        // The adapter comes from onAttach, and the same adapter is attached again whenever the
        // view is rebuilt.
        listView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.no_items);
        return view;
    }

}
