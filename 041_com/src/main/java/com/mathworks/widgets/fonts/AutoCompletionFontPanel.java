/*
 * Builds a font chooser with three side-by-side lists (name, style, size) above a sample area, and
 * shows each change in the sample. Every change in any list fires one shared listener, which
 * rebuilds the font from the three current values and sets it on the sample. setSelectedFont
 * writes a font into the lists, and getSelectedFont reads them back. A size that cannot be parsed
 * is not rejected; the last size that parsed is kept instead.
 */
package com.mathworks.widgets.fonts;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.widgets.AutoCompletionList;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.Validate;

/**
 * Panel for font selection that uses AutoCompletionList instances.
 */
public final class AutoCompletionFontPanel implements ComponentBuilder {

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(AutoCompletionFontPanel.class.getPackage().getName() + ".resources.RES_Fonts");
    private final AutoCompletionList fNames;
    private final AutoCompletionList fStyles;
    private final AutoCompletionList fSizes;
    private final JPanel fPanel;

    /**
     * The last size that parsed, in Java units. It starts at 0, so a font read before any valid
     * size exists has size 0.
     */
    private int fSize;

    public AutoCompletionFontPanel() {
        this(FontUtils.getFontNames(), null);
    }

    public AutoCompletionFontPanel(final Font font) {
        this(FontUtils.getFontNames(), font);
    }

    public AutoCompletionFontPanel(final List<String> fontNames, final Font font) {
        Validate.notNull(fontNames, "'fontNames' cannot be null");
        // Five columns give three content columns with 4dlu gaps between them. The rows hold the
        // labels, the lists, and the sample, which spans all five columns.
        final PanelBuilder builder = new PanelBuilder(new FormLayout("p, 4dlu, p, 4dlu, p", "p, 2dlu, p, 2dlu, p"));
        final CellConstraints constraints = new CellConstraints();
        builder.addLabel(lookup("fontTitle"), constraints.xy(1, 1));
        final FontSamplePanel sample = new FontSamplePanel();
        // All three lists share this listener. Because it calls getSelectedFont, each event may
        // also update fSize.
        final ActionListener listener = new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                sample.setSampleFont(getSelectedFont());
            }
        };
        fNames = new AutoCompletionList(fontNames, "FontName");
        fNames.addActionListener(listener);
        final java.util.List<String> fontStyles = FontUtils.getFontStyles();
        fStyles = new AutoCompletionList(fontStyles, "FontStyle");
        fStyles.addActionListener(listener);
        fSizes = new AutoCompletionList(FontUtils.getStandardSizes(), "FontSize");
        fSizes.setStrict(false);
        fSizes.addActionListener(listener);
        builder.add(fNames.getComponent(), constraints.xy(1, 3));
        builder.addLabel(lookup("styleTitle"), constraints.xy(3, 1));
        builder.add(fStyles.getComponent(), constraints.xy(3, 3));
        builder.addLabel(lookup("sizeTitle"), constraints.xy(5, 1));
        builder.add(fSizes.getComponent(), constraints.xy(5, 3));
        builder.add(sample.getPanel(), constraints.xywh(1, 5, 5, 1));
        fPanel = builder.getPanel();
        // This runs last because it writes into all three lists, so they must already exist. A
        // null font leaves the lists at their initial state.
        if (font != null) {
            setSelectedFont(font);
        }
    }

    public void setSelectedFont(final Font font) {
        if (font == null) {
            throw new IllegalArgumentException("'font' cannot be null");
        }
        fNames.setSelectedValue(font.getName());
        fStyles.setSelectedValue(FontUtils.styleToString(font));
        final FontSize fontSize = FontSize.createFromJavaFont(font);
        fSizes.setSelectedValue(fontSize.getDisplaySize());
    }

    public Font getSelectedFont() {
        final String fontName = fNames.getSelectedValue();
        final int style = FontUtils.stringToStyle(fStyles.getSelectedValue());
        final String sizeString = fSizes.getSelectedValue();
        // A null result means the text did not parse as a size. fSize then keeps its earlier
        // value, and the revert text is left unchanged.
        final FontSize fontSize = FontSize.createFromPointSize(sizeString);
        if (fontSize != null) {
            fSize = fontSize.getJavaSize();
            fSizes.setRevertOnFocusLost(sizeString);
        }
        return new Font(fontName, style, fSize);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    private static String lookup(final String key) {
        // Keys get a class prefix; for example, lookup("sizeTitle") reads
        // "AutoCompletionFontPanel.sizeTitle" from the bundle.
        return BUNDLE.getString("AutoCompletionFontPanel" + "." + key);
    }
}
