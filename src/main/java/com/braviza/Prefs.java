package com.braviza;

/**
 * Keys used for storing and broadcasting the GCM registration state.
 */
public class Prefs {

    // Key under which the GCM token is stored
    public static final String GCM_TOKEN = "gcmToken";

    // Used to determine whether the GCM token has been sent to server or not
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    // Used to notify the registration of GCM token is complete
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
