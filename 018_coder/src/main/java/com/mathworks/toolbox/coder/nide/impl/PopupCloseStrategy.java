package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.nide.PopupController;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.text.JTextComponent;

/**
 * Decides when a popup should close, based on window activation, focus and mouse-position
 * notifications for that popup. getRefocusGracePeriod gives the delay between losing focus and
 * trying to refocus.
 */
public interface PopupCloseStrategy {

    /**
     * Notification that window activation changed for a given popup
     *
     * @param popup
     * @param event {@link WindowEvent} trigger
     * @param isActive {@link Window#isActive}
     * @param isFocused {@link Window#isFocused}
     */
    void popupWindowActivationChanged(
            PopupController.Popup popup,
            WindowEvent event,
            boolean isActive,
            boolean isFocused);

    /**
     * Notification that focus changed for a given popup
     *
     * @param popup
     * @param event {@link FocusEvent} trigger
     * @param isFocused {@link Component#isFocusOwner}
     * @param isTemporary {@link FocusEvent#isTemporary()}
     */
    void popupFocusChanged(
            PopupController.Popup popup,
            FocusEvent event,
            boolean isFocused,
            boolean isTemporary);

    /**
     * Notification that the mouse has moved to a different location in a popup's visible region of its anchor's text component
     *
     * @param popup
     * @param event {@link MouseEvent} trigger
     * @param position location of the event in coordinates of the text component
     * @param component JTextComponent within which the event occurred
     * @param visuallyContained whether or not the location is within the visual region of an active mouse component
     */
    void mousePositionChanged(
            PopupController.Popup popup,
            MouseEvent event,
            Point position,
            JTextComponent component,
            boolean visuallyContained);

    /**
     * @return time period between component focus loss and attempt to refocus
     */
    int getRefocusGracePeriod();

}
