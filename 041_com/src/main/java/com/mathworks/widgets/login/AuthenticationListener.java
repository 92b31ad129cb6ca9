package com.mathworks.widgets.login;

/**
 * An observer of Authentication Responses.
 */
public interface AuthenticationListener
{
    /**
     * Users of an {@link AuthenticationListener} are notified when
     * Authentication has succeeded by implementing this method.
     */
    public void authenticated( AuthenticationResponse response );

    /**
     * Users of an {@link AuthenticationListener} are notified when
     * Authentication has not succeeded by implementing this method.
     */
    public void notAuthenticated();
}
