package com.oblavex;

import android.content.Context;

/**
 * A credential manager provides an interface for authentication and logout functions.
 */
public abstract class CredentialManager {
    /**
     * Authenticates with the given username and password.
     * @param username the username
     * @param password the password
     * @return the credentials
     */
    abstract public Credentials authenticate(String username, String password);

    /**
     * Logs out the user.
     * @param context a context
     * @param credentials the credentials used in logout
     */
    abstract public void logout(Context context, Credentials credentials);
}
