/*
 * Provides shared plumbing for the helpers: deciding whether a response succeeded, copying caller
 * credentials from QWParams onto a request, and choosing which QWSDK constructor to use. It holds
 * no state, so callers create a new instance whenever they need one.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.common.BaseRequest;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.annotations.EBean;

@EBean
public class CommonHelper {
    private static final String TAG = CommonHelper.class.getName();

    /**
     * True only for a non-null response whose status equals "success" ignoring case, so "SUCCESS"
     * passes while a null or "failure" status does not.
     */
    public static boolean successOrFailure(BaseResponse response){
        if(response!= null){
            if ("success".equalsIgnoreCase(response.getStatus())) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Each of the five fields is copied only when it is non-null and not blank after trimming, and
     * it is copied untrimmed. Blank fields leave the request's own value in place. The same object
     * is returned so callers can cast it back to its concrete type.
     */
    public BaseRequest initRequest(QWParams qwParams,BaseRequest baseRequest){
        Log.d(TAG, "qwParams = " + qwParams);
        if(qwParams != null) {
            if ((qwParams.getUserid() != null) && !qwParams.getUserid().trim().isEmpty()) {
                baseRequest.setUserid(qwParams.getUserid());
            }

            if ((qwParams.getPassphrase() != null) && !qwParams.getPassphrase().trim().isEmpty()) {
                baseRequest.setPassphrase(qwParams.getPassphrase());
            }

            if ((qwParams.getPartnerid() != null) && !qwParams.getPartnerid().trim().isEmpty()) {
                baseRequest.setPartnerid(qwParams.getPartnerid());
            }

            if ((qwParams.getSignature() != null) && !qwParams.getSignature().trim().isEmpty()) {
                baseRequest.setSignature(qwParams.getSignature());
            }

            if((qwParams.getMobile() != null) && !qwParams.getMobile().trim().isEmpty()){
                baseRequest.setMobile(qwParams.getMobile());
            }
        }else {
            Log.e(TAG,"unable to set creds. qwParams is null");
        }
        return baseRequest;
    }


    /**
     * Treats the environment string as present when it is not null and not exactly empty, so a
     * string of spaces still selects an environment constructor. The four branches pair env and
     * context presence with the matching QWSDK constructor.
     */
    public QWSDK qwsdkInit(String env, Context context){
        QWSDK qwsdk = null;
        if ((env != null) && !"".equals(env)) {
            if (context != null) {
                qwsdk = new QWSDK(env, context);
            } else {
                qwsdk = new QWSDK(env);
            }
        } else {
            if (context != null) {
                qwsdk = new QWSDK(context);
            } else {
                qwsdk = new QWSDK();
            }
        }
        return qwsdk;
    }

    public QWSDK qwsdkInit(QWParams qwParams, Context context){
        QWSDK qwsdk = null;
        // Unlike the String overload, this one trims the environment before the empty check, and a
        // null qwParams falls through to the constructors without an environment.
        if ((qwParams != null) && (qwParams.getEnv() != null) && !qwParams.getEnv().trim().isEmpty()) {
            if (context != null) {
                qwsdk = new QWSDK(qwParams.getEnv(), context);
            } else {
                qwsdk = new QWSDK(qwParams.getEnv());
            }
        } else {
            if (context != null) {
                qwsdk = new QWSDK(context);
            } else {
                qwsdk = new QWSDK();
            }
        }
        return qwsdk;
    }
}
