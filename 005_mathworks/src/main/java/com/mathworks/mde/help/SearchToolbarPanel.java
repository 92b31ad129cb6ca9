/*
 * Compact search bar that wraps a SearchInputPanel and hands each search's text to
 * HelpBrowser.docSearch instead of searching here. Its text and background colours come from
 * ColorPrefs at construction and are refreshed by a listener registered for the "ColorsText" and
 * "ColorsBackground" preference keys; setBackground and setForeground push each colour on to the
 * input panel.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SearchToolbarPanel extends MJPanel
{

    private SearchFileList fSearchFileList;
    private SearchInputPanel fInputPanel;
    private MJFrame fFrame = null;

    /**
     * Runs the bar alone in a small frame; MJStartup is created first when MATLAB is not
     * available.
     */
    public static void main (String[] args)
    {
        SearchToolbarPanel searchPanel = new SearchToolbarPanel ();
        // Stand up MJStartup if we're not linked to MATLAB
        if (!Matlab.isMatlabAvailable ())
            new MJStartup ();
        MJFrame frame = new MJFrame ();
        frame.getContentPane ().setLayout (new BorderLayout ());
        frame.getContentPane ().add (searchPanel, BorderLayout.CENTER);
        frame.setSize (250, 50);
        frame.setLocation (20, 40);
        frame.setVisible (true);
        frame.setTitle (searchPanel.getName ());
        frame.setDefaultCloseOperation (MJFrame.DISPOSE_ON_CLOSE);
    }

    public SearchToolbarPanel ()
    {
        setLayout (new BorderLayout (3, 3));
        setName ("Help Search Toolbar Panel");
        fInputPanel = new SearchInputPanel ();
        // Each search request, including an empty one, is forwarded with the typed text as its
        // action command.
        fInputPanel.addActionListener (new SearchActionListener ());

	setBackground (ColorPrefs.getBackgroundColor ());
	setForeground (ColorPrefs.getTextColor ());
	add (fInputPanel, BorderLayout.CENTER);

        // One listener serves both keys; prefChanged tells them apart by the event's key.
        SearchColorListener colorListener = new SearchColorListener ();
        ColorPrefs.addColorListener ("ColorsText", colorListener);
        ColorPrefs.addColorListener ("ColorsBackground", colorListener);
    }

    private class SearchActionListener implements ActionListener
    {
        public void actionPerformed (ActionEvent event)
        {
	    HelpBrowser.docSearch (event.getActionCommand ());
        }
    }

    private class SearchColorListener implements PrefListener
    {
	/**
	 * Keys other than the two registered are ignored; each handler rereads the current colour from
	 * ColorPrefs rather than taking it from the event.
	 */
	public void prefChanged (PrefEvent event)
	{
	    if (event.getPrefKey ().equals ("ColorsText"))
		setTextColor ();
	    else if (event.getPrefKey ().equals ("ColorsBackground"))
                setBackgroundColor ();
	}
    }

    private void setBackgroundColor ()
    {
        setBackground (ColorPrefs.getBackgroundColor ());
    }

    private void setTextColor ()
    {
        setForeground (ColorPrefs.getTextColor ());
    }

    public void setFont (Font font)
    {
        super.setFont (font);
        if (fSearchFileList != null)
            fSearchFileList.setFont (font);
    }

    /**
     * Sets this panel's colour and then the input panel's, once it exists; setForeground follows
     * the same order.
     */
    public void setBackground (Color color)
    {
        super.setBackground (color);
	if (fInputPanel != null)
	    fInputPanel.setBackground (color);
        if (fSearchFileList != null)
            fSearchFileList.setBackground (color);
    }

    public void setForeground (Color color)
    {
        super.setForeground (color);
	if (fInputPanel != null)
	    fInputPanel.setForeground (color);
        if (fSearchFileList != null)
            fSearchFileList.setForeground (color);
    }

    /**
     * Passes the close on to the file list only when one is present.
     */
    void closeDatabases ()
    {
        if (fSearchFileList != null)
            fSearchFileList.closeDatabases ();
    } // end closeDatabases
}
