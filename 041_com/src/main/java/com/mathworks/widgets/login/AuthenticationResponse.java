package com.mathworks.widgets.login;

/**
 * This class acts as a container for an authentication token and the
 * account user name belonging to it.
 */
public class AuthenticationResponse implements LoginResponse
{
    private final String fToken;
    private final String fMwaUserName;

    /**
     * Values are stored as given; a null or empty token is later treated as not authenticated.
     */
    public AuthenticationResponse(String token, String mwaUserName)
    {
        fToken = token;
        fMwaUserName = mwaUserName;
    }

    @Override
    public String getToken() { return fToken; }

    @Override
    public String getMwaUserName() { return fMwaUserName; }
}
