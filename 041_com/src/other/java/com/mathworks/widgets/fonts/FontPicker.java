package com.mathworks.widgets.fonts;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;

import org.apache.commons.lang.Validate;

/**
 * This GUI component provides support for selecting a font. It provides controls for choosing the
 * font name, style, and size. You can provide a {@link ItemListener} if you need to be informed
 * when the font changes.
 * <p>
 * The <code>WIDE_WITH_SAMPLE</code> layout places the font name, style and size controls in a row
 * and shows a multi-line sample text area below them.
 * <p>
 * The <code>COMPACT</code> layout places the font name above the style and size controls to produce
 * a smaller component.
 * <p>
 * The <code>WIDE</code> layout will produce the same style of component as the <code>
 * WIDE_WITH_SAMPLE</code> component but without the multi-line sample text area.
 */
public class FontPicker implements ItemSelectable, ComponentBuilder {
    public static final String FONT_PICKER_COMPONENT_NAME = "FontPicker";
    public static final String FONT_NAME_COMBOBOX_NAME = "NameChoice";
    public static final String FONT_STYLE_COMBOBOX_NAME = "StyleChoice";
    public static final String FONT_SIZE_COMBOBOX_NAME = "SizeChoice";
    public static final String FONT_SAMPLE_PANEL_NAME = "SampleText";

    /**
     * Layout definitions.
     */
    public static enum Layout {

        /**
         * A tall component that presents all controls compactly. Useful when you need to place the
         * font picker in a small area (in a column for example).
         */
        COMPACT,
        /**
         * A wide component that presents all controls horizontally.
         */
        WIDE,
        /**
         * A wide component that also displays a text sample.
         */
        WIDE_WITH_SAMPLE
    }

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.widgets.fonts.resources.RES_Fonts");
    private final MJPanel fPanel;
    private final MJComboBox fNameCombo;
    private final MJComboBox fStyleCombo;
    private final MJComboBox fSizeCombo;
    private final FontSamplePanel fSample;
    private Font fSelectedFont;
    private ItemListener fItemListener;

    /**
     * Create a new font picker.
     *
     * @param initialFont The default font in the font picker
     * @param layout      The visual layout to use. See the class doc for the <code>Layout</code> enum.
     */
    public FontPicker(final Font initialFont, final Layout layout) {
        Validate.notNull(initialFont, "'initialFont' cannot be null");
        Validate.notNull(layout, "'layout' cannot be null");
        //
        // Restrict the preferred width to the width of 35 'M' characters.
        //
        fPanel = new MJPanel() {

            @Override
            public Dimension getPreferredSize() {
                Dimension defaultSize = super.getPreferredSize();

                final FontMetrics metrics = getFontMetrics(getFont());
                final int maxWidth = metrics.charWidth('M') * 35;
                if (defaultSize.width > maxWidth) {
                    defaultSize.width = maxWidth;
                }

                return defaultSize;
            }
        };
        // Stores this picker on its panel, so code that holds only the component can reach the
        // picker.
        fPanel.putClientProperty("mwjavaguitest.instance", this);

        fSelectedFont = initialFont;

        //
        // Create the component controls.
        //
        fNameCombo = new MJComboBox(FontUtils.getFontNames());
        fStyleCombo = new MJComboBox(FontUtils.getFontStyles());
        fSizeCombo = new MJComboBox(FontUtils.getStandardSizes());
        fSizeCombo.setEditorColumnCount(4);
        // Editable, so the selected item may be a typed String rather than a FontSize.
        // updateSelectedFont handles both.
        fSizeCombo.setEditable(true);
        // The sample exists only for WIDE_WITH_SAMPLE, so every other use must check it for null.
        fSample = (layout == Layout.WIDE_WITH_SAMPLE) ? new FontSamplePanel() : null;

        //
        // Set component names so that these widgets can be looked up by name.
        //
        setNamesWithPrefix("");

        //
        // Set accessible names.
        //
        fStyleCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.style"));
        fSizeCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.size"));
        fNameCombo.getAccessibleContext().setAccessibleName(BUNDLE.getString("font.acc.name"));

        // Must run after the combos are built, because it both lays them out and selects the
        // initial font.
        createLayout(layout);
    }

    public JComponent getComponent() {
        return fPanel;
    }

    public Font getSelectedFont() {
        return fSelectedFont;
    }

    /**
     * Setting the font from code does not fire an item event. Only changes made through the combos
     * do.
     */
    public void setSelectedFont(final Font font) {
        Validate.notNull(font, "'font' cannot be null");
        fSelectedFont = font;
        updateControls();
    }

    /**
     * Set whether anti-aliasing should be used for the sample text. This method may only be called
     * when using the <code>WIDE_WITH_SAMPLE</code> layout style.
     *
     * @param antialiasText <code>true</code> to use anti-aliasing or <code>false</code> to disable.
     */
    public void setSampleAntialiased(final boolean antialiasText) {
        if (fSample == null) {
            throw new IllegalArgumentException("Can only be called for layout WIDE_WITH_SAMPLE");
        }
        fSample.setAntialiased(antialiasText);
    }

    /**
     * Disabling the panel does not disable its children, so updateControls copies the panel's
     * state onto each combo.
     */
    public void setEnabled(final boolean enabled) {
        fPanel.setEnabled(enabled);
        updateControls();
    }

    public Object[] getSelectedObjects() {
        return new Object[]{getSelectedFont()};
    }

    public void addItemListener(final ItemListener l) {
        // AWTEventMulticaster chains listeners, and adding null leaves the chain unchanged.
        fItemListener = AWTEventMulticaster.add(fItemListener, l);
    }

