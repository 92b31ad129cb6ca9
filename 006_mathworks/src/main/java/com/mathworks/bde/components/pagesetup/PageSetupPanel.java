package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.actions.BDEAppContext;
import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.mwswing.MJToolBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

/**
 * A class that renders the panel used for Page Setup options
 */
public class PageSetupPanel extends MJPanel implements ActionListener {
    /** Name of the Action */
    private static final String ACTION = "ACTION";

    /** OK button */
    private static final int OK = 0;

    /** Cancel button */
    private static final int CANCEL = 1;

    /** Print Preference tab where Page Annotations can be set */
    protected PageAnnotationTab pageAnnotationTab = null;

    /** Print Preference tab where Diagram Options can be set */
    protected DiagramOptionsTab diagramOptionsTab = null;

    /** Shared instance of the DiagramPrintPreferences */
    protected static DiagramPrintPreferences theInstance = null;

    /** Dialog box for Page Setup Utility */
    private static MJDialog dialog;

    /**
     * Print Setup containing the Diagram options and Page annotations.
     * 
     * @param context BDE Application context
     */
    public PageSetupPanel(BDEAppContext context) {
        layoutPanel(context);
    }

    /** Initialize the Page Annotation and Diagram Options with Diagram Preference object */
    public void loadPrintPreferenceObject() {
        pageAnnotationTab.loadPrintPreferencesFromObject();
        diagramOptionsTab.loadPrintPreferencesFromObject();
    }

    /** Store the Annotation and Diagram Options in Diagram Preferences object */
    protected void savePrintPreferencesInObject() {
        pageAnnotationTab.savePrintPreferencesInObject();
        diagramOptionsTab.savePrintPreferencesInObject();
    }

    /* Lays out the panel */
    protected void layoutPanel(BDEAppContext context) {
        setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
        setLayout(new BorderLayout(0, 4));

        // JTabbedPane for page annotation and diagram options tabs
        MJTabbedPane tabs = new MJTabbedPane();
        // During layout both fields are still null, so new tabs are built. Both tabs share the
        // single preferences instance.
        diagramOptionsTab = getDiagramOptionsTab(getDiagramPrintPreferences());
        pageAnnotationTab = getPageAnnotationTab(getDiagramPrintPreferences());
        tabs.add("Diagram Options", diagramOptionsTab);
        tabs.add("Page Annotation", pageAnnotationTab);
        MJPanel buttonPanel = createButtonPanel();

        // The toolbar's actions work on this panel's tabs, so it is added after the tabs are
        // created.
        add(getToolbar(context), BorderLayout.NORTH);

        MJPanel panel = new MJPanel(new BorderLayout(0, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
        panel.add(tabs, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        add(panel, BorderLayout.CENTER);
        tabs.setName("PageSetup_TabbedPane");
    }

    /**
     * Creates the button panel. Returns the button panel.
     */
    protected MJPanel createButtonPanel() {
        MJPanel buttonPanel = new MJPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        MJPanel p = new MJPanel(new GridLayout(1, 2, 4, 0));

        // OK and Cancel buttons
        MJButton ok = new MJButton("OK");
        MJButton cancel = new MJButton("Cancel");
        ok.setName("PageSetup_OK_Button");
        cancel.setName("PageSetup_Cancel_Button");
        ok.putClientProperty(ACTION, new Integer(OK));
        cancel.putClientProperty(ACTION, new Integer(CANCEL));
        ok.addActionListener(this);
        cancel.addActionListener(this);
        p.add(ok);
        p.add(cancel);

        buttonPanel.add(p);
        return buttonPanel;
    }

    protected MJToolBar getToolbar(BDEAppContext context) {
        return new PageSetupToolbar(context, this);
    }

    /**
     * This handles the button actions.
     */
    public void actionPerformed(ActionEvent ae) {
        // The cast holds because only the OK and Cancel buttons register this listener.
        MJButton source = (MJButton)ae.getSource();
        switch (((Integer)source.getClientProperty(ACTION)).intValue()) {
            case OK: okAction();
                break;
            case CANCEL: cancelAction();
                break;
        }
    }

    /**
     * Handles OK button click.
     */
    protected void okAction() {
        // Widget values are saved before the dialog closes. Cancel skips the save, but it does not
        // reload either: unsaved edits remain in the widgets until loadPrintPreferenceObject is
        // called.
        savePrintPreferencesInObject();
        disposeDialog();
    }

    /**
     * Handles cancel button click.
     */
    protected void cancelAction() {
        disposeDialog();
    }

    /**
     * Closes the dialog
     */
    public void disposeDialog() {
        // dialog is static, so this closes the dialog last shown by any PageSetupPanel, not
        // necessarily this one.
        if (dialog != null) {
            dialog.dispose();
        }
    }

    /**
     * Gets DiagramOptionsTab field. Returns the DiagramOptionTab field.
     */
    public DiagramOptionsTab
        getDiagramOptionsTab(DiagramPrintPreferences diagramPrintPreferences) {
        if (diagramOptionsTab != null) {
            return diagramOptionsTab;
        } else {
            return new DiagramOptionsTab(diagramPrintPreferences);
        }
    }

    /**
     * Returns the page annotation tab.
     */
    public PageAnnotationTab getPageAnnotationTab(DiagramPrintPreferences
                                                diagramPrintPreferences) {
        if (pageAnnotationTab != null) {
            return pageAnnotationTab; 
        } else {
            return new PageAnnotationTab(diagramPrintPreferences);
        }
    }

    /**
     * To get singleton instance of the DiagramPrintPreferneces Object.
     * Returns the the singleton instance of the DiagramPrintPreferences Object
     */
    public DiagramPrintPreferences getDiagramPrintPreferences() {
        // The instance is static and created lazily, so every panel and dialog in the process
        // shares and keeps one preferences object. The check is not synchronized, so calls are
        // expected on one thread.
        if (theInstance == null) {
            theInstance = new DiagramPrintPreferences();
        }
        return theInstance;
    }

    /**
     * Method to show this panel in a dialog.
     * 
     * @param frame The owner frame.
     */ 
    public void showAsDialog(MJFrame frame) {
        // This overwrites the static dialog that disposeDialog closes.
        dialog = BDEUtil.showAsDialog(frame, "Diagram Print Setup", this, false);
        dialog.setVisible(true);
    }
}
