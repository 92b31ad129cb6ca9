/*
 * Builds a small panel for editing the four page-annotation settings of a DiagramPrintPreferences
 * object (company name, author, date format and page-number format) and shows it in a dialog. The
 * constructor builds the whole layout at once and fills the fields from the preferences object.
 * showAsDialog then wraps the panel in a dialog and keeps that dialog in a field. Both buttons go
 * through actionPerformed, which tells them apart by an Integer stored as a client property. OK
 * copies the field values back into the shared preferences object and then disposes the dialog,
 * while Cancel disposes it without writing anything.
 */
package com.mathworks.bde.components.pagesetup;

import com.mathworks.bde.util.BDEUtil;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * This class provides the dialog box for the "Customize Page Annotations" dialog.
 * 
 * To show this dialog use:
 *       CustomizePageAnnotationDialog c = new CustomizePageAnnotationDialog(printPreferences);
 *       c.showAsDialog(frame);
 */
public class CustomizePageAnnotationDialog extends MJPanel implements ActionListener  {
	/**
	 * Shared with the caller. On OK the edits are written into this same object, so the caller
	 * sees them without any return value.
	 */
	protected DiagramPrintPreferences printPreferences;

	/**
	 * Client-property key under which each button carries its OK or CANCEL code, read back in
	 * actionPerformed.
	 */
	private static final String ACTION = "ACTION";
	private static final int OK = 0;	
	private static final int CANCEL = 1;	

	private MJTextField companyName ;
	private MJTextField authorName;
	private MJComboBox dateFormat;
	private MJComboBox pageFormat ;	
	
	/**
	 * Set only by showAsDialog. Both button actions dispose it, so the panel must be shown that
	 * way before a button is pressed.
	 */
	private MJDialog dialog;
		
	/**
	 * Instantiates a new customize page annotation dialog.
	 *
	 */
	public CustomizePageAnnotationDialog(DiagramPrintPreferences printPreferences) {
		this.printPreferences = printPreferences;
		layoutPanel();		
	}    
	
	/**
	 * Layout panel.
	 */
	private void layoutPanel() {
        setBorder(BorderFactory.createEmptyBorder(4,4,4,4)); 
		setLayout(new BorderLayout(0,0));
		this.add(createOptionsPanel(),BorderLayout.NORTH);
		this.add(createButtonPanel(),BorderLayout.SOUTH);		
	}
	
	/**
	 * Creates the options panel.
	 * 
	 * @return the panel
	 */
	protected MJPanel createOptionsPanel() {
		MJPanel optionsPanel =  new MJPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));

		MJLabel companyNameLabel = new MJLabel("Company Name:");
		MJLabel authorNameLabel = new MJLabel("Author:");
		MJLabel dateFormatLabel = new MJLabel("Date Format:");
		MJLabel pageFormatLabel = new MJLabel("Page Format:");	

		companyName = new MJTextField(printPreferences.getCompanyName(), 40);
		authorName = new MJTextField(printPreferences.getAuthorName(), 40);
		dateFormat = new MJComboBox(DiagramPrintPreferences.DATE_FORMATS);
		pageFormat = new MJComboBox(DiagramPrintPreferences.PAGE_NUMBER_FORMATS);	
		// A stored format is shown as selected only if it equals one of the array entries exactly.
		dateFormat.setSelectedItem(printPreferences.getDateformat());
		pageFormat.setSelectedItem(printPreferences.getPageFormat());

		// Alignment 0 (left) on every child keeps labels and fields flush left in the vertical
		// BoxLayout; mixed alignments would offset them from each other.
		companyNameLabel.setAlignmentX(0);
		authorNameLabel.setAlignmentX(0);
		dateFormatLabel.setAlignmentX(0);
		pageFormatLabel.setAlignmentX(0);
		companyName.setAlignmentX(0);
		authorName.setAlignmentX(0);
		dateFormat.setAlignmentX(0);
		pageFormat.setAlignmentX(0);

		companyName.setName("CustomizePageAnnotation_CompanyName_TextField");
		authorName.setName("CustomizePageAnnotation_AuthorName_TextField");
		dateFormat.setName("CustomizePageAnnotation_DateFormat_ComboBox");
		pageFormat.setName("CustomizePageAnnotation_PageFormat_ComboBox");		

		optionsPanel.add(companyNameLabel);
		optionsPanel.add(companyName);
		optionsPanel.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));

		optionsPanel.add(authorNameLabel);
		optionsPanel.add(authorName);
		optionsPanel.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));

		optionsPanel.add(dateFormatLabel);
		optionsPanel.add(dateFormat);
		optionsPanel.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));

		optionsPanel.add(pageFormatLabel);
		optionsPanel.add(pageFormat);
		optionsPanel.add(Box.createRigidArea(PageAnnotationTab.BOX_LAYOUT_SPACE));

		return optionsPanel;
	}     
	
	/**
	 * Creates the button panel.
	 * 
	 * @return the panel
	 */
	protected MJPanel createButtonPanel() {
		MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		MJPanel buttonPanel = new MJPanel(new GridLayout(1,2,4,0));
		MJButton ok = new MJButton("OK");
		MJButton cancel = new MJButton("Cancel");

		ok.setName("CustomizePageAnnotation_OK_Button");
		cancel.setName("CustomizePageAnnotation_Cancel_Button");

		// actionPerformed unboxes these codes, so each button routed there needs this property
		// set.
		ok.putClientProperty(ACTION, new Integer(OK));
		cancel.putClientProperty(ACTION, new Integer(CANCEL));

		ok.addActionListener(this);
		cancel.addActionListener(this);

		buttonPanel.add(ok);
		buttonPanel.add(cancel);
		panel.add(buttonPanel);
		return panel;
	}    

    public void actionPerformed(final ActionEvent e){
        // The source is cast to MJButton and its ACTION code is read. The only registrations this
        // class makes are the OK and Cancel buttons.
        MJButton b = (MJButton)e.getSource();
        Integer i = (Integer)(b.getClientProperty(ACTION));
        
        switch (i.intValue()) {
        case OK: 
        	okAction();
        	break;
        case CANCEL: 
        	cancelAction();
        	break;
        default:
        }
    }
    
    private void cancelAction() {
    	dialog.dispose();
    }
    
    private void okAction() {
   		// Saving comes first. cancelAction differs only by skipping this step, so Cancel leaves
   		// the preferences object exactly as it was.
   		savePrintPreferences();
    	dialog.dispose();
    }
    
    private void savePrintPreferences() {
   		printPreferences.setCompanyName(this.companyName.getText());
    	printPreferences.setAuthorName(this.authorName.getText());
    	// The casts assume the combos hold the String entries taken from DiagramPrintPreferences.
    	printPreferences.setDateformat((String) this.dateFormat.getSelectedItem());
    	printPreferences.setPageFormat((String) this.pageFormat.getSelectedItem());    	 
    }
	
	
	/**
	 * Creates a dialog to house this panel and shows it.
	 */
	public void showAsDialog(MJFrame mf) {
		// Keeps the returned dialog so the button actions can dispose it later.
		dialog=BDEUtil.showAsDialog(mf, "Customize Page Annotation",this, false);
		dialog.setVisible(true);
	}
	
}
