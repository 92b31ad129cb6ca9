/*
 * Builds the page setup panel: four tabs that all edit one PagePrintSettings, a shared PSSizer
 * that moves to whichever tab is selected, and Help, OK and Cancel buttons. Instances must be
 * built on the event dispatch thread, so callers go through create, which runs the constructor
 * there and rethrows any failure. OK and Cancel record the result and post fCallback; the caller
 * then reads isCanceled and getSetupData.
 */
package com.mathworks.page.export.pagesetup;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.export.print.PagePrintSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageSetupDialog extends MJPanel{

    /**
     * Posted by onOK and onCancel; callers get it through getCallback to learn when the user has
     * chosen.
     */
    private Callback fCallback = new Callback();

    //member variables
    private static final boolean RET_OK = true;
    private static final boolean RET_CANCEL = false;

    //resources
    public static ResourceBundle sResHandle = ResourceBundle.getBundle("com.mathworks.page.export.pagesetup.resources.RES_PageSetupDialog");

    // Top-Level Components
    private MJButton fBtnOK;
    private MJButton fBtnCancel;
    private MJButton fBtnHelp;
    private MJTabbedPane fTabbedPane;
    private PSSizer fSizer;  // Common component shared by all tabs
    private PSTabSize fTabPnlSize;
    private PSTabPaper fTabPnlPaper;
    private PSTabLines fTabPnlLines;
    private PSTabAxis fTabPnlAxis;

    // Data
    PagePrintSettings fPrintSettings = new PagePrintSettings();

    // To be given back to caller to set
    private boolean fRetCode;

    // Events
    private ActionListener fActionListener = new PageSetupActionListener();



    /**
     * Runs the constructor on the event dispatch thread through AWTUtilities.invokeAndWait and
     * waits. The runnable cannot throw the constructor's checked exception, so it returns it as
     * its result, and any Throwable from the wait is wrapped in an Exception; the caller gets
     * either one Exception or the new dialog.
     */
    public static PageSetupDialog create(final String title, final Object[] optKeys, final Object[] optVals) throws Exception
    {
        AWTUtilities.InvocationRunnable runnable = new AWTUtilities.InvocationRunnable()
        {
            public Object runWithOutput()
            {
                Object setupDlg = null;
                try
                {
                    setupDlg = new PageSetupDialog(title, optKeys, optVals);
                }
                catch (Exception e)
                {
                    setupDlg = e;
                }
                return setupDlg;
            }
        };

        Object setupDlg;
        try
        {
            setupDlg = AWTUtilities.invokeAndWait(runnable);
        }
        catch (Throwable t)
        {
            setupDlg = new Exception(t);
        }
        if (setupDlg instanceof Exception)
        {
            throw (Exception) setupDlg;
        }
        return (PageSetupDialog) setupDlg;
    }


    private PageSetupDialog()
    {
    }

    private PageSetupDialog(String title, Object[] optKeys, Object[] optVals) throws Exception
    {
        fRetCode = RET_CANCEL;

        // Construction off the event dispatch thread is rejected, since Swing components are built
        // there.
        if (!EventQueue.isDispatchThread())
        {
            Exception e = new Exception("Wrong thread");
            throw e;
        }

        try {
            // createUI runs first so tabs such as PSTabSize, which subscribe to fPrintSettings in
            // their constructors, are already listening when initialize applies the option keys
            // and values; failures are printed and rethrown to create.
            createUI();
            fPrintSettings.initialize(optKeys, optVals);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }

        this.setVisible(true);
    }

    public Callback getCallback()
    {
        return fCallback;
    }

    private void createUI() throws Exception
    {
        this.setLayout(new BorderLayout());

        fSizer = new PSSizer(fPrintSettings);
        fTabbedPane = new MJTabbedPane();
        // Registered before any tab is added, so selecting the first tab on insertion also places
        // the sizer. Each selection moves the single fSizer into the new tab's EAST region, and
        // adding a component removes it from its former parent; the cast requires every tab to be
        // an MJPanel.
        fTabbedPane.addChangeListener(
            new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    MJTabbedPane tabPane = (MJTabbedPane) e.getSource();
                    MJPanel tab = (MJPanel) tabPane.getSelectedComponent();
                    tab.add(fSizer, BorderLayout.EAST);
                }
            }
            );
        this.add(fTabbedPane, BorderLayout.CENTER);

        // Create Tabbed Panels
        fTabPnlSize = new PSTabSize(fPrintSettings);
        fTabPnlPaper = new PSTabPaper(fPrintSettings);
        fTabPnlLines = new PSTabLines(fPrintSettings);
        fTabPnlAxis = new PSTabAxis(fPrintSettings);

        fTabbedPane.add(sResHandle.getString("tab.size"), fTabPnlSize);
        fTabbedPane.add(sResHandle.getString("tab.paper"), fTabPnlPaper);
        fTabbedPane.add(sResHandle.getString("tab.lines"), fTabPnlLines);
        fTabbedPane.add(sResHandle.getString("tab.axes"), fTabPnlAxis);

        // Create Buttons
        ResourceBundle rb = ResourceBundle.getBundle("com.mathworks.page.utils.resources.RES_HOCPanel");
        MJPanel pnBtn = new MJPanel();
        pnBtn.setLayout(new GridBagLayout());
        add(pnBtn, BorderLayout.SOUTH);

        fBtnHelp = new MJButton(rb.getString("button.Help"));
        fBtnHelp.addActionListener(fActionListener);
        fBtnOK = new MJButton(rb.getString("button.OK"));
        fBtnOK.addActionListener(fActionListener);
        fBtnCancel = new MJButton(rb.getString("button.Cancel"));
        fBtnCancel.addActionListener(fActionListener);

        // Give the buttons a common width
        Dimension dim = new Dimension (70, (int) fBtnHelp.getPreferredSize().getHeight());
        fBtnHelp.setPreferredSize(dim);
        fBtnCancel.setPreferredSize(dim);
        fBtnOK.setPreferredSize(dim);

        // Help sits at the left with weightx 1.0 taking the extra width, which pushes OK and
        // Cancel to the right edge.
        pnBtn.add(fBtnHelp, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(3, 6, 6, 3), 0, 0));
        pnBtn.add(fBtnOK, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(3, 3, 6, 3), 0, 0));
        pnBtn.add(fBtnCancel, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                new Insets(3, 3, 6, 6), 0, 0));

        fTabbedPane.setName("PageSetupDlg_TabbedPane");
        fTabPnlSize.setName("Tab_Size");
        fTabPnlPaper.setName("Tab_Paper");
        fTabPnlLines.setName("Tab_Lines");
        fTabPnlAxis.setName("TAB_Axis");
        fBtnHelp.setName("Btn_PageSetupHelp");
        fBtnOK.setName("Btn_PageSetupOK");
        fBtnCancel.setName("Btn_PageSetupCancel");
    }

    public Object[] getSetupData()
    {
        Object[][] properties = fPrintSettings.getAllProperties();
        // Only element 1 of the nested array from getAllProperties is returned.
        return properties[1];
    }

    private class PageSetupActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Sources other than the three buttons are ignored.
            Object source = e.getSource();

            if (source.equals(fBtnOK))
            {
                onOK();
            }
            else if (source.equals(fBtnCancel))
            {
                onCancel();
            }
            else if (source.equals(fBtnHelp))
            {
                onHelp();
            }
        }
    }

    //=================================================================
    //handle events
    //=================================================================
    public void onOK()
    {
        // The result is set before posting, so code reacting to the callback reads the new
        // isCanceled value.
        fRetCode = RET_OK;
        fCallback.postCallback();
    }

    public void onCancel()
    {
        // Resets the result, so a cancel after an earlier OK reads as canceled.
        fRetCode = RET_CANCEL;
        fCallback.postCallback();
    }

    private void onHelp()
    {
        MJPanel selectedPanel = (MJPanel) fTabbedPane.getSelectedComponent();

        String topic;
        // Picks a help topic from the selected tab; any tab other than the four known ones falls
        // back to pagesetup, and the topic is looked up in a map file under the documentation
        // root.
        if (selectedPanel == fTabPnlSize)
        {
            topic = "size_and_position";
        }
        else if (selectedPanel == fTabPnlPaper)
        {
            topic = "paper";
        }
        else if (selectedPanel == fTabPnlLines)
        {
            topic = "lines_and_text";
        }
        else if (selectedPanel == fTabPnlAxis)
        {
            topic = "axes_and_figure";
        }
        else //unknown panel
        {
            topic = "pagesetup";
        }
        MLHelpServices.cshDisplayTopic(this, MLHelpServices.getDocRoot() + "/techdoc/graphics_csh/printing/printing.map", topic);
    }

    public boolean isCanceled()
    {
        // True until onOK runs, and true again after onCancel.
        return fRetCode == RET_CANCEL;
    }

}
