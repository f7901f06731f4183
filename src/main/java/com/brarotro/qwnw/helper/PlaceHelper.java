/*
 * Runs place lookup, check-in and check-out calls against QWSDK and reports the results to
 * listener callbacks. Each @Background method reads a QWParams from the Bundle under qwParams,
 * builds the SDK and the request through a new CommonHelper, and calls the SDK. It then routes the
 * response to an @UiThread success or failure method, depending on CommonHelper.successOrFailure.
 * A QWException becomes a failure callback carrying the exception message. getPlace differs: it
 * calls its listener directly from the background method and gives qwsdkInit a null Context.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.request.places.CheckinRequest;
import com.brarotro.qwcore.pojo.request.places.PlacesRequest;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.places.CheckinResponse;
import com.brarotro.qwcore.pojo.response.places.PlaceResponse;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;
import com.brarotro.qwnw.callbacks.PlaceListener;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.parceler.Parcels;

@EBean
public class PlaceHelper {
    private static final String TAG = PlaceHelper.class.getName();

    /**
     * The Bundle must not be null and should carry a QWParams under qwParams. The latitude and
     * longitude strings are copied into the request as given.
     */
    @Background
    public void loadPlaces(PlaceListener.OnPlaceLoadListener caller , String latitude , String longitude , Bundle bundle){
        CommonHelper commanHelper=new CommonHelper();
        QWParams qwParams=bundle.getParcelable("qwParams");
        Context context=null;
        try {
            // The application context is obtained only when the listener is an AppCompatActivity.
            // For any other listener the cast fails, the exception is logged at debug level, and
            // qwsdkInit receives null.
            context = ((AppCompatActivity) caller).getApplicationContext();
        }catch(ClassCastException e){
            Log.d(TAG, e+"");
        }
        catch (Exception e){
            Log.e(TAG, e+"");
        }
        QWSDK qwsdk=commanHelper.qwsdkInit(qwParams,context);
        PlacesRequest  request= (PlacesRequest)commanHelper.initRequest(qwParams,new PlacesRequest());
        // String.valueOf with a String argument resolves to valueOf(Object), so a null latitude or
        // longitude is sent as the text null.
        request.setLatitude(String.valueOf(latitude));
        request.setLongitude(String.valueOf(longitude));
        PlacesResponse response=null;

        try {
            response = qwsdk.getPlaces(request);

            // successOrFailure picks the branch. On failure the response's own message is
            // reported.
            if(commanHelper.successOrFailure(response)){
                onSuccessPlaceLoad(caller,response);
            }else{
                onFailurePlaceLoad(caller, response.getMessage());
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to load places"+e);
            Log.e(TAG,e+"");
            // e.getMessage()+"" passes a null exception message to the listener as the text null.
            if (e != null)
                onFailurePlaceLoad(caller, e.getMessage()+"");
            else
                onFailurePlaceLoad(caller, "Somthing went wrong. Please try again later.");
        }
    }


    /**
     * Runs on the main thread, and the listener receives itself as the first argument together
     * with the response.
     */
    @UiThread
    public void onSuccessPlaceLoad(PlaceListener.OnPlaceLoadListener caller , PlacesResponse response){
        if (caller
                != null) {
            caller.onSuccessPlaceLoad(caller, response);
        } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }

    /**
     * Every failure is logged at error level before the listener is told. A null listener is only
     * logged.
     */
    @UiThread
    public void onFailurePlaceLoad( PlaceListener.OnPlaceLoadListener caller , String message){
        Log.e(TAG, "PLACES LOAD failed. " + message);
        if (caller != null) {
            caller.onFailurePlaceLoad(caller, message);
        } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }
    /**
     * Expects the Bundle to hold qwParams, a Parceler-wrapped PlaceBean under place, and strings
     * under type and tableno. The place id must be a decimal integer string, because
     * Integer.parseInt otherwise throws NumberFormatException, which the QWException catch does
     * not handle.
     */
    @Background
    public void checkin(PlaceListener.OnChekinListener caller , Bundle bundle){
        CommonHelper commanHelper=new CommonHelper();
        QWParams qwParams=bundle.getParcelable("qwParams");
        PlaceBean placeBean= Parcels.unwrap(bundle.getParcelable("place"));
        Context context=null;
        try {
            context = ((AppCompatActivity) caller).getApplicationContext();
        }catch(ClassCastException e){
            Log.d(TAG, e+"");
        }
        catch (Exception e){
            Log.e(TAG, e+"");
        }
        QWSDK qwsdk=commanHelper.qwsdkInit(qwParams,context);
        CheckinRequest request=(CheckinRequest)commanHelper.initRequest(qwParams,new CheckinRequest());
        // Example: a place id of "42" becomes outlet id 42. Missing type or tableno keys make
        // getString return null, so those request fields stay null.
        request.setOutletid(Integer.parseInt(placeBean.getId()));
        request.setType(bundle.getString("type"));
        request.setTablenumber(bundle.getString("tableno"));
                CheckinResponse response=null;

        try {
            response=qwsdk.checkin(request);
            if(commanHelper.successOrFailure(response)){
                onSuccessCheckin(caller,response);
            }else{
                onFailureCheckin(caller,response.getMessage());
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to load checkin"+e);
            Log.e(TAG,e+"");
            if (e != null)
                onFailureCheckin(caller, e.getMessage()+"");
            else
                onFailureCheckin(caller, "Somthing went wrong. Please try again later.");
        }
    }

    /**
     * Main-thread delivery of a successful check-in to onSuccessChekin.
     */
    @UiThread
    public void onSuccessCheckin( PlaceListener.OnChekinListener caller , CheckinResponse checkinResponse){
        if (caller
                != null) {
            caller.onSuccessChekin(caller, checkinResponse);
        } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }
    /**
     * Main-thread failure path for check-in. The message comes either from the server response or
     * from the exception.
     */
    @UiThread
    public void onFailureCheckin( PlaceListener.OnChekinListener caller , String message){
        Log.e(TAG, "PLACES LOAD failed. " + message);
        if (caller !=null) {
            caller.onFailureChekin(caller, message);
        } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }
    /**
     * Uses the same CheckinRequest type as checkin but sets only the outlet id, so type and table
     * number are left unset.
     */
    @Background
    public void checkout( PlaceListener.OnChekOutListener caller , Bundle bundle){
        CommonHelper commanHelper=new CommonHelper();
        QWParams qwParams=bundle.getParcelable("qwParams");
        PlaceBean placeBean= Parcels.unwrap(bundle.getParcelable("place"));
        Context context=null;
        try {
            context = ((AppCompatActivity) caller).getApplicationContext();

        }catch(ClassCastException e){
            Log.d(TAG, e+"");
        }
        catch (Exception e){
            Log.e(TAG, e+"");
        }
        QWSDK qwsdk=commanHelper.qwsdkInit(qwParams,context);
        CheckinRequest request=(CheckinRequest)commanHelper.initRequest(qwParams,new CheckinRequest());
        request.setOutletid(Integer.parseInt(placeBean.getId()));
        CheckinResponse response=null;
        try {
            response=qwsdk.checkout(request);
            if(commanHelper.successOrFailure(response)){
                onSuccessCheckOut(caller,response);
            }else{
                onFailureCheckOut(caller, response.getMessage());
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to load checkout"+e);
            Log.e(TAG,e+"");
            if (e != null)
                onFailureCheckOut(caller, e.getMessage()+"");
            else
                onFailureCheckOut(caller, "Somthing went wrong. Please try again later.");
        }

    }

    /**
     * A successful check-out carries a CheckinResponse, the same response type that check-in uses.
     */
    @UiThread
    public void onSuccessCheckOut( PlaceListener.OnChekOutListener caller , CheckinResponse checkinResponse){
        if (caller
            != null) {
            caller.onSuccessChekOut(caller, checkinResponse);
            } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
            }
    }

    /**
     * Check-out failure. A null listener is only logged.
     */
    @UiThread
    public void onFailureCheckOut( PlaceListener.OnChekOutListener caller , String message){
        Log.e(TAG, "PLACES LOAD failed. " + message);
        if (caller != null) {
            caller.onFailureChekOut(caller, message);
        } else {
            Log.e(TAG, "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @Background
    public void getPlace(PlaceListener.OutletListener caller,String placeId,Bundle bundle)
    {
        CommonHelper commanHelper=new CommonHelper();
        QWParams qwParams=bundle.getParcelable("qwParams");
        PlaceResponse placeResponse=null;
        QWSDK qwsdk=commanHelper.qwsdkInit(qwParams,null);
        try {
            placeResponse= qwsdk.getPlace(placeId);
            if(commanHelper.successOrFailure(placeResponse)){
                caller.onSuccessOutletLoaded(placeResponse);
            }else{
                caller.onFailureOutletLoaded(placeResponse.getMessage());
            }
        } catch (QWException e) {
            Log.e(TAG, "Unable to load places"+e);
            // A QWException produces a fixed message instead of the exception's own text.
            caller.onFailureOutletLoaded("Somthing went wrong. Please try again later.");
        }


    }

}
