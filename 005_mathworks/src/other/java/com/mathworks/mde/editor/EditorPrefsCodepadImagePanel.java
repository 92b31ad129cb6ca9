/*
 * Builds a preferences panel for editor-published images: how figures are captured, which file
 * format is used, optional maximum height and width limits, and a thumbnail flag, with initial
 * values read from EditorOptions. One static instance is kept, and createPrefsPanel replaces it.
 * The static validatePrefsPanel and commitPrefsChanges act on whichever panel was created last,
 * and return true or do nothing when there is none. The capture radio buttons drive
 * CaptureMethodListener, which refills the file-type combo from the screenshot list or the longer
 * print list and re-selects the earlier choice.
 */
package com.mathworks.mde.editor;

import com.mathworks.mlservices.MLHelpServices;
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

public class EditorPrefsCodepadImagePanel extends MJPanel {

    /**
     * Holds the panel made by the latest createPrefsPanel call so the static validate and commit
     * entry points can reach its widgets. It is null until that call.
     */
    private static EditorPrefsCodepadImagePanel sPrefsPanel = null;
    
    private MJRadioButton fSnapshotFrame;
    private MJRadioButton fPrint;
    private MJCheckBox fRestrictHeight;
    private MJTextField fHeightPixels;
    private MJTextField fWidthPixels;
    private MJCheckBox fRestrictWidth;
    private MJComboBox fFileTypeCombo;
    private MJCheckBox fThumbnail;

    /**
     * Formats offered when screenshot capture is chosen. These four also head fPrintChoices, so a
     * format picked here is still in the list after switching to print.
     */
    private final String[] fScreenShotChoices = new String[] {"PNG", "JPEG", "BMP", "TIFF" };
    /**
     * Formats offered for print capture; CaptureMethodListener uses this 11-entry list whenever
     * fSnapshotFrame is not selected.
     */
    private final String[] fPrintChoices = new String[] {"PNG", "JPEG", "BMP", "TIFF", "EPS", "EPSC", "EPS2", "EPSC2", "ILL", "META", "PDF" };
    
