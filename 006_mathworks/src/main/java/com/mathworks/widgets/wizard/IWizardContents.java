package com.mathworks.widgets.wizard;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JPanel;

/**
 * The pages of a wizard that WizardFrame shows and steps through with its Back, Next, Finish,
 * Cancel and Help buttons. The contents tell the frame to refresh those buttons by sending
 * NAVIGATION_UPDATE_EVENT to its action listeners.
 */
public interface IWizardContents
{
    ActionEvent NAVIGATION_UPDATE_EVENT = new ActionEvent(IWizardContents.class, ActionEvent.ACTION_PERFORMED, "NavigationUpdate");

    /** The wizard's title. */
    String getName();

    /** The size the frame gives the pages. */
    Dimension getPreferredSize();

    JPanel getStartupPanel();

    JPanel getNextPanel();

    JPanel getPreviousPanel();

    boolean isNextAvailable();

    boolean isBackAvailable();

    boolean isFinishAvailable();

    /** Whether Next and Finish are separate buttons (else one button does both). */
    boolean needsBothNextAndFinish();

    boolean isHelpAvailable();

    void showHelp();

    void cancel();

    /** Does the wizard's task; false keeps the frame open. */
    boolean finish();

    void addActionListener(ActionListener listener);

    void removeActionListener(ActionListener listener);
}
