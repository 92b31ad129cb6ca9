/*
 * Stand-in for the host comparison tool's linked-scrolling setting
 * (com.mathworks.comparisons.gui.scrolling.LinkScrollBarsSetting): whether a report's side-by-side views
 * scroll together, held in memory (linked at first).
 */
package com.mathworks.comparisons.gui.scrolling;

public class LinkScrollBarsSetting {
    private volatile boolean fLinkScrollBars = true;

    public boolean getLinkScrollBars() {
        return fLinkScrollBars;
    }

    public void setLinkScrollBars(boolean linkScrollBars) {
        fLinkScrollBars = linkScrollBars;
    }
}
