/*
 * Builds a preferences panel for image capture: print page or screenshot, image file type,
 * optional maximum height and width in pixels, and a thumbnail flag. The constructor reads every
 * initial value from EditorOptions, and saveOptions writes them all back in one
 * setCodepadImageOptions call. The static sPrefsPanel holds the panel made by the latest
 * createPrefsPanel call, and the static validatePrefsPanel and commitPrefsChanges act on it. So
 * createPrefsPanel has to run before the other two do anything, and validation is meant to run
 * before a commit.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.ComboBoxItem;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

public class EditorPrefsCodepadImagePanel extends MJPanel
{
    /**
     * Null until createPrefsPanel runs; while null, validatePrefsPanel returns true and
     * commitPrefsChanges does nothing.
     */
    private static EditorPrefsCodepadImagePanel sPrefsPanel = null;
    
    private MJRadioButton fSnapshotFrame;
    private MJCheckBox fRestrictHeight;
    private MJTextField fHeightPixels;
    private MJTextField fWidthPixels;
    private MJCheckBox fRestrictWidth;
    private MJComboBox fFileTypeCombo;
    private MJCheckBox fThumbnail;
    
    /**
     * Screenshot-mode file types: a localized "default" entry first, then items whose stored value
     * is the lower-cased label, e.g. "PNG" is stored as "png".
     */
    private final ComboBoxItem[] fScreenShotChoices = new ComboBoxItem[] {
            new ComboBoxItem(EditorApplication.intlString("pref.codepad.defaultImage"), 
                    "default"),
            createSimpleComboBoxItem("PNG"),
            createSimpleComboBoxItem("JPEG"),
            createSimpleComboBoxItem("BMP"),
            createSimpleComboBoxItem("TIFF")
        };
    
    /**
     * Print-mode file types: the screenshot list plus print-only formats; updateFileTypeCombo
     * loads one array or the other into the combo.
     */
    private final ComboBoxItem[] fPrintChoices = new ComboBoxItem[] {
            new ComboBoxItem(EditorApplication.intlString("pref.codepad.defaultImage"),
                    "default"),
            createSimpleComboBoxItem("PNG"),
            createSimpleComboBoxItem("JPEG"),
            createSimpleComboBoxItem("BMP"),
            createSimpleComboBoxItem("TIFF"),
            createSimpleComboBoxItem("EPS"),
            createSimpleComboBoxItem("EPSC"),
            createSimpleComboBoxItem("EPS2"),
            createSimpleComboBoxItem("EPSC2"),
            createSimpleComboBoxItem("ILL"),
            createSimpleComboBoxItem("META"),
            createSimpleComboBoxItem("PDF")
        };
    
    private EditorPrefsCodepadImagePanel()
    {
        final int kInsets = 5;
        // With kInsets 5, kMoreInsets is 6; the file-type row below uses kMoreInsets*4, a 24-pixel
        // right inset.
        final int kMoreInsets = kInsets + 1;
        
        setLayout(new MGridLayout(4, 1, 0, 0, 131072));
        
        final MJPanel panel = new MJPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                        EditorApplication.intlString("pref.codepad.imageOptions")));
        panel.setName("CodepadImagePanel");
        final GridBagConstraints c = new GridBagConstraints();
        
        // Row 0
        c.gridx = 0;
        c.gridy = 0;
        c.gridheight = 1;
        c.gridwidth = 1;
        c.weightx = 0;
        c.weighty = 0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(kInsets, kMoreInsets, kInsets, kMoreInsets);
        panel.add(new MJLabel(EditorApplication.intlString("pref.codepad.imageCapture")), c);
        
        c.gridx = 1;
        c.insets = new Insets(kInsets, 0, kInsets, kMoreInsets);
        
        // Shared by both radio buttons, so clicking either refills the file-type list to match the
        // capture mode now selected.
        final ActionListener changeImageCaptureType = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateFileTypeCombo();
            }
        };
        
        // Created before the radio buttons because updateFileTypeCombo, run later in this
        // constructor, reads and refills this combo.
        fFileTypeCombo = new MJComboBox();
        // Starts selected exactly when the screenshot option is off, so one of the two grouped
        // buttons is always selected at start.
        final MJRadioButton printPage = new MJRadioButton(
                EditorApplication.intlString("pref.codepad.imagePrint"),
                !EditorOptions.isCodepadScreenshotCaptureOn());
        printPage.setName("ImagePrintButton");
        printPage.addActionListener(changeImageCaptureType);
        
        // The group makes the print and screenshot buttons mutually exclusive, which
        // updateFileTypeCombo relies on when it tests only fSnapshotFrame.
        final ButtonGroup group = new ButtonGroup();
        group.add(printPage);
        
        panel.add(printPage, c);
    
        c.gridx = 2;
        c.gridwidth = 2;
        fSnapshotFrame = new MJRadioButton(
                EditorApplication.intlString("pref.codepad.imageScreenshot"),
                EditorOptions.isCodepadScreenshotCaptureOn());
        fSnapshotFrame.addActionListener(changeImageCaptureType);
        fSnapshotFrame.setName("ImageSnapshotButton");
        group.add(fSnapshotFrame);
        
        panel.add(fSnapshotFrame, c);
        
        // Row 1
        c.gridy = 1;
        c.gridx = 0;
        c.insets = new Insets(0, kMoreInsets, kInsets, kMoreInsets);
        panel.add(new MJLabel(EditorApplication.intlString("pref.codepad.imageFile")), c);
        
        c.gridx = 1;
        c.insets = new Insets(0, 0, kInsets, kMoreInsets*4);
        c.gridwidth = 1;
        
        c.fill = GridBagConstraints.HORIZONTAL;
        // Must come after fSnapshotFrame exists, since updateFileTypeCombo reads its selection; it
        // fills the combo for the start mode and selects "default", which the stored file type
        // then replaces.
        updateFileTypeCombo();
        ComboBoxItem.select(fFileTypeCombo, EditorOptions.getCodepadImageFileType());
        
        fFileTypeCombo.setName("FileTypeCombo");
        fFileTypeCombo.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("pref.codepad.acc.imageFile"));
        panel.add(fFileTypeCombo, c);
        
        // Row 2
        c.gridy = 2;
        c.gridx = 0;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(kInsets, kMoreInsets, kInsets, kMoreInsets);
        panel.add(new MJLabel(EditorApplication.intlString("pref.codepad.imageResize")), c);
        
        // Row 3
        c.gridy = 3;
        c.gridx = 1;
        c.gridwidth = 1;
        c.insets = new Insets(0, 0, kInsets, kMoreInsets);
        
        // The stored flag sets the checkbox and also the starting enabled state of the height
        // field and its pixel label.
        final boolean restrictHeight = EditorOptions.isCodepadRestrictHeightOn();
        
        fRestrictHeight = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictHeight"),
                restrictHeight);
        fRestrictHeight.setName("RestrictHeightCheckbox");
        
        final MJLabel pixelLabel = new MJLabel(EditorApplication.intlString("pref.codepad.pixels"));
        pixelLabel.setEnabled(restrictHeight);
        
        // Keeps the height field and its label enabled only while the box is checked;
        // fHeightPixels is assigned below, before any user click can fire this.
        fRestrictHeight.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                final boolean restrictHeight = fRestrictHeight.isSelected();
                
                fHeightPixels.setEnabled(restrictHeight);
                pixelLabel.setEnabled(restrictHeight);
            }
        });
        
        panel.add(fRestrictHeight, c);
        
        c.gridx = 2;
        
        final int height = EditorOptions.getCodepadMaxImageHeight();
        fHeightPixels = new MJTextField(Integer.toString(height), 5);
        fHeightPixels.setName("MaxHeightPixelsText");
        fHeightPixels.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("pref.codepad.acc.height"));
        fHeightPixels.setEnabled(restrictHeight);
        c.insets = new Insets(0, 0, kInsets, kMoreInsets);
        
        panel.add(fHeightPixels, c);
        
        c.gridx = 3;
        
        panel.add(pixelLabel, c);
        
        // Row 4
        c.gridy = 4;
        c.gridx = 1;
        c.insets = new Insets(0, 0, kInsets, kMoreInsets);
        
        // Same pattern as the height row: the stored flag drives both the checkbox and the enabled
        // state of the width field and label.
        final boolean restrictWidth = EditorOptions.isCodepadRestrictWidthOn();
        
        fRestrictWidth = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictWidth"), 
                restrictWidth);
        
        final MJLabel pixelLabel2 = new MJLabel(EditorApplication.intlString("pref.codepad.pixels"));
        pixelLabel2.setEnabled(restrictWidth);
        
        fRestrictWidth.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                final boolean restrictWidth = fRestrictWidth.isSelected(); 
                fWidthPixels.setEnabled(restrictWidth);
                pixelLabel2.setEnabled(restrictWidth);
            }
        });
        panel.add(fRestrictWidth, c);
        
        c.gridx = 2;
        c.insets = new Insets(0, 0, kInsets, kMoreInsets);
        
        final int width = EditorOptions.getCodepadMaxImageWidth();
        fWidthPixels = new MJTextField(Integer.toString(width), 5);
        fWidthPixels.setName("MaxWidthPixelsText");
        fWidthPixels.getAccessibleContext().setAccessibleName(
                EditorApplication.intlString("pref.codepad.acc.width"));
        fWidthPixels.setEnabled(restrictWidth);
        
        panel.add(fWidthPixels, c);
        
        c.gridx = 3;
        // Only the last column gets horizontal weight, so it takes any extra width and the other
        // columns keep their preferred sizes; weightx is reset to 0 for the next row.
        c.weightx = 1;
        
        panel.add(pixelLabel2, c);
        
        // Row 5
        c.gridx = 0;
        c.gridy = 5;
        c.gridwidth = 3;
        c.weightx = 0;
        
        // Spans columns 0 to 2 of the last row; its initial state comes from
        // EditorOptions.isCodepadThumbnailOn.
        fThumbnail = new MJCheckBox(EditorApplication.intlString("pref.codepad.thumbnail"));
        fThumbnail.setSelected(EditorOptions.isCodepadThumbnailOn());
        panel.add(fThumbnail, c);
        
        add(panel);
    }
    
    /**
     * The lower-cased label becomes the value that is matched on selection and saved as the file
     * type, e.g. "TIFF" gives "tiff".
     */
    private static ComboBoxItem createSimpleComboBoxItem(String text) {
        return new ComboBoxItem(text, text.toLowerCase());
    }
    
    /**
     * Records the value of the current selection, swaps in the list for the current capture mode,
     * selects "default", then re-selects the recorded value, so a type in both lists such as "png"
     * survives a switch between modes.
     */
    private void updateFileTypeCombo() {
        
        // On the first call from the constructor the combo is still empty, so selected is null and
        // only "default" gets selected.
        Object selected = fFileTypeCombo.getSelectedItem() != null ?
                ((ComboBoxItem) fFileTypeCombo.getSelectedItem()).getValue() : null;
                
        fFileTypeCombo.removeAllItems();
        
        if (fSnapshotFrame.isSelected()) {
            for (int i = 0; i != fScreenShotChoices.length; i++) {
                fFileTypeCombo.addItem(fScreenShotChoices[i]);
            }
        }
        else {
            for (int i = 0; i != fPrintChoices.length; i++) {
                fFileTypeCombo.addItem(fPrintChoices[i]);
            }
        }
        
        ComboBoxItem.select(fFileTypeCombo, "default");

        if (selected != null) {
            ComboBoxItem.select(fFileTypeCombo, selected);
        }
    }
    
    /**
     * Saves only when okPressed is true and a panel exists; any other call leaves the stored
     * options unchanged and drops the edits.
     */
    public static void commitPrefsChanges(boolean okPressed)
    {
        if (okPressed)
        {
            if (sPrefsPanel != null)
            {
                sPrefsPanel.saveOptions();
            }
        }
    }
    
    /**
     * Parses both sizes even when their restriction box is unchecked; unparsable or non-positive
     * text falls back to the stored maximum, e.g. "0" or "abc" in the width field keeps the old
     * width.
     */
    private void saveOptions() {
        int width = -1;
        
        try {
            width = Integer.parseInt(fWidthPixels.getText());
            
            if (width <= 0) {
                width = EditorOptions.getCodepadMaxImageWidth();
            }
        } catch (NumberFormatException e) {
            width = EditorOptions.getCodepadMaxImageWidth();
        }
        
        int height = -1;
        
        try {
            height = Integer.parseInt(fHeightPixels.getText());
        
            if (height <= 0) {
                height = EditorOptions.getCodepadMaxImageHeight();
            }
        } catch (NumberFormatException e) {
            height = EditorOptions.getCodepadMaxImageHeight();
        }
        
        // All seven settings go out in a single call, the file type being the value of the
        // selected combo item, e.g. "pdf".
        EditorOptions.setCodepadImageOptions(
                (String) ((ComboBoxItem) fFileTypeCombo.getSelectedItem()).getValue(),
                fSnapshotFrame.isSelected(),
                fRestrictWidth.isSelected(),
                width,
                fRestrictHeight.isSelected(),
                height,
                fThumbnail.isSelected());
    }
    
    /**
     * Entry point for validation; with no panel created yet there is nothing to check, so it
     * reports success.
     */
    public static boolean validatePrefsPanel()
    {
        if (sPrefsPanel == null)
        {
            return true;
        }
        return sPrefsPanel.validateOptions();
    }
    
    /**
     * Checks the height only if its box is checked, then the width only if that box is checked. It
     * stops at the first bad value, shows the error, focuses that field and returns false. A valid
     * entry is rewritten in canonical form, e.g. "007" becomes "7".
     */
    private boolean validateOptions()
    {
        String badNumber = null;
        
        if (fRestrictHeight.isSelected()) {
        
            final int height;
            
            try {
                height = Integer.parseInt(fHeightPixels.getText());
                
                if (height <= 0) {
                    badNumber = EditorApplication.intlString("pref.disp.ErrorHeight");
                } else {
                    fHeightPixels.setText(Integer.toString(height));
                }
            } catch (NumberFormatException e) {
                badNumber = EditorApplication.intlString("pref.disp.ErrorHeight");
            }
        }
            
        // Returning here means the width is not checked until the height error is corrected.
        if (badNumber != null)
        {
            DialogFactory.showErrorMessage(this, badNumber);
            fHeightPixels.requestFocus();
            return false;
        }
            
        if (fRestrictWidth.isSelected()) {
            final int width;
            
            try {
                width = Integer.parseInt(fWidthPixels.getText());
                
                if (width <= 0) {
                    badNumber = EditorApplication.intlString("pref.disp.ErrorWidth");
                } else {
                    // Only reached when the width parsed and is positive; entries like " 80" with
                    // a space throw NumberFormatException and are reported as errors.
                    fWidthPixels.setText(Integer.toString(width));
                }
            } catch (NumberFormatException e) {
                badNumber = EditorApplication.intlString("pref.disp.ErrorWidth");
            }
        }
            
        if (badNumber != null)
        {
            DialogFactory.showErrorMessage(this, badNumber);
            fWidthPixels.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Each call builds a fresh panel from the current EditorOptions and makes it the one that the
     * static validate and commit methods act on.
     */
    public static MJPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        sPrefsPanel = new EditorPrefsCodepadImagePanel();
        sPrefsPanel.setName("EditorPrefsCodepadImangePanel");
        return sPrefsPanel;
    }
    
    /**
     * Returns a two-element array: the help map file name and the topic id for this preferences
     * page.
     */
    public static String[] getHelpInfo()
    {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"),
                              "matlab_env_editorpublishimages_prefs" };
    }
}
