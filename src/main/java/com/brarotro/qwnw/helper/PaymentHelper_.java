/*
 * Wraps PaymentHelper so that its payment and recharge work and its result callbacks each run on a
 * suitable thread. Each request method, such as paymentUsingNewCard, findModesOfPayment or
 * droppedPayment, hands the superclass call to BackgroundExecutor and returns at once. Each
 * onSuccess/onFailure override posts the superclass callback onto the main looper through one
 * shared Handler. When superclass request code reports its outcome through these callback methods,
 * virtual dispatch routes it through the posting overrides, so listeners are called on the main
 * thread. Every override forwards its arguments unchanged.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingSavedPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.callbacks.RechargeListener;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.api.BackgroundExecutor;

public final class PaymentHelper_
    extends PaymentHelper
{

    private Context context_;
    /**
     * Bound to the main looper when the object is built, so every posted Runnable runs on the UI
     * thread, whichever thread created this object or calls the callbacks.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private PaymentHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a fresh instance on every call instead of returning a shared one, so each caller gets
     * its own Handler and stored Context.
     */
    public static PaymentHelper_ getInstance_(Context context) {
        return new PaymentHelper_(context);
    }

    private void init_() {
    }

    /**
     * Swaps the stored Context on an existing instance. handler_ is left as it is because it
     * depends only on the main looper.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * controlToApp is captured and passed through unchanged, so the superclass sees on the main
     * thread the same flag that the reporting code supplied.
     */
    @Override
    public void onFailureRechargeNB(final RechargeListener.RechargePrepaidCardUsingNetBankingListener rechargeListener, final String message, final boolean controlToApp) {
        // post only queues the Runnable and returns at once, so this method returns before the
        // listener is notified. Runnables posted without delay run in the order they were posted.
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailureRechargeNB(rechargeListener, message, controlToApp);
            }

        }
        );
    }

    /**
     * The listener and message are captured through the final parameters and stay reachable until
     * the main thread runs the Runnable.
     */
    @Override
    public void onFailureFMP(final PaymentListener.FindModeOfPaymentListener findModeOfPaymentListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailureFMP(findModeOfPaymentListener, message);
            }

        }
        );
    }

    /**
     * Success path of the new-card recharge, paired with onFailureRechargeNPC. Both go through the
     * same Handler, so whichever is posted first is delivered first.
     */
    @Override
    public void onSuccessRechargeNPC(final RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener listener, final RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCardResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessRechargeNPC(listener, rechargePrepaidCardUsingNewPaymentCardResponse);
            }

        }
        );
    }

    /**
     * The response reference is handed to the main thread as it is. Code that still holds it on
     * the reporting thread therefore shares the same object with the listener.
     */
    @Override
    public void onSuccessPaymentSC(final PaymentListener.PaymentUsingSavedCardListener savedCardListener, final PaymentUsingSavedPaymentCardResponse savedPaymentCardResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessPaymentSC(savedCardListener, savedPaymentCardResponse);
            }

        }
        );
    }

    /**
     * The failure message is forwarded unaltered, including a null message.
     */
    @Override
    public void onFailureRechargeNPC(final RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener paymentUsingNewPaymentCardListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailureRechargeNPC(paymentUsingNewPaymentCardListener, message);
            }

        }
        );
    }

    /**
     * Like every callback override here, this never calls the listener itself. It only defers the
     * superclass method to the main looper.
     */
    @Override
    public void onSuccessFF(final PaymentListener.PaymentFullFilledListener fullFilledListener, final PaymentFullFilledResponse paymentFullFilledResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessFF(fullFilledListener, paymentFullFilledResponse);
            }

        }
        );
    }

    /**
     * Counterpart of onSuccessPaymentNPC. Posting keeps the superclass callback off whatever
     * thread reports the failure.
     */
    @Override
    public void onFailurePaymentNPC(final PaymentListener.PaymentUsingNewPaymentCardListener paymentUsingNewPaymentCardListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailurePaymentNPC(paymentUsingNewPaymentCardListener, message);
            }

        }
        );
    }

    /**
     * Example flow: findModesOfPayment is called on the UI thread, and the superclass work runs on
     * a BackgroundExecutor thread. If that work calls onSuccessFMP, this override queues the
     * delivery back to the UI thread.
     */
    @Override
    public void onSuccessFMP(final PaymentListener.FindModeOfPaymentListener findModeOfPaymentListener, final FindModesOfPaymentResponse findModesOfPaymentResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessFMP(findModeOfPaymentListener, findModesOfPaymentResponse);
            }

        }
        );
    }

    /**
     * Posted like the other callbacks, so the superclass callback and the listener it reaches run
     * where views may be touched directly.
     */
    @Override
    public void onFailurePaymentNetBanking(final PaymentListener.PaymentUsingNetBankingListener paymentUsingNetBankingListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailurePaymentNetBanking(paymentUsingNetBankingListener, message);
            }

        }
        );
    }

    /**
     * A failure posted after onSuccessFF is delivered after it, because posts without delay on the
     * main queue keep their order.
     */
    @Override
    public void onFailureFF(final PaymentListener.PaymentFullFilledListener fullFilledListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailureFF(fullFilledListener, message);
            }

        }
        );
    }

    /**
     * Posting happens even when the listener is null. Any handling of a null listener is up to the
     * superclass callback.
     */
    @Override
    public void onFailurePaymentSC(final PaymentListener.PaymentUsingSavedCardListener savedCardListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailurePaymentSC(savedCardListener, message);
            }

        }
        );
    }

    /**
     * The anonymous Runnable captures the response, and Java requires captured parameters to be
     * final or effectively final, which is why every parameter here is declared final.
     */
    @Override
    public void onSuccessPaymentNPC(final PaymentListener.PaymentUsingNewPaymentCardListener paymentUsingNewPaymentCardListener, final PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCardResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessPaymentNPC(paymentUsingNewPaymentCardListener, paymentUsingNewPaymentCardResponse);
            }

        }
        );
    }

    /**
     * Recharge callbacks go to the same main-thread queue as payment callbacks, so recharge and
     * payment events arrive in the order they were posted.
     */
    @Override
    public void onFailureRechargeSavedCard(final RechargeListener.RechargeUsingSavedPaymentCardListener paymentUsingSavedPaymentCardListener, final String message) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onFailureRechargeSavedCard(paymentUsingSavedPaymentCardListener, message);
            }

        }
        );
    }

    /**
     * Carries controlToApp alongside the response, as onFailureRechargeNB does, and forwards both
     * values on the main thread.
     */
    @Override
    public void onSuccessRechargeNB(final RechargeListener.RechargePrepaidCardUsingNetBankingListener rechargeListener, final RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBankingResponse, final boolean controlToApp) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessRechargeNB(rechargeListener, rechargePrepaidCardUsingNetBankingResponse, controlToApp);
            }

        }
        );
    }

    /**
     * Counterpart of onFailureRechargeSavedCard. It is deferred like every callback here, so the
     * calling thread does not wait for the listener.
     */
    @Override
    public void onSuccessRechargeSavedCard(final RechargeListener.RechargeUsingSavedPaymentCardListener savedPaymentCardListener, final RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCardResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessRechargeSavedCard(savedPaymentCardListener, rechargePrepaidCardUsingSavedPaymentCardResponse);
            }

        }
        );
    }

    /**
     * Delivery is not cancelled if the caller goes away. The queued Runnable keeps the listener
     * and the response until it runs.
     */
    @Override
    public void onSuccessPaymentNetBanking(final PaymentListener.PaymentUsingNetBankingListener paymentUsingNetBankingListener, final PaymentUsingNetBankingResponse paymentUsingNetBankingResponse) {
        handler_.post(new Runnable() {


            public void run() {
                PaymentHelper_ .super .onSuccessPaymentNetBanking(paymentUsingNetBankingListener, paymentUsingNetBankingResponse);
            }

        }
        );
    }

    /**
     * Returns immediately, and the superclass call runs later on a BackgroundExecutor thread with
     * the same listener, Bundle and Context objects. A caller that changes args after this call
     * may therefore change what the background work reads.
     */
    @Override
    public void paymentUsingNewCard(final PaymentListener.PaymentUsingNewPaymentCardListener listener, final Bundle args, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .paymentUsingNewCard(listener, args, activity);
                } catch (Throwable e) {
                    // Any Throwable from the superclass work, errors included, is passed together
                    // with the worker thread to the process-wide default uncaught-exception
                    // handler. The failure is therefore reported the way an uncaught exception on
                    // that thread would be.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The Context argument named activity is captured by the task, so it stays reachable until the
     * task has run.
     */
    @Override
    public void paymentFullFilled(final PaymentListener.PaymentFullFilledListener listener, final Bundle args, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .paymentFullFilled(listener, args, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * No callback override here matches this listener type, so any main-thread delivery of its
     * result depends on the superclass.
     */
    @Override
    public void getPaymentByHash(final PaymentListener.PaymentByHashListener listener, final Bundle args, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .getPaymentByHash(listener, args, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * If the superclass reports through onSuccessPaymentNetBanking or onFailurePaymentNetBanking,
     * the overrides above post those calls to the main thread.
     */
    @Override
    public void paymentUsingNetBanking(final PaymentListener.PaymentUsingNetBankingListener listener, final Bundle args, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .paymentUsingNetBanking(listener, args, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * A Throwable thrown here does not reach the listener through onFailureFMP from this wrapper.
     * Only the default uncaught handler receives it.
     */
    @Override
    public void findModesOfPayment(final PaymentListener.FindModeOfPaymentListener findModeOfPaymentListener, final Bundle bundle, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .findModesOfPayment(findModeOfPaymentListener, bundle, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Pairs with onSuccessRechargeSavedCard and onFailureRechargeSavedCard for results that the
     * superclass reports through them.
     */
    @Override
    public void rechargePrepaidCardUsingSavedPaymentCard(final RechargeListener.RechargeUsingSavedPaymentCardListener paymentUsingSavedPaymentCardListener, final Bundle bundle, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .rechargePrepaidCardUsingSavedPaymentCard(paymentUsingSavedPaymentCardListener, bundle, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The listener type matches onSuccessRechargeNPC and onFailureRechargeNPC, so results the
     * superclass reports through those methods come back on the main thread.
     */
    @Override
    public void rechargePrepaidCardUsingNewPaymentCard(final RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener paymentUsingNewPaymentCardListener, final Bundle bundle, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .rechargePrepaidCardUsingNewPaymentCard(paymentUsingNewPaymentCardListener, bundle, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * As with getPaymentByHash, this listener type has no posting override here.
     */
    @Override
    public void requestBill(final PaymentListener.RequestBillListener requestBillListener, final Bundle bundle, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .requestBill(requestBillListener, bundle, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Pairs with onSuccessPaymentSC and onFailurePaymentSC.
     */
    @Override
    public void paymentUsingSavedCard(final PaymentListener.PaymentUsingSavedCardListener savedCardListener, final Bundle bundle, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .paymentUsingSavedCard(savedCardListener, bundle, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Results reported through the net-banking recharge callbacks come back through the overrides
     * above, which carry the controlToApp flag.
     */
    @Override
    public void rechargePrepaidCardUsingNetBanking(final RechargeListener.RechargePrepaidCardUsingNetBankingListener listener, final Bundle args, final Context activity) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .rechargePrepaidCardUsingNetBanking(listener, args, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Takes no listener, so the caller receives no result. Only a thrown Throwable becomes
     * visible, through the default uncaught handler.
     */
    @Override
    public void droppedPayment(final String paymentId, final QWParams params, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    PaymentHelper_ .super .droppedPayment(paymentId, params, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
