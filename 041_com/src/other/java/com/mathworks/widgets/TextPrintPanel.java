/*
 * Builds a three-tab Swing panel for text printing options and converts its controls to and from a
 * single int bitmask. The constructor decodes the incoming mask into checkbox, radio and combo box
 * states through the private map* helpers with toOptions false, and getValue encodes the current
 * controls back with toOptions true. The first tab holds checkboxes, syntax radios and a page
 * preview, the second holds page-number, border and layout combos with a header preview, and the
 * third switches between two font pickers with a CardLayout. PagePreviewCanvas reads the outer
 * controls directly on each repaint, while HeaderPreviewCanvas is handed a freshly encoded mask
 * through setOptions. Static helpers test the syntax bits and turn them into a print Chromaticity
 * or a stored integer preference.
 */
package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.print.attribute.AttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;

public class TextPrintPanel
    extends MJPanel
{
    /**
     * Loaded once when the class initializes and shared by every instance and by both canvases;
     * each getString call throws MissingResourceException if its key is absent.
     */
    private static ResourceBundle sRes
                     = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    // Option constants
    public static final int SYNTAX_BW              =  4096; // 0x00001000
    /**
     * The syntax choice sits in bits 0x1800: 0x1000 alone is black and white, 0x0800 alone is
     * color, and both together are the styled mode, so SYNTAX_STYLE contains the SYNTAX_COLOR bit.
     */
    public static final int SYNTAX_COLOR           =  2048; // 0x00000800
    public static final int SYNTAX_STYLE           =  6144; // SYNTAX_COLOR | SYNTAX_BW
    public static final int SYNTAX_OPTIONS_MASK    =  6144; // SYNTAX_COLOR | SYNTAX_BW
    public static final int SYNTAX_OPTIONS_CLEAR_MASK    =  59391; // ~SYNTAX_OPTIONS_MASK & 0xFFFF
    /**
     * Set when the text font picker reports getUseDesktopFont true; getValue writes this bit and
     * the constructor reads it to initialize fTextFontPicker.
     */
    public static final int TEXT_FONT        = 0x8000;
    /**
     * Same round trip as TEXT_FONT, but for fHeaderFontPicker.
     */
    public static final int HEADER_FONT      = 0x4000;
    public static final int FONT_OPTIONS_MASK = 0xE000;

    /** The checkboxes. */
    private MJCheckBox fPrintHeaderCheckbox;
    /**
     * Carries bit 4 of the option mask, next to bit 1 for the header checkbox and bit 8 for line
     * wrapping.
     */
    private MJCheckBox fPrintLineNumbersCheckbox;
    private MJCheckBox fWrapLinesCheckbox;
    
    /** The radio buttons. */
    private MJRadioButton[] fSyntaxItems;
    
    /** The menus. */
    private MJComboBox fBorderChoice;
    /**
     * The item indexes in these three combo boxes are the indexes that the map*Options helpers
     * translate, so items must stay in the order they are added.
     */
    private MJComboBox fPageChoice;
    private MJComboBox fLayoutChoice;
    
    /**
     * Hold the body and header fonts; getFonts returns their selections in that order, matching
     * the order of the fonts array given to the constructor.
     */
    private DesktopFontPicker fTextFontPicker;
    private DesktopFontPicker fHeaderFontPicker;
    
    /**
     * Construct.
     */
    public TextPrintPanel(int options,
            boolean layout4Enabled,
            String fontLabelText, 
            Font fonts[], String previewText)
    {
        // add a tabbed pane for the CENTER of layout
        MJTabbedPane options_panel = new MJTabbedPane();
        // The tabbed pane's default insets are read before its border is replaced, and the same
        // left value later pads the header and fonts tabs so all three line up.
        int top = options_panel.getInsets().top;
        int left = options_panel.getInsets().left;
        options_panel.setBorder(BorderFactory.createEmptyBorder(2,
                                left,
                                top,
                                left));
        options_panel.setName("OptionsTab");

        MJPanel panel;
        
        // Column 0 of this GridBagLayout stacks the print and syntax groupboxes in rows 0 and 1,
        // and column 1 holds the page preview spanning both rows.
        MJPanel layoutPanel = new MJPanel(new GridBagLayout());
        layoutPanel.setName("LayoutPanel");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0; gbc.gridy = 0;
        gbc.gridheight = 1; gbc.gridwidth = 1;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Use print and syntax options groupboxes
        panel = new MJPanel();
        panel.setBorder(BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(),
                                    sRes.getString("sapp.print.groupbox")));
        panel.setName("PrintGroupbox");    
        // One Float object is handed to each MGridLayout, so each groupbox gets its own instead of
        // sharing one.
        Float row_height = Float.valueOf(0.0f);
        panel.setLayout(new MGridLayout(0, 1, 4, 4, 196608, row_height, null));


        // Declared final so the anonymous listener below can repaint it; the canvas reads the
        // outer checkboxes and radios itself, so a repaint is all a control change needs.
        final PagePreviewCanvas pagePreviewCanvas = new PagePreviewCanvas();
        pagePreviewCanvas.setName("PagePreviewCanvas");

        // Common action listeners
        ActionListener aListener = new ActionListener() {
            // Shared by every checkbox and syntax radio button; these controls affect only the
            // page preview, not the header preview.
            public void actionPerformed(ActionEvent e) {
                pagePreviewCanvas.repaint();
            }
        };

        // Bits 1, 4 and 8 of the incoming options set the header, line number and wrap checkboxes;
        // getValue writes the same bits back.
        fPrintHeaderCheckbox = new MJCheckBox(
                sRes.getString("sapp.print.header"),
                (options & 1) != 0);
        fPrintHeaderCheckbox.setName("PrintHeader");
        fPrintHeaderCheckbox.addActionListener(aListener);
        panel.add(fPrintHeaderCheckbox);
        fPrintLineNumbersCheckbox = new MJCheckBox(
                sRes.getString("sapp.print.linenumbers"),
                (options & 4) != 0);
        fPrintLineNumbersCheckbox.setName("PrintLineNumbers");
        fPrintLineNumbersCheckbox.addActionListener(aListener);
        panel.add(fPrintLineNumbersCheckbox);
        fWrapLinesCheckbox = new MJCheckBox(
                sRes.getString("sapp.print.wraplines"),
                (options & 8) != 0);
        fWrapLinesCheckbox.setName("WrapLines");
        fWrapLinesCheckbox.addActionListener(aListener);
        panel.add(fWrapLinesCheckbox);
        layoutPanel.add(panel, gbc);
        
        panel = new MJPanel();
        panel.setBorder(BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(),
                                    sRes.getString("sapp.syntax.groupbox")));
        panel.setName("SyntaxGroupbox");    
        row_height = Float.valueOf(0.0f);
        panel.setLayout(new MGridLayout(0, 1, 4, 4, 196608, row_height, null));
        // maintain order here, the indices are used by mapSyntaxOptions
        ButtonGroup bg = new ButtonGroup();
        // The radio indexes 0, 1 and 2 are the values mapSyntaxOptions uses, and PagePreviewCanvas
        // reads indexes 1 and 2 directly as color and style.
        fSyntaxItems = new MJRadioButton[3];
        // The decoder returns 0, 1 or 2, so exactly one radio starts selected; the ButtonGroup
        // keeps one selected afterwards, which getValue's search loop depends on.
        int options_to_use = mapSyntaxOptions(options, false);
        fSyntaxItems[0] = new MJRadioButton(
                sRes.getString("sapp.syntax.bw"),
                (options_to_use == 0));
        bg.add(fSyntaxItems[0]);
        fSyntaxItems[0].setName("SyntaxBW");
        fSyntaxItems[0].addActionListener(aListener);
        panel.add(fSyntaxItems[0]);
        fSyntaxItems[1] = new MJRadioButton(
                sRes.getString("sapp.syntax.color"),
                (options_to_use == 1));
        bg.add(fSyntaxItems[1]);
        fSyntaxItems[1].setName("SyntaxColor");
        fSyntaxItems[1].addActionListener(aListener);
        panel.add(fSyntaxItems[1]);
        fSyntaxItems[2] = new MJRadioButton(
                sRes.getString("sapp.syntax.style"),
                (options_to_use == 2));
        bg.add(fSyntaxItems[2]);
        fSyntaxItems[2].setName("SyntaxStyle");
        fSyntaxItems[2].addActionListener(aListener);
        panel.add(fSyntaxItems[2]);
        gbc.gridy = 1;
        layoutPanel.add(panel, gbc);
        
        // Finally add the preview canvas spanning the 2 groupboxes
        panel = new MJPanel(new BorderLayout());
        panel.setName("PagePreviewPanel");
        panel.setBorder(new EmptyBorder(5, 6, 0, 0));
        panel.add(pagePreviewCanvas, BorderLayout.CENTER);
        // The preview takes all spare space in both directions but, with fill NONE, stays at its
        // own fixed preferred size, centered.
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridheight = 2;
        gbc.weighty = 1.0; gbc.weightx = 1.0; 
        gbc.fill = GridBagConstraints.NONE; 
        gbc.anchor = GridBagConstraints.CENTER;
        layoutPanel.add(panel, gbc);

        options_panel.add(sRes.getString("sapp.options"), layoutPanel);

        // Header panel
        panel = new MJPanel();
        panel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        panel.setBorder(new EmptyBorder(5, left, 0,
                                        left));
        panel.setName("HeaderPanel");
        MJPanel panel1 = new MJPanel(new MGridLayout(0, 2, 4, 4,
                                                     196608));
        panel1.setBorder(new EmptyBorder(5, 6, 0, 6));
        panel1.setName("HeaderOptionsPanel");
        MJLabel headerLabel = new MJLabel(sRes.getString("sapp.page.label"));
        headerLabel.setName("PageLabel");
        fPageChoice = new MJComboBox();
        fPageChoice.setName("PageChoice");
        fPageChoice.addItem(sRes.getString("sapp.page.pagen"));          
        fPageChoice.addItem(sRes.getString("sapp.page.nofn"));
        fPageChoice.addItem(sRes.getString("sapp.page.novern"));
        // Indexes 0, 1 and 2 match the three page values mapPageNumberOptions decodes; any other
        // page bits select index 0.
        fPageChoice.setSelectedIndex(mapPageNumberOptions(options, false));
        // A null preview text is replaced here, so HeaderPreviewCanvas always receives a non-null
        // title from this constructor.
        if(previewText == null) previewText = sRes.getString("sapp.title");
        final HeaderPreviewCanvas hpc = new HeaderPreviewCanvas(options, previewText);
        hpc.setName("HeaderPreviewCanvas");
        // Re-encodes every control through getValue so the header preview sees the border, page
        // and layout choices together.
        ActionListener headerListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hpc.setOptions(getValue());
            }
        };    
        // Each header listener is attached only after its combo box's initial setSelectedIndex, so
        // that setup call does not run getValue before fSyntaxItems and the font pickers exist.
        fPageChoice.addActionListener(headerListener);

        panel1.add(headerLabel);
        panel1.add(fPageChoice);
        headerLabel = new MJLabel(sRes.getString("sapp.border.label"));
        headerLabel.setName("BorderLabel");
        fBorderChoice = new MJComboBox();
        fBorderChoice.setName("BorderChoice");
        fBorderChoice.addItem(sRes.getString("sapp.border.singleline"));
        fBorderChoice.addItem(sRes.getString("sapp.border.doubleline"));
        fBorderChoice.addItem(sRes.getString("sapp.border.box"));
        fBorderChoice.addItem(sRes.getString("sapp.border.shadedbox"));
        fBorderChoice.addItem(sRes.getString("sapp.border.none"));
        // Index 0 is chosen both for the first border bit value and for any unrecognized border
        // bits.
        fBorderChoice.setSelectedIndex(mapBorderOptions(options, false));
        fBorderChoice.addActionListener(headerListener);
        panel1.add(headerLabel);
        panel1.add(fBorderChoice);
        headerLabel = new MJLabel(sRes.getString("sapp.layout.label"));
        headerLabel.setName("LayoutLabel");
        fLayoutChoice = new MJComboBox();
        fLayoutChoice.setName("LayoutChoice");
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout1"));
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout2"));
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout3"));
        // The fourth layout entry is added only when layout4Enabled is true, so the combo box then
        // has four items instead of three.
        if(layout4Enabled)
        {
            fLayoutChoice.addItem(sRes.getString("sapp.layout.layout4"));
        }
        // The layout decoder returns 3 for layout bits 0x400000; with layout4Enabled false the
        // combo box has only indexes 0 to 2.
        fLayoutChoice.setSelectedIndex(mapLayoutOptions(options, false));
        fLayoutChoice.addActionListener(headerListener);
        panel1.add(headerLabel);
        panel1.add(fLayoutChoice);
        panel.add(panel1);
        
        panel1 = new MJPanel();
        panel1.setBorder(BorderFactory
                .createTitledBorder(BorderFactory.createEtchedBorder(),
                                    sRes.getString("sapp.preview.groupbox")));
        panel1.setName("PreviewGroupbox");
        panel1.setLayout(new BorderLayout());        
        panel1.add(hpc, BorderLayout.CENTER);
        panel.add(panel1);
        options_panel.add(sRes.getString("sapp.header"), panel);                

        //
        // Tab 3  "Text Fonts" 
        // 
        final CardLayout cardLayout = new CardLayout();
        // Cards are named "TextFont" and "HeaderFont"; the fontChoice listener shows a card by
        // these exact names, so the strings must match the ones passed to cardPanel.add.
        final MJPanel cardPanel = new MJPanel(cardLayout);
        cardPanel.setBorder(new EmptyBorder(0, 6, 5, 6));
        cardPanel.setName("FontCardPanel");
        
        // Reports the options tab's preferred and minimum sizes, so switching to the fonts tab
        // does not change the size the tabbed pane asks for.
        MJPanel panel2 = new MJPanel(new BorderLayout()){
            public Dimension getPreferredSize(){
                return layoutPanel.getPreferredSize();
            }
            public Dimension getMinimumSize(){
                return layoutPanel.getMinimumSize();
            }

            
        };
        panel2.setName("TextFontPanel");
        panel2.setBorder(new EmptyBorder(2,left,0,left));
        Insets insets = new Insets(2, left, 0, left);
        panel1 = new MJPanel(new MGridLayout(0, 2, 4, 4, 196608));
        panel1.setBorder(new EmptyBorder(5, 6, 5, 6));
        panel1.setName("FontChoicePanel");
        
        final MJLabel fontChoiceLabel = new MJLabel(
                        sRes.getString("sapp.chooseFont"));
        fontChoiceLabel.setName("ChooseFontLabel");
        panel1.add(fontChoiceLabel);
        
        final MJComboBox fontChoice = new MJComboBox();
        fontChoice.setName("FontChoice");
        fontChoice.addItem(sRes.getString("sapp.body"));
        fontChoice.addItem(sRes.getString("sapp.header"));
        
        // Index 0 of fontChoice shows the body font card and index 1 shows the header font card;
        // other indexes leave the current card showing.
        fontChoice.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent ae){
               if (fontChoice.getSelectedIndex()==0){
                  cardLayout.show(cardPanel, "TextFont");
               }else if (fontChoice.getSelectedIndex()==1){                     
                  cardLayout.show(cardPanel, "HeaderFont");
               }
            }
        });
        
        panel1.add(fontChoice);
        panel2.add(panel1, BorderLayout.NORTH);
        // The body font falls back to null when no fonts array is given; the header font below
        // falls back to bold 10-point SansSerif instead, and also when fonts[1] is null.
        Font font = ((fonts != null) && (fonts.length >= 1)) ? fonts[0] : null;
        fTextFontPicker = new DesktopFontPicker((options & TEXT_FONT)!=0, font);
        fTextFontPicker.setUseDesktopFontLabel(fontLabelText);
        fTextFontPicker.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        fTextFontPicker.setName("TextFont");

        cardPanel.add("TextFont", fTextFontPicker);
        // Makes the body font card visible first, matching fontChoice's initial index 0.
        cardLayout.show(cardPanel, "TextFont");
        
        font = ((fonts != null) && (fonts.length >= 2)) && (fonts[1] != null) ? fonts[1] : new Font("SansSerif", Font.BOLD, 10);
        fHeaderFontPicker = new DesktopFontPicker((options & HEADER_FONT)!=0, font);
        fHeaderFontPicker.setUseDesktopFontLabel(sRes.getString("sapp.usetextfont"));
        fHeaderFontPicker.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right));
        fHeaderFontPicker.setName("HeaderFont");

        cardPanel.add("HeaderFont", fHeaderFontPicker);
        
        panel2.add(cardPanel, BorderLayout.CENTER);
        options_panel.add(sRes.getString("sapp.fonts"), panel2);
               
        setLayout(new BorderLayout());
        add(options_panel, BorderLayout.CENTER);
    }

    /**
     * Rebuilds the full option mask from the controls, for example header and wrap checked, first
     * border item, second page item, second layout item, color radio and desktop body font give 1
     * | 8 | 0x1000000 | 0x20000000 | 0x200000 | 0x800 | 0x8000.
     */
    public int getValue()
    {
        int value = 0;
        if (fPrintHeaderCheckbox.isSelected())
            value |= 1;
        if (fPrintLineNumbersCheckbox.isSelected())
            value |= 4;
        if (fWrapLinesCheckbox.isSelected())
            value |= 8;
        
        // Each map call with toOptions true returns exactly one value inside its own field, so
        // ORing them together cannot spill into another field.
        value |= mapBorderOptions(fBorderChoice.getSelectedIndex(), true);
        value |= mapPageNumberOptions(fPageChoice.getSelectedIndex(), true);
        value |= mapLayoutOptions(fLayoutChoice.getSelectedIndex(), true);
        
        int options = 0;
        // Finds the index of the selected syntax radio; it depends on one being selected, which
        // the constructor and the ButtonGroup guarantee.
        for (options=0; !fSyntaxItems[options].isSelected(); options++)
            ;
        value |= mapSyntaxOptions(options, true);
        value |= (fTextFontPicker.getUseDesktopFont() ? TEXT_FONT : 0);
        value |= (fHeaderFontPicker.getUseDesktopFont() ? HEADER_FONT : 0);
        return value;
    }

    /**
     * True only when both syntax bits are set; for 0x1800 this is true and isColored is false.
     */
    public static boolean isStylized(int options)
    {
        return (options & SYNTAX_OPTIONS_MASK) == SYNTAX_STYLE;
    }
    
    /**
     * Compares the whole syntax field, so a styled mask 0x1800 is not treated as colored even
     * though it contains the 0x0800 bit.
     */
    public static boolean isColored(int options)
    {
        return (options & SYNTAX_OPTIONS_MASK) == SYNTAX_COLOR;
    }
    
    /**
     * Clears both syntax bits before setting one, so setColored(0x1809, true) gives 0x0809 and
     * setColored(0x1809, false) gives 0x1009; the styled mode is never produced here.
     */
    private static int setColored(int options, boolean isColored) {
        options &= ~SYNTAX_OPTIONS_MASK;
        options |= (isColored ? SYNTAX_COLOR : SYNTAX_BW);
        return options;
    }
    
    /**
     * Adds a Chromaticity setting to an AttributeSet based on the given print options:
     *   SYNTAX_COLOR will result in Chromaticity.COLOR, otherwise it will be Chromaticity.MONOCHROME.
     * @param options The print options.
     * @param pset The AttributeSet to receive the chromaticity.
     * @return The chromaticity setting.
     * @see Chromaticity
     */
     public static Chromaticity addChromaticityToPrintAttributeSet(final int options, AttributeSet pset)
     {
         // Only masks whose syntax field is exactly SYNTAX_COLOR give COLOR; black and white,
         // styled and zero syntax bits all give MONOCHROME.
         Chromaticity chromaticity = (isColored(options) ? Chromaticity.COLOR : Chromaticity.MONOCHROME);
         pset.add(chromaticity);
         return chromaticity;
     }
     
    /**
     * Stores the given options, with their syntax bits set to color or black and white,
     *  as an integer preference if the chromaticity has changed.
     * @param attributeName The name of the preference to store.
     * @param chromaticity The previous chromaticity setting.
     * @param chromaticityAttr The current chromaticity setting.
     * @param colorSetting The print options to store.
     */
    public static void updateColorPrintOptionPrefIfNeccessary(final String attributeName,
                                       final Chromaticity chromaticity,
                                       final Chromaticity chromaticityAttr,
                                       int colorSetting)
    {
        // Nothing is written when both chromaticities are equal; chromaticity must be non-null
        // because equals is called on it.
        if (!chromaticity.equals(chromaticityAttr)) {
            // A switch to MONOCHROME stores the black and white bits, so a styled setting is saved
            // as black and white rather than styled.
            Prefs.setIntegerPref(attributeName, setColored(colorSetting, chromaticityAttr.equals(Chromaticity.COLOR)));    
        }
    }
    public Font[] getFonts()
    {
        // The array always has two slots, body font first and header font second.
        Font[] fonts = new Font[2];
        fonts[0]=fTextFontPicker.getSelectedFont();        
        fonts[1]=fHeaderFontPicker.getSelectedFont();        
        return fonts;
    }
    
    public Font[] getStoredFonts()
    {
        Font[] fonts = getFonts();
        Font[] storedFonts = new Font[fonts.length];
        // Each slot passes through FontPrefs.convertJavaFontToDisplayFont, keeping the same order
        // and length as getFonts.
        for (int i = 0; i < fonts.length; i++) {
            Font font = fonts[i];
            storedFonts[i] = FontPrefs.convertJavaFontToDisplayFont(font);
            
        }
        return storedFonts;
    }
    
    
    /**
     * With toOptions true it maps combo box index 1 to 0x2000000, 2 to 0x3000000, 3 to 0x4000000,
     * 4 to 0x5000000, and any other index to 0x1000000; with toOptions false it reverses this on
     * bits 0xf000000, sending unknown values to index 0.
     */
    private static int mapBorderOptions(int options, boolean toOptions)
    {
        int rv = -1;
        if (toOptions){
            if (options == 1){
                rv = 33554432;
            } else if (options == 2){
                rv = 50331648;
            } else if (options == 3){
                rv = 67108864;
            } else if (options == 4) {
                rv = 83886080;
            } else {
                rv = 16777216;
            }
        } else {
            switch (options & 0xf000000) {
            case 33554432:
                rv = 1;
                break;
            case 50331648:
                rv = 2;
                break;
            case 67108864:
                rv = 3;
                break;
            case 83886080: 
                rv = 4;
                break;
            default:
                rv = 0;
                break;
            }
        }
        return rv;
    }

    /**
     * Index 1 maps to 0x20000000 and index 2 to 0x30000000, any other index to 0x10000000;
     * decoding masks with 0xf0000000, which is a negative int, and returns 0 for any unlisted
     * value.
     */
    private static int mapPageNumberOptions(int options, boolean toOptions)
    {
        int rv = -1;
        if (toOptions){
            if (options == 1) {
                rv = 536870912;
            } else if (options == 2) {
                rv = 805306368;
            } else {
                rv = 268435456;
            }
        } else {
            switch (options & 0xf0000000) {
            case 536870912:
                rv = 1;
                break;
            case 805306368:
                rv = 2;
                break;
            default:
                rv = 0;
                break;
            }
        }
        return rv;
    }
    
    /**
     * Unlike the other maps, the default index here is 1: index 0 maps to 0x100000, 2 to 0x300000,
     * 3 to 0x400000, and every other index, including 1, to 0x200000; decoding returns 1 for any
     * unlisted layout bits.
     */
    private static int mapLayoutOptions(int options, boolean toOptions)
    {
        int rv = -1;
        if (toOptions){
            if (options == 0) {
                rv = 1048576;
            } else if (options == 2) {
                rv = 3145728;
            } else if (options == 3) {
                rv = 4194304;
            } else {
                rv = 2097152;
            }                            
        } else {
            switch (options & 0xf00000) {
            case 1048576:
                rv = 0;
                break;
            case 3145728:
                rv = 2;
                break;
            case 4194304:
                rv = 3;
                break;
            default:
                rv = 1;
                break;
            }            
        }        
        return rv;
    }

    /**
     * Radio index 1 maps to SYNTAX_COLOR, 2 to SYNTAX_STYLE and any other to SYNTAX_BW; decoding
     * returns 0 for a zero or black and white syntax field.
     */
    private static int mapSyntaxOptions(int options, boolean toOptions)
    {
        int rv = -1;
        if (toOptions){
            if (options == 1) {
                rv = SYNTAX_COLOR;
            } else if (options == 2) {
                rv = SYNTAX_STYLE;
            } else {
                rv = SYNTAX_BW;
            }                        
        } else {
            switch (options & SYNTAX_OPTIONS_MASK) {
            case SYNTAX_COLOR:
                rv = 1;
                break;
            case SYNTAX_STYLE:
                rv = 2;
                break;
            default:
                rv = 0;
                break;
            }            
        }    
        return rv;
    }

    /**
     * Draws a sample page header whose text, layout and border come from the option mask given to
     * setOptions, sized from cached font metrics.
     */
    private static class HeaderPreviewCanvas extends MJPanel
    {
        private static final int INSET = 1;
        private static final int MARGIN = 4;
        private static final int BOX_HMARGIN = 3;
        /**
         * Widens the measured title width by 5 percent to leave slack between the header text
         * pieces.
         */
        private static final double EXPAND_FACTOR = 1.05;
        private static final int FONT_SIZE  = 12;
        private int fOptions;
        private String fTitle;
        private String fDate;
        private String fShortDate;
        private String fTime;
        private String fShortTime;
        private String fPage;
        // Gotta use 'longest' string for dimensioning since we change
        // it dynamically (lilke "Page i of j" vs. "no. i of j"
        private String fLongPage;
        private String fPath;
        private String fFile;
        private int fBaseline;
        private int fHeight;
        /**
         * Width of the longest sample header line; getMaximumSize builds the component's width
         * from it.
         */
        private int fMaxTitle = 0;
        private int fRightWidth;
        private int fRightSecondLineWidth;
        private String fLeft;
        private String fRight;
        private String fLeftSecondLine;
        private String fRightSecondLine;
        private Color fBoxColor;
        
        /**
         * Splits the title at its last "/" or, failing that, its last backslash, so
         * "C:\dir\file.m" gives path "C:\dir\" and file "file.m"; a title with neither separator
         * keeps it whole but uses resource strings for path and file.
         */
        HeaderPreviewCanvas(int options, String title){
            if (title == null){
                fPath = sRes.getString("sapp.path");
                fFile = sRes.getString("sapp.filename");
                fTitle = fPath + System.getProperty("file.separator") + fFile;
            } else {
                fTitle = title;
                int sp = title.lastIndexOf("/");
                if (sp == -1){
                    sp = title.lastIndexOf("\\");
                }
                if (sp != -1){
                    fPath = title.substring(0, sp+1);
                    fFile = title.substring(sp+1);
                } else {
                    fPath = sRes.getString("sapp.path");
                    fFile = sRes.getString("sapp.filename");
                }
            }
            // setOptions must run before setFont, because setFont's cacheDimensions measures
            // fShortDate, fShortTime and fLongPage, which setOptions fills in.
            setOptions(options);
            setFont(new Font("SansSerif", Font.BOLD, FONT_SIZE));
        }

        public void setEnabled(boolean enabled)
        {
            // Repaints only on an actual change of the enabled state, since paint draws the shaded
            // box only when enabled.
            if (enabled != isEnabled()) {
                super.setEnabled(enabled);
                repaint();
            }
        }
        
        /**
         * Any font change recomputes the baseline, line height and text widths used by paint and
         * the size methods.
         */
        public void setFont(Font font)
        {
            super.setFont(font);
            cacheDimensions();
        }
        
        /**
         * Minimum, preferred and maximum sizes are all the same value, computed in getMaximumSize
         * from the cached metrics.
         */
        public Dimension getMinimumSize()
        {
            return getPreferredSize();
        }
        
        public Dimension getPreferredSize()
        {
            return getMaximumSize();
        }
        
        public Dimension getMaximumSize()
        {
            // Changes that occur with baseline/font size/etc. are reflected in 
            // cacheDimensions()
            int width = fMaxTitle + 16;
            // Two text lines plus 14 pixels of padding; with fHeight 16 this gives a height of 46,
            // and the width is fMaxTitle plus 16.
            int height = fHeight + fHeight + 10 + 4;
            return new Dimension(width, height);
        }
        
        private void cacheDimensions()
        {
            FontMetrics fm = getFontMetrics(getFont());
            // The baseline is raised to at least FONT_SIZE and gets one extra pixel when the font
            // has no leading; for ascent 11 and leading 0 it becomes 11 + 1 + 1 = 13, and with
            // descent 3 fHeight becomes 16.
            fBaseline = fm.getMaxAscent() + fm.getLeading();
            if (fm.getMaxAscent() < FONT_SIZE) {
                fBaseline += (FONT_SIZE - fm.getMaxAscent());
            }
            if (fm.getLeading() == 0) {
                fBaseline++;
            }
            fHeight = fBaseline + fm.getMaxDescent();
            fMaxTitle = (int) 
                (fm.stringWidth(fShortDate + " " + fShortTime + "  " + fTitle + "   " + fLongPage) * 
                 EXPAND_FACTOR);
            if (fRight != null) {
                fRightWidth = fm.stringWidth(fRight);
            }
            if (fRightSecondLine != null) {
                fRightSecondLineWidth = fm.stringWidth(fRightSecondLine);
            }
        }
        
        /**
         * Refreshes the date, time and page strings for the layout and page bits in options,
         * rebuilds the left and right header text, and remembers the mask for paint.
         */
        public void setOptions(int options){
            Date date = new Date();
            // Layout 0x300000 shows only the title, so the date is not reformatted there; 0x100000
            // uses the short date and the other layouts use the long date.
            if ((options & 0xf00000) != 3145728) { 
                DateFormat dateFormat = null;
                if ((options & 0xf00000) == 1048576) {
                    dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
                } else {
                    dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
                    
                }
                dateFormat.setTimeZone(TimeZone.getDefault());
                fDate = dateFormat.format(date);
            }
            
            fShortDate = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
            // Only layouts 0x100000 and 0x200000 show a time, so fTime is formatted only for them,
            // short for the first and medium for the second.
            if ((options & 0xf00000) == 1048576 ||
                (options & 0xf00000) == 2097152) {
                DateFormat timeFormat = null;                                
                if ((options & 0xf00000) == 1048576) {
                    timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                } else {
                    timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                }
                timeFormat.setTimeZone(TimeZone.getDefault());
                fTime = timeFormat.format(date);
            }
            
            fShortTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
            // The gray fill is created the first time the border bits equal 0x4000000 and is kept
            // for later calls; paint uses it only for that border.
            if ((options & 0xf000000) == 67108864) { 
                if (fBoxColor == null) {
                    fBoxColor = new Color(226, 226, 226);
                }
            }
            // fOptions starts at 0, so the first call with any of the three page values always
            // sets fPage; unchanged page bits keep the current text.
            if ((options & 0xf0000000) != (fOptions & 0xf0000000)) {
                switch (options & 0xf0000000) {
                case 268435456:
                    fPage = sRes.getString("sapp.page.pagenActual");
                    break;
                case 536870912:
                    fPage = sRes.getString("sapp.page.nofnActual");
                    break;
                case 805306368:
                    fPage = sRes.getString("sapp.page.novernActual");
                    break;
                }
            }

            if (fLongPage == null) {
                fLongPage = sRes.getString("sapp.page.pagenActual");
            }
            if (fPage == null) {
                fPage = sRes.getString("sapp.page.pagenActual");
            }
            
            // With layout 0x100000 and a title T, fLeft becomes date, one space, time, three
            // spaces and T on one line; 0x200000 and 0x400000 add a second line, and layout bits
            // not listed here keep the previous strings.
            fRight = fPage;
            switch (options & 0xf00000) {
            case 1048576:
                fLeft = fDate + " " + fTime + "   " + fTitle;
                fLeftSecondLine = null;
                fRightSecondLine = null;
                break;
            case 2097152:                
                fLeft = fTitle;
                fLeftSecondLine = fDate;
                fRightSecondLine = fTime;
                break;
            case 3145728:
                fLeft = fTitle;
                fLeftSecondLine = null;
                fRightSecondLine = null;
                break;
            case 4194304:
                fLeft = fFile;
                fLeftSecondLine = fPath;
                fRightSecondLine = fDate;
                break;
            }
            
            // fHeight is still 0 while the constructor's first call runs, before setFont has
            // cached the metrics, so measuring and repainting wait until then.
            if (fHeight > 0) {
                // Only do it after 'cacheDimensions()' have been called
                FontMetrics fm = getFontMetrics(getFont());
                if (fRight != null) {
                    fRightWidth = fm.stringWidth(fRight);
                }
                if (fRightSecondLine != null) {
                    fRightSecondLineWidth = fm.stringWidth(fRightSecondLine);
                }
                repaint();
            }
            fOptions = options;
        }
        
        public void paint(Graphics g)
        {
            Dimension d = getSize();

            int yStart = INSET;
            int startX = MARGIN + INSET;
            // startY is the height of the header text block: one line plus 2 pixels, plus another
            // line for the two-line layouts 0x200000 and 0x400000.
            int startY = yStart + fHeight + 2;
            if ((fOptions & 0xf00000) == 2097152 ||
                (fOptions & 0xf00000) == 4194304) {
                startY += fHeight;
            }
            g.setColor(Color.white);
            // Fills the white background inside a one-pixel inset, then outlines the whole
            // component.
            g.fillRect(INSET,INSET,d.width-INSET-INSET, d.height - INSET - INSET);
            g.setColor(Color.black);
            g.drawRect(INSET-INSET,INSET-INSET, d.width-INSET, d.height-INSET); // border
            if (isEnabled()) {
                g.setColor(Color.black);
            }
            
            // Border values 0x3000000 and 0x4000000 draw a rectangle around the text; the second
            // also fills it in gray, but only when enabled, and the text then moves right by
            // BOX_HMARGIN to sit inside the box.
            if ((fOptions & 0xf000000) == 50331648 || 
                (fOptions & 0xf000000) == 67108864) {
                yStart += MARGIN;
                g.drawRect(startX, yStart, d.width - startX - startX, startY);
                if ((fOptions & 0xf000000) == 67108864 && isEnabled()) {                    
                    g.setColor(fBoxColor);                    
                    g.fillRect(startX+INSET,yStart+INSET,d.width-startX-startX-INSET,startY-INSET);
                    g.setColor(Color.black);
                }
                startX += BOX_HMARGIN;
            } else if ((fOptions & 0xf000000) == 33554432) {
                // Border 0x2000000 draws two rules two pixels apart under the text, while
                // 0x1000000 draws two adjacent rules; 0x5000000 matches no branch and draws no
                // border.
                g.drawLine(startX, startY, d.width - startX, startY);
                g.drawLine(startX, startY + INSET + 1, d.width - startX, startY + INSET + 1);
            } else if ((fOptions & 0xf000000) == 16777216) {
                g.drawLine(startX, startY, d.width - startX, startY);
                g.drawLine(startX, startY + INSET, d.width - startX, startY + INSET);
            }

            if (fLeft != null) {
                g.drawString(fLeft, startX, fBaseline + yStart);
            }
            if (fRight != null) {
                // Right-aligned text starts at the component width minus its cached width minus
                // the left offset, so the gap on the right equals the gap on the left.
                g.drawString(fRight, d.width - fRightWidth - startX, fBaseline + yStart);
            }
            if (fLeftSecondLine != null) {
                g.drawString(fLeftSecondLine, startX, fBaseline + fHeight + yStart);
            }
            if (fRightSecondLine != null) {
                g.drawString(fRightSecondLine, d.width - fRightSecondLineWidth - startX, 
                          fBaseline + fHeight + yStart);
            }
        }
    }

    /**
     * An inner, non-static class so it can read the outer panel's checkboxes and syntax radios
     * every time it paints, drawing a miniature printed page with sample code.
     */
    private class PagePreviewCanvas extends MJPanel
    {
        // Make them shared by all instances:
        private static final int PAPER_BORDER = 6;
        private static final int LINE_HEIGHT = 6;
        private int fLineNumber;
        private static final int PAPER_HEIGHT = 176;
        private static final int PAPER_WIDTH = 135;
        /**
         * Skips the default background clear, since paint fills the whole buffer itself.
         */
        public void update(Graphics g)
        {
            paint(g);
        }
        
        private Graphics fOffScreenGraphics;   
        private Image fOffScreenImage;   

        /**
         * The offscreen image is created on the first paint at the component size at that moment
         * and is reused for every later paint; if createImage returns null the paint is skipped
         * and creation is tried again next time.
         */
        public void paint(Graphics screenG)
        {
            // Double buffered
            Dimension d = getSize();
            Graphics g;
            if (fOffScreenGraphics == null) {
                fOffScreenImage = createImage(d.width, d.height);
                if (fOffScreenImage == null) {
                    return;
                }
                fOffScreenGraphics = fOffScreenImage.getGraphics();
            }
            g = fOffScreenGraphics;
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
            
            imagePaint(g);
            
            screenG.drawImage(fOffScreenImage, 0, 0, this);
        }

        private void imagePaint(Graphics g)
        {
            // Reset on every paint so line numbers restart at 1 for each redraw.
            fLineNumber = 1;
            
            boolean printHeader = fPrintHeaderCheckbox.isSelected();
            boolean printLineNumbers = fPrintLineNumbersCheckbox.isSelected();
            boolean wrapText = fWrapLinesCheckbox.isSelected();
            boolean colorize = fSyntaxItems[1].isSelected();
            boolean stylize = fSyntaxItems[2].isSelected();
                        
            int j = PAPER_BORDER;
            g.setColor(Color.black);
            // The paper outline, a black copy shifted 4 pixels as a shadow, and a white fill
            // inside the outline are drawn in that order so the white covers the shadow's overlap.
            g.drawRect(j, j, PAPER_WIDTH, PAPER_HEIGHT); // paper
            g.fillRect(j+4, j+4, PAPER_WIDTH-1, PAPER_HEIGHT); // drop shadow
            g.setColor(Color.white);
            g.fillRect(j+1, j+1, PAPER_WIDTH-1, PAPER_HEIGHT-1); // paper background
            
            Color commentColor = Color.gray;
            g.setColor(commentColor);
            g.setFont(new Font("SansSerif", Font.PLAIN, 4));
            
            // Stop plotting if we go off page
            int pageBottom = PAPER_HEIGHT;
            
            // Start plotting
            int ypos = j + LINE_HEIGHT + PAPER_BORDER;
            // Text starts 18 pixels in from the component's left and top edges: the paper offset,
            // one line height, and the border again.
            int xpos = j + LINE_HEIGHT + PAPER_BORDER;
            if (printHeader) {
                
                // Each header row draws the left text at xpos and right-aligns the right text 24
                // pixels short of the paper width; a rule then sits 3 pixels below the second row,
                // followed by a 7-pixel gap.
                FontMetrics fm = g.getFontMetrics(g.getFont());
                String st = "C:/Folder1/Folder2/newfile.m";
                writeLine(g, st, xpos, ypos);
                st = "Page 1 of 14";
                char[] chars = stringToChar(st);
                writeLine(g, String.valueOf(chars),
                          xpos + PAPER_WIDTH - 24 -
                          fm.charsWidth(chars, 0, chars.length), ypos);
                
                ypos += LINE_HEIGHT;
                st = "December 6, 2001";
                writeLine(g, st, xpos, ypos);
                st = "12:43:36 PM";
                chars = stringToChar(st);
                writeLine(g, String.valueOf(chars),
                          xpos + PAPER_WIDTH - 24 -
                          fm.charsWidth(chars, 0, chars.length), ypos);
                
                ypos += 3;
                g.drawLine(xpos, ypos, xpos+PAPER_WIDTH - 24, ypos);
                
                ypos += 7;
            }

            int space = 3;
            // ll keeps the left margin so each later row can reset xpos before drawing its line
            // number.
            int ll = xpos;
            xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
            
            Color keywordColor = Color.blue;
            Color literalColor = Color.black;
            
            // The styled mode draws keywords in bold black and the color mode in blue; the black
            // and white mode leaves them gray and plain.
            if (stylize) {
                g.setColor(literalColor);
                g.setFont(new Font("SansSerif", Font.BOLD, 4));
            } else if (colorize) {
                g.setColor(keywordColor);
            }

            xpos = writeLine(g, "function ", xpos, ypos);
            g.setFont(new Font("SansSerif", Font.PLAIN, 4));
            g.setColor(commentColor);
            xpos = writeLine(g, "x, y = xfunction(varargin)", xpos+2, ypos);
            
            ypos += LINE_HEIGHT;
            
            String[] comments = new String[3];
            comments[0] = "This is the first line of comments.";
            comments[1] = "There are no real variables, but if";
            comments[2] = "they would be described here.";
            Color commentLineColor = new Color(0, 175, 0);
            // Without a header the three comment rows sit at y 24, 30 and 36, then an empty
            // numbered row at 42, so the loop starts at 48.
            for (int i=0;i!=3;++i) {
                xpos = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                if (stylize) {
                    g.setFont(new Font("SansSerif", Font.ITALIC, 4));
                }
                if (colorize) {
                    g.setColor(commentLineColor);
                }
                writeLine(g, comments[i], xpos, ypos);
                ypos += LINE_HEIGHT;
                g.setColor(commentColor);
                g.setFont(new Font("SansSerif", Font.PLAIN, 4));
            }

            xpos = ll;
            xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
            ypos += LINE_HEIGHT;
 
            Color strColor =  Color.red;
            
            // Each pass draws up to six rows and stops as soon as ypos goes past PAPER_HEIGHT,
            // which is measured from the component top rather than the paper top.
            for(; ypos < pageBottom; ypos += LINE_HEIGHT) {
                xpos  = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                if (stylize) {
                    g.setFont(new Font("SansSerif", Font.ITALIC, 4));
                }
                if (colorize) {
                    g.setColor(commentLineColor);
                }
                writeLine(g, "This is some random text to display", xpos, ypos);
                g.setColor(commentColor); // reset
                ypos += LINE_HEIGHT;
                g.setFont(new Font("SansSerif", Font.PLAIN, 4));
                
                // Check if we've exceeded paper boundaries...
                if (ypos > pageBottom) break;
                xpos  = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                if (stylize) {
                    g.setColor(literalColor);
                    g.setFont(new Font("SansSerif", Font.BOLD, 4));
                } else if (colorize) {
                    g.setColor(keywordColor);
                }
                xpos = writeLine(g, "keyw ", xpos, ypos);
                g.setColor(commentColor);
                g.setFont(new Font("SansSerif", Font.PLAIN, 4));
                xpos = writeLine(g, "x ~= 34", xpos, ypos);
                ypos += LINE_HEIGHT;
                
                // Check if we've exceeded paper boundaries...
                if (ypos > pageBottom) break;
                
                xpos = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                // Indents the error line by 8 pixels, and writeLine's returned x chains the three
                // differently colored pieces on one row.
                xpos += 8;
                xpos = writeLine(g, "error(", xpos, ypos);
                if (colorize) {
                    g.setColor(strColor);
                }
                xpos = writeLine(g, "'A highlighted string of text'", xpos, ypos);
                g.setColor(commentColor);
                xpos = writeLine(g, ");", xpos, ypos);
                ypos += LINE_HEIGHT;
                
                // Check if we've exceeded paper boundaries...
                if (ypos > pageBottom) break;
                
                xpos = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                int saveOrigX = xpos;
                xpos += 8;
                String aLine = "Bl x ";
                char[] chars = aLine.toCharArray();
                FontMetrics fm = g.getFontMetrics(g.getFont());
                
                // With wrapping, the row fills with "Bl x " up to 24 pixels short of the paper
                // width, marks the break with a short diagonal, and continues on the next row.
                if (wrapText) {
                    // Draw line of data from xpos to right margin
                    while(xpos < ll + PAPER_WIDTH - 24 -
                          fm.charsWidth(chars, 0, chars.length)) {
                        xpos = writeLine(g, aLine, xpos, ypos);
                    }
                    // Draw the 'wrap-indicator'
                    g.drawLine(xpos+4, ypos-2, xpos+2, ypos);
                    
                    ypos += LINE_HEIGHT;
                    
                    // Check if we've exceeded paper boundaries...
                    if (ypos > pageBottom) break;
                    
                    // The continuation row starts at saveOrigX without the 8-pixel indent and
                    // calls no drawLineNumber, so it carries no line number.
                    xpos = saveOrigX;
                    xpos = writeLine(g, aLine, xpos, ypos);                
                    // Writes four more copies after the first, or three when line numbers are off,
                    // so the continuation row is one copy shorter without the number column.
                    for (j=0;j!=4;++j) {
                        if (j==3 && !printLineNumbers) {
                            continue;
                        }
                        xpos = writeLine(g, aLine, xpos, ypos);                
                    }
                    ypos += LINE_HEIGHT;
                } else {
                    // Fill the line up to the right edge so it looks truncated
                    while(xpos < ll + PAPER_WIDTH - 12 -
                          fm.charsWidth(chars, 0, chars.length)) {
                        xpos = writeLine(g, aLine, xpos, ypos);                
                    }
                    ypos += LINE_HEIGHT;
                }
                
                // Check if we've exceeded paper boundaries...
                if (ypos > pageBottom) break;
                
                xpos = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
                if (stylize) {
                    g.setColor(literalColor);
                    g.setFont(new Font("SansSerif", Font.BOLD, 4));
                } else if (colorize) {
                    g.setColor(keywordColor);
                }
                writeLine(g, "Keyword", xpos, ypos);
                g.setColor(commentColor);
                g.setFont(new Font("SansSerif", Font.PLAIN, 4));                
                ypos += LINE_HEIGHT;  
                
                // Check if we've exceeded paper boundaries...
                if (ypos > pageBottom) break;
                
                // Draws only a line number and leaves the row empty; the loop's increment then
                // moves down one line.
                xpos = ll;
                xpos  = drawLineNumber(g, space, xpos, ypos, printLineNumbers);
            }
        }
    
        /**
         * Returns the x where text should start: unchanged when numbers are off, otherwise just
         * past the number plus space pixels.
         */
        private int drawLineNumber(Graphics g, int space, int xpos, int ypos, boolean printLineNumbers)
        {
            if (printLineNumbers) {
                String num = String.valueOf(fLineNumber++);
                // The counter has already been incremented, so numbers 1 to 9 get two leading
                // spaces; for example, at 9 it becomes 10 and "  9" is drawn, while 10 is drawn
                // unpadded.
                if (fLineNumber <= 10) {
                    num = "  " + num;
                }
                xpos = writeLine(g, num, xpos, ypos) + space;
            }
            return xpos;
        }
        
        /**
         * Returns the x just past the drawn text, measured in the current font, so callers can
         * place the next piece on the same row.
         */
        private int writeLine(Graphics g, String aLine, int startX, int startY)
        {
            char[] chars = stringToChar(aLine);
            g.drawChars(stringToChar(aLine), 0, chars.length, startX, startY);            
            FontMetrics fm = g.getFontMetrics(g.getFont());
            return startX + fm.charsWidth(chars, 0, chars.length);
        }

        private char[] stringToChar(String s)
        {
            return s.toCharArray();
        }

        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }

        /**
         * The paper plus its border on both sides gives 147 by 188 pixels; the preferred size is
         * the same.
         */
        public Dimension getMinimumSize() {
            int width = PAPER_WIDTH+PAPER_BORDER+PAPER_BORDER;
            int height = PAPER_HEIGHT+PAPER_BORDER+PAPER_BORDER;
            return new Dimension(width, height);
        }
    }
}
