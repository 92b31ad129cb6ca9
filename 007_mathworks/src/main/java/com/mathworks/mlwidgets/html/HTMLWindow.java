/*
 * Shows one HTMLRenderer in a dialog that appears as soon as the window is created. Closing the
 * dialog drops it but keeps the renderer and saves the dialog's size and position. The next
 * setHtmlText or setCurrentLocation call builds a new dialog with those saved bounds around the
 * same renderer.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.mwswing.MJDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A floating window that shows rendered HTML content.
 */
public class HTMLWindow
{
    private HTMLRenderer fHtmlPanel;
    private MJDialog fDialog;
    /**
     * Defaults for the first dialog; each close overwrites them with the dialog's actual bounds.
     */
    private Dimension fSize = new Dimension(400, 400);
    private Point fLocation = new Point(20,40);

    private HTMLWindow()
    {
        fHtmlPanel = new HTMLRenderer();
        fHtmlPanel.addPageChangedListener(new MyPageChangedListener());
        createDialog();
    }


    private void createDialog()
    {
        fDialog = new MJDialog();
        fDialog.getContentPane().setLayout(new BorderLayout());
        fDialog.getContentPane().add(fHtmlPanel, BorderLayout.CENTER);
        fDialog.setSize(fSize);
        fDialog.setLocation(fLocation);
        fDialog.setVisible(true);
        // Every new dialog gets this listener, so every close clears fDialog.
        fDialog.addWindowListener(new MyWindowAdapter());
    }

    /**
     * Creates an HTML window with an HTMLRenderer panel in it.
     * @return an HTMLWindow instance containing an HTMLRenderer 
     */
    public static HTMLWindow createWindow()
    {
        return new HTMLWindow();
    }

    public void setSize(int cx, int cy)
    {
        // While the dialog is closed this does nothing and fSize is not updated, so a reopened
        // dialog uses the size saved at close.
        if(fDialog != null)
        {
            fDialog.setSize(cx, cy);
        }
    }

    public void setLocation(int x, int y)
    {
        if(fDialog != null)
        {
            fDialog.setLocation(x, y);
        }
    }

    public void setHtmlText(String html)
    {
        // A closed dialog is rebuilt before content is loaded, and an open one is brought to the
        // front.
        if(fDialog == null)
        {
            createDialog();
        }
        else
        {
            fDialog.toFront();
        }
        fHtmlPanel.setHtmlText(html);
    }

    public void setCurrentLocation(String url)
    {
        if(fDialog == null)
        {
            createDialog();
        }
        else
        {
            fDialog.toFront();
        }
        fHtmlPanel.setCurrentLocation(url);
    }

    private class MyWindowAdapter extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            super.windowClosing(e);
            fSize = fDialog.getSize();
            fLocation = fDialog.getLocation();
            // A null field marks the window as closed for the setters and for the title listener.
            fDialog = null;
        }
    }

    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged(PageChangedListener.PageChangedEvent pageChangedEvent)
        {
            if(fDialog != null)
            {
                fDialog.setTitle(pageChangedEvent.getTitle());
            }
        }
    }
}
