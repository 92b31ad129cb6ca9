/*
 * Shows a web page in its own frame backed by a LightweightCEFBrowser. The constructors only
 * record the URL and add a window listener. The browser is created, loaded and placed in the
 * content pane later on the Event Dispatch Thread, and only then does the frame become visible.
 * Closing the window or disposing the frame disposes the browser.
 */
package com.mathworks.toolbox.matlab.matlabwindowjava;

import com.mathworks.html.BrowserOptions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class WebWindow extends JFrame {
    private static final long serialVersionUID = -2295538706810864538L ;
    private LightweightCEFBrowser fBrowser = null;
    private boolean isClosed_ = false;
    private final BrowserOptions fOptions = new BrowserOptions();
    private String URL_ = null;

    public WebWindow() {
        // The default page is an empty HTML document given as a data URL, at 200,200 with width
        // 600 and height 800.
        this("data:text/html,<html></html>", new Point(200, 200), new Dimension(600,800));
    }

    public WebWindow(String url) {
        this(url, new Point(200, 200), new Dimension(600,800));
    }

    private void createBrowser(final Point point, final Dimension dimension) {
        try {
            fBrowser = new LightweightCEFBrowser(this.fOptions);
            fBrowser.load(URL_);
            // Only reached if creating and loading the browser succeed. If they throw, the
            // exception is printed and the window is never made visible.
            createWebWindow(point, dimension);
        }
        catch(Exception e) {
            // Browser failed to load.
            e.printStackTrace();
        }
    }

    public WebWindow(String url, final Point location, final Dimension size) {
        URL_ = url;
        // Creation is deferred with invokeLater, so fBrowser is still null when the constructor
        // returns.
        SwingUtilities.invokeLater( new Runnable() {
            @Override
            public void run() {
                createBrowser(location, size);
            }
        });
        // JFrame's default close operation only hides the frame, so this listener disposes the
        // browser without disposing the frame.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                fBrowser.dispose();
           }
        });
    }

    private void createWebWindow(Point point, Dimension dimension) {
        getContentPane().add(createContentPanel(), BorderLayout.CENTER);
        setLocation(point);
        setSize(dimension);
        setVisible(true);
    }

    private JPanel createContentPanel() {
        final JPanel content =  new JPanel(new BorderLayout());
        content.add(fBrowser.getComponent(), BorderLayout.CENTER);
        return content;
    }    
    
   @Override
    public void dispose() {
        // fBrowser is null if the deferred creation has not run yet or the browser constructor
        // threw.
        if (fBrowser != null) {
            fBrowser.dispose();
        }
        super.dispose();
    }
}
