package com.brarotro.qwnw.ui.listners;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ExpandableListView;

/**
 * Class to handle group clicks and expansion of an expandable list,
 * keeping only one group expanded at a time
 */
public class ExpendableCardViewClickListener implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener{
	
	private static final String TAG=ExpendableCardViewClickListener.class.getName();
	
	ExpandableListView mExpandableListView;
	
	/**
	 * -1 while no group is expanded, matching no real group.
	 */
	int previousGroup=-1;
	
	boolean isAnyListExpanded=false;
	
	Context mContext;

    public ExpendableCardViewClickListener(ExpandableListView expandableListView, Context context) {
        //constructor to initialise global variables
        mExpandableListView=expandableListView;
        mContext=context;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Log.d(TAG, "Group clicked");

        //clicking the previously expanded group collapses it
        if(previousGroup==groupPosition){
            Log.d(TAG,"No group expanded");
            isAnyListExpanded=false;
            previousGroup=-1;
        }else{
            isAnyListExpanded=true;
        }

	    // Hides the soft keyboard on any group tap; needs the view's window token and a context.
	    if(v!=null && mContext!=null){
            InputMethodManager inputMethodManager=(InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // Returning false lets the list still do its default expand or collapse.
        return false;
    }

    @Override
    public void onGroupExpand(int groupPosition) {
        //to collapse previously expanded groups
        Log.d(TAG, "onGroupExpand called");
        // Collapsing the earlier group keeps at most one group open.
        if(groupPosition!=previousGroup){
            mExpandableListView.collapseGroup(previousGroup);
        }
        // Updated after the collapse so the call above targets the old group.
        previousGroup=groupPosition;

    }

    public int getPreviousGroup(){
        return previousGroup;
    }

    public boolean isAnyListExpanded(){
        return isAnyListExpanded;
    }
}
