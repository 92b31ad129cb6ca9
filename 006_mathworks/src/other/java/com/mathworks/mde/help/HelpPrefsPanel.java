/*
 * Builds the help preferences page. It holds a product-filter checkbox with a button that opens
 * the product filter window, a PDF reader path field with a file browser on X Windows only, and a
 * TOC auto-sync checkbox. Widgets start from the stored preference values, and nothing is written
 * until commitPrefsChanges is called with autoCommit true. That call saves through the most
 * recently created panel, which a static field holds. The same static panel supplies the parent
 * frame for both dialogs, so createPrefsPanel must run first.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpPrefs;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJMultilineLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.services.Prefs;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Class that implements the preferences panel window
 */
public class HelpPrefsPanel extends MJPanel {
    /**
     * Most recent panel from createPrefsPanel. commitPrefsChanges and both dialog listeners go
     * through this field rather than through their enclosing instance.
     */
    private static HelpPrefsPanel sPrefsPanel = null;
    private MJCheckBox fFilterEnabledCheckbox;
    private MJCheckBox fAutosyncCheckbox;
    private MJTextField fPdfInputField;
    private MJButton fProdFilterButton;
    /**
     * savePrefs sets this to true and setResult can overwrite it; this class never reads it.
     */
    private boolean fResult;

    /**
     * Class constructor
     */
    private HelpPrefsPanel() {
	// product filter checkbox
        MJMultilineLabel productFilterLabel = new MJMultilineLabel(HelpUtils.getLocalizedString("prefs.product_filter_text"));
        // Describe multi-line label with whole description so screen reader doesn't split lines
        productFilterLabel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.product_filter_text"));
	fFilterEnabledCheckbox = new
	    MJCheckBox(HelpUtils.getLocalizedString("prefs.enable_product_filter"), HelpPrefs.getProductFilterEnabled());
	fFilterEnabledCheckbox.setBorder(new EmptyBorder(0, 0, 0, 0));
	fFilterEnabledCheckbox.addItemListener(new MyItemListener());
	fProdFilterButton = new MJButton(HelpUtils.getLocalizedString("prefs.select_products"));
	fProdFilterButton.addActionListener(new ProdFilterActionListener());
	// The button starts matching the stored filter flag, and MyItemListener then keeps it enabled
	// only while the checkbox is ticked.
	fProdFilterButton.setEnabled(fFilterEnabledCheckbox.isSelected());
    	// product filter panel
        MJPanel productFilterPanel = new MJPanel(new BorderLayout(5, 5));
	productFilterPanel.setBorder(new EmptyBorder(4, 4, 4, 4));
	productFilterPanel.add(productFilterLabel, BorderLayout.NORTH);
	productFilterPanel.add(fFilterEnabledCheckbox, BorderLayout.CENTER);
	productFilterPanel.add(fProdFilterButton, BorderLayout.EAST);
        productFilterPanel.setName("Product Filter Panel");
        productFilterPanel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("filter.products_to_include"));

