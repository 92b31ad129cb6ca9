package com.mathworks.util;

/** Stand-in for the host library interface com.mathworks.util.DTClientLink (not in any part): the
 *  link from an older-toolkit window to the desktop client that docks it. Called members only. */
public interface DTClientLink {
    void activate();

    void activateNextClient(boolean forward);

    void destroyAndRemove();

    void restore(boolean show);

    void setActive(boolean active);

    void setStatusBar(java.awt.Component statusBar);

    void setStatusText(String text);

    void setTitle(String title);

    void show();
}
