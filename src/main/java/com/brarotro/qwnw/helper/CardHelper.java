/*
 * Runs the card-list and card-delete requests against QWSDK on a worker thread and hands the
 * outcome to a CardListener on the main thread. Each request reads a QWParams parcel stored under
 * "qwParams" in the caller's Bundle, builds a QWSDK and a request through CommonHelper, sends the
 * call and routes the result to a success or failure method. Those methods, marked @UiThread,
 * forward to the caller's listener, while the thread switch itself happens in the CardHelper_
 * subclass. A successful card list is flattened into an Integer-keyed map before it reaches the
 * listener.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.request.cards.AllCardsRequest;
import com.brarotro.qwcore.pojo.request.cards.DeleteCardRequest;
import com.brarotro.qwcore.pojo.response.cards.AllCardsResponse;
import com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse;
import com.brarotro.qwcore.pojo.response.common.PaymentCard;
import com.brarotro.qwcore.pojo.response.common.PrepaidCard;
import com.brarotro.qwnw.callbacks.CardListener;
import com.brarotro.qwnw.model.QWParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class CardHelper implements CardListener.LoadCardListener,CardListener.DeleteCardListener{
    private static final String TAG = CardHelper.class.getName();



    /**
     * Besides "qwParams", the Bundle must carry the card id under "cardid". The Context comes in
     * as an argument here, while loadCards takes it from the listener. A null Bundle skips the SDK
     * call and reports a generic failure message.
     */
    @Background
    public void deleteCard(final CardListener.DeleteCardListener listener, Bundle information, Context context){
        if(information!=null){
            QWParams qwParams = information.getParcelable("qwParams");
            CommonHelper commonHelper = new CommonHelper();
            QWSDK qwsdk = commonHelper.qwsdkInit(qwParams,context);
            // The cast holds because initRequest fills in and returns the very object it is given.
            DeleteCardRequest deleteCardRequest = (DeleteCardRequest) commonHelper.initRequest(qwParams,new DeleteCardRequest());
            deleteCardRequest.setCard_id(information.getString("cardid"));

            DeleteCardResponse deleteCardResponse = null;
            try {
                deleteCardResponse = qwsdk.deleteCard(deleteCardRequest);
                // Only a status equal to "success", in any letter case, counts as success. Any
                // other status sends the server's message to the failure callback.
                if (CommonHelper.successOrFailure(deleteCardResponse)) {
                    onSuccessDeleteCard(listener,deleteCardResponse);
                } else {
                    onFailureDeleteCard(listener,deleteCardResponse.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG,e+"");
                if(e!=null){
                    // Concatenating with an empty string turns a null exception message into the
                    // text "null" rather than passing null on.
                    onFailureDeleteCard(listener,e.getMessage()+"");
                }else {
                    onFailureDeleteCard(listener,"Somthing went wrong. Please try again later.");
                }
            }
        }else {
            onFailureDeleteCard(listener,"Somthing went wrong. Please try again later.");
        }

    }

    /**
     * Hands the response to the listener. With a null listener the result is only logged and
     * dropped.
     */
    @UiThread
    @Override
    public void onSuccessDeleteCard(CardListener.DeleteCardListener listener, DeleteCardResponse deleteCardResponse) {
        if(listener != null){
            listener.onSuccessDeleteCard(listener,deleteCardResponse);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureDeleteCard(CardListener.DeleteCardListener listener, String message) {
        if(listener != null){
            listener.onFailureDeleteCard(listener,message);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    /**
     * Follows the same flow as deleteCard, but only "qwParams" is read from the Bundle and the
     * Context is taken from the listener itself.
     */
    @Background
    public void loadCards(final CardListener.LoadCardListener listener, Bundle information) {
        AllCardsResponse allCardsResponse = null;
        if(information!=null) {
            CommonHelper commonHelper = new CommonHelper();
            QWParams qwParams = information.getParcelable("qwParams");
            Context context = null;
            try {
                // Works only when the listener is an AppCompatActivity. Any other listener type
                // throws ClassCastException, which is logged, and context stays null.
                context = ((AppCompatActivity) listener).getApplicationContext();
            }catch(ClassCastException e){
                Log.d(TAG, e+"");
            }catch (Exception e){
                Log.e(TAG, e+"");
            }
            // With a null context, qwsdkInit falls back to a QWSDK constructor that takes no
            // Context.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwParams,context);
            AllCardsRequest allCardsRequest = (AllCardsRequest) commonHelper.initRequest(qwParams,new AllCardsRequest());
            try {
                allCardsResponse = qwsdk.getCards(allCardsRequest);
                if (CommonHelper.successOrFailure(allCardsResponse)) {
                    // Success goes through createCardMap, which calls onSuccessLoadCard itself.
                    createCardMap(listener,allCardsResponse);
                } else {
                    onFailureLoadCard(listener,allCardsResponse.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG,"Unable to load cards" + e);
                if(e!=null) {
                    onFailureLoadCard(listener,e.getMessage()+"");
                }else {
                    onFailureLoadCard(listener,"Somthing went wrong. Please try again later.");
                }
            }

        }else {
            Log.e(TAG,"loadcards: Bundle passed is null");
            onFailureLoadCard(listener,"Somthing went wrong. Please try again later.");
        }
    }

    // Prepaid cards get the first keys, payment cards follow.
    void createCardMap(CardListener.LoadCardListener listener,AllCardsResponse allCardsResponse){
        // One counter runs across both loops so keys stay contiguous: 2 prepaid and 3 payment
        // cards get keys 0 and 1, then 2, 3 and 4.
        Integer key = new Integer(0);
        Map<Integer,Object> cardMap = null;
        // A null response leaves cardMap null, and onSuccessLoadCard is still called with it.
        if(allCardsResponse != null) {
            cardMap = new HashMap<Integer, Object>();
            if(!allCardsResponse.getPrepaidcards().isEmpty()){
                for (PrepaidCard prepaidCard : (ArrayList<PrepaidCard>) allCardsResponse.getPrepaidcards()) {
                    cardMap.put(key++, prepaidCard);
                }
            }
            if(!allCardsResponse.getPaymentcards().isEmpty()){
                for (PaymentCard paymentCard : (ArrayList<PaymentCard>) allCardsResponse.getPaymentcards()) {
                    cardMap.put(key++, paymentCard);
                }
            }
        }
        // createCardMap has no thread annotation, so it runs on the loadCards worker thread; the
        // switch to the main thread happens in onSuccessLoadCard.
        onSuccessLoadCard(listener,cardMap);
    }

    @UiThread
    @Override
    public void onSuccessLoadCard(CardListener.LoadCardListener listener,Map<Integer,Object> cardMap) {
        if(listener != null){
            listener.onSuccessLoadCard(listener,cardMap);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureLoadCard(CardListener.LoadCardListener listener,String message) {
        // The message is logged before forwarding, so load failures appear in the log even when
        // the listener is null.
        Log.e(TAG,message+"");
        if(listener != null){
            listener.onFailureLoadCard(listener,message);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }
}
