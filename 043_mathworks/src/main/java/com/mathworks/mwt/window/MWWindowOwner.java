package com.mathworks.mwt.window;

/** A window kept by the window registry: it has a short name, can be activated and closed. */
public interface MWWindowOwner {
    String getShortName();

    String getLongName();

    void setActive(boolean active);

    int closeWindow();
}
