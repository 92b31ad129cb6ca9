/*
 * Builds a preferences panel with three titled groups (clipboard format, figure background, and a
 * size checkbox with three info lines) and loads their state from Prefs when it is constructed.
 * The static createPrefsPanel makes a new instance and keeps it in sThePanel. commitPrefsChanges
 * later writes that panel's selections back to Prefs only when changes were accepted, and clears
 * sThePanel in every case. The getters read through sThePanel, so they only work between those two
 * calls, while the setters act on the receiving instance. Integer codes 0 to 2 map to the radio
 * buttons in both directions, under the keys "CopyOptions.FigureFormat",
 * "CopyOptions.FigureBackground" and "CopyOptions.MatchFigureScreen".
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
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class CopyOptions extends MJPanel
{
    /**
     * Clipboard format codes stored under "CopyOptions.FigureFormat"; initializePrefsPanel,
     * commitPrefsChanges, getFigureFormat and setFigureFormat each translate between these and the
     * three format buttons.
     */
    static final int FIG_FORMAT_BITMAP = 0;
    static final int FIG_FORMAT_METAFILE = 1;
    static final int FIG_FORMAT_PRESERVE = 2;

    /**
     * Background codes stored under "CopyOptions.FigureBackground", translated to and from the
     * three background buttons the same way as the format codes.
     */
    static final int FIG_BG_TRANSPARENT = 0;
    static final int FIG_BG_WHITE = 1;
    static final int FIG_BG_PRESERVE_COLOR = 2;

    /**
     * These three buttons share one ButtonGroup, so selecting one deselects the other two.
     */
    private MJRadioButton   fClipFormatMeta;
    private MJRadioButton   fClipFormatPreserve;
    private MJRadioButton   fClipFormatBitmap;

    private MJCheckBox      fMatchFigScreenSize;

    /**
     * Grouped in their own ButtonGroup, separate from the format buttons, so one choice in each
     * group can be active at once.
     */
    private MJRadioButton   fPreserveColor;
    private MJRadioButton   fWhiteBg;
    private MJRadioButton   fTransparent;

    /**
     * This initializer runs per instance, after the static fRes below has already been loaded,
     * because static initializers complete before any constructor runs; fRes is therefore non-null
     * here even though it is declared later.
     */
    private MJButton        fCopyFigToClip   = new MJButton(fRes.getString("button.CopyToClipboard"));

    /**
     * Supplies every visible label and both error patterns; a key missing from the bundle makes
     * getString throw MissingResourceException while the panel is being built.
     */
    private static ResourceBundle   fRes = ResourceBundle.getBundle("com.mathworks.page.prefs.resources.RES_CopyOpts");
    /**
     * Static, so one panel is shared by all callers: createPrefsPanel replaces it,
     * commitPrefsChanges clears it, and getCopyOptions returns whatever it currently holds,
     * possibly null.
     */
    private static CopyOptions      sThePanel = null;

    public CopyOptions()
    {
        // This one layout object is set on both the format panel and the background panel.
        VertFlowLayout vflow = new VertFlowLayout(3, 4, 4);
        vflow.setMaximizeHorizontally(true);

        EmptyBorder   eborder   = new EmptyBorder(0,0,10,0);
        // An etched outline with 10 pixels of empty space below its contents, reused as the base
        // of all three titled borders.
        CompoundBorder cborder  = BorderFactory.createCompoundBorder(new EtchedBorder(),eborder);

        //=============================================================
        // Clipboard format panel:
        //=============================================================
        MJPanel clipFormatPanel = new MJPanel();
        TitledBorder tborder    = BorderFactory.createTitledBorder(cborder, fRes.getString("groupbox.ClipboardFormat"));
        clipFormatPanel.setBorder(tborder);

        // All buttons start unselected; initializePrefsPanel, run at the end of the constructor,
        // selects exactly one in each group.
        ButtonGroup rGroup = new ButtonGroup();
        clipFormatPanel.setLayout(vflow);
        fClipFormatMeta = new MJRadioButton(fRes.getString("checkbox.Metafile"), false);
        rGroup.add(fClipFormatMeta);
        fClipFormatPreserve = new MJRadioButton(fRes.getString("checkbox.Preserve"), false);
        rGroup.add(fClipFormatPreserve);
        fClipFormatBitmap = new MJRadioButton(fRes.getString("checkbox.Bitmap"), false);
        rGroup.add(fClipFormatBitmap);
        clipFormatPanel.add(fClipFormatMeta);
        clipFormatPanel.add(fClipFormatPreserve);
        clipFormatPanel.add(fClipFormatBitmap);

        //=============================================================
        // Figure background panel:
        //=============================================================
        MJPanel figBKColorPanel = new MJPanel();
        TitledBorder tborder2   = BorderFactory.createTitledBorder(cborder, fRes.getString("groupbox.FigureBKColor"));
        figBKColorPanel.setBorder(tborder2);
        figBKColorPanel.setLayout(vflow);

        ButtonGroup rGroup2 = new ButtonGroup();
        fPreserveColor      = new MJRadioButton(fRes.getString("checkbox.PreserveColor"), false);
        fWhiteBg            = new MJRadioButton(fRes.getString("checkbox.White"), false);
        fTransparent        = new MJRadioButton(fRes.getString("checkbox.Transparent"), false);
        rGroup2.add(fPreserveColor);
        rGroup2.add(fPreserveColor);
        rGroup2.add(fWhiteBg);
        rGroup2.add(fTransparent);

        figBKColorPanel.add(fPreserveColor);
        figBKColorPanel.add(fWhiteBg);
        figBKColorPanel.add(fTransparent);
        MJPanel bganchored = new MJPanel(new BorderLayout());
        bganchored.add(figBKColorPanel, BorderLayout.NORTH);

        //=============================================================
        // Size panel:
        //=============================================================
        MJPanel sizePanel = new MJPanel();
        TitledBorder tborder4   = BorderFactory.createTitledBorder(cborder, fRes.getString("groupbox.Size"));
        sizePanel.setBorder(tborder4);
        // The size group and its info sub-panel each get their own layout instance rather than the
        // shared vflow.
        sizePanel.setLayout(new VertFlowLayout(3, 0, 0));

        fMatchFigScreenSize     = new MJCheckBox(fRes.getString("checkbox.Match"));
        // The four leading spaces indent each info line under the checkbox.
        MJLabel matchInfoLabel1 = new MJLabel("    "+fRes.getString("label.MatchInfo1"));
        MJLabel matchInfoLabel2 = new MJLabel("    "+fRes.getString("label.MatchInfo2"));
        MJLabel matchInfoLabel3 = new MJLabel("    "+fRes.getString("label.MatchInfo3"));

        sizePanel.add(fMatchFigScreenSize);

        MJPanel matchInfoPanel = new MJPanel();
        matchInfoPanel.setLayout(new VertFlowLayout(3, 0, 0));
        matchInfoPanel.add(matchInfoLabel1);
        matchInfoPanel.add(matchInfoLabel2);
        matchInfoPanel.add(matchInfoLabel3);

        sizePanel.add(matchInfoPanel);

        //=============================================================

        this.setLayout(new GridBagLayout());
        // Each group is one row of a single-column grid, stretched horizontally with zero vertical
        // weight.
        this.add(clipFormatPanel,   new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0, 0));
        this.add(figBKColorPanel,   new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0, 0));
        this.add(sizePanel,         new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0), 0, 0));
        // This empty filler in row 3 takes all the vertical weight (1.0) and fills both ways, so
        // the three groups stay packed at the top when the panel is taller than they need.
        this.add(new MJPanel(),     new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH,new Insets(0,0,0,0), 0, 0));

        // Called last, so every button and the checkbox already exist when the stored prefs are
        // applied.
        initializePrefsPanel();
    }


    //=====================================================================================
    public void initializePrefsPanel()
    {
        fCopyFigToClip.setEnabled(false);

        //=============================================================
        int figformat = Prefs.getIntegerPref("CopyOptions.FigureFormat", CopyOptions.FIG_FORMAT_PRESERVE);
        if(figformat == CopyOptions.FIG_FORMAT_BITMAP)
            fClipFormatBitmap.setSelected(true);
        else if(figformat == CopyOptions.FIG_FORMAT_PRESERVE)
            fClipFormatPreserve.setSelected(true);
        else
            fClipFormatMeta.setSelected(true);

        //=============================================================
        int figbkcolor = Prefs.getIntegerPref("CopyOptions.FigureBackground", CopyOptions.FIG_BG_TRANSPARENT);
        if(figbkcolor == CopyOptions.FIG_BG_TRANSPARENT)
            fTransparent.setSelected(true);
        else if(figbkcolor == CopyOptions.FIG_BG_WHITE)
            fWhiteBg.setSelected(true);
        else
            fPreserveColor.setSelected(true);

        //=============================================================
        boolean matchfigscreensize = Prefs.getBooleanPref("CopyOptions.MatchFigureScreen",true);
        fMatchFigScreenSize.setSelected(matchfigscreensize);

    }


    //=====================================================================================
    public static MJPanel createPrefsPanel()
    {
        // Every call builds a fresh panel and replaces the static reference, so selections made on
        // an earlier panel can no longer be committed.
        if(sThePanel != null)
            sThePanel = null;

        sThePanel = new CopyOptions();

        return sThePanel;
    }


    //=====================================================================================
    public static void commitPrefsChanges(boolean a_bacceptedchanges)
    {
        // Nothing is written when changes were rejected or no panel exists.
        if(a_bacceptedchanges && sThePanel != null )
        {
            // Tested in the order bitmap, preserve, then metafile as the fallthrough, so exactly
            // one code is always stored.
            if(sThePanel.fClipFormatBitmap.isSelected())
                Prefs.setIntegerPref("CopyOptions.FigureFormat", CopyOptions.FIG_FORMAT_BITMAP);
            else if(sThePanel.fClipFormatPreserve.isSelected())
                Prefs.setIntegerPref("CopyOptions.FigureFormat", CopyOptions.FIG_FORMAT_PRESERVE);
            else
                Prefs.setIntegerPref("CopyOptions.FigureFormat", CopyOptions.FIG_FORMAT_METAFILE);

            if(sThePanel.fTransparent.isSelected())
                Prefs.setIntegerPref("CopyOptions.FigureBackground", CopyOptions.FIG_BG_TRANSPARENT);
            else if(sThePanel.fWhiteBg.isSelected())
                Prefs.setIntegerPref("CopyOptions.FigureBackground", CopyOptions.FIG_BG_WHITE);
            else
                Prefs.setIntegerPref("CopyOptions.FigureBackground", CopyOptions.FIG_BG_PRESERVE_COLOR);

            Prefs.setBooleanPref("CopyOptions.MatchFigureScreen",sThePanel.fMatchFigScreenSize.isSelected());

        }

        // Cleared whether or not changes were accepted, so getCopyOptions returns null until
        // createPrefsPanel runs again.
        CopyOptions.sThePanel = null;
    }


    //Set/Get messages -----------------------------------------------------------
    public static CopyOptions getCopyOptions()
    {  return CopyOptions.sThePanel;   }

    /**
     * Reads the static panel rather than this instance, so it needs createPrefsPanel to have run
     * and commitPrefsChanges not yet; when sThePanel is null the call throws NullPointerException.
     */
    public int getFigureFormat()
    {
        // Metafile is returned when neither the bitmap nor the preserve button is selected.
        int figformat = CopyOptions.FIG_FORMAT_METAFILE;
        if(sThePanel.fClipFormatBitmap.isSelected())
            figformat = CopyOptions.FIG_FORMAT_BITMAP;
        else if(sThePanel.fClipFormatPreserve.isSelected())
            figformat = CopyOptions.FIG_FORMAT_PRESERVE;
        return figformat;
    }

    public int getFigureBackground()
    {
        // Preserve-color is returned when neither the transparent nor the white button is
        // selected.
        int figbkcolor = CopyOptions.FIG_BG_PRESERVE_COLOR;
        if(sThePanel.fTransparent.isSelected())
            figbkcolor = CopyOptions.FIG_BG_TRANSPARENT;
        else if(sThePanel.fWhiteBg.isSelected())
            figbkcolor = CopyOptions.FIG_BG_WHITE;

        return figbkcolor;
    }

    public boolean getMatchFigureScreen()
    {
        return sThePanel.fMatchFigScreenSize.isSelected();
    }

    /**
     * Unlike initializePrefsPanel, an unknown code selects nothing and keeps the current
     * selection; for example 5 only prints the formatted error to standard output.
     */
    public void setFigureFormat(int format)
    {
        if(format == CopyOptions.FIG_FORMAT_BITMAP)
            fClipFormatBitmap.setSelected(true);
        else if(format == CopyOptions.FIG_FORMAT_PRESERVE)
            fClipFormatPreserve.setSelected(true);
        else if(format == CopyOptions.FIG_FORMAT_METAFILE)
            fClipFormatMeta.setSelected(true);
        else
        {
            // The bundle pattern is formatted with the rejected value as argument 0.
            String ErrorMsg = new MessageFormat(fRes.getString("error.IllegalSetFigureFormatValue")).format(new Object[] {new Integer(format)});
            System.out.println(ErrorMsg);
        }
    }

    public void setFigureBackground(int figbkcolor)
    {
        // Same handling as setFigureFormat: codes 0 to 2 select a button, and any other value
        // prints the formatted error and changes nothing.
        if(figbkcolor == CopyOptions.FIG_BG_TRANSPARENT)
            fTransparent.setSelected(true);
        else if(figbkcolor == CopyOptions.FIG_BG_WHITE)
            fWhiteBg.setSelected(true);
        else if(figbkcolor == CopyOptions.FIG_BG_PRESERVE_COLOR)
            fPreserveColor.setSelected(true);
        else
        {
            String ErrorMsg = new MessageFormat(fRes.getString("error.IllegalSetFigureBKValue")).format(new Object[]{new Integer(figbkcolor)});
            System.out.println(ErrorMsg);
        }
    }

    public void setMatchFigureScreen(boolean match)
    {
        fMatchFigScreenSize.setSelected(match);
    }

    //=====================================================================================
    public static String[] getHelpInfo()
    {
        // Returns two strings: the map file name that MLHelpServices gives for "matlab" and
        // "creating_plots", and the topic key "copy_options_figure".
        String dir = "matlab";
        String[] topics = new String[2];
        topics[0] = MLHelpServices.getMapfileName(dir, "creating_plots");
        topics[1] = "copy_options_figure";

        return topics;
    }
}
