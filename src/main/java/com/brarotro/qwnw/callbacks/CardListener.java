/*
 * Callback pairs for loading and deleting cards. Each pair has a success and a failure method, and
 * both receive the listener as caller; a load succeeds with an Integer-keyed map.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse;

import java.util.Map;

public interface CardListener {

    public interface LoadCardListener {
        void onSuccessLoadCard(LoadCardListener caller, Map<Integer, Object> result);

        void onFailureLoadCard(LoadCardListener caller, String error);

    }

    public interface DeleteCardListener {
        void onSuccessDeleteCard(DeleteCardListener caller, DeleteCardResponse response);

        void onFailureDeleteCard(DeleteCardListener caller, String error);

    }
}
