package com.mathworks.page.export.pagesetup;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.page.export.print.PagePrintSettings;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PageSetupDialog extends MJDialog
    implements ActionListener
{
    public static ResourceBundle sResHandle;

    private static final boolean RET_OK =  true;
    private static final boolean RET_CANCEL = false;

    private MJButton		fBtnOK;
    private MJButton		fBtnCancel;
    private MJButton        fBtnHelp;
    private MJTabbedPane 	fTabbedPane;
    private PSSizer      	fSizer;
    private PSTabSize	    fTabPnlSize;
    private PSTabPaper	    fTabPnlPaper;
    private PSTabLines	    fTabPnlLines;
    private PSTabAxis	    fTabPnlAxis;
    
    PagePrintSettings fPrintSettings = new PagePrintSettings();

    private boolean		fRetCode;
    private static int[] sDlgPos = null;

    static {
	// This is loaded once at class initialization. The tabs read it through
	// PageSetupDialog.sResHandle.
	sResHandle = ResourceBundle.getBundle("com.mathworks.page.export.pagesetup.resources.RES_PageSetupDialog");
    }

    /**
     * PageSetupDialog
     *
     **/
    public PageSetupDialog(String title, Object[] setupData, Object[] updateData) throws Exception {
	super();

	try {
	    // The tabs register with fPrintSettings inside createUI. That has to happen before
	    // initialize, so any property changes it fires reach their controls.
	    createUI();
	    
	    // initialize the dialog's print settings object
	    fPrintSettings.initialize(setupData, updateData);
	    

	    // This stays canceled unless OK is pressed.
	    fRetCode = RET_CANCEL;
	    
	    setModal(true);
	    setTitle(title);
	    
	    // if this is the first time the dialog is called, get the position
	    // from the print settings.  Next time we will use the one we have
	    if (sDlgPos == null) {
	        sDlgPos = new int[4];
		double[] dlgPos = fPrintSettings.getDlgPos();
	    	for (int i=0; i < 4; i++) {
	    	    sDlgPos[i] = (int)dlgPos[i];	    	 
	    	}
	    }            
	    setLocation(sDlgPos[0], sDlgPos[1]);	    
	    setSize(470, 400);	    
	    setResizable(false);
	    
	} catch (Exception e) {
	    e.printStackTrace();
	    throw e;
	}

	// The dialog is modal, so this call blocks until dispose. Callers read isCanceled and
	// getSetupData after the constructor returns.
	setVisible(true);
    }

    /**
     * createUI - creates the user interface
     *
     **/
    private void createUI() throws Exception {

	getContentPane().setLayout(new BorderLayout());

	// create the sizer that will be used by all pages in the tabs
	fSizer = new PSSizer(fPrintSettings);
	
	fTabbedPane = new MJTabbedPane();
	
	// add a listener to watch for tab switches so that the shared
	// sizer is moved onto the newly selected tab
	fTabbedPane.addChangeListener(new ChangeListener() {
		public void stateChanged(ChangeEvent evt) {
		    MJTabbedPane tp = (MJTabbedPane)evt.getSource();
		    ((MJPanel)tp.getSelectedComponent()).add(fSizer, BorderLayout.EAST);
		}
	    });

	getContentPane().add(fTabbedPane, BorderLayout.CENTER);

	// create the tab panels
	fTabPnlSize = new PSTabSize(fPrintSettings);
	fTabPnlPaper = new PSTabPaper(fPrintSettings);
	fTabPnlLines = new PSTabLines(fPrintSettings);
	fTabPnlAxis = new PSTabAxis(fPrintSettings);

	fTabbedPane.add(PageSetupDialog.sResHandle.getString("tab.size"), fTabPnlSize);
	fTabbedPane.add(PageSetupDialog.sResHandle.getString("tab.paper"), fTabPnlPaper);
	fTabbedPane.add(PageSetupDialog.sResHandle.getString("tab.lines"), fTabPnlLines);
	fTabbedPane.add(PageSetupDialog.sResHandle.getString("tab.axes"), fTabPnlAxis);
	
	// get the resources for the button panel
	ResourceBundle btnRes = ResourceBundle.getBundle("com.mathworks.page.utils.resources.RES_HOCPanel");
	
	// create the button panel and layout manager
	MJPanel pnlButtons = new MJPanel();
	pnlButtons.setLayout(new GridBagLayout());
	getContentPane().add(pnlButtons, BorderLayout.SOUTH);

	// create the buttons and add listeners
	fBtnHelp = new MJButton(btnRes.getString("button.Help"));
	fBtnHelp.addActionListener(this);

	fBtnOK = new MJButton(btnRes.getString("button.OK"));
	fBtnOK.addActionListener(this);

	fBtnCancel = new MJButton(btnRes.getString("button.Cancel"));
	fBtnCancel.addActionListener(this);

	// give all 3 buttons the same fixed width
	Dimension btnSize = new Dimension(70, (int)fBtnHelp.getPreferredSize().getHeight());
	fBtnHelp.setPreferredSize(btnSize);
	fBtnCancel.setPreferredSize(btnSize);
	fBtnOK.setPreferredSize(btnSize);

	// add the buttons to the panel	
	pnlButtons.add(fBtnHelp, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
	        GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
	        new Insets(3, 6, 6, 3), 0, 0));

	pnlButtons.add(fBtnOK, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
	        GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, 
	        new Insets(3, 3, 6, 3), 0, 0));

	pnlButtons.add(fBtnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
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

    /**
     * getSetupData - retrieves the setup values from the print settings
     *
     **/
    public Object[] getSetupData() {
    	Object[][] data = fPrintSettings.getAllProperties();
    	
    	return data[1];
    }

    /**
     * actionPerformed - handles various button or selection actions
     *
     **/
    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();

	if (source.equals(fBtnOK)) {
		onOK();
	}
	else
	if (source.equals(fBtnCancel)) {
		onCancel();
	}
	else
	if (source.equals(fBtnHelp)) {
		onHelp();
	} 
    }

    /**
     * onOK - if the ok button is press
     *
     **/
    private void onOK() {
	fRetCode = PageSetupDialog.RET_OK;
	dispose();
    }

    /**
     * onCancel - if the cancel button is pressed
     *
     **/
    private void onCancel() {
	fRetCode = PageSetupDialog.RET_CANCEL;
	dispose();
    }

    /**
     * onHelp - if the help button is pressed
     *
     **/
    private void onHelp() {
	MLHelpServices.getMapfileName("matlab", "printing");
		
	MJPanel currentPanel = (MJPanel)fTabbedPane.getSelectedComponent();
	
	// pick the help topic for the selected tab
	String topic;
	if (currentPanel == fTabPnlSize) {
	    topic = "size_and_position";
	} else if (currentPanel == fTabPnlPaper) {
	    topic = "paper";
	} else if (currentPanel == fTabPnlLines) {
	    topic = "lines_and_text";
	} else if (currentPanel == fTabPnlAxis) {
	    topic = "axes_and_figure";    	    	
	} else {
	    // default
	    topic = "pagesetup";
	}
	
	MLHelpServices.cshDisplayTopic(
	        this, MLHelpServices.getDocRoot() + "/techdoc/graphics_csh/printing/printing.map", topic);
	}

    /**
     * isCanceled - indicates whether the dialog was canceled
     *
     **/
    public boolean isCanceled() {
	return (fRetCode != PageSetupDialog.RET_OK);
    }

    /**
     * dispose - saves the dialog's position before closing it
     * 
     **/
    public void dispose() {
	// The location is saved both in the static cache and in the print settings before the window
	// is released.
	Point wPos = getLocation();
	Dimension wSiz = getSize();
	
	sDlgPos[0] = wPos.x;
	sDlgPos[1] = wPos.y;
	sDlgPos[2] = (int)wSiz.getWidth();
	sDlgPos[3] = (int)wSiz.getHeight();
	
	double[] dlgPos = new double[4];
	for (int i=0; i<4; i++) {
	    dlgPos[i] = (double)sDlgPos[i];
	}
	
	fPrintSettings.setDlgPos(this, dlgPos);	    	
	super.dispose();
    }

}
