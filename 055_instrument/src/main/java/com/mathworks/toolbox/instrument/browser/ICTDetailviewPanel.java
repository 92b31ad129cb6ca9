package com.mathworks.toolbox.instrument.browser;

import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.toolbox.testmeas.browser.BrowserTreeNode;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The instrument browser's detail view: shows the panel of the node selected in the tree.
 */
public class ICTDetailviewPanel extends DTClientBase {

    private static ICTDetailviewPanel sInstance;

    private JPanel view;

    private ICTDetailviewPanel() {
        setLayout(new BorderLayout());
        setName("InstrumentDetailviewPanel");
        setTitle(ICTBrowserDesktop.sBrowserResources.getString("InstrumentDetailviewPanel.title"));
    }

    public static synchronized ICTDetailviewPanel getInstance() {
        if (sInstance == null) {
            sInstance = new ICTDetailviewPanel();
        }
        return sInstance;
    }

    public static synchronized void cleanup() {
        if (sInstance != null) {
            sInstance.clearView();
        }
        sInstance = null;
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    /** Shows panel, the selected node's. */
    public void updateView(JPanel panel, BrowserTreeNode node) {
        if (view == panel) {
            return;
        }
        clearView();
        view = panel;
        add(panel, BorderLayout.CENTER);
        revalidate();
        repaint();
    }

    public void clearView() {
        if (view != null) {
            remove(view);
            view = null;
            revalidate();
            repaint();
        }
    }
}
