/*
 * Subclass of CardHelper that carries out its thread annotations. deleteCard and loadCards are
 * queued on the AndroidAnnotations BackgroundExecutor, and the four callback methods are posted to
 * a Handler on the main Looper. Every override only wraps the matching superclass body, so the
 * request logic stays in CardHelper. Instances come from getInstance_, which creates a new helper
 * on each call.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse;
import com.brarotro.qwnw.callbacks.CardListener;

import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public final class CardHelper_
    extends CardHelper {

    private Context context_;
    /**
     * Bound to the main Looper when the helper is built, so posts run on the UI thread whichever
     * thread calls them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private CardHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static CardHelper_ getInstance_(Context context) {
        return new CardHelper_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        // Only swaps the stored Context, since init_ has nothing to set up for this helper.
        context_ = context;
        init_();
    }

    @Override
    public void onFailureLoadCard(final CardListener.LoadCardListener loadCardListener, final String message) {
        // Posting returns at once. The superclass callback runs later on the main thread, after
        // the worker that triggered it has moved on.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CardHelper_.super.onFailureLoadCard(loadCardListener, message);
            }
        });
    }

    @Override
    public void onSuccessLoadCard(final CardListener.LoadCardListener loadCardListener, final Map<Integer, Object> cardmap) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CardHelper_.super.onSuccessLoadCard(loadCardListener, cardmap);
            }
        });
    }

    @Override
    public void onSuccessDeleteCard(final CardListener.DeleteCardListener deleteCardListener, final DeleteCardResponse deleteCardResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CardHelper_.super.onSuccessDeleteCard(deleteCardListener, deleteCardResponse);
            }
        });
    }

    @Override
    public void onFailureDeleteCard(final CardListener.DeleteCardListener deleteCardListener, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                CardHelper_.super.onFailureDeleteCard(deleteCardListener, message);
            }
        });
    }

    @Override
    public void deleteCard(final CardListener.DeleteCardListener listener, final Bundle information, final Context context) {
        // The caller returns immediately while the superclass deleteCard runs on an executor
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CardHelper_.super.deleteCard(listener, information, context);
                } catch (Throwable e) {
                    // Any Throwable that escapes the superclass body, such as a runtime error, is
                    // handed to the thread's default uncaught-exception handler rather than caught
                    // here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void loadCards(final CardListener.LoadCardListener listener, final Bundle information) {
        // Uses the same wrapping as deleteCard: loadCards, including its createCardMap step, runs
        // on the executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    CardHelper_.super.loadCards(listener, information);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
