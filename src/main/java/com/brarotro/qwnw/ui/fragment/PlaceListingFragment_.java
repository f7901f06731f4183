/*
 * Binds PlaceListingFragment's views once its layout exists, then runs processdata. onCreate
 * registers this fragment on its own view-change notifier. onCreateView inflates
 * fragment_place_listing_qwnet when the superclass returns no view. onViewCreated then fires the
 * notifier, which calls onViewChanged to look up the three views. The nested builder creates
 * instances with their arguments already set.
 */
package com.brarotro.qwnw.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarotro.qwnw.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlaceListingFragment_
    extends PlaceListingFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier slot points at this fragment's notifier while init_ registers the
        // listener and super.onCreate runs, and is then restored, so the registration lands on
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static PlaceListingFragment_.FragmentBuilder_ builder() {
        return new PlaceListingFragment_.FragmentBuilder_();
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because contentView_ is set
        // only in between.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_place_listing_qwnet, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        errorMessage = ((TextView) hasViews.findViewById(R.id.no_place_msg));
        mNoPlaceLinearLayout = ((LinearLayout) hasViews.findViewById(R.id.noplace));
        mPlacesListView = ((ListView) hasViews.findViewById(R.id.placesListView));
        // processdata runs each time a view is created, so a recreated view rebuilds its list and
        // adapter from the arguments.
        processdata();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PlaceListingFragment_.FragmentBuilder_, PlaceListingFragment>
    {


        @Override
        public PlaceListingFragment build() {
            PlaceListingFragment_ fragment_ = new PlaceListingFragment_();
            // args is the Bundle filled through FragmentBuilder; it becomes the fragment's
            // arguments, which processdata reads.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
