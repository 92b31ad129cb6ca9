package com.mathworks.activationclient.view.welcome;

import com.mathworks.activationclient.view.PanelInterface;

/**
 * The first page: activate through the Internet, or without it.
 */
public interface WelcomePanel extends PanelInterface {

    /** Selects the recommended way: online when true. */
    void setRecommended(boolean online);

    /** The user is signed in already (a token was given). */
    void setPreLoggedIn();
}
