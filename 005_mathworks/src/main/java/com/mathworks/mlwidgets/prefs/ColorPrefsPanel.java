/*
 * Builds the Swing panel for desktop and M-code color preferences and writes the chosen colors
 * back to the preference store. The constructor stacks four sections: text and background pickers
 * behind a "use system colors" checkbox, one picker per M syntax category, a read-only
 * syntax-highlighted sample, and a hyperlink picker with a restore-defaults button. Picker changes
 * only recolor the sample; nothing is stored until commitPrefsChanges(true) calls saveOptions on
 * the panel last made by createPrefsPanel. Several methods reach pickers by position, so the order
 * in which the constructor adds items defines the indexes they use.
 */
package com.mathworks.mlwidgets.prefs;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.Prefs;
import com.mathworks.services.PrefsAWT;
import com.mathworks.widgets.SyntaxTextPane;
import com.mathworks.widgets.text.mcode.MKit;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class ColorPrefsPanel extends MJPanel
{
    /**
     * Holds the panel most recently returned by createPrefsPanel, which is the only one
     * commitPrefsChanges saves.
     */
    private static ColorPrefsPanel sPrefsPanel = null;

    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.prefs.resources.RES_Prefs");
    
    public final static Color purple = new Color(0xA0, 0x20, 0xF0);
    public final static Color green = new Color(0x22, 0x8b, 0x22);

    private SyntaxHighlightingColorPanel fSynColorsPanel;
    /**
     * Passing null picks the String constructor, so this panel gets no border and is not in
     * hyperlink layout. Its items are added in the constructor as text first and background
     * second, and later code relies on indexes 0 and 1 meaning exactly that.
     */
    private SyntaxHighlightingColorPanel fColorsPanel = new SyntaxHighlightingColorPanel((String)null);
    private SyntaxHighlightingColorPanel fHyperlinkPanel;

    private MJCheckBox fSystemCheckbox;
    private PreviewPane fPreviewPane;

    /**
     * Display labels matched by position to ColorPrefs.M_CATEGORIES and M_DEFAULT_COLORS in the
     * constructor, so their order must follow those arrays.
     */
    private static final String[] sCategories =
    {
        sRes.getString("gpcp.keywords"),
        sRes.getString("gpcp.comments"),
        sRes.getString("gpcp.strings"),
        sRes.getString("gpcp.unterminated"),
        sRes.getString("gpcp.system"),
        sRes.getString("gpcp.errors")
    };

    /**
     * Test code
     *
     */
    public static void main(final String[] args)
    {
        // Builds the panel directly rather than through createPrefsPanel, so sPrefsPanel stays
        // null and commitPrefsChanges has nothing to save.
        final ColorPrefsPanel panel = new ColorPrefsPanel();
        placeComponentInFrame(panel);
    }

    private ColorPrefsPanel()
    {
		// Create color selection part
        fColorsPanel.addItem(sRes.getString("gpcp.text"), "ColorsText",
                        PrefsAWT.getColorPref("ColorsText", ColorPrefs.DEFAULT_TEXT_COLOR));
        fColorsPanel.addItem(sRes.getString("gpcp.background"), "ColorsBackground",
                        PrefsAWT.getColorPref("ColorsBackground", ColorPrefs.DEFAULT_BACKGROUND_COLOR));

        // The stored flag defaults to true when no preference exists, so a fresh setup starts with
        // system colors and the text/background pickers disabled.
        fSystemCheckbox = new MJCheckBox(sRes.getString("gpcp.use_system_colors"),
                        Prefs.getBooleanPref("ColorsUseSystem", true));
        fSystemCheckbox.setName("UseSystemColorsCheckbox");
        fSystemCheckbox.addItemListener(new SystemCheckboxListener());
        // This must come after the addItem calls, because setEnabled only reaches items already
        // added to the panel.
        fColorsPanel.setEnabled(!fSystemCheckbox.isSelected());

        final MJPanel fullColorsPanel = new MJPanel(new BorderLayout());
        fullColorsPanel.setBorder( BorderFactory.createTitledBorder(
                        new EtchedBorder(), sRes.getString("gpcp.desktop_tool_colors")));
        fullColorsPanel.add(fSystemCheckbox, BorderLayout.NORTH);
        fullColorsPanel.add(fColorsPanel, BorderLayout.CENTER);

		// Create syntax highlighting and matlab sample part
        fSynColorsPanel = new SyntaxHighlightingColorPanel(sRes.getString("gpcp.m_file_syntax_highlighting_title"));

        // Add all of the items.
        //

        for (int i=0; i < ColorPrefs.M_CATEGORIES.length; i++)
        {
            // Each category's stored color is read with the matching entry of M_DEFAULT_COLORS as
            // fallback, and its key becomes the picker's preference key for saving.
            final Color color = PrefsAWT.getColorPref(ColorPrefs.M_CATEGORIES[i],
                            ColorPrefs.M_DEFAULT_COLORS[i]);
            fSynColorsPanel.addItem(sCategories[i], ColorPrefs.M_CATEGORIES[i], color);
        }


        //
        // Create a snippet of MATLAB code to preview
        //
        fPreviewPane = new PreviewPane();
        fPreviewPane.setName("ColorPreviewPane");
        fPreviewPane.getAccessibleContext().setAccessibleName(sRes.getString("gpcp.acc.MSample"));
        
        // The kit is registered under the content type before it is selected, so the pane uses
        // PreviewKitClass for the sample text.
        fPreviewPane.registerEditorKit("text/m-MATLAB", new PreviewKitClass());
        fPreviewPane.setContentType("text/m-MATLAB");
        fPreviewPane.setHighlightCaretRow(false, false);
        fPreviewPane.enableDelimiterMatchForArrows(false, false);
        fPreviewPane.setEditable(false);
        fPreviewPane.setContextMenuEnabled(false, false);

        final Font font = FontPrefs.convertPointToJavaFont(new Font("Monospaced", Font.PLAIN, 10));
        fPreviewPane.setFont(font, false);
        fPreviewPane.setText(sRes.getString("gpcp.sample_code"));

        // Enable MSyntaxColoring.
        //
        fPreviewPane.setMSyntaxHighlightingEnabled(true, false);

        // Apply the current text and background colors to the preview.
        //
        fPreviewPane.setTextColor(ColorPrefs.getTextColor(), false);
        // The sample starts from the colors ColorPrefs reports now, not from the picker values,
        // and later picker or checkbox events update it.
        fPreviewPane.setBackgroundColor(ColorPrefs.getBackgroundColor(), false);

        // Set m colors
        //
        for (int i=0; i < ColorPrefs.M_CATEGORIES.length; i++)
        {
            // Seeds every syntax category in the sample from its stored color so the preview
            // matches the pickers on first display.
            fPreviewPane.setMSyntaxColor(ColorPrefs.M_CATEGORIES[i],
                            ColorPrefs.getColorPref(ColorPrefs.M_CATEGORIES[i]), false);
        }

        final MJPanel previewPanel = new MJPanel(new BorderLayout());
        previewPanel.setBorder( BorderFactory.createTitledBorder(
                        new EtchedBorder(), sRes.getString("gpcp.sample")));
        previewPanel.add(fPreviewPane, BorderLayout.CENTER);
        // The sample cannot take focus, which keeps it out of keyboard traversal since it is
        // read-only.
        fPreviewPane.setFocusable(false);

        // Add the hyperlink color and the restore defaults button
        fHyperlinkPanel = new SyntaxHighlightingColorPanel(true);
        // HTML_CATEGORIES[0] is the only hyperlink item, so saveOptions and the reset button reach
        // it as index 0.
        fHyperlinkPanel.addItem(sRes.getString("gpcp.hyperlinkcolor"), ColorPrefs.HTML_CATEGORIES[0],
                ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]));

        final MJButton restoreDefaultsButton = new MJButton(sRes.getString("gpcp.restoredefaultcolors"));
        restoreDefaultsButton.setName("RestoreDefaultsButton");
        restoreDefaultsButton.addActionListener(new ButtonActionListener());

        final MJPanel lowerRightPanel = new MJPanel(new BorderLayout());
        lowerRightPanel.add(restoreDefaultsButton, BorderLayout.EAST);

        // The button row goes into the hyperlink panel's grid as one more cell after the hyperlink
        // row.
        fHyperlinkPanel.add(lowerRightPanel);

        // A single column, so the four sections appear top to bottom in the order they are added
        // below.
        setLayout(new MGridLayout(0, 1, 4, 4, 131072));
        add(fullColorsPanel);
        add(fSynColorsPanel);
        add(previewPanel);
        add(fHyperlinkPanel);
    }

    /**
     * Resets every picker to its default and selects the system-colors checkbox. It changes only
     * the controls and preview; stored preferences change when saveOptions runs.
     */
    private class ButtonActionListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent event)
        {
            fSystemCheckbox.setSelected(true);
            fColorsPanel.setColor(0, ColorPrefs.DEFAULT_TEXT_COLOR);
            fColorsPanel.setColor(1, ColorPrefs.DEFAULT_BACKGROUND_COLOR);

            for (int i=0; i < ColorPrefs.M_CATEGORIES.length; i++)
            {
                // Index i lines up with the constructor loop, which added M_CATEGORIES in the same
                // order.
                fSynColorsPanel.setColor(i, ColorPrefs.M_DEFAULT_COLORS[i]);
            }
            
            fHyperlinkPanel.setColor(0, ColorPrefs.getDefaultHyperlinkColor());
        }
    }

    /**
     * Reports the same content type string the constructor registers, so setContentType on the
     * preview resolves to this kit.
     */
    public static class PreviewKitClass extends MKit
    {
        @Override
        public String getContentType()
        {
            return "text/m-MATLAB";
        }
    }


    /**
     * Class that makes the editor for displaying m-code a bit nicer.
     *
     */
    private static class PreviewPane extends SyntaxTextPane
    {
        @Override
        public Dimension getPreferredSize()
        {
            // Fixed preferred size of 100 by 115 pixels, whatever the sample text length.
            return new Dimension(100, 115);
        }
    }

    /*
     * Displays a panel with a label and color picker for each category.
     *
     */
    private class SyntaxHighlightingColorPanel extends MJPanel
    {

        private int fNumEntries = 0;
        private Vector fColorVector = new Vector();
        private boolean fIsHyperlinks;

        public SyntaxHighlightingColorPanel(final boolean isHyperlinks)
        {
            this(null, isHyperlinks);
        }

        public SyntaxHighlightingColorPanel(final String borderText)
        {
            this(borderText, false);
        }
        
        public SyntaxHighlightingColorPanel(final String borderText, final boolean isHyperlinks)
        {
            fIsHyperlinks = isHyperlinks;
            // Two columns, so item rows are laid out in pairs across the panel.
            setLayout(new MGridLayout(0, 2, 20, 3, 131072));
            if (borderText != null)
            {
                setBorder( BorderFactory.createTitledBorder(
                        new EtchedBorder(), borderText));
            }
            else if (isHyperlinks)
            {
                // Hyperlink panels get a 4-pixel empty border on the left and right instead of a
                // titled one.
                setBorder( BorderFactory.createEmptyBorder(0,4,0,4));
            }
        }

        /**
         * Adds a labeled picker tied to prefsKey and returns the picker. Component names derive
         * from the key, so "ColorsText" gives "ColorsTextLabel" and "ColorsTextPicker".
         */
        public ColorPicker addItem(final String categoryName,
                        final String prefsKey, final Color color)
        {
            MJPanel panel;
            final MJLabel label = new MJLabel(categoryName);
            label.setName(prefsKey + "Label");

            final ColorPicker picker = new ColorPicker(ColorPicker.NO_OPTIONS,
                            ColorPicker.NO_ICON, "Color");
            picker.setName(prefsKey + "Picker");
            fColorVector.add(new ColorItem(label, picker, prefsKey));

            picker.setValue(color);
            // The listener keeps the key so each change can be routed to the matching part of the
            // preview.
            picker.addActionListener(new ColorPickerActionListener(prefsKey));
            picker.getAccessibleContext().setAccessibleName(categoryName + " " + sRes.getString("gpcp.acc.ColorPicker")); 

            // Normal rows push the label to the left edge and the picker to the right edge of the
            // cell.
            if (!fIsHyperlinks)
            {
                panel = new MJPanel(new BorderLayout());
                panel.add(label, BorderLayout.WEST);
                panel.add(picker, BorderLayout.EAST);
            }
            else
            {
                // In hyperlink layout the label takes no extra width while the picker, six pixels
                // to its right with weight 1 and anchored west, absorbs the slack, so the two stay
                // side by side.
                panel = new MJPanel(new GridBagLayout());
                final GridBagConstraints gbc = new GridBagConstraints();
                gbc.weightx = 0.;
                gbc.anchor = GridBagConstraints.WEST;
                gbc.fill = GridBagConstraints.VERTICAL;
                panel.add(label, gbc);
                gbc.gridx = 1;
                gbc.weightx = 1.;
                gbc.insets = new Insets(0, 6, 0, 0);
                panel.add(picker, gbc);
            }

            add(panel);
            fNumEntries++;
            return picker;
        }

        public int getNumEntries()
        {
            return fNumEntries;
        }

        /**
         * Reads the picker's current value, which may differ from the stored preference until
         * saveOptions runs; an index outside the items added throws from elementAt.
         */
        public Color getColor(final int i)
        {
            final ColorItem container = (ColorItem)fColorVector.elementAt(i);
            return (Color)container.getColorPicker().getValue();
        }

        public void setColor(final int i, final Color color)
        {
            final ColorItem container = (ColorItem)fColorVector.elementAt(i);
            container.getColorPicker().setValue(color);
        }

        public String getPrefsKey(final int i)
        {
            final ColorItem container = (ColorItem)fColorVector.elementAt(i);
            return container.getPrefsKey();
        }

        /**
         * Enables or disables only the labels and pickers added so far.
         */
        @Override
        public void setEnabled(final boolean enabled)
        {
            for (int i=0; i < fColorVector.size(); i++)
            {
                final ColorItem container = (ColorItem)fColorVector.elementAt(i);
                container.setEnabled(enabled);
            }
        }


        private class ColorPickerActionListener implements ActionListener
        {
            private String fPrefKey;

            public ColorPickerActionListener(final String prefKey)
            {
                fPrefKey = prefKey;
            }

            /**
             * Updates only the preview; the preference store is untouched until saveOptions.
             */
            public void actionPerformed(final ActionEvent event)
            {
                if (event.getID() == ActionEvent.ACTION_PERFORMED)
                {
                    final ColorPicker target = (ColorPicker)event.getSource();
                    final Color color = (Color)target.getValue();

                    // Update the sample pane with the new color
                    if (fPrefKey.equals("ColorsText"))
                    {
                        fPreviewPane.setTextColor(color, false);
                    }
                    else if (fPrefKey.equals("ColorsBackground"))
                    {
                        fPreviewPane.setBackgroundColor(color, false);
                    }
                    else
                    {
                        fPreviewPane.setMSyntaxColor(fPrefKey, color, false);
                    }
                }
            }
        }

        /*
         * Container class for keeping items logically attached
         * during resets and other operations
         *
         */
        private class ColorItem
        {
            private MJLabel fLabel;
            private ColorPicker fColorPicker;
            private String fPrefsKey;

            public ColorItem(final MJLabel label, final ColorPicker picker,
                            final String prefsKey)
            {
                fLabel = label;
                fColorPicker = picker;
                fPrefsKey = prefsKey;
            }

            public MJLabel getLabel()
            {
                return fLabel;
            }

            public ColorPicker getColorPicker()
            {
                return fColorPicker;
            }

            public String getPrefsKey()
            {
                return fPrefsKey;
            }

            public void setEnabled(final boolean enabled)
            {
                fLabel.setEnabled(enabled);
                fColorPicker.setEnabled(enabled);
            }
        }
    }

    /**
     * Enables the custom text/background pickers only when system colors are off and switches the
     * preview between system colors and the picker values.
     */
    private class SystemCheckboxListener implements ItemListener
    {
        public void itemStateChanged(final ItemEvent event)
        {
            // Reads the checkbox state directly, so the result is the same whichever item event
            // fired.
            final boolean usingSystemColors = fSystemCheckbox.isSelected();
            fColorsPanel.setEnabled(!usingSystemColors);

            if (usingSystemColors)
            {
                final Color textColor = ColorPrefs.getSystemTextColor();
                fPreviewPane.setTextColor(textColor, false);
                final Color backColor = ColorPrefs.getSystemBackgroundColor();
                fPreviewPane.setBackgroundColor(backColor, false);
            }
            else
            {
                // Indexes 0 and 1 are the text and background items added first in the
                // constructor.
                final Color textColor = fColorsPanel.getColor(0);
                fPreviewPane.setTextColor(textColor, false);
                final Color backColor = fColorsPanel.getColor(1);
                fPreviewPane.setBackgroundColor(backColor, false);
            }
        }
    }

    /**
     * Creates a panel with all of the color settings available under the
     * color preferences node.
     *
     * @return the main panel for the color preferences
     */
    public static MJPanel createPrefsPanel()
    {
        // Handle case when panel is already being viewed.
        if (sPrefsPanel != null)
        {
            // Releases the old preview pane before a new panel replaces it, so only one instance
            // is ever referenced here.
            sPrefsPanel.fPreviewPane.cleanup();
            sPrefsPanel = null;
        }

        sPrefsPanel = new ColorPrefsPanel();
        return sPrefsPanel;
    }


    /**
     * Commits/saves changes made to the color preferences panel
     *
     * @param saveChanges if changes should be saved
     */
    public static void commitPrefsChanges(final boolean saveChanges)
    {
        // With saveChanges false, or before any panel is created, nothing is written.
        if (saveChanges && sPrefsPanel != null)
        {
            sPrefsPanel.saveOptions();
        }
    }

    /**
     * Writes every picker value to the preference store and then notifies color listeners, each
     * notification coming after the writes it covers.
     */
    private void saveOptions()
    {
        // Saves each M category under the key it was added with, then sends a single "Colors_M_"
        // notification for the whole group.
        for (int i=0; i < fSynColorsPanel.getNumEntries(); i++)
        {
            ColorPrefs.setColorPref(fSynColorsPanel.getPrefsKey(i),
                fSynColorsPanel.getColor(i));
        }
        ColorPrefs.notifyColorListeners("Colors_M_");
        
        ColorPrefs.setColorPref(fHyperlinkPanel.getPrefsKey(0),
                fHyperlinkPanel.getColor(0));
        ColorPrefs.notifyColorListeners("Colors_HTML_");

        // Text and background colors are stored even when the system checkbox is selected, so they
        // return when it is cleared.
        PrefsAWT.setColorPref("ColorsText", fColorsPanel.getColor(0));
        PrefsAWT.setColorPref("ColorsBackground", fColorsPanel.getColor(1));
        Prefs.setBooleanPref("ColorsUseSystem", fSystemCheckbox.isSelected());

        // Notify listeners of the desktop color changes
        ColorPrefs.notifyColorListeners("ColorsText");
        ColorPrefs.notifyColorListeners("ColorsBackground");
    }

    /**
     * Test code
     *
     * @param contentComponent component to place in a frame and display
     */
    private static void placeComponentInFrame(final Component contentComponent)
    {
        // Start up outside MATLAB if needed
        if (!Matlab.isMatlabAvailable())
        {
            // Creating MJStartup prepares the desktop Swing environment when the code runs outside
            // MATLAB, as main does.
            new MJStartup();
        }

        final MJFrame frame = new MJFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(contentComponent, BorderLayout.CENTER);
        frame.setSize(400, 600);
        frame.setLocation(200, 200);
        frame.setVisible(true);
        frame.setTitle(contentComponent.getName());
        
        //
        //  Dispose the frame when you "X" it.
        //
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    /**
     * Returns two strings: the help map file name for the "matlab" product's "matlab_env" set and
     * the topic id for this page.
     */
    public static String[] getHelpInfo()
	{
		return new String[] {
				MLHelpServices.getMapfileName("matlab", "matlab_env"),
				"matlab_env_colors_prefs"
		};
	}
}
