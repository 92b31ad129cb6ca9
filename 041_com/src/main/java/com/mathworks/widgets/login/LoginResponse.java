package com.mathworks.widgets.login;

/**
 * This interface describes users with tokens and the username
 * associated with them.
 */
public interface LoginResponse
{
    /**
     * Retrieves the authentication token associated with the user.
     *
     * @return the authentication token, which may be null.
     */
    public String getToken();

    /**
     * Retrieves the account user name associated with the user.
     *
     * @return the account user name, which may be null.
     */
    public String getMwaUserName();
}
