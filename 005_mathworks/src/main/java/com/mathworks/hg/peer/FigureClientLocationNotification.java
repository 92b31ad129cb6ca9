/*
 * Notification that carries a desktop location to handlers in the figure notification chain.
 * toString prints the class name and that location.
 */
package com.mathworks.hg.peer;

import com.mathworks.mwswing.desk.DTLocation;

public class FigureClientLocationNotification extends FigureNotification {
    /**
     * Package-visible and null by default. The constructor stores whatever it is given, including
     * null.
     */
    DTLocation fLocation = null;

    public FigureClientLocationNotification(DTLocation pLocation) {
        this.fLocation = pLocation;
    }

    public DTLocation getLocation() {
        return fLocation;
    }

    @Override
    public String toString() {
        StringBuffer retValue = new StringBuffer();
        retValue.append(getClass().getName() + " {");
        retValue.append(" Location: " + fLocation);
        retValue.append(" }");
        return retValue.toString();
    }
}
