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
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * The single Help product preferences panel that contains the product filter
 * button, the PDF reader (X-Windows only), and the autosync checkbox.
 */
public class HelpPrefsPanel extends MJPanel
{
    // the panel currently in use
    private static HelpPrefsPanel sPrefsPanel = null;

    // User components
    private MJCheckBox fFilterEnabledCheckbox;
    private MJCheckBox fAutosyncCheckbox;
    private MJTextField fPdfInputField;
    private MJButton fProdFilterButton;

    // Whether preferences have been saved
    private boolean fResult;

    /**
     * Private constructor - use createPrefsPanel to create.
     */
    private HelpPrefsPanel()
    {
        // product filter selection components
        MJMultilineLabel textLabel = new MJMultilineLabel(HelpUtils.sRes.getString("prefs.product_filter_text"));
        textLabel.getAccessibleContext().setAccessibleName(HelpUtils.sRes.getString("prefs.product_filter_text"));

        // The initial state comes from the saved preference, which is written back only in
        // savePrefs.
        fFilterEnabledCheckbox = new MJCheckBox(HelpUtils.sRes.getString("prefs.enable_product_filter"),
                                                HelpPrefs.getProductFilterEnabled());
        fFilterEnabledCheckbox.setBorder(new EmptyBorder(0, 0, 0, 0));
        fFilterEnabledCheckbox.addItemListener(new MyItemListener());

        // Associate the Product Filter button to the Checkbox
        String buttonString = HelpUtils.sRes.getString("prefs.select_products");
        fProdFilterButton = new MJButton(buttonString);
        fProdFilterButton.addActionListener(new ProdFilterActionListener());
        // The button starts in step with the checkbox, and MyItemListener keeps it in step
        // afterwards.
        fProdFilterButton.setEnabled(fFilterEnabledCheckbox.isSelected());

        // Place components into the product filter selection panels
        MJPanel prodFilterPanelInner;
        prodFilterPanelInner = new MJPanel(new BorderLayout(5, 5));
        prodFilterPanelInner.setBorder(new EmptyBorder(4, 4, 4, 4));
        prodFilterPanelInner.add(textLabel, BorderLayout.NORTH);
        prodFilterPanelInner.add(fFilterEnabledCheckbox, BorderLayout.CENTER);
        prodFilterPanelInner.add(fProdFilterButton, BorderLayout.EAST);
        prodFilterPanelInner.setName("Product Filter Panel");
        prodFilterPanelInner.getAccessibleContext().setAccessibleName(HelpUtils.sRes.getString("filter.products_to_include"));

        // Prepare and place filter panel into the product filter outer panel
        MJPanel prodFilterPanelOuter;
        prodFilterPanelOuter = new MJPanel(new BorderLayout(5, 5));
        Border topBorder = new EtchedBorder();
        TitledBorder title = BorderFactory.createTitledBorder(topBorder, HelpUtils.sRes.getString("filter.products_to_include"));
        prodFilterPanelOuter.setBorder(title);
        prodFilterPanelOuter.add(prodFilterPanelInner, BorderLayout.CENTER);

        // Create the autosync checkbox
        fAutosyncCheckbox = new MJCheckBox(HelpUtils.sRes.getString("prefs.sync_option"), true);
        fAutosyncCheckbox.setSelected(HelpBrowserPrefs.getSyncTocEnabled());
        fAutosyncCheckbox.setBorder(new EmptyBorder(0, 0, 0, 0));

        // Prepare the autosync inner panel
        MJPanel autosyncPanel = new MJPanel(new BorderLayout(5, 5));
        autosyncPanel.setBorder(new EmptyBorder(4, 4, 4, 4));

        // Place the autosync checkbox in the inner panel
        autosyncPanel.add(fAutosyncCheckbox, BorderLayout.CENTER);
        autosyncPanel.getAccessibleContext().setAccessibleName(HelpUtils.sRes.getString("prefs.general"));

        // Prepare and place autosync panel into the outer panel
        MJPanel syncPanel = new MJPanel(new BorderLayout(5, 5));
        Border border = new EtchedBorder();
        TitledBorder title1 = BorderFactory.createTitledBorder(border, HelpUtils.sRes.getString("prefs.general"));
        syncPanel.setBorder(title1);
        syncPanel.add(autosyncPanel, BorderLayout.CENTER);

        setLayout(new MGridLayout(0, 1, 8, 8, 131072));

        // Add the component panels to the outer panel
        add(prodFilterPanelOuter);

        // Only need PDF viewer selection for X-Windows / Unix
        if (PlatformInfo.isXWindows())
        {
            // get PDF reader
            String pdfReader = getPdfReader();

            // This field exists only on X-Windows, and savePrefs reads it only under the same
            // platform check.
            fPdfInputField = new MJTextField();
            fPdfInputField.setText(pdfReader);

            MJButton pdfBrowseButton = new MJButton("...");
            pdfBrowseButton.setMargin(new Insets(0, 0, 0, 0));
            pdfBrowseButton.addActionListener(new PDFBrowseActionListener());

            // Prepare and place components into the PDF reader panels
            MJPanel pdfReaderPanelInner;
            pdfReaderPanelInner = new MJPanel(new BorderLayout(5, 5));
            pdfReaderPanelInner.setBorder(new EmptyBorder(4, 4, 4, 4));
            pdfReaderPanelInner.add(fPdfInputField, BorderLayout.CENTER);
            pdfReaderPanelInner.add(pdfBrowseButton, BorderLayout.EAST);

            // Prepare and place PDF reader panel into the outer panel
            MJPanel pdfReaderPanelOuter;
            pdfReaderPanelOuter = new MJPanel(new BorderLayout(5, 5));
            Border badBorder = new EtchedBorder();
            TitledBorder pdfTitle = BorderFactory.createTitledBorder(badBorder, HelpUtils.sRes.getString("prefs.pdf_reader"));
            pdfReaderPanelOuter.setBorder(pdfTitle);
            pdfReaderPanelOuter.add(pdfReaderPanelInner, BorderLayout.CENTER);
            add(pdfReaderPanelOuter);
        }

        // Add the general panel last.
        add(syncPanel);
    }