        // titled container for the product filter panel
        MJPanel productFilterContainer = new MJPanel(new BorderLayout(5, 5));
        productFilterContainer.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(),HelpUtils.getLocalizedString("filter.products_to_include")));
        productFilterContainer.add(productFilterPanel, BorderLayout.CENTER);

        // The checkbox is created ticked but immediately set to the stored sync preference, so the
        // stored value wins.
        fAutosyncCheckbox = new MJCheckBox(HelpUtils.getLocalizedString("prefs.sync_option"), true);
	fAutosyncCheckbox.setSelected(HelpBrowserPrefs.getSyncTocEnabled());
	fAutosyncCheckbox.setBorder(new EmptyBorder(0, 0, 0, 0));
	MJPanel generalPanel = new MJPanel(new BorderLayout(5, 5));
	generalPanel.setBorder(new EmptyBorder(4, 4, 4,4));
	generalPanel.add(fAutosyncCheckbox, BorderLayout.CENTER);
	generalPanel.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("prefs.general"));
	MJPanel generalContainer = new MJPanel(new BorderLayout(5,5));
	generalContainer.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), HelpUtils.getLocalizedString("prefs.general")));
	generalContainer.add(generalPanel, BorderLayout.CENTER);

	// One column of sections, added in order: product filter, then PDF reader (X Windows only),
	// then general.
	setLayout(new MGridLayout(0, 1, 8, 8, 131072));
	add(productFilterContainer);

        // fPdfInputField stays null on other platforms, and savePrefs reads it only under this
        // same check.
        if (PlatformInfo.isXWindows()) {
            String pdfReader = getPdfReader();
            // pdf reader (text)
            fPdfInputField = new MJTextField();
            fPdfInputField.setText(pdfReader);
            
            // Browse button for pdf reader executable selection
            MJButton pdfBrowseButton = new MJButton("...");
            pdfBrowseButton.setMargin(new Insets(0, 0, 0, 0));
            pdfBrowseButton.addActionListener(new PDFBrowseActionListener());
            
            // pdf reader panel    
            MJPanel pdfInputPanel = new MJPanel(new BorderLayout(5, 5));
            pdfInputPanel.setBorder(new EmptyBorder(4,4,4,4));
            pdfInputPanel.add(fPdfInputField, BorderLayout.CENTER);
            pdfInputPanel.add(pdfBrowseButton, BorderLayout.EAST);
            MJPanel pdfContainer = new MJPanel(new BorderLayout(5,5));
            pdfContainer.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), HelpUtils.getLocalizedString("prefs.pdf_reader")));
            pdfContainer.add(pdfInputPanel, BorderLayout.CENTER);
            add(pdfContainer);
        }
	add(generalContainer);
    }

    private class MyItemListener implements ItemListener {

	public void itemStateChanged(ItemEvent e) {
	    MJCheckBox item = (MJCheckBox)e.getItem();
	    fProdFilterButton.setEnabled(item.isSelected());
	}
    }

    /**
     * Creates help preferences panel
     */
    public static MJPanel createPrefsPanel() {
	// Each call builds a fresh panel that rereads the stored preferences and replaces the static
	// reference.
	if(sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new HelpPrefsPanel();
	return sPrefsPanel;    
    }

    public static void commitPrefsChanges(boolean autoCommit) {
        // With autoCommit false, or before any panel exists, nothing is saved.
        if (autoCommit && sPrefsPanel != null) {
            sPrefsPanel.savePrefs();
        }
    }
    
    /**
     * On Windows the path comes from NativeJava. Elsewhere it comes from the HelpPDF_Reader
     * preference, which falls back to "acroread" when unset.
     */
    static String getPdfReader() {
        String pdfReader;
        if (PlatformInfo.isWindows()) {
            pdfReader = NativeJava.getAcrobatPath();
        } else {
            pdfReader = Prefs.getStringPref("HelpPDF_Reader", "acroread");
        }
        return pdfReader;
    }
    
    /**
     * Opens the product filter window
     */
    private class ProdFilterActionListener implements ActionListener {
	public void actionPerformed(ActionEvent ae) {
	    // The window holding the static panel is cast to Frame and used as the filter window's
	    // parent.
	    ProductFilterWindow.invoke((Frame)SwingUtilities.windowForComponent(sPrefsPanel));
	}
    }

    public boolean getResult() {
        return fResult;
    }

    public void setResult(boolean result) {
        fResult = result;
    }
    
    /**
     * Saves the PDF path (X Windows only), then the filter flag. The sync flag is written only
     * when it differs from the stored value. For example, stored false and ticked true stores true
     * and syncs the TOC at once; stored true and ticked true does nothing.
     */
    private void savePrefs() {
        if (PlatformInfo.isXWindows()) {
            Prefs.setStringPref("HelpPDF_Reader", fPdfInputField.getText());
        }
	HelpPrefs.setProductFilterEnabled(fFilterEnabledCheckbox.isSelected());
        boolean tmpBool = fAutosyncCheckbox.isSelected();
        if(tmpBool != HelpBrowserPrefs.getSyncTocEnabled()) {
            HelpBrowserPrefs.setSyncTocEnabled(tmpBool);
            if(tmpBool)
                HelpBrowser.getInstance().syncTOC();
        }
        fResult = true;
    }
    
    private class PDFBrowseActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            Frame parentFrame = (Frame)SwingUtilities.windowForComponent(sPrefsPanel);
            FileDialog fileDialog = new FileDialog(parentFrame,  HelpUtils.getLocalizedString("prefs.pdf_browse_title"), FileDialog.LOAD);
            fileDialog.show();
            // getFile returns null when the dialog is cancelled, leaving the field unchanged.
            // Otherwise the directory and file name are joined into an absolute path.
            String filename = fileDialog.getFile();
            if (filename != null) {
                File theDoc = new  File(fileDialog.getDirectory(), filename);
                fPdfInputField.setText(theDoc.getAbsolutePath());
            } // end if
        } // end actionPerformed
    } // end PDFBrowseActionListener
    
    /**
     * Returns a two-element array holding the map file name first and the topic id second.
     */
    public static String[] getHelpInfo() {
        String mapFile = MLHelpServices.getMapfileName("matlab", "matlab_env");
        String topicId = "matlab_env_help_prefs";
        String[] helpInfo = {mapFile, topicId};
        return helpInfo;
    }
}
