/*
 * Extends ActivityNFCNoCreds with view binding and intent builders. onCreate installs its own
 * OnViewChangedNotifier while init_ registers this activity, restores the previous notifier, then
 * sets the layout. Each setContentView override then notifies, which makes onViewChanged find
 * done_button and run main. IntentBuilder_ starts this class from a Context or a Fragment, sending
 * results to the fragment when one was given.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brarotro.qwnw.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityNFCNoCreds_
  extends ActivityNFCNoCreds
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  public void onCreate(Bundle bundle)
  {
    // The swap makes the registration in init_ land on this activity's notifier; the old one is
    // put back right after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(bundle);
    super.onCreate(bundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Setting the layout after super.onCreate fires the notifier, which binds the button and calls
    // main.
    setContentView(R.layout.activity_nfc_no_creds);
  }

  private void init_(Bundle bundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams layoutParams)
  {
    super.setContentView(view, layoutParams);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public void setContentView(View view)
  {
    super.setContentView(view);
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static IntentBuilder_ intent(Context context)
  {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(Fragment fragment)
  {
    return new IntentBuilder_(fragment);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK; on SDK levels below 5 a first, non-repeated back press calls
    // onBackPressed, and the event still goes to super.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  public void onViewChanged(HasViews hasViews)
  {
    this.button = (Button)hasViews.findViewById(R.id.done_button);
    // main runs each time a content view is set, so a second setContentView adds another click
    // listener setup.
    main();
  }

  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
  {
    private Fragment fragment_;

    public IntentBuilder_(Context context)
    {
      super(context, ActivityNFCNoCreds_.class);
    }

    public IntentBuilder_(Fragment fragment)
    {
      // Uses the fragment's host activity as the Context, so the fragment must be attached when
      // the builder is made.
      super(fragment.getActivity(), ActivityNFCNoCreds_.class);
      this.fragment_ = fragment;
    }

    public void startForResult(int requestCode)
    {
      // Going through the fragment delivers the result to the fragment's onActivityResult instead
      // of only the host activity's.
      if (this.fragment_ != null)
        this.fragment_.startActivityForResult(this.intent, requestCode);
      else
        super.startForResult(requestCode);
    }
  }
}