    public void removeItemListener(final ItemListener l) {
        fItemListener = AWTEventMulticaster.remove(fItemListener, l);
    }

    /**
     * The prefix lets several pickers coexist under distinct names. For example, "Left" gives
     * "LeftFontPicker" and "LeftNameChoice".
     */
    public void setNamesWithPrefix(final String prefix) {
        fPanel.setName(prefix + FONT_PICKER_COMPONENT_NAME);
        fNameCombo.setName(prefix + FONT_NAME_COMBOBOX_NAME);
        fStyleCombo.setName(prefix + FONT_STYLE_COMBOBOX_NAME);
        fSizeCombo.setName(prefix + FONT_SIZE_COMBOBOX_NAME);
        if (fSample != null) {
            fSample.setLabelName(prefix + FONT_SAMPLE_PANEL_NAME);
        }
    }

    private void createLayout(final Layout layout) {
        fPanel.setLayout(new BorderLayout());

        if (layout == Layout.WIDE || layout == Layout.WIDE_WITH_SAMPLE) {

            final MJPanel namePanel = new MJPanel(new BorderLayout());
            namePanel.add(fNameCombo, BorderLayout.NORTH);

            final MJPanel rightPanel = new MJPanel(new FlowLayout(FlowLayout.CENTER, 4, 0));
            rightPanel.add(fStyleCombo);
            rightPanel.add(fSizeCombo);

            fPanel.add(namePanel, BorderLayout.CENTER);
            fPanel.add(rightPanel, BorderLayout.EAST);

            if (layout == Layout.WIDE_WITH_SAMPLE) {
                // fSample is non-null here because the constructor creates it for this layout.
                fPanel.add(fSample.getPanel(), BorderLayout.SOUTH);
            }

        } else {
            // Compact layout puts the name combo across both columns, with style and size side by
            // side below it.
            final FormLayout formLayout = new FormLayout("p:grow, 2dlu, p", "p, 2dlu, p");
            final PanelBuilder builder = new PanelBuilder(formLayout);
            final CellConstraints constraints = new CellConstraints();
            builder.add(fNameCombo, constraints.xywh(1, 1, 3, 1));
            builder.add(fStyleCombo, constraints.xy(1, 3));
            builder.add(fSizeCombo, constraints.xy(3, 3));
            fPanel.add(builder.getPanel(), BorderLayout.CENTER);
        }
        // Controls are set before the listeners are attached, so the initial selection fires no
        // handler.
        updateControls();
        final ChoiceHandler choiceHandler = new ChoiceHandler();
        fNameCombo.addItemListener(choiceHandler);
        fStyleCombo.addItemListener(choiceHandler);
        fSizeCombo.addItemListener(choiceHandler);
        // The action listener catches a size typed and confirmed, and the handler reverts rejected
        // input.
        fSizeCombo.addActionListener(choiceHandler);
    }

    private void updateControls() {
        final Font font = getSelectedFont();
        final String name = font.getName();
        final int style = font.getStyle();
        // If the name is not in the list, the name combo keeps its previous selection.
        for (int n = 0; n < fNameCombo.getItemCount(); ++n) {
            if (name.equals((String) fNameCombo.getItemAt(n))) {
                fNameCombo.setSelectedIndex(n);
                break;
            }
        }
        // The style value is used as an index, so getFontStyles must list plain, bold, italic and
        // bold-italic at indices 0 to 3.
        fStyleCombo.setSelectedIndex(style);
        fSizeCombo.setSelectedItem(FontSize.createFromJavaFont(font));

        fNameCombo.setEnabled(fPanel.isEnabled());
        fStyleCombo.setEnabled(fPanel.isEnabled());
        fSizeCombo.setEnabled(fPanel.isEnabled());

        if (fSample != null) {
            fSample.setSampleFont(getSelectedFont());
        }
    }

    private void fireItemEvent() {
        if (fItemListener != null) {
            final ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, getSelectedFont(), ItemEvent.SELECTED);
            fItemListener.itemStateChanged(e);
        }
    }

    private boolean updateSelectedFont() {
        final String name = (String) fNameCombo.getSelectedItem();
        final int style = fStyleCombo.getSelectedIndex();
        // The item is a FontSize when picked from the list and a String when typed. A string that
        // does not parse yields null.
        final FontSize fontSize = fSizeCombo.getSelectedItem() instanceof FontSize ? (FontSize) fSizeCombo.getSelectedItem() : FontSize.createFromPointSize((String) fSizeCombo.getSelectedItem());
        boolean selectedSomething = false;

        // Unparsable sizes and display sizes above 100 are rejected. For example, "120" returns
        // false, and the action handler then restores the controls.
        if (fontSize == null || fontSize.getDisplaySizeAsInt() > 100) {
            return false;
        }
        final Font newFont = new Font(name, style, fontSize.getJavaSize());
        // setSelectedFont reselects the combos from code, which can call back into the handler.
        // The equality check stops that from looping or firing a second event.
        if (!getSelectedFont().equals(newFont)) {
            setSelectedFont(newFont);
            selectedSomething = true;
        }
        return selectedSomething;
    }

    private class ChoiceHandler implements ItemListener, ActionListener {

        public void actionPerformed(final ActionEvent event) {
            if (updateSelectedFont()) {
                fireItemEvent();
            } else {
                // Invalid or unchanged input is put back to match fSelectedFont.
                updateControls(); // Just sets them back to what they were before.
            }
        }

        public void itemStateChanged(final ItemEvent event) {
            if (updateSelectedFont()) {
                fireItemEvent();
            }
        }
    }
}
