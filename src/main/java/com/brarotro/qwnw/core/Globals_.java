/*
 * Generated preferences accessor for the "Globals" file. Every accessor call builds a new field
 * object bound to a key, so two Globals_ instances or two calls read and write the same stored
 * value. Reading an unset key gives the default ("" or false).
 */
package com.brarotro.qwnw.core;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * Generated preferences class for Globals. UNIQUE scope: the values live in the preferences file
 * named "Globals". Each accessor returns a field bound to the key of the same name, with the
 * default of its annotation ("" for a String without one).
 */
public final class Globals_
    extends SharedPreferencesHelper
{

    public Globals_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        super(context.getSharedPreferences("Globals", 0));
    }

    public StringPrefField userid() {
        return stringField("userid", "");
    }

    public StringPrefField passphrase() {
        return stringField("passphrase", "");
    }

    public StringPrefField token() {
        return stringField("token", "");
    }

    public StringPrefField mobile() {
        return stringField("mobile", "");
    }

    public StringPrefField partnerid() {
        return stringField("partnerid", "");
    }

    public StringPrefField signature() {
        // UserHelper.decrypt hands back "" unchanged, so an unset signature passes through decrypt
        // without error.
        return stringField("signature", "");
    }

    public BooleanPrefField isLoggedIn() {
        // Defaults to false, so a fresh install reads as logged out until true is written.
        return booleanField("isLoggedIn", false);
    }

    public StringPrefField action() {
        return stringField("action", "");
    }

    public StringPrefField env() {
        return stringField("env", "");
    }

    public StringPrefField amount() {
        // Stored as text rather than as a number, so no parsing or rounding happens here.
        return stringField("amount", "");
    }

    public StringPrefField lockPaymentid() {
        return stringField("lockPaymentid", "");
    }

    public StringPrefField gcmRegId() {
        return stringField("gcmRegId", "");
    }

    public BooleanPrefField QWNetworkMode() {
        return booleanField("QWNetworkMode", false);
    }

    public BooleanPrefField isNfc() {
        return booleanField("isNfc", false);
    }

}
