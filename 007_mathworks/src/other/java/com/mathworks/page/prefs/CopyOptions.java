/*
 * Builds a preferences panel with three titled groups (clipboard format radio buttons, figure
 * background radio buttons, and a match-on-screen-size check box), fills them from the stored
 * "CopyOptions.*" preferences, and writes the choices back when the dialog is confirmed. The
 * static sThePanel holds the most recently created panel: createPrefsPanel sets it and raises a
 * flag, hierarchyChanged uses that flag to hook the enclosing window once, and closing that window
 * clears the reference. commitPrefsChanges and the three getters all read the controls of
 * sThePanel, so they depend on a panel being created and its window still open.
 */
package com.mathworks.page.prefs;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.page.utils.VertFlowLayout;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;

/**
 * This panel is used to provide a UI to copy options in the Preferences dialog.
 */

public class CopyOptions extends MJPanel implements HierarchyListener  {

    /**
     * Integer codes stored under "CopyOptions.FigureFormat"; the radio buttons are mapped to and
     * from these values on load and commit.
     */
    static final int FIG_FORMAT_BITMAP = 0;
    static final int FIG_FORMAT_METAFILE = 1;
    static final int FIG_FORMAT_PRESERVE = 2;

    /**
     * Integer codes stored under "CopyOptions.FigureBackground"; a missing preference reads as 0,
     * which is FIG_BG_TRANSPARENT.
     */
    static final int FIG_BG_TRANSPARENT = 0;
    static final int FIG_BG_WHITE = 1;
    static final int FIG_BG_PRESERVE_COLOR = 2;
 

    private MJCheckBox fMatchFigScreenSize;

    private MJButton fCopyFigToClip = new MJButton(fRes.getString("button.CopyToClipboard"));

    /**
     * Shared by every static method and getter; null until createPrefsPanel runs and again after
     * the window holding the panel closes.
     */
    private static CopyOptions sThePanel = null;
    /**
     * Raised by createPrefsPanel and cleared once a window listener has been attached, so each new
     * panel hooks its window only once.
     */
    private static boolean sNewPrefsPanelCreated = false;
    
    private static ResourceBundle fRes = ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_CopyOpts");
    private MJRadioButton fPreserveColor;
    private MJRadioButton fWhiteBg;
    private MJRadioButton fTransparent;
    private MJRadioButton fClipFormatMeta;
    private MJRadioButton fClipFormatPreserve;
    private MJRadioButton fClipFormatBitmap;

    
    /**
     * Creates a new <code>CopyOptions</code> instance.
     */

