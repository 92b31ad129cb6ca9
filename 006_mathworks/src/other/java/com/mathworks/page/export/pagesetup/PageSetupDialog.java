/*
 * Builds a page-setup panel whose four tabs (size, paper, lines, axes) all edit one
 * PagePrintSettings object, which is filled from parallel property name and value arrays. create
 * builds the panel on the AWT event thread and passes any construction failure back to the
 * caller's thread. OK and Cancel record the outcome and post the shared Callback, after which
 * callers read isCanceled and getSetupData. A single PSSizer is moved onto whichever tab is
 * selected.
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

public class PageSetupDialog extends MJPanel
{
    private Callback fCallback = new Callback();

    // creates and shows dialog an initialize all at once.		
    public static PageSetupDialog create(final String containingFigure, final Object[] propNames, final Object[] propValues) throws Exception
    {
        // The constructor refuses to run off the event dispatch thread, so it runs inside
        // invokeAndWait, and a failure is returned as the result instead of thrown so it can cross
        // back to the calling thread.
        Object result = AWTUtilities.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput()
            {
                Object ps = null;
                try{
                    ps = new PageSetupDialog(containingFigure, propNames, propValues);
                }
                catch(Exception ex){
                    ps = ex;
                }
                return ps;
            }
        });
        // A returned Exception means construction failed, and it is rethrown here on the caller's
        // thread.
        if (result instanceof Exception){
            throw (Exception)result;
        }
        return (PageSetupDialog)result;
    }
    private PageSetupDialog(){}

    // constructor.
    private PageSetupDialog(String containingFigure, Object[] propNames, Object[] propValues) throws Exception{
        // The outcome starts as canceled, so isCanceled reports true until OK is pressed.
        fRetCode = RET_CANCEL;
        // Calling this constructor from any other thread fails with "Wrong thread" before any
        // component is built.
        if (!EventQueue.isDispatchThread()){
            throw new Exception("Wrong thread");
        }
        try{
            createUI();
            // Initialize the print settings from the given property names and values.
            fPrintSettings.initialize(propNames, propValues);
        }
        catch(Exception e){
            // The trace is printed and the same exception is rethrown, so create can still hand it
            // to its caller.
            e.printStackTrace();
            throw e;
        }

        this.setVisible(true);
    }
    public Callback getCallback()
    {
        return fCallback;
    }

    // the method that actually creates the UI
    private void createUI() throws Exception
    {
        setLayout(new BorderLayout());
        fSizer = new PSSizer(fPrintSettings);
		fTabbedPane = new MJTabbedPane();
		// Swing gives a component only one parent, so adding fSizer to the newly selected tab's
		// panel takes it off the previously selected one. This cast assumes every tab is an
		// MJPanel.
		fTabbedPane.addChangeListener(new ChangeListener(){
		    public void stateChanged(ChangeEvent e){
		        MJPanel panel = (MJPanel) ((MJTabbedPane)e.getSource()).getSelectedComponent();
		        panel.add(fSizer, "East");
		    }
		});
		add(fTabbedPane, "Center");
		
        fTabPnlSize  = new PSTabSize(fPrintSettings);
        fTabPnlPaper = new PSTabPaper(fPrintSettings);
        fTabPnlLines = new PSTabLines(fPrintSettings);
        fTabPnlAxis  = new PSTabAxis(fPrintSettings);
		fTabbedPane.add(sResHandle.getString("tab.size"),   fTabPnlSize);
		fTabbedPane.add(sResHandle.getString("tab.paper"),  fTabPnlPaper);
		fTabbedPane.add(sResHandle.getString("tab.lines"),  fTabPnlLines);
		fTabbedPane.add(sResHandle.getString("tab.axes"),   fTabPnlAxis);
		
		// Button labels come from a different bundle than the tab titles in sResHandle.
		ResourceBundle res = ResourceBundle.getBundle("com.mathworks.page.utils.resources.RES_HOCPanel");
		
        MJPanel btnPnl = new MJPanel();
		btnPnl.setLayout(new GridBagLayout());
		add(btnPnl, "South");

        fBtnHelp = new MJButton(res.getString("button.Help"));
		fBtnHelp.addActionListener(fActionListener);
        fBtnOK = new MJButton(res.getString("button.OK"));
		fBtnOK.addActionListener(fActionListener);
        fBtnCancel= new MJButton(res.getString("button.Cancel"));
		fBtnCancel.addActionListener(fActionListener);
        // All three buttons get a fixed width of 70 pixels and the Help button's natural height,
        // so they are the same size.
        Dimension d = new Dimension(70, (int)fBtnHelp.getPreferredSize().getHeight());
        fBtnHelp.setPreferredSize(d);
        fBtnCancel.setPreferredSize(d);
        fBtnOK.setPreferredSize(d);
        // Only Help has a horizontal weight (1.0), so it takes all the extra width, which keeps it
        // at the left and pushes OK and Cancel to the right edge.
        btnPnl.add(fBtnHelp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				   GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				   new Insets( 3, 6, 6, 3), 0, 0));
        btnPnl.add(fBtnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				   GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				   new Insets( 3, 3, 6, 3), 0, 0));
        btnPnl.add(fBtnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
					      GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
					      new Insets( 3, 3, 6, 6), 0, 0));
        // These fixed names let the components be found through getName.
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
        // Returns only the element at index 1 of getAllProperties' result.
        return fPrintSettings.getAllProperties()[1];
    }
    //Inner Class
    private class PageSetupActionListener implements ActionListener
    {
        public void actionPerformed(ActionEvent ev)
        {
            Object source = ev.getSource();
            // Each click is routed by comparing its source with the three buttons, and a source
            // that matches none of them is ignored.
            if (source.equals(fBtnOK)){
                onOK();
            }
            else if(source.equals(fBtnCancel)){
                onCancel();
            }
            else if (source.equals(fBtnHelp)){
                onHelp();
            }
        }
    }

    public void onOK()
    {
        // OK and Cancel only set the outcome and post the callback; neither hides nor disposes the
        // panel.
        fRetCode = RET_OK;
        fCallback.postCallback();
    }

    public void onCancel()
    {
        fRetCode = RET_CANCEL;
        fCallback.postCallback();
    }

    private void onHelp()
    {
        // The help topic follows the selected tab. For example, with the Paper tab selected the
        // topic is "paper", and if no known tab matches it falls back to "pagesetup".
        MJPanel currentPanel = (MJPanel)fTabbedPane.getSelectedComponent();
        String topic;
        if (currentPanel == fTabPnlSize){
            topic = "size_and_position";
        }
        else if(currentPanel == fTabPnlPaper){
            topic = "paper";
        }
        else if(currentPanel == fTabPnlLines){
            topic = "lines_and_text";
        }
        else if (currentPanel == fTabPnlAxis){
            topic = "axes_and_figure";
        }
        else {
            topic = "pagesetup";
        }
        MLHelpServices.cshDisplayTopic(this, MLHelpServices.getDocRoot()+"/techdoc/graphics_csh/printing/printing.map", topic);
    }

    //Fields
    private static final boolean RET_OK = true;
    private static final boolean RET_CANCEL = false;

	/**
	 * Loaded once when the class initializes and used for the tab titles.
	 */
	public static ResourceBundle sResHandle = ResourceBundle.getBundle("com.mathworks.page.export.pagesetup.resources.RES_PageSetupDialog");

    PagePrintSettings fPrintSettings = new PagePrintSettings(); // import prop data
    // Buttons
    private MJButton fBtnOK;
    private MJButton fBtnCancel;
	private MJButton fBtnHelp;
    
    // The tabbed pane
	private MJTabbedPane    fTabbedPane;
    private PSSizer         fSizer;  // an instance of Sizer to be shared among pages
    private PSTabSize       fTabPnlSize;
    private PSTabPaper      fTabPnlPaper;
    private PSTabLines      fTabPnlLines;
    private PSTabAxis       fTabPnlAxis;
    // Other Objects
    private boolean fRetCode;
    private ActionListener fActionListener = new PageSetupActionListener();
	/**
	 * Also true again after Cancel, since onCancel sets the outcome back to RET_CANCEL.
	 */
	public boolean isCanceled(){
		return !fRetCode;
	}
}
