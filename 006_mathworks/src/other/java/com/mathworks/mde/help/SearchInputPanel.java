/*
 * Search entry row for the help browser: an editable combo box that keeps a history, a Go button
 * and a link to search tips. Either the Go button or the combo's own action leads to doSearch,
 * which moves the text to the top of the history and passes it to the single registered listener
 * as the action command. Being "initialized" is simply the combo's enabled flag, and the panel
 * starts uninitialized until setInitialized(true). The Go button is enabled only while the typed
 * text is not blank.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkLabel;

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
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * SearchInputPanel component that is responsible for displaying the text input
 * and "search" button on the search tab, and then firing events that causes the
 * search to be executed.
 */
class SearchInputPanel extends MJPanel
{
    private CustomComboBox fCombo;
	private DefaultComboBoxModel fComboModel;
	private ComboActionListener fComboListener;
    /**
     * Only one listener is held, and addActionListener replaces any earlier one.
     */
    private ActionListener fListener;
    private MJButton fButton;
    
    public static void main(String[] args)
    {
        HelpUtils.placeComponentInFrame(new SearchInputPanel());
    }

    SearchInputPanel()
    {
        super();
        setLayout(new BorderLayout(3,3));
        setName("Help Search Input Panel");
        setBorder(new EmptyBorder(3, 10, 3, 10));

        MJLabel l = new MJLabel(HelpUtils.getLocalizedString("search.search_for"));
        l.setBorder(new EmptyBorder(0, 3, 0, 3));

        fComboModel = new DefaultComboBoxModel();
        fCombo = new CustomComboBox();
        fCombo.setEditable(true);
        fCombo.setName("Search for ComboBox");
        
        //  Setup Accessible Name.
        
        Component editorComponent = fCombo.getEditor().getEditorComponent();
		// The editor component gets the same accessible name as the combo, if it supports one.
		if (editorComponent instanceof Accessible)
		{
    		AccessibleContext context = ((Accessible) editorComponent).getAccessibleContext();
    		if (context != null)
    		{
        		context.setAccessibleName(HelpUtils.getLocalizedString("search.acc.search_for"));
    		}
		}
        
		fCombo.setModel(fComboModel);
        fCombo.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString(
            "search.acc.search_for"));

        fButton = new MJButton(HelpUtils.getLocalizedString("search.go"));
        Insets i = new Insets(0, 2, 0, 2);
         fButton.setMargin(i);
        // Keeps the Go button from becoming the window's default button.
        fButton.setDefaultCapable(false);
        fButton.setName("Search Go Button");

        String helpLinkLabel = HelpUtils.getLocalizedString("search.advanced_search_help_link");
        final HyperlinkLabel helpLink = new HyperlinkLabel(helpLinkLabel, 1,
         new HelpLinkActionListener(), helpLinkLabel, "advancedSearchHelp", true);
 
        add(l, BorderLayout.WEST);
        add(fCombo, BorderLayout.CENTER);
        add(fButton, BorderLayout.EAST);
        add(helpLink, BorderLayout.SOUTH);

        // Kept in a field so addItem can detach it while it updates the combo.
        fComboListener = new ComboActionListener();
        fCombo.addActionListener(fComboListener);
        ButtonActionListener listener = new ButtonActionListener();
        fButton.addActionListener(listener);

        // A document listener keeps the button state in sync with user input.
        
        editorComponent = fCombo.getEditor().getEditorComponent();
        // Only text-component editors are watched. With any other editor, the button state is
        // updated only through setInitialized.
        if (editorComponent instanceof JTextComponent)
        {
            JTextComponent textField = (JTextComponent) editorComponent;
            Document doc = textField.getDocument();
            doc.addDocumentListener(new DocumentListener()
                {  
                    public void insertUpdate(DocumentEvent documentEvent)
                    {
                        setButtonEnabledStatus();
                    }
                
                    public void removeUpdate(DocumentEvent documentEvent)
                    {
                        setButtonEnabledStatus();
                    }
                
                    public void changedUpdate(DocumentEvent documentEvent)
                    {
                        setButtonEnabledStatus();
                    }

                });        
        }
        
