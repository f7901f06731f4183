/*
 * Turns an NFC intent into a small string map. handleIntent reads the NDEF message array from the
 * intent extra, getNDEFMessages casts each element to NdefMessage, and getNFCData decodes the
 * first record's payload of the first message as text. One instance, created when the class loads,
 * is shared through getInstance and holds no mutable state.
 */
package com.brarotro.qwnw.helper;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class NFCHelper {

    private final String TAG = NFCHelper.class.getName();

    /**
     * Created when the class is initialised, so getInstance never returns null and needs no
     * locking.
     */
    private static NFCHelper ourInstance = new NFCHelper();

    public static NFCHelper getInstance() {
        return ourInstance;
    }

    private NFCHelper() {
    }

    /**
     * Returns null for a null intent. Otherwise it returns a map with the keys nfcaction, nfctype
     * and payload, and any of these may map to null when the intent lacks that part.
     */
    public Map<String,String> handleIntent(Intent intent){
        if(intent!=null){
            Parcelable[] rawmsgs = intent.getParcelableArrayExtra(
                    NfcAdapter.EXTRA_NDEF_MESSAGES);
            String nfcaction= intent.getAction();
            String type=intent.getType();
            NdefMessage[] msgs=getNDEFMessages(rawmsgs);


            String payloadData= getNFCData(msgs);
            Map<String, String> temp=new HashMap<>();
            temp.put("nfcaction", nfcaction);
            temp.put("nfctype", type);
            temp.put("payload", payloadData);
            Log.d(TAG, "Tag detected! Action " + nfcaction + " Type " + type + " Payload " + payloadData);
            return temp;
        }
        else
            Log.d(TAG, "intent is " + intent);
        return null;
    }

    // Payload of the first record of the first message, or null when there are no messages
    public String getNFCData(NdefMessage[] msgs){
        String nfcData=null;
        if (msgs != null) {
            byte[] payload = msgs[0].getRecords()[0].getPayload();
            // Only the first record of the first message is read, and its bytes are decoded with
            // the platform default charset.
            nfcData = new String(payload);
        }
        return nfcData;
    }

    public NdefMessage[] getNDEFMessages(Parcelable[] rawmsgs){
        NdefMessage[] msgs = null;
        if (rawmsgs != null) {
            msgs = new NdefMessage[rawmsgs.length];
            for (int i = 0; i < rawmsgs.length; i++) {

                // The cast throws ClassCastException if any element of the extra is not an
                // NdefMessage.
                msgs[i] = (NdefMessage) rawmsgs[i];
                Log.d(TAG, "i is " + i + " " + rawmsgs[i].toString() + " ");
            }

        }
        return msgs;
    }
}