    /**
     * Writes the panel's values to EditorOptions only when modified is true and a panel has been
     * created; otherwise nothing happens.
     */
    public static void commitPrefsChanges( final boolean modified )
    {
        if (modified && sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }
    
    /**
     * Any unparsable or non-positive size text is replaced by the stored limit, for example "abc"
     * or "0" becomes EditorOptions.getCodepadMaxImageWidth(). Both sizes are parsed even when
     * their restrict box is cleared, so a positive number typed into a disabled field is still
     * saved.
     */
    private void saveOptions()
    {        
        // The -1 is only a starting value; every path below overwrites it.
        int maxWidthPixels = -1;
        try
        {
            maxWidthPixels = Integer.parseInt( fWidthPixels.getText());
            if (maxWidthPixels <= 0)
            {
                maxWidthPixels = EditorOptions.getCodepadMaxImageWidth();
            }
        }
        catch (NumberFormatException exc)
        {
            maxWidthPixels = EditorOptions.getCodepadMaxImageWidth();
        }
        
        int maxHeightPixels = -1;
        try
        {
            maxHeightPixels = Integer.parseInt( fHeightPixels.getText());
            if (maxHeightPixels <= 0)
            {
                maxHeightPixels = EditorOptions.getCodepadMaxImageHeight();
            }
        }
        catch (NumberFormatException exc)
        {
            maxHeightPixels = EditorOptions.getCodepadMaxImageHeight();
        }
        
        // The cast holds because every item put into the combo, by the constructor or
        // CaptureMethodListener, is a String.
        EditorOptions.setCodepadImageOptions( (String)fFileTypeCombo.getSelectedItem(), 
                                              fSnapshotFrame.isSelected(), fRestrictWidth.isSelected(), maxWidthPixels, 
                                              fRestrictHeight.isSelected(), maxHeightPixels, 
                                              fThumbnail.isSelected());
    }
    
    /**
     * With no panel created there is nothing to check, so the answer is true.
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
     * Height is checked before width, and the first bad field shows an error, takes focus and
     * makes the method return false. A field is only checked when its restrict box is selected.
     * Integer.parseInt rejects surrounding spaces, so " 120" fails, while "0120" passes and is
     * written back as "120".
     */
    private boolean validateOptions()
    {
        
        String errorMessage = null;
        
        if (fRestrictHeight.isSelected())
        {
        
            try
            {
                int aHeight = Integer.parseInt(fHeightPixels.getText());
                if (aHeight <= 0)
                {
                    errorMessage = EditorApplication.intlString("pref.disp.ErrorHeight");
                }
                else
                {
                    // Rewrites the field in canonical form so the text shown matches the number
                    // that will be saved.
                    fHeightPixels.setText(Integer.toString(aHeight));
                }
            }
            catch (NumberFormatException exc)
            {
                errorMessage = EditorApplication.intlString("pref.disp.ErrorHeight");
            }
        }
        
        if (errorMessage != null)
        {
            DialogFactory.showErrorMessage(this, errorMessage);
            fHeightPixels.requestFocus();
            return false;
        }
        
        errorMessage = null;
        
        if (fRestrictWidth.isSelected())
        {
        
            try
            {
                int aWidth = Integer.parseInt(fWidthPixels.getText());
                if (aWidth <= 0)
                {
                    errorMessage = EditorApplication.intlString("pref.disp.ErrorWidth");
                }
                else
                {
                    fWidthPixels.setText(Integer.toString(aWidth));
                }
            }
            catch (NumberFormatException exc)
            {
                errorMessage = EditorApplication.intlString("pref.disp.ErrorWidth");
            }
        }
        
        if (errorMessage != null)
        {
            DialogFactory.showErrorMessage(this, errorMessage);
            fWidthPixels.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Any earlier instance is dropped and a fresh one built, so later static calls affect only the
     * panel returned here.
     */
    public static MJPanel createPrefsPanel()
    {
        if (sPrefsPanel != null)
        {
            sPrefsPanel = null;
        }
        
        sPrefsPanel  = new EditorPrefsCodepadImagePanel();
        sPrefsPanel.setName("EditorPrefsCodepadImangePanel");
        
        return sPrefsPanel;
    }
    
    /**
     * Returns a two-element array: the help map file for "matlab"/"matlab_env" and the topic id
     * for this page.
     */
    public static String[] getHelpInfo()
    {
        return new String[] { MLHelpServices.getMapfileName("matlab", "matlab_env"), "matlab_env_editorpublishimages_prefs" };
    }
    
    /**
     * Lays out one titled grid-bag subpanel in rows: capture method, file type, resize label,
     * height limit, width limit, thumbnail. A single GridBagConstraints object is changed and
     * reused between adds, so each setting carries into later adds until it is changed again.
     */
    private EditorPrefsCodepadImagePanel()
    {

        MJLabel aLabel;
        MJPanel aPanel;

        final int VERTICAL_MARGIN = 5;
        final int HORIZONTAL_MARGIN = 6;

        setLayout( new MGridLayout(4, 1, 0, 0, 131072));

        aPanel = new MJPanel( new GridBagLayout());
        aPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                         EditorApplication.intlString("pref.codepad.imageOptions"))); // NON-NLS
        aPanel.setName("CodepadImagePanel");
        
        GridBagConstraints con = new GridBagConstraints();
        con.gridx = 0;
        con.gridy = 0;
        con.gridheight = 1;
        con.gridwidth = 1;
        con.weightx = 0;
        con.weighty = 0;
        con.anchor = GridBagConstraints.WEST;
        con.fill = GridBagConstraints.NONE;
        con.insets = new Insets(VERTICAL_MARGIN, HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        
        aLabel = new MJLabel( EditorApplication.intlString("pref.codepad.imageCapture")); //NON-NLS
        aPanel.add(aLabel, con);
        
        con.gridx++;
        con.insets = new Insets(VERTICAL_MARGIN, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        ActionListener captureMethodListener = new CaptureMethodListener();
        // The combo starts with only the stored file type so that the listener's first call sees
        // it as the selected item and can re-select it after refilling.
        fFileTypeCombo = new MJComboBox(new String[] {EditorOptions.getCodepadImageFileType()});
        fFileTypeCombo.setSelectedIndex(0);
        
        // The two buttons start in complementary states from the same stored flag, and sharing
        // captureMethodGroup keeps them mutually exclusive.
        fPrint = new MJRadioButton(EditorApplication.intlString("pref.codepad.imagePrint"), !EditorOptions.isCodepadScreenshotCaptureOn()); //NON-NLS
        fPrint.setName("ImagePrintButton");
        fPrint.addActionListener(captureMethodListener);
        ButtonGroup captureMethodGroup = new ButtonGroup();
        captureMethodGroup.add(fPrint);
        aPanel.add(fPrint, con);
        
        con.gridx++;
        con.gridwidth = 2;
        fSnapshotFrame = new MJRadioButton(EditorApplication.intlString("pref.codepad.imageScreenshot"), EditorOptions.isCodepadScreenshotCaptureOn()); //NON-NLS
        fSnapshotFrame.addActionListener(captureMethodListener);
        fSnapshotFrame.setName("ImageSnapshotButton");
        captureMethodGroup.add(fSnapshotFrame);
        aPanel.add(fSnapshotFrame, con);
                
        con.gridy++;
        con.gridx = 0;
        con.insets = new Insets(0, HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        aLabel = new MJLabel( EditorApplication.intlString("pref.codepad.imageFile")); //NON-NLS
        aPanel.add(aLabel, con);
        
        con.gridx++;
        con.insets = new Insets(0, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN * 4);
        con.gridwidth = 1;
        con.fill = GridBagConstraints.HORIZONTAL;
        // Calling the listener directly fills the combo with the list for the current capture
        // mode. This must come after both radio buttons exist, because the listener reads
        // fSnapshotFrame. The event's source, id and command are never read.
        captureMethodListener.actionPerformed(new ActionEvent( fFileTypeCombo, 0, ""));  //Initializes combo box
        fFileTypeCombo.setName("FileTypeCombo");
        fFileTypeCombo.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.imageFile")); //NON-NLS
        // Applies the stored file type again after the refill, in case the listener left another
        // entry selected.
        fFileTypeCombo.setSelectedItem(EditorOptions.getCodepadImageFileType());
        aPanel.add(fFileTypeCombo, con);
        
        con.gridy++;
        con.gridx = 0;
        con.gridwidth = 4;
        con.fill = GridBagConstraints.NONE;
        con.insets = new Insets(VERTICAL_MARGIN, HORIZONTAL_MARGIN, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        aLabel = new MJLabel( EditorApplication.intlString("pref.codepad.imageResize")  ); //NON-NLS
        aPanel.add(aLabel, con);
        
        con.gridy++;
        con.gridx = 1;
        con.gridwidth = 1;
        con.insets = new Insets(0, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        
        // The text field and pixel label start with enabled states that match the checkbox; the
        // item listener keeps them in step afterwards.
        boolean restrictHeight = EditorOptions.isCodepadRestrictHeightOn();
        fRestrictHeight = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictHeight"), restrictHeight); //NON-NLS
        fRestrictHeight.setName("RestrictHeightCheckbox");
        final MJLabel pixelLabel1 = new MJLabel( EditorApplication.intlString("pref.codepad.pixels") ); //NON-NLS
        pixelLabel1.setEnabled(restrictHeight);
        // The listener reads fHeightPixels, which is assigned further down, so it only works
        // because it fires on user changes after construction.
        fRestrictHeight.addItemListener( new ItemListener()
        {
            public void itemStateChanged(ItemEvent e) 
            {
                boolean restricted = fRestrictHeight.isSelected();
                fHeightPixels.setEnabled(restricted);
                pixelLabel1.setEnabled(restricted);
            }
        });
        
        aPanel.add(fRestrictHeight, con);
        
        con.gridx = 2;
        
        fHeightPixels = new MJTextField( Integer.toString(EditorOptions.getCodepadMaxImageHeight()), 5 );   
        fHeightPixels.setName("MaxHeightPixelsText"); //NON-NLS
        fHeightPixels.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.height")); //NON-NLS
        fHeightPixels.setEnabled(restrictHeight);
        con.insets = new Insets(0, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        aPanel.add( fHeightPixels, con );
        
        con.gridx = 3;
        aPanel.add(pixelLabel1, con);
        
        // An absolute row index, matching the row the gridy increments above have reached: capture
        // row 0, file row 1, resize label 2, height 3.
        con.gridy = 4;
        con.gridx = 1;
        con.insets = new Insets(0, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        
        boolean restrictWidth = EditorOptions.isCodepadRestrictWidthOn();
        fRestrictWidth = new MJCheckBox(EditorApplication.intlString("pref.codepad.restrictWidth"), restrictWidth); //NON-NLS
        final MJLabel pixelLabel2 = new MJLabel( EditorApplication.intlString("pref.codepad.pixels") ); //NON-NLS
        pixelLabel2.setEnabled(restrictWidth);
        fRestrictWidth.addItemListener( new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                boolean restricted = fRestrictWidth.isSelected();
                fWidthPixels.setEnabled(restricted);
                pixelLabel2.setEnabled(restricted);
            }
        });
        aPanel.add(fRestrictWidth, con);
        
        con.gridx = 2;
        con.insets = new Insets(0, 0, VERTICAL_MARGIN, HORIZONTAL_MARGIN);
        fWidthPixels = new MJTextField( Integer.toString(EditorOptions.getCodepadMaxImageWidth()), 5);
        fWidthPixels.setName("MaxWidthPixelsText"); //NON-NLS
        fWidthPixels.getAccessibleContext().setAccessibleName(EditorApplication.intlString("pref.codepad.acc.width"));
        fWidthPixels.setEnabled(restrictWidth);
        aPanel.add(fWidthPixels, con);
        
        con.gridx = 3;
        // Giving only the last column of this row a weight sends extra horizontal space there,
        // keeping the other columns packed to the left. It is set back to 0 before the thumbnail
        // row.
        con.weightx = 1;
        aPanel.add(pixelLabel2, con);
        
        con.gridx = 0;
        con.gridy = 5;
        con.gridwidth = 3;
        con.weightx = 0;
        
        fThumbnail = new MJCheckBox(EditorApplication.intlString("pref.codepad.thumbnail")); //NON-NLS
        fThumbnail.setSelected(EditorOptions.isCodepadThumbnailOn());
        aPanel.add(fThumbnail, con);

        add( aPanel );
    }
    
    /**
     * Refills the file-type combo whenever either capture button fires, and once directly from the
     * constructor.
     */
    private class CaptureMethodListener implements ActionListener
    {
        public void actionPerformed( ActionEvent ev )
        {
            // The selection is read before removeAllItems clears it, so it can be restored after
            // the refill.
            Object selectedItem = fFileTypeCombo.getSelectedItem();
            
            fFileTypeCombo.removeAllItems();
            if (fSnapshotFrame.isSelected())
            {
                for (int i = 0 ; i != fScreenShotChoices.length ; ++i)
                {
                    fFileTypeCombo.addItem(fScreenShotChoices[i]);
                }
            }
            else  // Print frame
            {
                 for (int i = 0 ; i != fPrintChoices.length ; ++i)
                 {
                     fFileTypeCombo.addItem(fPrintChoices[i]);
                 }
            }
            // Index 0 is selected first so the new list has a selection. The earlier item is then
            // re-selected, for example "JPEG" stays chosen when switching from print to
            // screenshot, since both lists contain it.
            fFileTypeCombo.setSelectedIndex(0);
            
            if (selectedItem != null)
            {
                fFileTypeCombo.setSelectedItem(selectedItem);
            }
        }
    }
}
