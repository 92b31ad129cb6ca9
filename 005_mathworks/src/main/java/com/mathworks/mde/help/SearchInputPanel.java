/*
 * Editable combo box with a label and a Go button that turns each search request into an
 * ActionEvent for a single owner. Go, or a combo action that passes the deferred popup and focus
 * check, runs doSearch: it reads the editor text, moves a non-empty string to the top of the
 * history, and passes the text as the action command to the listener set by addActionListener.
 */
package com.mathworks.mde.help;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;

class SearchInputPanel extends MJPanel
{
    private CustomComboBox fCombo;
    private DefaultComboBoxModel fComboModel;
    private ComboActionListener fComboListener;
    private ActionListener fListener;

    /**
     * Shows the panel alone in a frame; no listener is set, so searches only update the history.
     */
    public static void main (String[] args)
    {
        HelpUtils.placeComponentInFrame (new SearchInputPanel ());
    }

    SearchInputPanel ()
    {
	setLayout (new BorderLayout (3, 3));
	setName ("Help Search Input Panel");

        MJLabel label = new MJLabel (HelpUtils.sRes.getString ("search.search_for"));
        label.setBorder (new EmptyBorder (0, 3, 0, 3));

	fComboModel = new javax.swing.DefaultComboBoxModel ();
	fCombo = new CustomComboBox ();

        fCombo.setEditable (true);
	fCombo.setName ("Search for ComboBox");
        // Give the combo box's text field the
	// appropriate Accessible name.
	Component editorComponent = fCombo.getEditor ().getEditorComponent ();
	if (editorComponent instanceof Accessible) {
	    AccessibleContext context = ((Accessible) editorComponent).getAccessibleContext ();
	    if (context != null)
		context.setAccessibleName (HelpUtils.sRes.getString ("search.acc.search_for"));
	} // end if
	fCombo.setModel (fComboModel);
	fCombo.getAccessibleContext ().setAccessibleName (HelpUtils.sRes.getString ("search.acc.search_for"));

	MJButton searchButton = new MJButton (HelpUtils.sRes.getString ("search.go"));
	searchButton.setMargin (new Insets (0, 2, 0, 2));
	searchButton.setDefaultCapable (false);
	searchButton.setName ("Search Go Button");
        add (label, BorderLayout.WEST);
	add (fCombo, BorderLayout.CENTER);
	add (searchButton, BorderLayout.EAST);

	fComboListener = new ComboActionListener ();
	fCombo.addActionListener (fComboListener);
	searchButton.addActionListener (new ButtonActionListener ());
    }

    /**
     * Holds one listener only; a later call replaces the earlier one.
     */
    void addActionListener (ActionListener listener)
    {
	fListener = listener;
    }

    private class ButtonActionListener implements ActionListener
    {
	public void actionPerformed (ActionEvent event)
        {
	    doSearch ();
	}
    }

    private class ComboActionListener implements ActionListener
    {
	public void actionPerformed (ActionEvent event)
        {
	    // The search runs later on the event thread, and only if by then the popup is closed and
	    // the editor has focus, so choosing an entry from the open list does not search by itself.
	    SwingUtilities.invokeLater (new ComboboxActionPerformedThread ());
	}
    }

    private class ComboboxActionPerformedThread implements Runnable
    {
	public void run ()
        {
            if (!fCombo.isPopupVisible ())
                if (fCombo.getEditor ().getEditorComponent ().hasFocus ())
                    doSearch ();
        } // end run
    } // end ComboboxActionPerformedThread

    private class CustomComboBox extends MJComboBox
    {
	/**
	 * Ignores the model's contents-changed events, so selection changes made on the model do not
	 * reach the combo box's own handling of them, such as firing action events.
	 */
	public void contentsChanged (ListDataEvent event) {}
    }

    void addItem (String searchString)
    {
	// The action listener is detached during the update because setSelectedItem can fire an action
	// event, which would otherwise queue another search for the same text.
	if (fComboListener != null)
	    fCombo.removeActionListener (fComboListener);
 
	// Removing first keeps each string once: searching "fft" twice leaves one "fft" at index 0.
	fComboModel.removeElement (searchString);
	fComboModel.insertElementAt (searchString, 0);

	fCombo.getEditor ().setItem (searchString);
	fCombo.setSelectedItem (searchString);

	if (fComboListener != null)
	    fCombo.addActionListener (fComboListener);
    }

    private void doSearch ()
    {
	// An empty string is not added to the history but is still passed on to the listener.
	String searchString = (String) fCombo.getEditor ().getItem ();
	if (!searchString.equals (""))
	    addItem (searchString);
	if (fListener != null)
	    fListener.actionPerformed (new ActionEvent (this, 0, searchString));
    }

    String getText ()
    {
        return (String) fCombo.getEditor ().getItem ();
    }

    /**
     * Shows the text and records it in the history without notifying the listener.
     */
    void setText (String searchString)
    {
	fCombo.getEditor ().setItem (searchString);
	if (!searchString.equals (""))
	    addItem (searchString);
    }

}
