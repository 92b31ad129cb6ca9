/*
 * Carries one AWT event along the figure notification chain; the event is stored as given, and
 * toString shows the class name and the event.
 */
package com.mathworks.hg.peer;

import java.awt.AWTEvent;

public class FigureJavaEventNotification extends FigureNotification {

    private AWTEvent fEvent = null;

    public FigureJavaEventNotification(AWTEvent event) {
        fEvent = event;
    }

    /**
     * @return Java event
     */
    public AWTEvent getEvent() {
        return fEvent;
    }

    public String toString() {
        String ret = null;
        StringBuffer text = new StringBuffer();

        text.append(getClass().getName() + " {");
        text.append(" Java Event: ");
        // A null event prints as the text null.
        text.append(fEvent);
        text.append(" }");

        ret = text.toString();

        return ret;
    }
}