        // Starts with the combo disabled, and the button state is computed from the empty text.
        setInitialized(false);
    }

    private class HelpLinkActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab" , "matlab_env_csh"),
                "matlab_env_helpsearch_tips", false);
        }
    }

    void addActionListener(ActionListener listener)
    {
        fListener = listener;
    }

    private void setButtonEnabledStatus()
    {
        String text = getText();
        // For example, "   " trims to nothing and disables the button.
        boolean buttonEnabled = text != null && text.trim().length() > 0;
        fButton.setEnabled(buttonEnabled);
    } 

    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Clicks are ignored while the combo is disabled.
            if (isInitialized())
            {
                doSearch();
            }
        }
    }
    
    private class ComboActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            if (isInitialized())
            {
                // Defer the search until the pending event handling has finished.
                
                SwingUtilities.invokeLater(new ComboboxActionPerformedThread());
            }
        }
    }

    private class ComboboxActionPerformedThread implements Runnable
    {
        public void run()
        {
            Component comboEditorComponent = fCombo.getEditor().getEditorComponent();
                                
            // Actions that arrive while the drop-down list is open, or while the editor does not
            // have focus, run no search.
            if (isInitialized() && (!fCombo.isPopupVisible()) &&
                comboEditorComponent.hasFocus())
            {
                doSearch();
            }
        }
    }

    /**
     * Combo box that ignores content changes of its list model.
     */
    
    private class CustomComboBox extends MJComboBox
    {
        /**
         * JComboBox normally reacts to model changes here by re-checking its selection and firing
         * events. Leaving this empty stops the history updates in addItem from doing that.
         */
        public void contentsChanged(ListDataEvent event)
        {
         }
    }
    
    void addItem(String item)
    {
         // Detached during the update so setting the editor and selection cannot set off another
         // search.
         if (fComboListener != null)
        {
            fCombo.removeActionListener(fComboListener);    
        }

		// Removing before inserting keeps the history free of duplicates: adding "a" to [b, a]
		// gives [a, b].
		fComboModel.removeElement(item);
		fComboModel.insertElementAt(item, 0);
        fCombo.getEditor().setItem(item);
        fCombo.setSelectedItem(item);
        if (fComboListener != null)
        {
            fCombo.addActionListener(fComboListener);
        }
    }

    private void doSearch()
    {
        // Reads the editor's text, so typed but unconfirmed text is searched too.
        String text = getText();
        if (text != null && text.trim().length() > 0)
        {
            addItem(text);

            if (fListener != null)
            {
                // The event's ID is 0 and its command is the search text, which is how the
                // listener gets the query.
                ActionEvent event = new ActionEvent(this, 0, text);
                fListener.actionPerformed(event);
            }
        }
    }

    String getText()
    {
        // Assumes the editor's item is a String.
        return (String) fCombo.getEditor().getItem();
    }

    void setText(String text)
    {
        // A null argument is treated as empty, and empty text is shown but not added to the
        // history.
        if (text == null)
        {
            text = "";
        }
        fCombo.getEditor().setItem(text);

        if (!text.equals(""))
        {
            addItem(text);
        }
    }

    public boolean requestFocusInWindow()
    {
        if (fCombo != null)
        {
            return fCombo.requestFocusInWindow();
        }
        else
        {
            return super.requestFocusInWindow();
        }
    }
    
    /**
     * If the initialization state is false, the combo box is disabled.
     */

    void setInitialized(boolean initialized)
    {
        if (fCombo != null)
        {
            // Only the combo's enabled flag changes; the button still follows the text alone.
            fCombo.setEnabled(initialized);
        }
        setButtonEnabledStatus();
    }

    boolean isInitialized()
    {
        // Any direct change to the combo's enabled state also changes what counts as initialized.
        return fCombo.isEnabled();
    }
}