    public CopyOptions() {

        // Simple flowlayout for panels.
        VertFlowLayout panelLayout = new VertFlowLayout(3, 4, 4);
        panelLayout.setMaximizeHorizontally(true);
        
        // Panel 1: Clipboard format
        MJPanel p1 = new MJPanel();
        p1.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.ClipboardFormat")));

        // The group keeps at most one clipboard format selected; initializePrefsPanel then selects
        // exactly one.
        ButtonGroup radioGroup = new ButtonGroup();
        // The same layout instance is also given to p2 below, so both groups share its spacing
        // settings.
        p1.setLayout(panelLayout);
 
        fClipFormatMeta = new MJRadioButton(fRes.getString("checkbox.Metafile"), false);
        radioGroup.add(fClipFormatMeta);
        fClipFormatPreserve = new MJRadioButton(fRes.getString("checkbox.Preserve"), false);
        radioGroup.add(fClipFormatPreserve);
        fClipFormatBitmap = new MJRadioButton(fRes.getString("checkbox.Bitmap"), false);
        radioGroup.add(fClipFormatBitmap);
        p1.add(fClipFormatMeta);
        p1.add(fClipFormatPreserve);
        p1.add(fClipFormatBitmap);
        
            // Panel 2: Figure Background
            MJPanel p2 = new MJPanel();
            p2.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.FigureBKColor")));
            p2.setLayout(panelLayout);
            ButtonGroup radioGroup3 = new ButtonGroup();
            fPreserveColor = new MJRadioButton(fRes.getString("checkbox.PreserveColor"), false);
            fWhiteBg = new MJRadioButton(fRes.getString("checkbox.White"), false);
            fTransparent = new MJRadioButton(fRes.getString("checkbox.Transparent"), false);
            radioGroup3.add(fPreserveColor);
            radioGroup3.add(fPreserveColor);
            radioGroup3.add(fWhiteBg);
            radioGroup3.add(fTransparent);
            p2.add(fPreserveColor);
            p2.add(fWhiteBg);
            p2.add(fTransparent);
            
            MJPanel p4 = new MJPanel(new BorderLayout());
            p4.add(p2, BorderLayout.NORTH);
        
        // Panel 3: Size: Match on screen size
        MJPanel p3 = new MJPanel();
        p3.setBorder(BorderFactory.createTitledBorder(fRes.getString("groupbox.Size")));
        p3.setLayout(new VertFlowLayout(3, 0, 0));

            // Match on-screen size checkbox
            fMatchFigScreenSize = new MJCheckBox(fRes.getString("checkbox.Match"));
            // This label is for show, only. No mnemonic.
            MJLabel l1 = new MJLabel("<html><body style='width: 250px'>" + fRes.getString("label.MatchInfo") + "</body></html>");


        p3.add(fMatchFigScreenSize);
        p3.add(l1);

        // Putting them all together with a GridBagLayout
        
        // Panels 1, 2 and 3 stacked in a single column
        setLayout(new GridBagLayout());
        // Each group sits in column 0 on its own row with horizontal weight 1 and no vertical
        // weight, so it stretches sideways only; the spacer on row 3 takes all vertical weight and
        // keeps the groups pinned to the top.
        add(p1, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        add(p2, new GridBagConstraints( 0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));        
        add(p3, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // spacer
        add(new MJPanel(), new GridBagConstraints( 0, 3, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
                                     GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                
            
            
        // --- End of Layout Stuff ---

        initializePrefsPanel();

        // Registered after the controls are initialized so a later hierarchy change can find the
        // enclosing window.
        addHierarchyListener(this);
        
    }


    /**
     * Sets every control from the stored preferences, using FIG_FORMAT_PRESERVE, transparent
     * background and matching screen size when a preference is absent.
     */
    public void initializePrefsPanel() {
        // Get all the copy options prefs
        fCopyFigToClip.setEnabled(false);

        // Set the clipboard format
        int aCopyFormat = Prefs.getIntegerPref("CopyOptions.FigureFormat", FIG_FORMAT_PRESERVE);

        // Any stored value other than 0 or 2 selects metafile; for example a stored 1, or an
        // unexpected 9, both end up on fClipFormatMeta.
        if (aCopyFormat == FIG_FORMAT_BITMAP) {
            fClipFormatBitmap.setSelected(true);
        } else if (aCopyFormat == FIG_FORMAT_PRESERVE) {
            fClipFormatPreserve.setSelected(true);
        } else {
            fClipFormatMeta.setSelected(true);
        }

        // Set the figure background
        int aBkColor = Prefs.getIntegerPref("CopyOptions.FigureBackground", 0);
        // A stored background other than 0 or 1, for example 2 or 7, selects preserve color.
        if (aBkColor == FIG_BG_TRANSPARENT) {
            fTransparent.setSelected(true);
        } else if ( aBkColor == FIG_BG_WHITE) {
            fWhiteBg.setSelected(true);
        } else {
            fPreserveColor.setSelected(true);
        }

        // Do we or don't we match the on-screen size
        boolean doMatch = Prefs.getBooleanPref("CopyOptions.MatchFigureScreen", true);
        fMatchFigScreenSize.setSelected(doMatch);
    }



    /**
     * Every call builds a fresh panel, replaces the static reference with it, and marks it as not
     * yet attached to a window.
     */
    public static com.mathworks.mwswing.MJPanel createPrefsPanel() {
        if (sThePanel != null) {
            sThePanel = null;
        }
        sThePanel = new CopyOptions();
        sNewPrefsPanelCreated = true;
        return sThePanel;
    }


    /**
     * Once a newly created panel is placed in a window, listens for that window closing.
     */
    public void hierarchyChanged(HierarchyEvent evt) {
        // getTopLevelAncestor is null until the panel is inside a top-level container, and the
        // instanceof test is false for null, so earlier hierarchy events are ignored until a
        // Window ancestor exists.
        if (sNewPrefsPanelCreated && getTopLevelAncestor() instanceof java.awt.Window) {
            ((Window)getTopLevelAncestor()).addWindowListener(new PrefWindowListener());
            sNewPrefsPanelCreated = false;
        }
    }

    // To react to the closing of a window that contains this panel.
    private class PrefWindowListener extends WindowAdapter {
        public void windowClosed(WindowEvent e) {
            // After this, commitPrefsChanges writes nothing and getCopyOptions returns null until
            // createPrefsPanel is called again.
            sThePanel = null;
        }
    }

    // Save the changes the user made to prefs if ok.
    public static void commitPrefsChanges(boolean pRunOK) {
        // Nothing is saved when pRunOK is false or when no panel is open; otherwise all three
        // preferences are written from the panel's current selections.
        if (pRunOK && sThePanel != null) {

            // Set the clipboard format
            if ( sThePanel.fClipFormatBitmap.isSelected()) {
                Prefs.setIntegerPref("CopyOptions.FigureFormat", FIG_FORMAT_BITMAP);
            } else if ( sThePanel.fClipFormatPreserve.isSelected()) {          
                Prefs.setIntegerPref("CopyOptions.FigureFormat", FIG_FORMAT_PRESERVE);
            } else { 
                // The fallthrough records metafile whenever neither bitmap nor preserve is
                // selected.
                Prefs.setIntegerPref("CopyOptions.FigureFormat", FIG_FORMAT_METAFILE);
            }
            
            if ( sThePanel.fTransparent.isSelected() ) {
                Prefs.setIntegerPref("CopyOptions.FigureBackground", FIG_BG_TRANSPARENT);
            } else if ( sThePanel.fWhiteBg.isSelected() ) {
                Prefs.setIntegerPref("CopyOptions.FigureBackground", FIG_BG_WHITE);
            } else { 
                // The fallthrough records preserve color whenever neither transparent nor white is
                // selected.
                Prefs.setIntegerPref("CopyOptions.FigureBackground", FIG_BG_PRESERVE_COLOR);
            }
            
            // boolean for whether to match onscreen  size
            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen", sThePanel.fMatchFigScreenSize.isSelected());
            

        }
    }


   

    public static CopyOptions getCopyOptions() {
        // Null unless a prefs panel has been created and its window is still open.
        return sThePanel;
    }

    /**
     * @return the integer indicating the copy figure format
     */
    public int getFigureFormat() {
        // Reads the buttons of sThePanel, not of this instance, so it needs a panel created by
        // createPrefsPanel whose window is still open; the result follows the same mapping as
        // commitPrefsChanges.
        int aCopyFormat;
        if ( sThePanel.fClipFormatBitmap.isSelected()) {
            aCopyFormat = FIG_FORMAT_BITMAP;
        } else if ( sThePanel.fClipFormatPreserve.isSelected()) {          
            aCopyFormat = FIG_FORMAT_PRESERVE;
        } else { 
            aCopyFormat = FIG_FORMAT_METAFILE;
        }
        return aCopyFormat;
    }

    /**
     * @return the integer indicating the copy figure background color
     */
    public int getFigureBackground() {
        // Like getFigureFormat, this reads sThePanel's buttons and returns preserve color when
        // neither transparent nor white is selected.
        int aBkColor;
        if ( sThePanel.fTransparent.isSelected() ) {
            aBkColor = FIG_BG_TRANSPARENT;
        } else if ( sThePanel.fWhiteBg.isSelected() ) {
            aBkColor = FIG_BG_WHITE;
        } else { 
            aBkColor = FIG_BG_PRESERVE_COLOR;
        }
        return aBkColor;
    }

    /**
     * @return boolean indicating whether to match screen size or not
     */
    public boolean getMatchFigureScreen() {
        // Also reads sThePanel rather than this instance, with the same precondition as the other
        // getters.
        return sThePanel.fMatchFigScreenSize.isSelected();
    }


   
    /**
     * @param iFormat one of the following: FIG_FORMAT_BITMAP, FIG_FORMAT_METAFILE, FIG_FORMAT_PRESERVE
     */
    public void setFigureFormat( int iFormat) {
        // Changes only this instance's selection; an unknown value such as 5 leaves the selection
        // as it was and prints the resource message formatted with that value to standard output.
        if ( iFormat == FIG_FORMAT_BITMAP) {
            fClipFormatBitmap.setSelected(true);
        } else if ( iFormat == FIG_FORMAT_PRESERVE) {           
            fClipFormatPreserve.setSelected(true);
        } else if ( iFormat == FIG_FORMAT_METAFILE){
            fClipFormatMeta.setSelected(true);
        } else  {
            String msgpatt = fRes.getString("error.IllegalSetFigureFormatValue");
            MessageFormat msgForm = new MessageFormat(msgpatt);
            String fmtError = msgForm.format(new Object[] {new Integer(iFormat)});
            System.out.println(fmtError);
        }
        
    }

    /**
     * @param iBackground one of the following: FIG_BG_TRANSPARENT, FIG_BG_WHITE, FIG_BG_PRESERVE_COLOR
     */
    public void setFigureBackground( int iBackground) {
        // Changes only this instance's selection; an unknown value such as -1 keeps the current
        // button and prints the formatted error message to standard output.
        if ( iBackground == FIG_BG_TRANSPARENT) {
            fTransparent.setSelected(true);
        } else if ( iBackground == FIG_BG_WHITE) {          
            fWhiteBg.setSelected(true);
        } else if ( iBackground == FIG_BG_PRESERVE_COLOR) {
            fPreserveColor.setSelected(true);
        } else  {
            String msgpatt = fRes.getString("error.IllegalSetFigureBKValue");
            MessageFormat msgForm = new MessageFormat(msgpatt);
            String fmtError = msgForm.format(new Object[] {new Integer(iBackground)});
            System.out.println(fmtError);
        }
    }
    
    /**
     * @param iMatch true to copy figure to match screen size, false for Matlab copy size
     */
    public void setMatchFigureScreen( boolean iMatch) {
        // The change shows only in the check box; it reaches the preference store only when
        // commitPrefsChanges runs with pRunOK true.
        fMatchFigScreenSize.setSelected(iMatch);
    }
    
    
    /**
     * Returns a two-element array: the help map file name that MLHelpServices resolves for
     * "matlab" and "creating_plots", followed by the topic key for this panel.
     */
    public static String[] getHelpInfo() {
        String[] helpInfo =  {MLHelpServices.getMapfileName("matlab", "creating_plots"),
                                       "copy_options_figure"};
        return helpInfo;                               
    }
    
    
}
