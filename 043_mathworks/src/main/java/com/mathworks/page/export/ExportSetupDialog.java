/*
 * Builds a Swing export setup window in stages. Each public method stores its arguments, in fields
 * or a small holder object, and passes a builder Runnable to AWTUtilities.invokeAndWait, logging
 * any Throwable instead of rethrowing it. createWindow must come first: it makes the frame, the
 * choice list and the card panel, and the size, rendering, font and line builders each add one
 * card to that panel under a fixed key. The style load/save and button builders only fill fields.
 * assembleWindow, called last, adds those two panels to the frame, packs it and moves it to the
 * stored position.
 */
package com.mathworks.page.export;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.Log;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.TitledBorder;

/**
 * Holds the frame, its panels and every control as fields that the builder Runnables assign;
 * calling a builder again replaces the fields it assigns with new components.
 */
public class ExportSetupDialog {
    /**
     * Stored by createWindow so the window Runnable can build the choice list from it.
     */
    private String[] tabNames;
    /**
     * Title drawn on the etched border around the choice list and card area.
     */
    private String propertiesTitle;
    /**
     * Frame position, 100,100 until assembleWindow stores the caller's values just before its
     * Runnable reads them.
     */
    int x = 100;
    int y = 100;
    /**
     * Built from tabNames and placed left of the card panel, inside the same bordered area.
     */
    public MJList panelchoice;
    public MJFrame win;
    /**
     * Every card builder adds to this panel, so createWindow has to run before createSizePanel,
     * createRenderPanel, createFontPanel or createLinePanel.
     */
    public MJPanel cardpane;
    /**
     * Cards are keyed Size, Rendering, Fonts and Lines; the first card added is the one shown at
     * first.
     */
    public CardLayout cardlayout;
    private MJPanel sizepanel;
    private MJPanel renderpanel;
    private MJPanel fontpanel;
    private MJPanel linepanel;
    /**
     * Neither loadsavepanel nor okcancelpanel goes into cardpane; assembleWindow adds both to the
     * frame, so their builders must run before it.
     */
    private MJPanel loadsavepanel;
    private MJPanel okcancelpanel;
    // size panel
    public MJComboBox widthtext;
    public MJComboBox unitsbutton;
    public MJComboBox heighttext;
    public MJCheckBox boundsbutton;
    // rendering panel
    public MJComboBox colorbutton;
    public MJTextField backcolortext;
    public MJCheckBox backcolorcustombutton;
    public MJComboBox rendererbutton;
    public MJCheckBox rendercustombutton;
    public MJComboBox restext;
    public MJCheckBox lockbutton;
    public MJCheckBox showuibutton;
    // font panel
    public MJCheckBox fontmodecustom;
    /**
     * Shares a ButtonGroup with fontmodefix, so selecting one clears the other.
     */
    public MJRadioButton fontmodescale;
    public MJTextField fontscale;
    public MJTextField fontmin;
    public MJRadioButton fontmodefix;
    public MJTextField fontfix;
    public MJCheckBox fontnamecustom;
    public MJComboBox fontnametext;
    public MJCheckBox fontweightcustom;
    public MJComboBox weightbutton;
    public MJCheckBox fontanglecustom;
    public MJComboBox anglebutton;
    // line panel
    public MJCheckBox linemodecustom;
    /**
     * Shares a ButtonGroup with linemodefix, so only one line width mode can be selected.
     */
    public MJRadioButton linemodescale;
    public MJTextField linescale;
    public MJTextField linemin;
    public MJRadioButton linemodefix;
    public MJTextField linefix;
    /**
     * Built from converttostyleslabel and spanning both columns of the Lines card.
     */
    public MJCheckBox stylebutton;
    public MJCheckBox previewbutton;
    public MJCheckBox pslevelbutton;
    public MJCheckBox encodingbutton;
    public MJCheckBox separatebutton;
    // style loadsavepanel
    public MJComboBox selectstylebutton;
    public MJButton loadstylebutton;
    public MJTextField savetext;
    public MJButton savebutton;
    /**
     * Filled from delstyles, a list separate from the styles in selectstylebutton.
     */
    public MJComboBox deletestylelist;
    /**
     * Enabled or disabled at build time from the enableDelete argument.
     */
    public MJButton deletebutton;
    // okcancelpanel
    public MJButton restorebutton;
    public MJButton applybutton;
    public MJButton exportbutton;
    public MJButton okbutton;
    public MJButton closebutton;
    public MJButton helpbutton;
    
