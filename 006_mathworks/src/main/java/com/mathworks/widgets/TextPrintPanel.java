package com.mathworks.widgets;

import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTabbedPane;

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
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.border.EmptyBorder;

public class TextPrintPanel extends MJPanel
{
    // Resources
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.widgets.text.resources.RES_text");

    // Bit masks for syntax printing options.
    public static final int SYNTAX_BW = 4096;
    public static final int SYNTAX_COLOR = 2048;
    /**
     * Style sets both bits, so SYNTAX_STYLE equals SYNTAX_OPTIONS_MASK (2048 | 4096 = 6144).
     */
    public static final int SYNTAX_STYLE = (SYNTAX_COLOR | SYNTAX_BW);
    public static final int SYNTAX_OPTIONS_MASK = 6144;

    // Bit masks for font printing options
    public static final int TEXT_FONT = (8192 * 4);
    public static final int HEADER_FONT = (8192 * 2);
    /**
     * 57344 = 8192 * 7, which covers both font flags and the 8192 bit below them.
     */
    public static final int FONT_OPTIONS_MASK = 57344;

    private MJCheckBox   fPrintHeaderCheckbox;
    private MJCheckBox   fPrintLineNumbersCheckbox;
    private MJCheckBox   fWrapLinesCheckbox;
    private MJRadioButton[]  fSyntaxItems;
    private MJComboBox   fBorderChoice;
    private MJComboBox   fPageChoice;
    private MJComboBox   fLayoutChoice;
    private DesktopFontPicker fTextFontPicker;
    private DesktopFontPicker fHeaderFontPicker;

