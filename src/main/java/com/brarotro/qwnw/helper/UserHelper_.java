/*
 * Wraps UserHelper so its request work runs off the calling thread and its result callbacks run on
 * the main thread. The three request methods (rejectPayment, reportIssue, loadPendingPayments)
 * hand the superclass call to BackgroundExecutor. The six onSuccess/onFailure methods post the
 * superclass call to a Handler on the main Looper, so listeners may touch views. Instances come
 * only from getInstance_, and rebind swaps the held context.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse;
import com.brarotro.qwnw.callbacks.PendingPaymentsListener;
import com.brarotro.qwnw.callbacks.PlaceListener;

import org.androidannotations.api.BackgroundExecutor;

public final class UserHelper_
  extends UserHelper
{
  private Context context_;
  /**
   * Bound to the main Looper when the object is built, so every posted Runnable runs on the UI
   * thread whichever thread calls the callback.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  private UserHelper_(Context context)
  {
    this.context_ = context;
    init_();
  }

  public static UserHelper_ getInstance_(Context context)
  {
    // Builds a new object on every call; no instance is cached, so two calls never share state.
    return new UserHelper_(context);
  }

  private void init_()
  {
  }

  /**
   * Only replaces context_, since init_ does nothing; the handler and any queued work are kept.
   */
  public void rebind(Context context)
  {
    this.context_ = context;
    init_();
  }

  @Override
  public void onFailureRejectPayment(final PlaceListener.OnRejectBillListener listener, final String message)
  {
    // The post defers the call: this method returns at once, and the listener runs later, after
    // earlier posts in the queue.
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        // The explicit super call reaches the parent's logic; calling the plain method name here
        // would re-enter this override and post again forever.
        UserHelper_.super.onFailureRejectPayment(listener, message);
      }
    });
  }

  @Override
  public void onSuccessReportIssue(final PlaceListener.OnReportIssueListener listener, final BaseResponse findModesOfPaymentResponse)
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        UserHelper_.super.onSuccessReportIssue(listener, findModesOfPaymentResponse);
      }
    });
  }

  @Override
  public void onSuccessRejectPayment(final PlaceListener.OnRejectBillListener listener, final BaseResponse findModesOfPaymentResponse)
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        UserHelper_.super.onSuccessRejectPayment(listener, findModesOfPaymentResponse);
      }
    });
  }

  @Override
  public void onSuccessPendingPaymentsLoad(final PendingPaymentsListener.OnPendingPaymentsLoadListener listener, final PendingPaymentsResponse pendingPaymentsResponse)
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        UserHelper_.super.onSuccessPendingPaymentsLoad(listener, pendingPaymentsResponse);
      }
    });
  }

  @Override
  public void onFailurePendingPaymentsLoad(final PendingPaymentsListener.OnPendingPaymentsLoadListener listener, final String message)
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        UserHelper_.super.onFailurePendingPaymentsLoad(listener, message);
      }
    });
  }

  @Override
  public void onFailureReportIssue(final PlaceListener.OnReportIssueListener listener, final String message)
  {
    this.handler_.post(new Runnable()
    {
      public void run()
      {
        UserHelper_.super.onFailureReportIssue(listener, message);
      }
    });
  }

  @Override
  public void rejectPayment(final PlaceListener.OnRejectBillListener listener, final Bundle bundle)
  {
    // The superclass request body runs on an executor thread, so the caller returns before the
    // request completes and its results arrive through the posted callbacks.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          UserHelper_.super.rejectPayment(listener, bundle);
          return;
        }
        catch (Throwable e)
        {
          // Any Throwable, including Errors, is passed to the process-wide default handler instead
          // of being silently lost on the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void reportIssue(final PlaceListener.OnReportIssueListener listener, final Bundle bundle)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          UserHelper_.super.reportIssue(listener, bundle);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void loadPendingPayments(final PendingPaymentsListener.OnPendingPaymentsLoadListener listener, final Bundle bundle)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "")
    {
      public void execute()
      {
        try
        {
          UserHelper_.super.loadPendingPayments(listener, bundle);
          return;
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