    /**
     * Top-level cell: column 0, row 0, no extra width, fill BOTH, with a 10 pixel gap on the left
     * and bottom. Callers change gridx, fill or insets on the fresh copy they get.
     */
    private GridBagConstraints defaultGBC0() {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 10, 10, 0); //top,left,bottom,right
        gbc.fill = GridBagConstraints.BOTH;
        return gbc;
    }

    /**
     * Label column of the two-column cards: left-aligned at column 0 with 2 pixels above and
     * below, so stacked rows sit 4 pixels apart.
     */
    private GridBagConstraints defaultGBC1() { //    line label in size panel
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.insets = new Insets( 2,0, 2,0); //top,left,bottom,right
        gbc.anchor = GridBagConstraints.WEST;
        return gbc;
    }
    
    /**
     * Field column: weightx 1.0 gives column 1 all extra width, while column 0 stays as wide as
     * its widest label.
     */
    private GridBagConstraints defaultGBC2() { //    line field in size panel
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.insets = new Insets( 2,0, 2,0); //top,left,bottom,right
        gbc.anchor = GridBagConstraints.WEST;
        return gbc;
    }
    
    /**
     * The Runnable reads tabNames and propertiesTitle, so both must be set before it runs; it puts
     * panelchoice at column 0 and cardpane at column 1 of one bordered panel.
     */
    private Runnable createWindowFcn() {
        return new Runnable() {
            public void run() {
                win = new MJFrame("Export Setup");
                win.getContentPane().setLayout(new GridBagLayout());
        
                panelchoice = new MJList(tabNames);
                panelchoice.setName("Exp_List_Choices");
                panelchoice.setBorder(BorderFactory.createEtchedBorder());
                // Despite the 80 by 20 preferred size, fill BOTH stretches the list to the height
                // of the row it shares with the card panel.
                panelchoice.setPreferredSize(new Dimension(80,20));
        
                cardpane = new MJPanel();
                cardlayout = new CardLayout();
                cardpane.setLayout(cardlayout);
        
                MJPanel tab = new MJPanel();
                tab.setLayout(new GridBagLayout());            
                GridBagConstraints gbc = defaultGBC0();
                // GridBagLayout copies the constraints on add, so changing gbc afterwards for the
                // card panel leaves the list's cell unchanged.
                tab.add(panelchoice, gbc);
                gbc.gridx = 1;
                tab.add(cardpane, gbc);
                tab.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                                               propertiesTitle));
        
                // Fresh constraints for the content pane: the bordered area takes cell 0,0 and
                // fills only horizontally. assembleWindow later puts loadsavepanel below it and
                // okcancelpanel to its right.
                gbc = defaultGBC0();
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(3, 10, 3, 10); //top,left,bottom,right
                win.getContentPane().add(tab,gbc);
            }
        };
    }

    /**
     * The arguments go into fields before the builder runs. A Throwable is logged rather than
     * rethrown, so the return alone does not tell the caller whether win and cardpane were built.
     */
    public void createWindow(String[] tabNames, String propertiesTitle) {
        this.tabNames = tabNames;
        this.propertiesTitle = propertiesTitle;        
        try {
            AWTUtilities.invokeAndWait(createWindowFcn());
        } catch(Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Bundles the arguments of createSizePanel so the anonymous Runnable reaches all of them
     * through one final reference; the arrays fill the width, units and height combos.
     */
    private class SizePanelData {
        String[] widthitems; String widthstring; 
        String[] unitsitems; String unitsstring; 
        String[] heightitems; String heightstring; 
        String boundsstring;
    }
    
    /**
     * Builds the Size card as a two-column grid. Row 0 holds the width label and a strip with the
     * width combo, units label and units combo; row 1 holds the height label and combo. Row 2 has
     * the bounds check box in column 1 only, and row 3 has a filler panel.
     */
    private Runnable createSizePanelFcn(final SizePanelData spd) {
        return new Runnable() {
            public void run() {
                GridBagConstraints gbc;
                gbc = defaultGBC1();

                sizepanel = new MJPanel();
                sizepanel.setLayout(new GridBagLayout());

                MJPanel ts1 = new MJPanel();
                // Zero gaps keep the width combo, units label and units combo side by side in one
                // cell. The width combo starts at the left of column 1, where the 75 pixel height
                // combo below also starts.
                ts1.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
                widthtext = new MJComboBox(spd.widthitems);
                widthtext.setName("ExpSize_Combo_Width");
                widthtext.setPreferredSize(new Dimension(75,20));
                widthtext.setEditable(true);
                sizepanel.add(new MJLabel(spd.widthstring), gbc);
                ts1.add(widthtext);
                widthtext.getAccessibleContext().setAccessibleName("Figure width");
        
                unitsbutton = new MJComboBox(spd.unitsitems);
                unitsbutton.setName("ExpSize_Combo_Units");
                ts1.add(new MJLabel(spd.unitsstring));
                unitsbutton.setPreferredSize(new Dimension(100,20));
                ts1.add(unitsbutton);
                unitsbutton.getAccessibleContext().setAccessibleName("Units");
            
                GridBagConstraints gbc1 = defaultGBC2();
                // A gridwidth of 0 is GridBagConstraints.REMAINDER, so the strip ends the row; it
                // is set back to 1 before gbc1 is reused for the height row.
                gbc1.gridwidth = 0;
                gbc1.anchor = GridBagConstraints.WEST;
                sizepanel.add(ts1,gbc1);                                                                                    
                gbc1.anchor = GridBagConstraints.WEST;
                gbc1.gridwidth = 1;

                // Both constraint objects advance together, so each row's label and field share a
                // gridy.
                gbc.gridy++; gbc1.gridy++;
                heighttext = new MJComboBox(spd.heightitems);
                heighttext.setName("ExpSize_Combo_Height");
                heighttext.setEditable(true);
                heighttext.setPreferredSize(new Dimension(75,20));
                sizepanel.add(new MJLabel(spd.heightstring), gbc);
                sizepanel.add(heighttext, gbc1);

                gbc.gridy++; gbc1.gridy++;
                heighttext.getAccessibleContext().setAccessibleName("Figure height");
            
                boundsbutton = new MJCheckBox(spd.boundsstring);
                boundsbutton.setName("ExpSize_Chkbox_Bounds");
                // Only gbc1 is used, leaving column 0 of this row empty; the label column still
                // takes its width from the width and height labels.
                sizepanel.add(boundsbutton,gbc1);
                gbc.gridy++; gbc1.gridy++;
            
                // Only the filler has a weighty of 1.0, so all spare height goes below the
                // controls instead of spreading between rows.
                gbc1.weighty = 1.0;
                sizepanel.add(new MJPanel(), gbc1);
                sizepanel.getAccessibleContext().setAccessibleName("Size");
                // Showing this card through cardlayout needs this same key, Size.
                cardpane.add(sizepanel, "Size");
            }
        };
    }
    /**
     * Copies its seven arguments into a SizePanelData and runs the Size builder, which adds to
     * cardpane, so createWindow must have run. Failures are only logged.
     */
    public void createSizePanel(String[] widthitems, String widthstring, 
                                String[] unitsitems, String unitsstring, 
                                String[] heightitems, String heightstring, 
                                String boundsstring) {
        SizePanelData spd = new SizePanelData();
        spd.widthitems = widthitems;
        spd.widthstring = widthstring;
        spd.unitsitems = unitsitems;
        spd.unitsstring = unitsstring;
        spd.heightitems = heightitems;
        spd.heightstring = heightstring;
        spd.boundsstring = boundsstring;
        try {
            AWTUtilities.invokeAndWait(createSizePanelFcn(spd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Bundles the arguments of createRenderPanel: three arrays for the colorspace, renderer and
     * resolution combos, plus row and check box labels.
     */
    private class RenderPanelData {
        String[] colorstrs;
        String colorlabel;
        String customcolorlabel;
        String[] renderstrs;
        String customrenderlabel;
        String[] resolutionstrs;
        String resolutionlabel;
        String locklabel;
        String showuilabel;
    }
    
    /**
     * Builds the Rendering card row by row: colorspace label and combo, then custom background
     * check box and 10 column text field, then custom renderer check box and combo. Next come the
     * resolution label and combo, the lock and show-UI check boxes in column 1, and a stretching
     * filler.
     */
    private Runnable createRenderPanelFcn(final RenderPanelData rpd) {
        return new Runnable() {
            public void run() {
                GridBagConstraints gbc = defaultGBC1();
                GridBagConstraints gbc1 = defaultGBC2();

                renderpanel = new MJPanel();
                renderpanel.setLayout(new GridBagLayout());
                colorbutton = new MJComboBox(rpd.colorstrs);
                colorbutton.setName("ExpRenderer_Combo_ColSpace");
                renderpanel.add(new MJLabel(rpd.colorlabel), gbc);
                renderpanel.add(colorbutton, gbc1);
                gbc.gridy++; gbc1.gridy++;
                colorbutton.getAccessibleContext().setAccessibleName("Colorspace");
        
                backcolortext = new MJTextField(10);
                backcolortext.setName("ExpRenderer_Txt_BkCol");
                backcolorcustombutton = new MJCheckBox(rpd.customcolorlabel);
                backcolorcustombutton.setName("ExpRenderer_Chkbox_BkColCustom");
                // In this row and the renderer row, a check box takes the label column next to its
                // field.
                renderpanel.add(backcolorcustombutton, gbc);
                renderpanel.add(backcolortext, gbc1);
                gbc.gridy++; gbc1.gridy++;
                backcolortext.getAccessibleContext().setAccessibleName("Background color");
                backcolorcustombutton.getAccessibleContext().setAccessibleName("Custom background color");


                rendererbutton = new MJComboBox(rpd.renderstrs);
                rendererbutton.setName("ExpRenderer_Combo_Renderer");
                rendercustombutton = new MJCheckBox(rpd.customrenderlabel);
                rendercustombutton.setName("ExpRenderer_Chkbox_CustomRenderer");
                renderpanel.add(rendercustombutton, gbc);
                renderpanel.add(rendererbutton, gbc1);
                gbc.gridy++; gbc1.gridy++;
                rendererbutton.getAccessibleContext().setAccessibleName("Renderer");
                rendercustombutton.getAccessibleContext().setAccessibleName("Custom renderer");
        
                restext = new MJComboBox(rpd.resolutionstrs);
                restext.setName("ExpRenderer_Combo_Resolution");
                // Editable, so a resolution not in resolutionstrs can be typed in.
                restext.setEditable(true);
                renderpanel.add(new MJLabel(rpd.resolutionlabel), gbc);
                renderpanel.add(restext, gbc1);
                gbc.gridy++; gbc1.gridy++;

                restext.getAccessibleContext().setAccessibleName("Resolution");

                lockbutton = new MJCheckBox(rpd.locklabel);
                lockbutton.setName("ExpRenderer_Chkbox_LockAxis");
                // Added with gbc1 only, so the check box lines up under the fields, not the
                // labels; gbc still advances to keep both objects on the same row.
                renderpanel.add(lockbutton, gbc1);
                gbc.gridy++; gbc1.gridy++;

                showuibutton = new MJCheckBox(rpd.showuilabel);
                showuibutton.setName("ExpRenderer_Chkbox_ShowUIControls");
                renderpanel.add(showuibutton, gbc1);
                gbc.gridy++; gbc1.gridy++;
        
                gbc1.weighty = 1.0;
                renderpanel.add(new MJPanel(), gbc1);
                renderpanel.getAccessibleContext().setAccessibleName("Rendering");
                cardpane.add(renderpanel, "Rendering");
            }
        };
    }
    /**
     * Copies its nine arguments into a RenderPanelData and runs the Rendering builder, which needs
     * the cardpane made by createWindow; any Throwable is logged.
     */
    public void createRenderPanel(String[] colorstrs, String colorlabel, 
                                  String customcolorlabel, String[] renderstrs, 
                                  String customrenderlabel, String[] resolutionstrs, 
                                  String resolutionlabel, String locklabel, 
                                  String showuilabel) {
        RenderPanelData rpd = new RenderPanelData();
        rpd.colorstrs = colorstrs;
        rpd.colorlabel = colorlabel;
        rpd.customcolorlabel = customcolorlabel;
        rpd.renderstrs = renderstrs;
        rpd.customrenderlabel = customrenderlabel;
        rpd.resolutionstrs = resolutionstrs;
        rpd.resolutionlabel = resolutionlabel;
        rpd.locklabel = locklabel;
        rpd.showuilabel = showuilabel;
        try {
            AWTUtilities.invokeAndWait(createRenderPanelFcn(rpd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Bundles the arguments of createFontPanel; pointslabel is used twice, after both the minimum
     * size field and the fixed size field.
     */
    private class FontPanelData {
        String sizelabel;
        String scalelabel;
        String minimumlabel;
        String pointslabel;
        String fixedlabel;
        String customlabel;
        String[] fontlist;
        String customweightlabel;
        String[] weightstrs;
        String customanglelabel;
        String[] anglestrs;
    }
    
    /**
     * Builds the Fonts card. The custom size check box heads three column 1 rows: scale percent,
     * minimum points and fixed points. Check box and combo rows for font name, weight and angle
     * follow, then a stretching filler.
     */
    private Runnable createFontPanelFcn(final FontPanelData fpd) {
        return new Runnable() {
            public void run() {
                fontpanel = new MJPanel();
                fontpanel.setLayout(new GridBagLayout());
                GridBagConstraints gbc = defaultGBC1();
                GridBagConstraints gbc1 = defaultGBC2();

                fontmodecustom = new MJCheckBox(fpd.sizelabel);
                fontmodecustom.setName("ExpFont_Chkbox_CustomSize");
                fontpanel.add(fontmodecustom, gbc);
                fontmodecustom.getAccessibleContext().setAccessibleName("Custom font size");

                // The radio buttons join this group only after both exist; from then on scale and
                // fixed are exclusive, with neither selected until one is set.
                ButtonGroup rdbtngrp = new ButtonGroup();

                // FlowLayout keeps only alignment and gaps, so this one instance lays out all
                // three strips.
                FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 0, 0);
                MJPanel scaleBy = new MJPanel();
                scaleBy.setLayout(fl);
                
                fontmodescale = new MJRadioButton(fpd.scalelabel);
                fontmodescale.getAccessibleContext().setAccessibleName("Scale fonts");
                fontmodescale.setName("ExpFont_Radbtn_ScaleBy");
                scaleBy.add(fontmodescale);
                fontscale = new MJTextField(5);
                fontscale.getAccessibleContext().setAccessibleName("Font scale factor");
                fontscale.setName("ExpFont_Txt_ScaleBy");
                scaleBy.add(fontscale);
                // The scale factor is a percentage, with the sign shown as a label after the
                // field.
                scaleBy.add(new MJLabel("%"));
                
                MJPanel minFontSize = new MJPanel();
                minFontSize.setLayout(fl);
                minFontSize.add(new MJLabel(fpd.minimumlabel));
                fontmin = new MJTextField(5);
                fontmin.setName("ExpFont_Txt_MinFontSize");
                fontmin.getAccessibleContext().setAccessibleName("Minimum font size");
                minFontSize.add(fontmin);
                minFontSize.add(new MJLabel(fpd.pointslabel));
                
                fontpanel.add(scaleBy, gbc1);
                gbc.gridy++; gbc1.gridy++;
                // The minimum size strip sits under the scale strip, with nothing in column 0 of
                // its row.
                fontpanel.add(minFontSize, gbc1);
                gbc.gridy++; gbc1.gridy++;
                
                MJPanel fixFontSize = new MJPanel();
                fixFontSize.setLayout(fl);
                
                fontmodefix = new MJRadioButton(fpd.fixedlabel);
                fontmodefix.getAccessibleContext().setAccessibleName("Fixed font size");
                fontmodefix.setName("ExpFont_Radbtn_FixedFontSize");
                fixFontSize.add(fontmodefix);
                fontfix = new MJTextField(5);
                fontfix.setName("ExpFont_Txt_FixedFontSize");
                fontfix.getAccessibleContext().setAccessibleName("Font size");
                fixFontSize.add(fontfix);
                fixFontSize.add(new MJLabel(fpd.pointslabel));

                fontpanel.add(fixFontSize, gbc1);
                gbc.gridy++; gbc1.gridy++;
                
                rdbtngrp.add(fontmodescale);
                rdbtngrp.add(fontmodefix);
        
                fontnamecustom = new MJCheckBox(fpd.customlabel);
                fontnamecustom.getAccessibleContext().setAccessibleName("Custom font name");
                fontnamecustom.setName("ExpFont_Chkbox_CustomName");
                // From here on gbc is used again, placing each custom check box in column 0 beside
                // its combo, starting at row 3.
                fontpanel.add(fontnamecustom, gbc);

                fontnametext = new MJComboBox(fpd.fontlist);
                fontnametext.getAccessibleContext().setAccessibleName("Font name");
                fontnametext.setName("ExpFont_Combo_Names");
                fontpanel.add(fontnametext, gbc1);
                gbc.gridy++; gbc1.gridy++;
                
                fontweightcustom = new MJCheckBox(fpd.customweightlabel);
                fontweightcustom.getAccessibleContext().setAccessibleName("Custom font weight");
                fontweightcustom.setName("ExpFont_Chkbox_CustomWeight");
                fontpanel.add(fontweightcustom, gbc);
                weightbutton = new MJComboBox(fpd.weightstrs);
                weightbutton.getAccessibleContext().setAccessibleName("Font weight");
                weightbutton.setName("ExpFont_Combo_Weights");
                fontpanel.add(weightbutton, gbc1);
                gbc.gridy++; gbc1.gridy++;
                
                fontanglecustom = new MJCheckBox(fpd.customanglelabel);
                fontanglecustom.getAccessibleContext().setAccessibleName("Custom font angle");
                fontanglecustom.setName("ExpFont_Chkbox_CustomAngle");
                fontpanel.add(fontanglecustom, gbc);
                anglebutton = new MJComboBox(fpd.anglestrs);
                anglebutton.setName("ExpFont_Combo_Angles");
                fontpanel.add(anglebutton, gbc1);
                gbc.gridy++; gbc1.gridy++;
                anglebutton.getAccessibleContext().setAccessibleName("Font angle");
        
                // The filler in row 6 takes all spare height, keeping the rows above packed at the
                // top.
                gbc1.weighty = 1.0;
                fontpanel.add(new MJPanel(), gbc1);
                fontpanel.getAccessibleContext().setAccessibleName("Fonts");
                cardpane.add(fontpanel, "Fonts");        
            }
        };
    }
    /**
     * Copies eleven arguments into a FontPanelData and runs the Fonts builder; createWindow must
     * have run first, and failures are only logged.
     */
    public void createFontPanel(String sizelabel, String scalelabel,
                                String minimumlabel, String pointslabel, 
                                String fixedlabel, String customlabel, 
                                String[] fontlist, String customweightlabel, 
                                String[] weightstrs, String customanglelabel, 
                                String[] anglestrs) {
        FontPanelData fpd = new FontPanelData();
        fpd.sizelabel = sizelabel;
        fpd.scalelabel = scalelabel;
        fpd.minimumlabel = minimumlabel;
        fpd.pointslabel = pointslabel;
        fpd.fixedlabel = fixedlabel;
        fpd.customlabel = customlabel;
        fpd.fontlist = fontlist;
        fpd.customweightlabel = customweightlabel;
        fpd.weightstrs = weightstrs;
        fpd.customanglelabel = customanglelabel;
        fpd.anglestrs = anglestrs;
        try {
            AWTUtilities.invokeAndWait(createFontPanelFcn(fpd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Bundles the arguments of createLinePanel: the same size labels as the font card, plus the
     * label of the styles check box.
     */
    private class LinePanelData {
        String customwidthlabel;
        String scalelabel;
        String minimumlabel;
        String pointslabel;
        String fixedlabel;
        String converttostyleslabel;
    }
    
    /**
     * Builds the Lines card with the same scale, minimum and fixed rows as the Fonts card, then
     * the styles check box across both columns and a stretching filler.
     */
    private Runnable createLinePanelFcn(final LinePanelData lpd) {
        return new Runnable() {
            public void run() {
                GridBagConstraints gbc = defaultGBC1();
                GridBagConstraints gbc1 = defaultGBC2();
                MJPanel linepanel = new MJPanel();
                linepanel.setLayout(new GridBagLayout());
                linemodecustom = new MJCheckBox(lpd.customwidthlabel);
                linemodecustom.setName("ExpLine_Chkbox_CustomWidth");
                linepanel.add(linemodecustom, gbc);
        
                ButtonGroup rdbtngrp = new ButtonGroup();
 
                FlowLayout fl = new FlowLayout(FlowLayout.LEFT, 0, 0);
                MJPanel scaleBy = new MJPanel();
                scaleBy.setLayout(fl);
                
                linemodescale = new MJRadioButton(lpd.scalelabel);
                linemodescale.setName("ExpLine_Radbtn_ScaleBy");
                scaleBy.add(linemodescale);
                linescale = new MJTextField(5);
                linescale.setName("ExpLine_Txt_ScaleBy");
                scaleBy.add(linescale);
                // Line scale is a percentage, like the font scale.
                scaleBy.add(new MJLabel("%"));
                
                MJPanel minLineSize = new MJPanel();
                minLineSize.setLayout(fl);
                minLineSize.add(new MJLabel(lpd.minimumlabel));
                linemin = new MJTextField(5);
                linemin.setName("ExpLine_Txt_MinLineSize");
                minLineSize.add(linemin);
                minLineSize.add(new MJLabel(lpd.pointslabel));
                linepanel.add(scaleBy, gbc1);
                gbc.gridy++; gbc1.gridy++;
                linepanel.add(minLineSize, gbc1);
                gbc.gridy++; gbc1.gridy++;

                linemodescale.getAccessibleContext().setAccessibleName("Scale line widths");
                linescale.getAccessibleContext().setAccessibleName("Line width scale factor");
                linemin.getAccessibleContext().setAccessibleName("Minimum line width");

                MJPanel fixLineSize = new MJPanel();
                fixLineSize.setLayout(fl);
                linemodefix = new MJRadioButton(lpd.fixedlabel);
                linemodefix.setName("ExpLine_Radbtn_FixedLineSize");
                fixLineSize.add(linemodefix);
                linefix = new MJTextField(5);
                linefix.setName("ExpLine_Txt_FixedLineSize");
                fixLineSize.add(linefix);
                fixLineSize.add(new MJLabel(lpd.pointslabel));
                linepanel.add(fixLineSize, gbc1);
                gbc.gridy++; gbc1.gridy++;
                
                // Joined after both exist, so line width mode is either scale or fixed.
                rdbtngrp.add(linemodescale);
                rdbtngrp.add(linemodefix);

                linemodefix.getAccessibleContext().setAccessibleName("Fixed line width");
                linefix.getAccessibleContext().setAccessibleName("Line width");

                stylebutton = new MJCheckBox(lpd.converttostyleslabel);
                stylebutton.setName("ExpLine_Chkbox_Style");
                // REMAINDER width lets the check box span both columns in row 3; width 1 is
                // restored afterwards for any later use of gbc.
                gbc.gridwidth = 0;
                gbc.anchor = GridBagConstraints.WEST; 
                linepanel.add(stylebutton, gbc);
                gbc.anchor = GridBagConstraints.WEST; 
                gbc.gridwidth = 1;
        
                gbc.gridy++; gbc1.gridy++;
                gbc1.weighty = 1.0;
                linepanel.add(new MJPanel(), gbc1);
                linepanel.getAccessibleContext().setAccessibleName("Line");
                // Added under the key Lines, the string that selects this card, not the accessible
                // name Line set above.
                cardpane.add(linepanel, "Lines");
            }
        };
    }
    /**
     * Copies six arguments into a LinePanelData and runs the Lines builder after createWindow;
     * failures are only logged.
     */
    public void createLinePanel(String customwidthlabel, String scalelabel,
                                String minimumlabel, String pointslabel, 
                                String fixedlabel, String converttostyleslabel) {
        LinePanelData lpd = new LinePanelData();
        lpd.customwidthlabel = customwidthlabel;
        lpd.scalelabel = scalelabel;
        lpd.minimumlabel = minimumlabel;
        lpd.pointslabel = pointslabel;
        lpd.fixedlabel = fixedlabel;
        lpd.converttostyleslabel = converttostyleslabel;
        try {
            AWTUtilities.invokeAndWait(createLinePanelFcn(lpd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }
    }

    /**
     * Bundles the arguments of createStyleLoadSavePanel. styles fills the load combo, delstyles
     * the delete combo and xdefault the save field; enableDelete sets the delete button, and the
     * other strings are the border title, labels and captions.
     */
    private class StyleLoadSavePanelData {
        String[] styles;
        String[] delstyles;
        boolean enableDelete;
        String bordertitle;
        String loadstr; String loadsets; String savestyle; String xdefault; 
        String savestr; String deletestyle; String deletestr;
    }

    /**
     * Builds a bordered three by three grid that is not a card. Row 0 holds load label, styles
     * combo and load button; row 1 holds save label, name field and save button. Row 2 holds
     * delete label, delstyles combo and delete button.
     */
    private Runnable createStyleLoadSavePanelFcn(final StyleLoadSavePanelData slspd) {
        return new Runnable() {
            public void run() {
                loadsavepanel = new MJPanel();
                loadsavepanel.setLayout(new GridBagLayout());
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.weightx = 0.0;
                // One constraint object serves all nine cells, stepping gridx within a row and
                // resetting it for the next. Every cell fills horizontally with 10 pixel side
                // insets.
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.insets = new Insets(3, 10, 3, 10); //top,left,bottom,right
                TitledBorder loadsaveborder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), 
                                                                               slspd.bordertitle);
                loadsavepanel.setBorder(loadsaveborder);
        
                selectstylebutton = new MJComboBox(slspd.styles);
                selectstylebutton.setName("Exp_Combo_LoadStyle");
                selectstylebutton.getAccessibleContext().setAccessibleName("Available styles");
                selectstylebutton.setPreferredSize(new Dimension(150,20));
                loadstylebutton = new MJButton(slspd.loadstr);
                loadstylebutton.setName("Exp_Btn_LoadStyle");
                loadsavepanel.add(new MJLabel(slspd.loadsets),gbc);
                gbc.gridx++;
                // Only this cell gets a weightx of 1.0, but GridBagLayout gives a column its
                // largest weight. So the whole middle column, including the save field and delete
                // combo, takes the extra width.
                gbc.weightx = 1.0;
                loadsavepanel.add(selectstylebutton,gbc);
                gbc.weightx = 0.0;
                gbc.gridx++;
                loadsavepanel.add(loadstylebutton,gbc);
                
                gbc.gridx=0; gbc.gridy=1;
                loadsavepanel.add(new MJLabel(slspd.savestyle),gbc);
                gbc.gridx++;
                // Starts with xdefault as its text.
                savetext = new MJTextField(slspd.xdefault);
                savetext.setName("Exp_Txt_SaveStyle");
                loadsavepanel.add(savetext,gbc);
                gbc.gridx++;
                savebutton = new MJButton(slspd.savestr);
                savebutton.setName("Exp_Btn_SaveStyle");
                loadsavepanel.add(savebutton,gbc);
                
                gbc.gridx = 0; gbc.gridy = 2;
                loadsavepanel.add(new MJLabel(slspd.deletestyle),gbc);
                gbc.gridx++;
                deletestylelist = new MJComboBox(slspd.delstyles);
                deletestylelist.setName("Exp_Combo_DelStyle");
                loadsavepanel.add(deletestylelist,gbc);
                gbc.gridx++;
                deletebutton = new MJButton(slspd.deletestr);
                deletebutton.setName("Exp_Btn_DelStyle");
                deletebutton.setEnabled(slspd.enableDelete);
                loadsavepanel.add(deletebutton,gbc);
            }
        };
    }
    
    /**
     * Copies its arguments into a StyleLoadSavePanelData and runs the builder. It touches neither
     * win nor cardpane, so only assembleWindow has to come after it. Failures are only logged.
     */
    public void createStyleLoadSavePanel(String[] styles, String[] delstyles, 
                                         boolean enableDelete, String bordertitle, 
                                         String loadstr, String loadsets, 
                                         String savestyle, String xdefault, 
                                         String savestr, String deletestyle, 
                                         String deletestr) {
        StyleLoadSavePanelData slspd = new StyleLoadSavePanelData();
        slspd.styles = styles;
        slspd.delstyles = delstyles;
        slspd.enableDelete = enableDelete;
        slspd.bordertitle = bordertitle;
        slspd.loadstr = loadstr;
        slspd.loadsets = loadsets;
        slspd.savestyle = savestyle;
        slspd.xdefault = xdefault;
        slspd.savestr = savestr;
        slspd.deletestyle = deletestyle;
        slspd.deletestr = deletestr;
        try {
            AWTUtilities.invokeAndWait(createStyleLoadSavePanelFcn(slspd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }        
    }

    /**
     * Captions for the six buttons built by createOKCancelPanel.
     */
    private class OKCancelPanelData {
        String apply; 
        String restore; 
        String export; 
        String ok; 
        String close; 
        String help; 
    }
    
    /**
     * Builds one column of equal cells: a GridLayout of 7 rows with 5 pixel gaps, one empty panel
     * first and then the six buttons in order.
     */
    private Runnable createOKCancelPanelFcn(final OKCancelPanelData okd) {
        return new Runnable() {
            public void run() {
                okcancelpanel = new MJPanel();
                okcancelpanel.setLayout(new GridLayout(7,1,5,5));
                // GridLayout makes every cell the same size, so this blank cell pushes the buttons
                // down by one button height plus a gap; with 25 pixel buttons, the apply button
                // starts 30 pixels down.
                okcancelpanel.add(new MJPanel());
                applybutton = new MJButton(okd.apply);
                applybutton.setName("Exp_Btn_ApplyToFig");
                okcancelpanel.add(applybutton);
                restorebutton = new MJButton(okd.restore);
                restorebutton.setName("Exp_Btn_RestoreFig");
                okcancelpanel.add(restorebutton);
                exportbutton = new MJButton(okd.export);
                exportbutton.setName("Exp_Btn_Export");
                okcancelpanel.add(exportbutton);
                okbutton = new MJButton(okd.ok);
                okbutton.setName("Exp_Btn_OK");
                okcancelpanel.add(okbutton);
                closebutton = new MJButton(okd.close);
                closebutton.setName("Exp_Btn_Cancel");
                okcancelpanel.add(closebutton);
                helpbutton = new MJButton(okd.help);
                helpbutton.setName("Exp_Btn_Help");
                okcancelpanel.add(helpbutton);       
            }
        };
    }
    /**
     * Copies the six captions and runs the button builder; like the style builder it does not
     * touch win, so only assembleWindow must follow it.
     */
    public void createOKCancelPanel(String apply, String restore, String export, 
                                    String ok, String close, String help) {
        OKCancelPanelData okd = new OKCancelPanelData();
        okd.apply = apply; 
        okd.restore = restore; 
        okd.export = export; 
        okd.ok = ok; 
        okd.close = close; 
        okd.help = help;
        try {
            AWTUtilities.invokeAndWait(createOKCancelPanelFcn(okd));
        } catch(Throwable t) {
            Log.logThrowable(t);
        }                
    }

    /**
     * Completes the frame: loadsavepanel goes to column 0, row 1, under the bordered area;
     * okcancelpanel goes to column 1, spanning rows 0 and 1 and anchored at the top. Then the
     * frame is packed and moved.
     */
    private Runnable assembleWindowFcn() {
        return new Runnable() {
            public void run() {
                GridBagConstraints gbc = defaultGBC0();
                gbc.gridx = 0;
                gbc.gridy = 0;
                gbc.weightx = 0.0;
                gbc.fill = GridBagConstraints.HORIZONTAL;
                gbc.insets = new Insets(3, 10, 3, 10); //top,left,bottom,right
                // Row 0 of column 0 already holds the bordered area added by createWindow.
                gbc.gridy++;
                win.getContentPane().add(loadsavepanel,gbc);
                gbc.gridy = 0;
                gbc.gridx++;
                // Spanning both rows with anchor NORTH keeps the button column level with the top
                // of the bordered area; fill HORIZONTAL widens it but does not stretch it.
                gbc.gridheight = 2;
                gbc.anchor = GridBagConstraints.NORTH;
                win.getContentPane().add(okcancelpanel, gbc);
                // pack sizes the frame from the preferred sizes of everything added, so it has to
                // follow both add calls.
                win.pack();
                // The Runnable has no locals named x or y, so these are the fields that
                // assembleWindow has just set.
                win.setLocation(x,y);
            }
        };
    }
    /**
     * Stores the position in the fields the Runnable reads, then runs it. win, loadsavepanel and
     * okcancelpanel must already exist, so call this after createWindow, createStyleLoadSavePanel
     * and createOKCancelPanel; failures are only logged.
     */
    public void assembleWindow(int x, int y) {
        this.x = x;
        this.y = y;
        try {
            AWTUtilities.invokeAndWait(assembleWindowFcn());
        } catch(Throwable t) {
            Log.logThrowable(t);
        }                
    }
}