    /**
     * Creates the TextPrintPanel dialog which allows the user to make
     * choices about options used during text printing.
     *
     * @param options Defaults for all options.
     * @param includeLayout4 Include the 4th layout option in the header tab.
     * @param desktopLabel Label for the option to use the desktop font for the body text.
     * @param fonts Current font selection for body (fonts[0]) and header (fonts[1]).
     * A missing header font falls back to a bold 10 point SansSerif font.
     * @param fileName Name of the (simulated) file being printed, for the header.
     */
    public TextPrintPanel (int options, boolean includeLayout4, String desktopLabel, Font[] fonts,
                           String fileName)
    {
        MJTabbedPane   tabPane       = new MJTabbedPane();
        MJPanel        optionsPanel;
        final CardLayout clayout;
        final MJPanel    fontCardPanel;
        MJPanel        fontOptionsPanel;
        MJPanel        fontPanel;
        MJPanel        headerPanel;
        MJPanel        headerOptionsPanel;
        MJPanel        previewGroup;
        MJComboBox     fontChoice;
        MJLabel        fontLabel;
        MJLabel        layoutLabel;
        MJLabel        borderLabel;
        MJLabel        pageLabel;
        Insets         insets;
        int            radioButton;
        final int      IPAD = 6;

        tabPane.setBorder(BorderFactory.createEmptyBorder(2, tabPane.getInsets().left, 
                                                          tabPane.getInsets().top, 
                                                          tabPane.getInsets().left));
        tabPane.setName("OptionsTab");

        // Printing Options tab
        optionsPanel = new MJPanel(new GridBagLayout());
        optionsPanel.setName("LayoutPanel");

        GridBagConstraints  c = new GridBagConstraints();
        c.gridx      = 0;
        c.gridy      = 0;
        c.gridheight = 1;
        c.gridwidth  = 1;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        c.anchor     = GridBagConstraints.NORTH;
        c.fill       = GridBagConstraints.HORIZONTAL;

        // Create 'Print' group box
        final MJPanel pagePreviewPanel;
        MJPanel   printPanel = new MJPanel();
        printPanel.setBorder(BorderFactory.createTitledBorder(
             BorderFactory.createEtchedBorder(), sRes.getString("sapp.print.groupbox")));
        printPanel.setName("PrintGroupbox");
        printPanel.setLayout(new MGridLayout(0, 1, 4, 4, 196608, new Float(0.0F), null));

        // Create 'PagePreview' Canvas
        final PagePreviewCanvas pagePreview = new PagePreviewCanvas();
        pagePreview.setName("PagePreviewCanvas");
        // Any option change only repaints the page preview, which reads the controls directly
        // while painting.
        ActionListener listener = new ActionListener() 
            {
                public void actionPerformed(ActionEvent ev) { pagePreview.repaint(); }
            };

        // Create 'Print header' checkbox
        fPrintHeaderCheckbox = new MJCheckBox(sRes.getString("sapp.print.header"), 
                                         (options & 1) != 0);
        fPrintHeaderCheckbox.setName("PrintHeader");
        fPrintHeaderCheckbox.addActionListener(listener);
        printPanel.add(fPrintHeaderCheckbox);

        // Create 'Print line number' checkbox
        fPrintLineNumbersCheckbox = new MJCheckBox(sRes.getString("sapp.print.linenumbers"), 
                                              (options & 4) != 0);
        fPrintLineNumbersCheckbox.setName("PrintLineNumbers");
        fPrintLineNumbersCheckbox.addActionListener(listener);
        printPanel.add(fPrintLineNumbersCheckbox);

        // Create the 'Wrap long lines' checkbox
        fWrapLinesCheckbox = new MJCheckBox(sRes.getString("sapp.print.wraplines"), 
                                       (options & 8) != 0);
        fWrapLinesCheckbox.setName("WrapLines");
        fWrapLinesCheckbox.addActionListener(listener);
        printPanel.add(fWrapLinesCheckbox);
        optionsPanel.add(printPanel, c);

        // Create 'Syntax Printing Options' group box
        MJPanel   syntaxPanel = new MJPanel();
        syntaxPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), sRes.getString("sapp.syntax.groupbox")));
        syntaxPanel.setName("SyntaxGroupbox");
        syntaxPanel.setLayout(new MGridLayout(0, 1, 4, 4, 196608, new Float(0.0F), null));

        // Create the 3 radio buttons within a button group
        ButtonGroup group = new ButtonGroup();
        fSyntaxItems = new MJRadioButton[3];

        // Create 'B&W' radio button
        radioButton = mapSyntaxOptions(options, false);
        fSyntaxItems[0] = new MJRadioButton(sRes.getString("sapp.syntax.bw"), 
                                         (radioButton == 0));
        group.add(fSyntaxItems[0]);
        fSyntaxItems[0].setName("SyntaxBW");
        fSyntaxItems[0].addActionListener(listener);
        syntaxPanel.add(fSyntaxItems[0]);

        // Create 'Color' radio button
        fSyntaxItems[1] = new MJRadioButton(sRes.getString("sapp.syntax.color"), 
                                       (radioButton == 1));
        group.add(fSyntaxItems[1]);
        fSyntaxItems[1].setName("SyntaxColor");
        fSyntaxItems[1].addActionListener(listener);
        syntaxPanel.add(fSyntaxItems[1]);

        // Create 'Style' radio button
        fSyntaxItems[2] = new MJRadioButton(sRes.getString("sapp.syntax.style"), 
                                       (radioButton == 2));
        group.add(fSyntaxItems[2]);
        fSyntaxItems[2].setName("SyntaxStyle");
        fSyntaxItems[2].addActionListener(listener);
        syntaxPanel.add(fSyntaxItems[2]);

        c.gridy = 1;
        optionsPanel.add(syntaxPanel, c);

        // Create 'Page Preview' group box
        pagePreviewPanel = new MJPanel(new BorderLayout());
        pagePreviewPanel.setName("PagePreviewPanel");
        pagePreviewPanel.setBorder(new EmptyBorder(IPAD - 1, IPAD, 0, 0));
        pagePreviewPanel.add(pagePreview, BorderLayout.CENTER);
        c.gridx = 1;
        c.gridy = 0;
        c.gridheight = 2;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        optionsPanel.add(pagePreviewPanel, c);

        tabPane.add(sRes.getString("sapp.options"), optionsPanel);

        // Create Header Options tab
        headerPanel = new MJPanel();
        headerPanel.setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        headerPanel.setBorder(new EmptyBorder(IPAD - 1, tabPane.getInsets().left, 
                                               0, tabPane.getInsets().left));
        headerPanel.setName("HeaderPanel");

        headerOptionsPanel = new MJPanel(new MGridLayout(0, 2, 4, 4, 196608));
        headerOptionsPanel.setBorder(new EmptyBorder(IPAD - 1, IPAD, 0, IPAD));
        headerOptionsPanel.setName("HeaderOptionsPanel");

        // Create 'Show page' label
        pageLabel = new MJLabel(sRes.getString("sapp.page.label"));
        pageLabel.setName("PageLabel");

        // Create "Page Number Options" choice box
        fPageChoice = new MJComboBox();
        fPageChoice.setName("PageChoice");
        fPageChoice.addItem(sRes.getString("sapp.page.pagen"));
        fPageChoice.addItem(sRes.getString("sapp.page.nofn"));
        fPageChoice.addItem(sRes.getString("sapp.page.novern"));
        // The index is set before any listener is attached. A selection change fires an action
        // event, and headerOptionHandler calls getValue, which would reach fBorderChoice,
        // fLayoutChoice and the font pickers while they are still null.
        fPageChoice.setSelectedIndex(mapPageNumberOptions(options, false));
        if (fileName == null)
            fileName = sRes.getString("sapp.title");

        // Create 'HeaderPreviewCanvas'
        final HeaderPreviewCanvas headerPreview = new HeaderPreviewCanvas(options, fileName);
        headerPreview.setName("HeaderPreviewCanvas");

        // The header preview reads only the page, border and layout bits, so only those three
        // combos notify it. It receives the whole getValue result.
        ActionListener headerOptionHandler = new ActionListener()
            {
                public void actionPerformed(ActionEvent ev) { headerPreview.setOptions(getValue()); }
            };

        fPageChoice.addActionListener(headerOptionHandler);
        headerOptionsPanel.add(pageLabel);
        headerOptionsPanel.add(fPageChoice);

        // Create 'Show border' label
        borderLabel = new MJLabel(sRes.getString("sapp.border.label"));
        borderLabel.setName("BorderLabel");

        // Create "Border style Options" choice box
        fBorderChoice = new MJComboBox();
        fBorderChoice.setName("BorderChoice");
        fBorderChoice.addItem(sRes.getString("sapp.border.singleline"));
        fBorderChoice.addItem(sRes.getString("sapp.border.doubleline"));
        fBorderChoice.addItem(sRes.getString("sapp.border.box"));
        fBorderChoice.addItem(sRes.getString("sapp.border.shadedbox"));
        fBorderChoice.addItem(sRes.getString("sapp.border.none"));
        fBorderChoice.setSelectedIndex(mapBorderOptions(options, false));

        // The listener is attached only after setSelectedIndex, as with the page choice, so the
        // initial selection does not call getValue yet.
        fBorderChoice.addActionListener(headerOptionHandler);
        headerOptionsPanel.add(borderLabel);
        headerOptionsPanel.add(fBorderChoice);

        // Create 'Header layout' label
        layoutLabel = new MJLabel(sRes.getString("sapp.layout.label"));
        layoutLabel.setName("LayoutLabel");

        // Create "Header Layout Options" choice box
        fLayoutChoice = new MJComboBox();
        fLayoutChoice.setName("LayoutChoice");
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout1"));
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout2"));
        fLayoutChoice.addItem(sRes.getString("sapp.layout.layout3"));
        if (includeLayout4) {
            fLayoutChoice.addItem(sRes.getString("sapp.layout.layout4"));
        }
        // Options may carry layout 4 (4194304) only when includeLayout4 is true. Otherwise this
        // maps to index 3, which has no item in a three-entry list. Unknown layout bits select
        // index 1.
        fLayoutChoice.setSelectedIndex(mapLayoutOptions(options, false));

        // The listener is attached after the initial selection, for the same reason as the page
        // and border choices.
        fLayoutChoice.addActionListener(headerOptionHandler);
        headerOptionsPanel.add(layoutLabel);
        headerOptionsPanel.add(fLayoutChoice);

        headerPanel.add(headerOptionsPanel);

        previewGroup = new MJPanel();
        previewGroup.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), sRes.getString("sapp.preview.groupbox")));
        previewGroup.setName("PreviewGroupbox");
        previewGroup.setLayout(new BorderLayout());

        previewGroup.add(headerPreview, BorderLayout.CENTER);

        headerPanel.add(previewGroup);
        tabPane.add(sRes.getString("sapp.header"), headerPanel);

        // Create Body/Header Font Picker tab
        clayout = new CardLayout();
        fontCardPanel = new MJPanel(clayout);
        fontCardPanel.setBorder(new EmptyBorder(0, IPAD, IPAD - 1, IPAD));
        fontCardPanel.setName("FontCardPanel");

        // Font panel (tab with just font choices inside), sized like the options tab
        fontPanel = new MJPanel(new BorderLayout()) 
            {
                // Reports the options tab's size, so the font pickers do not decide how large this
                // tab asks to be.
                public Dimension getPreferredSize()  {
                    return optionsPanel.getPreferredSize();
                }

                public Dimension getMinimumSize()  {
                    return optionsPanel.getMinimumSize();
                }
            };
        fontPanel.setName("TextFontPanel");
        fontPanel.setBorder(new EmptyBorder(2, 
                                             tabPane.getInsets().left, 
                                             0, 
                                             tabPane.getInsets().left));

        insets = new Insets(2, tabPane.getInsets().left, 
                             0, tabPane.getInsets().left);

        // Panel containing label and combo-box for choosing font
        fontOptionsPanel = new MJPanel(new GridBagLayout());
        fontOptionsPanel.setBorder(new EmptyBorder(IPAD - 1, IPAD, 0, IPAD));
        fontOptionsPanel.setName("FontChoicePanel");
        c.gridx      = 0;
        c.gridy      = 0;
        c.gridheight = 1;
        c.gridwidth  = 1;
        c.weightx    = 0.0;
        c.weighty    = 0.0;
        // The top inset is 6 - 2 - 1 = 3 pixels.
        c.insets     = new Insets(IPAD - insets.top - 1, 0, IPAD - 1, IPAD);
        c.anchor     = GridBagConstraints.CENTER;
        c.fill       = GridBagConstraints.NONE;

        // Text of label
        fontLabel = new MJLabel(sRes.getString("sapp.chooseFont"));
        fontLabel.setName("ChooseFontLabel");
        fontOptionsPanel.add(fontLabel, c);

        // Combo box for choosing which panel to show
        fontChoice = new MJComboBox();
        fontChoice.setName("FontChoice");
        fontChoice.addItem(sRes.getString("sapp.body"));
        fontChoice.addItem(sRes.getString("sapp.header"));
        fontChoice.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    if (fontChoice.getSelectedIndex() == 0) {
			clayout.show(fontCardPanel, "TextFont");
		    } else if (fontChoice.getSelectedIndex() == 1) {
			clayout.show(fontCardPanel, "HeaderFont");
		    }
		}
	    });

        c.gridx  = 1;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        fontOptionsPanel.add(fontChoice, c);
        fontPanel.add(fontOptionsPanel, BorderLayout.NORTH);

        // Body Font choice card
        Font font = fonts != null && fonts.length >= 1 ? fonts[0] : null;
        fTextFontPicker = new DesktopFontPicker((options & TEXT_FONT) != 0, font);
        fTextFontPicker.setUseDesktopFontLabel(desktopLabel);
        fTextFontPicker.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, 
                                                                  insets.bottom, insets.right));
        fTextFontPicker.setName("TextFont");
        fontCardPanel.add("TextFont", fTextFontPicker);
        // Shows the body card first, matching index 0 of fontChoice.
        clayout.show(fontCardPanel, "TextFont");

        // Header Font choice card
        font = fonts != null && fonts.length >= 2 && fonts[1] != null ? fonts[1] : new Font("SansSerif", Font.BOLD, 10);
        fHeaderFontPicker = new DesktopFontPicker((options & HEADER_FONT) != 0, font);
        fHeaderFontPicker.setUseDesktopFontLabel(sRes.getString("sapp.usetextfont"));
        fHeaderFontPicker.setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, 
                                                                    insets.bottom, insets.right));
        fHeaderFontPicker.setName("HeaderFont");
        fontCardPanel.add("HeaderFont", fHeaderFontPicker);

        fontPanel.add(fontCardPanel, BorderLayout.CENTER);
        tabPane.add(sRes.getString("sapp.fonts"), fontPanel);

        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);
    } // Constructor

    /**
     * Returns an integer that represents all the options selected by the user.
     *
     * @return Print options.
     */
    public int getValue()
    {
        // The low bits are 1 for the header, 4 for line numbers and 8 for wrapping, the same bits
        // the constructor reads.
        int printOptions = 0;
        int radioButton;

        // Check all options

        if (fPrintHeaderCheckbox.isSelected())
            printOptions |= 1;

        if (fPrintLineNumbersCheckbox.isSelected())
            printOptions |= 4;

        if (fWrapLinesCheckbox.isSelected())
            printOptions |= 8;

        // The three fields use separate bit ranges: layout within 15728640 (0xF00000), border
        // within 251658240 (0xF000000), and page within 0xf0000000. Each map returns a nonzero
        // value inside its own field, so ORing them never collides.
        printOptions |= mapBorderOptions(fBorderChoice.getSelectedIndex(), true) |
                        mapPageNumberOptions(fPageChoice.getSelectedIndex(), true) |
                        mapLayoutOptions(fLayoutChoice.getSelectedIndex(), true);

        // Exactly one button is always selected here. The constructor selects one of indices 0..2,
        // and the ButtonGroup keeps at most one selected. With none selected, the scan would run
        // past the end of the array.
        for (radioButton = 0; !fSyntaxItems[radioButton].isSelected(); ++radioButton)
            ;
        printOptions |= mapSyntaxOptions(radioButton, true);

        printOptions |= fTextFontPicker.getUseDesktopFont() ? TEXT_FONT : 0;
        printOptions |= fHeaderFontPicker.getUseDesktopFont() ? HEADER_FONT : 0;

        return printOptions;

    } // getValue()


    /**
     * Returns whether the text should be stylized by the options specified.
     *
     * @return True if the text is stylized.
     */
    public static boolean isStylized(int options)
    {
        return (options & SYNTAX_OPTIONS_MASK) == SYNTAX_STYLE;
    }

    /**
     * Returns whether the text should have simple colorization syntax highlighting by the options specified.
     *
     * @return <code>true</code> if the text is simply colored, <code>false</code> otherwise.
     */
    public static boolean isColored(int options)
    {
        // Matches the masked value exactly. 2048 alone is colored; 6144 is stylized and not
        // colored; 4096 alone is neither.
        return (options & SYNTAX_OPTIONS_MASK) == SYNTAX_COLOR;
    }


    /**
     * Returns an array of Font[3] with the following mapping:
     *
     *    Font[0] = Selected font for text
     *    Font[1] = Selected font for header
     *    Font[2] = null
     *
     * @return Fonts for text and header.
     */
    public Font[] getFonts()
    {
        // Element 2 is always left null.
        Font[] fonts = new Font[3];

        fonts[0] = fTextFontPicker.getSelectedFont();
        fonts[1] = fHeaderFontPicker.getSelectedFont();

        return fonts;

    } // getFonts()

    //----------------------------------------------------------------
    //--- Utilities ----------------------------------------------
    //----------------------------------------------------------------

    /**
     * Maps between border options and the corresponding index value in the
     * border Choice (combo-box).
     *
     * @param index or options depending on mapToOptions.
     * @param mapToOptions true if index is to be mapped to options and
     * false if options and mapped to index.
     * @return Mapped index or options depending on mapToOptions.
     */
    private int mapBorderOptions(int index, boolean mapToOptions)
    {
        // Index 0..4 maps to 16777216 * (index + 1), within mask 251658240. Out-of-range indices
        // and unknown option values both fall back to index 0 (16777216).
        int newIndex;
        int maskedIndex;

        // Do mapping
        if (mapToOptions) {

            // Map index to options
            if (index == 1)
                newIndex = 33554432;
            else if (index == 2)
                newIndex = 50331648;
            else if (index == 3)
                newIndex = 67108864;
            else if (index == 4)
                newIndex = 83886080;
            else
                newIndex = 16777216;
        }
        else {

            // Map options to index
            maskedIndex = index & 251658240;

            if (maskedIndex == 33554432)
                newIndex = 1;
            else if (maskedIndex == 50331648)
                newIndex = 2;
            else if (maskedIndex == 67108864)
                newIndex = 3;
            else if (maskedIndex == 83886080)
                newIndex = 4;
            else
                newIndex = 0;
        }

        return newIndex;
    } // mapBorderOptions()


    /**
     * Maps between page number options and the corresponding index value in the
     * page number Choice (combo-box).
     *
     * @param index or options depending on mapToOptions.
     * @param mapToOptions true if index is to be mapped to options and
     * false if options and mapped to index.
     * @return Mapped index or options depending on mapToOptions.
     */
    private int mapPageNumberOptions(int index, boolean mapToOptions)
    {
        // Index 0..2 maps to 268435456 * (index + 1). Other indices and unknown option values fall
        // back to index 0.
        int newIndex;
        int maskedIndex;

        // Do mapping
        if (mapToOptions) {

            // Map index to options
            if (index == 1)
                newIndex = 536870912;
            else if (index == 2)
                newIndex = 805306368;
            else
                newIndex = 268435456;
        }
        else {

            // Map options to index
            maskedIndex = index & 0xf0000000;

            if (maskedIndex == 536870912)
                newIndex = 1;
            else if (maskedIndex == 805306368)
                newIndex = 2;
            else
                newIndex = 0;
        }

        return newIndex;
    }


    /**
     * Maps between layout number options and the corresponding index value in the
     * layout number Choice (combo-box).
     *
     * @param index or options depending on mapToOptions.
     * @param mapToOptions true if index is to be mapped to options and
     * false if options and mapped to index.
     * @return Mapped index or options depending on mapToOptions.
     */
    private int mapLayoutOptions(int index, boolean mapToOptions)
    {
        // Index 0..3 maps to 1048576 * (index + 1). In both directions the default is index 1
        // (2097152), not index 0.
        int newIndex;
        int maskedIndex;

        // Do mapping
        if (mapToOptions) {

            // Map index to options
            if (index == 0)
                newIndex = 1048576;
            else if (index == 2)
                newIndex = 3145728;
            else if (index == 3)
                newIndex = 4194304;
            else
                newIndex = 2097152;
        }
        else {

            // Map options to index
            maskedIndex = index & 15728640;

            if (maskedIndex == 1048576)
                newIndex = 0;
            else if (maskedIndex == 3145728)
                newIndex = 2;
            else if (maskedIndex == 4194304)
                newIndex = 3;
            else
                newIndex = 1;
        }

        return newIndex;
    }


    /**
     * Maps between syntax options and the corresponding (radio button) index value.
     *
     * @param index or options depending on mapToOptions.
     * @param mapToOptions true if index is to be mapped to options and
     * false if options and mapped to index.
     * @return Mapped index or options depending on mapToOptions.
     */
    private int mapSyntaxOptions(int index, boolean mapToOptions)
    {
        // Index 1 maps to SYNTAX_COLOR and index 2 to SYNTAX_STYLE; any other index gives
        // SYNTAX_BW. Going the other way, any other masked value, including 0, selects index 0.
        int newIndex;
        int maskedIndex;

        // Do mapping
        if (mapToOptions) {

            // Map radio button index to options (index = 0 defaults to newIndex = SYNTAX_BW)

            if (index == 1)
                newIndex = SYNTAX_COLOR;
            else if (index == 2)
                newIndex = SYNTAX_STYLE;
            else
                newIndex = SYNTAX_BW;
        }
        else {

            // Map options to radio button index

            maskedIndex = index & SYNTAX_OPTIONS_MASK;

            if (maskedIndex == SYNTAX_COLOR)
                newIndex = 1;
            else if (maskedIndex == SYNTAX_STYLE)
                newIndex = 2;
            else
                newIndex = 0;
        }

        return newIndex;
    } // mapSyntaxOptions()


    //----------------------------------------------------------------
    //--- Inner Classes for HeaderPreviewCanvas and PagePreviewCanvas --
    //----------------------------------------------------------------

    /**
     * Page preview canvas.
     *   (Shows status of various options)
     */
    private class PagePreviewCanvas extends MJPanel
    {
        private final int   PAPER_BORDER    = 6;
        private final int   LINE_WIDTH      = 6;
        private int         fLineNumber;
        /**
         * 6 + 6 * 28 + 2 = 176 pixels.
         */
        private final int   PAPER_HEIGHT    = PAPER_BORDER + (LINE_WIDTH * 28) + 2;
        private final int   PAPER_WIDTH     = 135;
        private Graphics    fOffScreenGraphics;
        private Image       fOffScreenImage;


        /**
         * Paints without clearing first. paint fills the whole buffer itself, so a clear would
         * only add flicker.
         */
        public void update(Graphics gr)
        {
            paint(gr);
        }


        public void paint(Graphics gr)
        {
            Dimension size = getSize();

            // Create and draw in offscreen image to
            // avoid flashing on screen.

            if (fOffScreenGraphics == null) {

                // The buffer is made once, at the size of the first paint. The canvas keeps its
                // preferred size because its holder sits in the grid bag with fill NONE.
                // createImage returns null while the canvas is not displayable; paint then draws
                // nothing and tries again next time.
                fOffScreenImage = this.createImage(size.width, size.height);

                if (fOffScreenImage == null)
                    return;

                fOffScreenGraphics = fOffScreenImage.getGraphics();
            }

            fOffScreenGraphics.setColor(this.getBackground());
            fOffScreenGraphics.fillRect(0, 0, size.width, size.height);

            imagePaint(fOffScreenGraphics);

            gr.drawImage(fOffScreenImage, 0, 0, this);
        }


        private void imagePaint(Graphics gr)
        {
            String   textfont;
            String   m_filepath;
            String   matlabHeader;
            String   dateString;
            String   timeString;
            String   pageNumberString;
            String[] mCommentString;
            int      stringWidth;
            int      xPosition;
            int      yPosition;
            int      mainFontSize;
            int      commentFontSize;
            int      keywordXspot;
            int      i;
            int      newWidth;
            int      keywordWidth;
            Font     textFont;
            Font     boldFont;
            Font     italicFont;
            Color    colorOn   = new Color(0, 175, 0);
            Color    keywords  = Color.blue;
            Color    numbers   = Color.black;
            Color    strings   = Color.red;
            Color    comments  = Color.gray;

            // Reset on every paint, so numbering always starts at 1. drawLineNumber advances it.
            fLineNumber = 1;
            mCommentString = new String[3];
            xPosition = 18;
            yPosition = 18;

            // Create Font Numbers:
            mainFontSize = 4;
            commentFontSize = 4;
            textFont    = new Font("SansSerif", Font.PLAIN, mainFontSize);
            boldFont    = new Font("SansSerif", Font.BOLD, commentFontSize);
            italicFont  = new Font("SansSerif", Font.ITALIC, commentFontSize);

            // Determine if each box in header is to be checked
            boolean   headerOn       = fPrintHeaderCheckbox.isSelected();
            boolean   lineNumberOn   = fPrintLineNumbersCheckbox.isSelected();
            boolean   textWrapOn     = fWrapLinesCheckbox.isSelected();
            // Index 0 (B&W) needs no flag of its own, since it applies neither color nor style.
            boolean   colorTextOn    = fSyntaxItems[1].isSelected();
            boolean   styledTextOn   = fSyntaxItems[2].isSelected();

            int lineNumberSize   = 3;
            int pageNumberSpacer = 24;
            int defaultSpace     = 6;

            // Set up all of the variable data:

            // Text from the file
            matlabHeader = "function ";
            textfont     = "x, y = xfunction(varargin)";
            m_filepath   = "C:/Folder1/Folder2/mfile.m";
            mCommentString[0] = "This is the first line of comments.";
            mCommentString[1] = "There are no real variables, but if";
            mCommentString[2] = "they would be described here.";

            // Date and Time of the simulated print
            dateString = "December 6, 2001";
            timeString = "12:43:36 PM";

            // Page number field
            pageNumberString = "Page 1 of 14";

            // Draw rectangle of piece of paper
            gr.setColor(Color.black);
            gr.drawRect(PAPER_BORDER, PAPER_BORDER, PAPER_WIDTH, PAPER_HEIGHT);
            // The black shadow is filled 4 pixels down and to the right. The white sheet is filled
            // afterwards and covers all of it except the offset strip; swapping the order would
            // hide the shadow.
            gr.fillRect(PAPER_BORDER + 4, PAPER_BORDER + 4, PAPER_WIDTH - 1, PAPER_HEIGHT);
            gr.setColor(Color.white);
            gr.fillRect(PAPER_BORDER + 1, PAPER_BORDER + 1, PAPER_WIDTH - 1, PAPER_HEIGHT - 1);

            // **** Head of Document ****

            gr.setFont(textFont);
            gr.setColor(comments);

            // Create Header (if selected) in gray font color
            if (headerOn) {
                FontMetrics   metrics = gr.getFontMetrics(gr.getFont());

                // 'File path'
                writeLine(gr, m_filepath, xPosition, yPosition);

                // 'Page Number'
                char[]   charArray = stringToChar(pageNumberString);
                stringWidth = metrics.charsWidth(charArray, 0, charArray.length);
                // Right-aligns the text to end at x = 18 + 135 - 24 = 129. The divider below also
                // ends at 129.
                newWidth = xPosition + PAPER_WIDTH - pageNumberSpacer - stringWidth;
                writeLine(gr, String.valueOf(charArray), newWidth, yPosition);

                // 'Date/ Time Information'
                yPosition += defaultSpace;
                writeLine(gr, dateString, xPosition, yPosition);

                // 'Time'
                charArray = stringToChar(timeString);
                stringWidth = metrics.charsWidth(charArray, 0, charArray.length);
                newWidth = xPosition + PAPER_WIDTH - pageNumberSpacer - stringWidth;
                writeLine(gr, String.valueOf(charArray), newWidth, yPosition);

                yPosition += lineNumberSize;

                // 'Header divider'
                gr.drawLine(xPosition, yPosition, xPosition + PAPER_WIDTH - pageNumberSpacer, yPosition);
                yPosition += 7;
            }

            // 'Beginning of Page'
            int  startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);

            // Style and color are exclusive radio choices. Style draws keywords in bold black;
            // color draws them in blue.
            if (styledTextOn) {
                gr.setColor(numbers);
                gr.setFont(boldFont);
            }
            else if (colorTextOn) {
                gr.setColor(keywords);
            }
            keywordWidth = writeLine(gr, matlabHeader, startOfLine, yPosition);

            // 'Return to gray, plain font'
            gr.setFont(textFont);
            gr.setColor(comments);
            writeLine(gr, textfont, keywordWidth + 2, yPosition);

            yPosition += defaultSpace;

            // 'Draw comments'
            for (i = 0; i != mCommentString.length; ++i) {
                startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);

                // Comments are italic in style mode and green in color mode. Color and font return
                // to gray plain after each line.
                if (styledTextOn) {
                    gr.setFont(italicFont);
                }
                if (colorTextOn)
                    gr.setColor(colorOn);
                writeLine(gr, mCommentString[i], startOfLine, yPosition);

                yPosition += defaultSpace;

                gr.setColor(comments);
                gr.setFont(textFont);
            }

            drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);  // Empty numbered line
            yPosition += defaultSpace;

            // Body of paper:
            while (yPosition < PAPER_HEIGHT) {

                // Each line below checks yPosition against PAPER_HEIGHT and leaves the loop once
                // it is past the sheet's bottom, so the last block may be partial.
                startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);

                if (styledTextOn) {
                    gr.setFont(italicFont);
                }
                if (colorTextOn)
                    gr.setColor(colorOn);
                writeLine(gr, "Jorji is the cutest dog in the world!", startOfLine, yPosition);
                gr.setColor(comments);

                yPosition += defaultSpace;
                gr.setFont(textFont);

                // Draw first line
                if (yPosition > PAPER_HEIGHT) {
                    break;
                }

                startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);
                if (styledTextOn) {
                    gr.setColor(numbers);
                    gr.setFont(boldFont);
                }
                else if (colorTextOn) {
                    gr.setColor(keywords);
                }
                keywordWidth = writeLine(gr, "keyw ", startOfLine, yPosition);

                // plain font
                gr.setColor(comments);
                gr.setFont(textFont);
                writeLine(gr, "x ~= 34", keywordWidth, yPosition);

                yPosition += defaultSpace;

                if (yPosition > PAPER_HEIGHT) {
                    break;
                }

                // Draw second line
                startOfLine = writeLine(
                       gr, 
                       "error(", 
                       drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn) + 8, 
                       yPosition);

                // String literal
                if (colorTextOn)
                    gr.setColor(strings);
                // Only color mode draws the string in red; style mode leaves it gray.
                stringWidth = writeLine(gr, "'Pat made this dialog'", startOfLine, yPosition);

                // Closing parenthesis
                gr.setColor(comments);
                writeLine(gr, ");", stringWidth, yPosition);

                yPosition += defaultSpace;

                if (yPosition > PAPER_HEIGHT) {
                    break;
                }

                // Draw third line
                startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);
                keywordXspot = startOfLine + 8;  // indent
                String   keywordChars1 = "Bl x ";
                char[]   charArray = stringToChar(keywordChars1);
                FontMetrics   metrics = gr.getFontMetrics(gr.getFont());

                // Wrapped lines stop before x = 129, the header's right edge. Unwrapped ones run
                // to 18 + 135 - 12 = 141, which is the paper's right edge (6 + 135).
                if (textWrapOn) {
                    keywordWidth = keywordXspot;

                    // repeat the text to fill the line
                    while (keywordWidth < xPosition + PAPER_WIDTH - pageNumberSpacer -
                            metrics.charsWidth(charArray, 0, charArray.length)) {
                        keywordWidth = writeLine(gr, keywordChars1, keywordWidth, yPosition);
                    }

                    // A small slanted mark at the end of the line shows where it wraps.
                    gr.drawLine(keywordWidth + 4, yPosition - 2, keywordWidth + 2, yPosition);
                    yPosition += defaultSpace;

                    if (yPosition > PAPER_HEIGHT) {
                        break;
                    }

                    // 'Tab after wrap'
                    keywordWidth = writeLine(gr, keywordChars1, startOfLine, yPosition);

                    // The continuation line has no number of its own: it starts at startOfLine
                    // without calling drawLineNumber. It holds one chunk plus four more, or three
                    // more when numbers are off.
                    for (i = 0; i != 4; ++i) {

                        if (i == 3 && !lineNumberOn) {
                            break;
                        }
                        keywordWidth = writeLine(gr, keywordChars1, keywordWidth, yPosition);
                    }

                    yPosition += defaultSpace;

                }
                else {  // Textwrap not selected,

                    // Fill the line up to the edge of the paper
                    keywordWidth = keywordXspot;
                    while (keywordWidth < xPosition + PAPER_WIDTH - PAPER_BORDER * 2 -
                            metrics.charsWidth(charArray, 0, charArray.length)) {
                        keywordWidth = writeLine(gr, keywordChars1, keywordWidth, yPosition);
                    }
                    yPosition += defaultSpace;
                }

                if (yPosition > PAPER_HEIGHT) {
                    break;
                }

                // Draw fourth line
                startOfLine = drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);
                if (styledTextOn) {
                    gr.setColor(numbers);
                    gr.setFont(boldFont);
                }
                else if (colorTextOn) {
                    gr.setColor(keywords);
                }
                writeLine(gr, "Keyword", startOfLine, yPosition);

                gr.setColor(comments);
                gr.setFont(textFont);

                yPosition += defaultSpace;
                if (yPosition > PAPER_HEIGHT) {
                    break;
                }

                drawLineNumber(gr, lineNumberSize, xPosition, yPosition, lineNumberOn);
                yPosition += defaultSpace;
            } // while loop

        } // imagePaint()


        private int drawLineNumber(Graphics gr, int lineNumberSize, int xPosition, int yPosition, boolean lineNumberOn)
        {
            int   stringWidth;

            if (lineNumberOn) {

                String   tempLine = "" + fLineNumber;

                fLineNumber++;

                // Numbers below 10 get two leading spaces. When 9 is drawn, fLineNumber is already
                // 10, so 9 is padded and 10 is not.
                if (fLineNumber <= 10) {
                    tempLine = "  " + tempLine;
                }

                stringWidth = writeLine(gr, tempLine, xPosition, yPosition);

                // Body text starts 3 pixels past the number. With numbers off, it starts at
                // xPosition itself.
                return stringWidth + lineNumberSize;
            }

            return xPosition;
        }


        private int writeLine(Graphics gr, String text, int xPosition, int yPosition)
        {
            char[] charArray = stringToChar(text);
            int stringWidth = 0;

            gr.drawChars(stringToChar(text), 0, charArray.length, xPosition, yPosition);
            stringWidth = gr.getFontMetrics(gr.getFont()).charsWidth(charArray, 0, charArray.length);

            // Returns the x just after the drawn text, so calls chain: each piece starts where the
            // last one ended.
            return stringWidth + xPosition;
        }


        /**
         * Returns the string as a char[].
         */
        private char[] stringToChar(String s)
        {
            return s.toCharArray();
        }


        public Dimension getPreferredSize()
        {
            return getMinimumSize();
        }


        public Dimension getMinimumSize()
        {
            // 6 + 135 + 6 = 147 wide and 6 + 176 + 6 = 188 tall. The preferred size returns the
            // same value.
            return new Dimension(PAPER_BORDER + PAPER_WIDTH + PAPER_BORDER, PAPER_BORDER + PAPER_HEIGHT + PAPER_BORDER);
        }

    } // class PagePreviewCanvas


    /**
     * Header preview canvas.
     *   (Shows status of various options)
     */
    private class HeaderPreviewCanvas extends MJPanel
    {
        // Bounds
        private final int INSET           = 1;    // Inset distance from border.
        private final int MARGIN          = 4;    // Distance between items in canvas.
        private final int BOX_HMARGIN     = 3;    // Distance between box border and items inside (horizontal only).
        private final int FONT_SIZE       = 12;   // Initial font size and minimum ascent.

        // Options
        private int       fOptions;        // Holds current settings.
        private String    fTitle;

        // Source, for strings
        private String    fDate;
        private String    fShortDate;
        private String    fTime;
        private String    fShortTime;
        private String    fPage;
        private String    fLongPage;
        private String    fPath;
        private String    fFile;

        // Formatting
        private int       fBaseline;       // Baseline of text, relative to top inset.
        private int       fHeight;         // One line's rough height.

        // Computed
        private int       fMaxTitle = 0;    // Maximum width of title.
        private int       fRm;             // Width of text on right-hand side of line 1.
        private int       fRm2;            // Width of text on right-hand side of line 2.
        private String    fLeft;           // Text on left-hand side of line 1.
        private String    fRight;          // Text on right-hand side of line 1.
        private String    fLeft2;          // Text on left-hand side of line 2.
        private String    fRight2;         // Text on right-hand side of line 2.
        private Color     fBoxColor;       // Fill color for the shaded box.


        /**
         * Creates the PreviewCanvas.
         *
         * @param options Initial print options.
         * @param filename Name of file being printed in preview.
         */
        public HeaderPreviewCanvas(int options, String filename)
        {
            // The enclosing constructor replaces a null name before creating this canvas, so this
            // branch is not reached from there.
            if (filename == null) {
                fPath = sRes.getString("sapp.path");
                fFile = sRes.getString("sapp.filename");
                fTitle = fPath + System.getProperty("file.separator") + fFile;
            }
            else {
                fTitle = filename;
                // A name containing '/' is split at its last '/', even if a backslash comes later.
                // fPath keeps the separator: "dir/f.m" gives fPath "dir/" and fFile "f.m".
                int i = filename.lastIndexOf("/");
                if (i == -1) {
                    i = filename.lastIndexOf("\\");
                }

                if (i != -1) {
                    fPath = filename.substring(0, i + 1);
                    fFile = filename.substring(i + 1);
                }
                else {
                    // With no separator, the title is still the given name. Only the layout 4
                    // lines (file, then path) use the resource placeholders.
                    fPath = sRes.getString("sapp.path");
                    fFile = sRes.getString("sapp.filename");
                }
            }

            // This must come before setFont. cacheDimensions reads fShortDate, fShortTime,
            // fLongPage and fRight, which setOptions fills in.
            setOptions(options);

            this.setFont(new Font("SansSerif", Font.BOLD, FONT_SIZE));
        } // Constructor


        public void setEnabled(boolean b)
        {
            // Repaints only when the enabled state actually changes.
            if (b != isEnabled()) {
                super.setEnabled(b);
                repaint();
            }
        }


        /**
         * Sets the font for the preview canvas.
         */
        public void setFont(Font font)
        {
            super.setFont(font);
            // Every font change re-measures, so the cached sizes follow the new font.
            cacheDimensions();
        }


        public Dimension getMinimumSize()
        {
            return this.getPreferredSize();
        }


        public Dimension getPreferredSize()
        {
            return this.getMaximumSize();
        }


        public Dimension getMaximumSize()
        {
            // All three size getters return this value, so the canvas has a fixed size. Width is
            // fMaxTitle + 16. Height is 2 * fHeight + 14, which leaves room for two lines even in
            // one-line layouts; fHeight 16 gives 46.
            return new Dimension(fMaxTitle + (INSET << 1) + (BOX_HMARGIN << 1) + (MARGIN << 1),
                     (fHeight << 1) + (INSET << 1) + (MARGIN << 1) + MARGIN);
        }


        /**
         * Uses the toolkit's font metrics, which need no Graphics. This works from the constructor
         * before the canvas is shown, and it runs again on every setFont.
         */
        private void cacheDimensions()
        {
            // Cache constant values
            FontMetrics   metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

            // Cache some values to make painting easier.
            fBaseline = metrics.getMaxAscent() + metrics.getLeading();

            /* Take care of input font not having metrics. */
            if ((metrics.getMaxAscent() < FONT_SIZE)) {
                // Small fonts are padded up to a 12-pixel ascent. Example: ascent 10 and leading 0
                // give a baseline of 10 + 0 + 2 + 1 = 13.
                fBaseline += FONT_SIZE - metrics.getMaxAscent();
            }

            /* Some fonts don't have leading so compensate. */
            if ((metrics.getLeading() == 0)) {
                fBaseline += 1;
            }

            // One line's height. Example: baseline 13 and maximum descent 3 give 16.
            fHeight = fBaseline + metrics.getMaxDescent();
            // The width is measured from the short date and time, the title and the 'Page n'
            // string, whatever the layout. The canvas size therefore stays fixed when header
            // options change; only a new font changes it.
            fMaxTitle = metrics.stringWidth(fShortDate + " " + fShortTime + "  " + fTitle + "   " + fLongPage);

            if (fRight != null)
                fRm = metrics.stringWidth(fRight);

            if (fRight2 != null)
                fRm2 = metrics.stringWidth(fRight2);

        } // cacheDimensions()


        public void setOptions(int newOptions)
        {
            // Generate strings based on today's date.
            Date today = new Date();

            // Date string; layout 3 shows no date.
            if ((newOptions & 15728640) != 3145728) {

                DateFormat   df;

                // Layout 1 uses the short date; layouts 2 and 4 use the long one. For layout 3,
                // fDate keeps its previous value, and that layout never draws it.
                if ((newOptions & 15728640) == 1048576) {
                    df = DateFormat.getDateInstance(DateFormat.SHORT);
                }
                else {
                    df = DateFormat.getDateInstance(DateFormat.LONG);
                }

                df.setTimeZone(TimeZone.getDefault());
                fDate = df.format(today);
            }

            // Always computed, whatever the layout, because cacheDimensions measures the canvas
            // width from the short forms.
            DateFormat   df = DateFormat.getDateInstance(DateFormat.SHORT);
            fShortDate = df.format(today);

            // Time string, shown by layouts 1 and 2.
            if (((newOptions & 15728640) == 1048576) ||
                    ((newOptions & 15728640) == 2097152)) {

                DateFormat   tf;

                // Layout 1 uses the short time and layout 2 the medium one. fTime is not updated
                // for layouts 3 and 4, which never draw it.
                if ((newOptions & 15728640) == 1048576) {
                    tf = DateFormat.getTimeInstance(DateFormat.SHORT);
                }
                else {
                    tf = DateFormat.getTimeInstance(DateFormat.MEDIUM);
                }

                tf.setTimeZone(TimeZone.getDefault());
                fTime = tf.format(today);
            }

            DateFormat   tf = DateFormat.getTimeInstance(DateFormat.SHORT);
            fShortTime = tf.format(today);

            // If border style is shaded, create a gray color to be used.
            if (((newOptions & 251658240) == 67108864) &&
                    (fBoxColor == null))
                fBoxColor = new Color(226, 226, 226);


            // Recompute page number string if the page number option changed.
            if (((newOptions & 0xf0000000) !=
                    (fOptions & 0xf0000000))) {

                // fOptions starts at 0, so the first call reaches this switch whenever the options
                // carry page bits. A value matching no case leaves fPage as it was.
                switch (newOptions & 0xf0000000) {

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

            // Fall back to the 'Page n' string when nothing is set yet.
            if (fLongPage == null)
                fLongPage = sRes.getString("sapp.page.pagenActual");

            if (fPage == null)
                fPage = sRes.getString("sapp.page.pagenActual");

            fRight = fPage;

            // A layout value outside the four cases keeps fLeft, fLeft2 and fRight2 from the
            // previous call. On the first call they stay null, and paint draws only the page
            // string.
            switch (newOptions & 15728640) {

                case 1048576:
                    fLeft = fDate + " " + fTime + "   " + fTitle;
                    fLeft2 = null;
                    fRight2 = null;
                    break;
                case 2097152:
                    fLeft = fTitle;
                    fLeft2 = fDate;
                    fRight2 = fTime;
                    break;
                case 3145728:
                    fLeft = fTitle;
                    fLeft2 = null;
                    fRight2 = null;
                    break;
                case 4194304:
                    fLeft = fFile;
                    fLeft2 = fPath;
                    fRight2 = fDate;
                    break;
            }

            // fHeight is zero until cacheDimensions has run from setFont. Before that, text widths
            // are not measured and nothing is repainted. The first call comes from the
            // constructor, and cacheDimensions then measures fRight and fRight2 itself.
            if (fHeight > 0) {
                FontMetrics   metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

                if (fRight != null)
                    fRm = metrics.stringWidth(fRight);

                if (fRight2 != null)
                    fRm2 = metrics.stringWidth(fRight2);

                // Redisplay.
                repaint();
            }

            // Record the current options.
            fOptions = newOptions;

        } // setOptions()


        public void paint(Graphics gr)
        {
            Dimension size = getSize();
            int         vShift = INSET;
            int         hShift = 5;
            int         hMargin = hShift;
            int         bottom = fHeight;
            int         layout = fOptions & 15728640;
            int         bot = vShift + bottom + 2;

            // Layouts 2 and 4 use two lines
            if ((layout == 2097152) || (layout == 4194304)) {
                // bot is the y of the border line, or the height of the box. It covers one text
                // line plus 2 pixels, or two lines for layouts 2 and 4.
                bot += bottom;
            }

            /* Draw rectangle and fill it white. */
            gr.setColor(Color.white);
            gr.fillRect(INSET, INSET, size.width - INSET * 2, size.height - INSET * 2);
            gr.setColor(Color.black);
            gr.drawRect(0, 0, size.width - 1, size.height - 1);

            if (isEnabled())
                gr.setColor(Color.black);

            int   style = (fOptions & 251658240);

            // Box or shaded box
            if ((style == 50331648) || (style == 67108864)) {
                // Inside a box, the text moves BOX_HMARGIN further inward and MARGIN further down.
                hMargin = hShift + BOX_HMARGIN;
                vShift += MARGIN;
                gr.drawRect(hShift, vShift, size.width - hShift - hShift, bot);

                if ((style == 67108864) && isEnabled()) {
                    // setOptions creates fBoxColor the first time the shaded style is set, and
                    // only that style reaches this line, so it is never null here.
                    gr.setColor(fBoxColor);
                    gr.fillRect(hShift + 1, vShift + 1, size.width - hShift - hShift - 1, bot - 1);
                    gr.setColor(Color.black);
                }
            }
            else if (style == 33554432) {  // double line
                gr.drawLine(hShift, bot, size.width - hShift, bot);
                gr.drawLine(hShift, bot + 2, size.width - hShift, bot + 2);
            }
            else if (style == 16777216) {  // single line
                // The single line is drawn two pixels thick, while the double line has a one-pixel
                // gap. Style 83886080 (the last border item) draws nothing.
                gr.drawLine(hShift, bot, size.width - hShift, bot);
                gr.drawLine(hShift, bot + 1, size.width - hShift, bot + 1);
            }

            if (fLeft != null)
                gr.drawString(fLeft, hMargin, vShift + fBaseline);

            if (fRight != null)
                gr.drawString(fRight, size.width - fRm - hMargin, vShift + fBaseline);

            if (fLeft2 != null)
                gr.drawString(fLeft2, hMargin, vShift + fBaseline + fHeight);

            if (fRight2 != null)
                gr.drawString(fRight2, size.width - fRm2 - hMargin, vShift + fBaseline + fHeight);

        } // paint()

    } // class HeaderPreviewCanvas

} // class TextPrintPanel
