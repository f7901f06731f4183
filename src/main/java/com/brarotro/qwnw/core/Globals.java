package com.brarotro.qwnw.core;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * AndroidAnnotations generates the preferences class from this interface. UNIQUE scope stores the
 * values in a file named after the interface, not the app's default preferences. Empty-string
 * defaults mean "unset", so test for empty rather than null.
 */
@SharedPref(SharedPref.Scope.UNIQUE)

public interface Globals {
    /***
     * Stores UserId
     *
     * @return
     */
    @DefaultString("")
    String userid();

    /**
     * Stores Passphrase
     *
     * @return
     */
    @DefaultString("")
    String passphrase();

    /**
     * stores token.
     *
     * @return
     */
    @DefaultString("")
    String token();

    /**
     * stores Mobile Number.
     *
     * @return
     */
    @DefaultString("")
    String mobile();

    /**
     * stores partnerid.
     *
     * @return
     */
    @DefaultString("")
    String partnerid();

    /**
     * stores signature.
     *
     * @return
     */
    @DefaultString("")
    String signature();

    /**
     * Stores Whether user is logged in or not?
     * Default : false
     *
     * @return
     */
    @DefaultBoolean(false)
    boolean isLoggedIn();

    /**
     * Stores user action to be peformed.
     *
     * @return
     */
    String action();

    /**
     * Stores env. if provided by user
     *
     * @return
     */
    String env();

    /**
     * Stores amount.
     *
     * @return
     */
    @DefaultString("")
    String amount();

    @DefaultString("")
    String lockPaymentid();

    @DefaultString("")
    String gcmRegId();

    /**
     * Both flags read false until explicitly written.
     */
    @DefaultBoolean(false)
    boolean QWNetworkMode();

    @DefaultBoolean(false)
    boolean isNfc();
}
