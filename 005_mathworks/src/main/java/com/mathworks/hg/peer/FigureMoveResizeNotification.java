/*
 * Tells notification handlers whether a figure moved or was resized, using one flag that isMove
 * reads back.
 */
package com.mathworks.hg.peer;

public class FigureMoveResizeNotification extends FigureNotification {

    private boolean fMove = false;

    public FigureMoveResizeNotification(boolean bIsMove) {
        fMove = bIsMove;
    }


    /**
     * Leaves the flag false, so this builds a resize notification.
     */
    public FigureMoveResizeNotification() {
    }


    /**
     * @return <code>true</code> for move notification, <code>false</code> for
     *         resize notification
     */
    public boolean isMove() {
        return fMove;
    }

    /**
     * The output shows only the flag, not the notification type.
     */
    public String toString() {
        String ret = null;
        StringBuffer text = new StringBuffer();

        text.append(getClass().getName() + " Object {");
        text.append(" Move: ");
        text.append(fMove);
        text.append(" }");

        ret = text.toString();

        return ret;
    }
}
