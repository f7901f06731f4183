/*
 * Pulls the NDEF data out of an NFC intent and returns the intent's action, its MIME type and the
 * payload of the first record of the first message as a map. A single eagerly created instance is
 * shared, and it holds no per-call state. handleIntent chains getNDEFMessages and getNFCData.
 */
package com.brarotro.qwsdkui.helper;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NFCHelper {
    private final String TAG = NFCHelper.class.getName();

    private static NFCHelper ourInstance = new NFCHelper();

    private NFCHelper() {
    }

    static public NFCHelper getInstance() {
        return ourInstance;
    }

    /**
     * A null intent yields null. Otherwise the map always has the keys "nfcaction", "nfctype" and
     * "payload", and the payload is null when the intent carries no NDEF messages extra.
     */
    public Map<String,String> handleIntent(Intent intent){
        Map<String,String> result = null;


        if(intent != null){
            Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            String action = intent.getAction();
            String type = intent.getType();
            String payload = getNFCData(this.getNDEFMessages(rawMessages));

            result = new HashMap<>();
            result.put("nfcaction",action);
            result.put("nfctype",type);
            result.put("payload",payload);

            Log.d(TAG, "Tag detected! Action " + action + " Type " + type + " Payload " +payload );
        }else {
            Log.d(TAG, "intent is "+ intent);
        }
        return result;
    }



    // Payload of the first record of the first message.
    public String getNFCData(NdefMessage[] messages){
        if(messages != null) {
            NdefRecord[] records = messages[0].getRecords();
            byte[] payload = records[0].getPayload();
            // The bytes are decoded with the platform default charset and kept whole.
            return new String(payload);
        }
        return null;
    }

    /**
     * Casts each parcelled entry to NdefMessage, keeping order. A null input gives a null array,
     * which getNFCData turns into a null payload.
     */
    public NdefMessage[] getNDEFMessages(Parcelable[] rawMessages){
        NdefMessage[] messages = null;
        if(rawMessages != null){
            messages = new NdefMessage[rawMessages.length];
            for(int i = 0; i< rawMessages.length; i++){
                messages[i] = (NdefMessage) rawMessages[i];
                Log.d(TAG, "i is "+ i + " " + rawMessages[i].toString() +" ");
            }
        }
        return messages;
    }

}