    /**
     * Inner class to listen for events for the product filter button to be
     * enabled or disabled depending on the state of the checkbox.
     */
    private class MyItemListener implements ItemListener
    {
        /**
         * Enable or disable the product filter button depending on the state of the checkbox.
         */
        public void itemStateChanged(ItemEvent e)
        {
            // Only fFilterEnabledCheckbox registers this listener, so the event item is always
            // that checkbox.
            MJCheckBox checkBox = (MJCheckBox)e.getItem();
            fProdFilterButton.setEnabled(checkBox.isSelected());
        }
    }

    /**
     * Create a new preferences panel.
     * @return the preferences panel created.
     */
    public static MJPanel createPrefsPanel()
    {
        // Each call replaces the static panel, so commitPrefsChanges and the button listeners act
        // only on the newest panel.
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }

        sPrefsPanel = new HelpPrefsPanel();
        return sPrefsPanel;
    }

    /**
     * Save and commit changes to the preferences.
     * @param commit true if changes are to be committed, false if canceled.
     */
    public static void commitPrefsChanges(boolean commit)
    {
        // On cancel nothing is written and fResult is left unchanged.
        if (commit && (sPrefsPanel != null))
        {
            sPrefsPanel.savePrefs();
        }
    }

    /**
     * Gets the default path to PDF reader application.
     * @return command pointing to the pdf reader application.
     */
    static String getPdfReader()
    {
        // On Windows the path comes from a native lookup and the stored preference is ignored.
        // Elsewhere "acroread" is used when nothing has been saved.
        if (PlatformInfo.isWindows())
        {
            // Path to Acrobat.
            return NativeJava.getAcrobatPath();
        }
        else
        {
            return Prefs.getStringPref("HelpPDF_Reader",
                                   "acroread");
        }
    }

    /**
     * Inner class to identify a ProdFilterActionListener instance interface
     * to listen for the product filter button being clicked.
     */
    private class ProdFilterActionListener implements ActionListener
    {
        /**
        * Handles clicking of the product filter button
        */
        public void actionPerformed(ActionEvent e)
        {
            // The parent is the window of the static panel, and the cast requires that window to
            // be a Frame.
            ProductFilterWindow.invoke(
                                (Frame)SwingUtilities.windowForComponent(sPrefsPanel));
        }
    }

    /**
     * Returns whether preferences have been saved.
     */
    public boolean getResult()
    {
        return fResult;
    }

    /**
     * Allows setting of fResult.
     */
    public void setResult(boolean result)
    {
        fResult = result;
    }

    /**
     * Changes the preferences by using the Prefs class.
     */
    private void savePrefs()
    {
        String pdfReader;

        // For Unix, user can specify their own PDF launcher.
        if (PlatformInfo.isXWindows())
        {
            // Set PDF reader
            pdfReader = fPdfInputField.getText();
            // The text is stored exactly as typed; the path is not checked.
            Prefs.setStringPref("HelpPDF_Reader",
                                pdfReader);
        }

        // Save filter pref information
        HelpPrefs.setProductFilterEnabled(fFilterEnabledCheckbox.isSelected());

        boolean syncTOCEnabled = fAutosyncCheckbox.isSelected();

        // Only a change is saved, and switching the option on also syncs the TOC once right away.
        if (syncTOCEnabled != HelpBrowserPrefs.getSyncTocEnabled())
        {
            // Save Sync TOC feature preference
            HelpBrowserPrefs.setSyncTocEnabled(syncTOCEnabled);

            // If enabled then also sync once
            if (syncTOCEnabled == true)
            {
                HelpBrowser.getInstance().syncTOC();
            }
        }

        // fResult becomes true only after every preference above has been written.
        fResult = true;
    }

    /**
     * Inner class to identify a PDFBrowseActionListener instance interface
     * to listen for the PDF reader Browse button being clicked.
     */
    private class PDFBrowseActionListener implements ActionListener
    {
        /**
        * Handles clicking of the Browse button
        */
        public void actionPerformed(ActionEvent e)
        {
            // Allow finding PDF reader with file browser
            FileDialog fd = new FileDialog(
                                (Frame)SwingUtilities.windowForComponent(sPrefsPanel),
                                HelpUtils.sRes.getString("prefs.pdf_browse_title"),
                                FileDialog.LOAD);
            // FileDialog is modal, so show() blocks until a file is chosen or the dialog is
            // cancelled.
            fd.show();
            String file = fd.getFile();
            // getFile() returns null on cancel, which leaves the field unchanged.
            if (file != null)
            {
                File newFile = new File(fd.getDirectory(), file);
                fPdfInputField.setText(newFile.getAbsolutePath());
            }
        }
    }

    /**
     * Gets map file descriptor and topic id that call the MATLAB Help Navigator.
     * @return String array consisting of two Strings representing the map file descriptor
     * and topic id, respectively, that call the MATLAB Help Navigator.
     */
    public static String[] getHelpInfo()
    {
        // Slot 0 holds the map file and slot 1 the topic id; callers depend on this order.
        String result[] = new String[2];
        result[0] = MLHelpServices.getMapfileName("matlab", "matlab_env");
        result[1] = "matlab_env_help_prefs";
        return result;
    }
}
