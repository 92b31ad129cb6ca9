/*
 * Builds a popup panel with the inferred type of a Variable or Expression key, read from the model
 * given at construction. The panel is a two-column grid: a heading across both columns, then rows
 * for name (variables only), class, size and complex, each with a bold right-aligned label and a
 * plain centered value. Any other key, and every Function, produces null, so no content is shown.
 * Each call builds a new panel.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.model.MatlabType;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.TransparencySafeComboBox;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * {@link com.mathworks.toolbox.coder.fixedpoint.CodePopupFrame.CodePopupContentView}
 * that displays inferred type information about variables and expressions in the model.
 *
 */
public final class InferenceCodePopupContentView implements CodePopupFrame.CodePopupContentView {
    /**
     * Resource keys resolved through CoderResources; the yes or no text is picked from
     * MatlabType.isComplex.
     */
    private static final String RES_VAR_HEADER = "wfa.build.infcontent.varheader";
    private static final String RES_EXPR_HEADER = "wfa.build.infcontent.exprheader";
    private static final String RES_NAME = "wfa.build.infcontent.name";
    private static final String RES_SIZE = "wfa.build.infcontent.size";
    private static final String RES_CLASS = "wfa.build.infcontent.class";
    private static final String RES_COMPLEX = "wfa.build.infcontent.complex";
    private static final String RES_COMPLEX_YES = "wfa.build.infcontent.yes";
    private static final String RES_COMPLEX_NO = "wfa.build.infcontent.no";

    private final UnifiedModel fModel;
    private JComponent fComponent;

    public InferenceCodePopupContentView(UnifiedModel model) {
        fModel = model;
    }

    /**
     * Rows are 0 for the heading, 1 for the name, then 2, 3 and 4 for class, size and complex. For
     * an Expression, row 1 gets no component, but gridy still advances. This keeps the labels and
     * values on matching rows in both cases.
     */
    @Override
    public JComponent updateContentView(FunctionScopedKey key) {
        if (key instanceof Variable || key instanceof Expression) {
            MatlabType type = fModel.getMatlabType(key);

            JPanel content = new MJPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(3, 3, 3, 3);
            c.fill = GridBagConstraints.HORIZONTAL;
            // The heading spans both columns and fills horizontally.
            c.gridwidth = 2;

            // Header.
            c.gridy = 0;
            c.gridx = 0;
            String resKey = RES_VAR_HEADER;
            // Expressions get their own heading text; everything else counted here is a Variable.
            if (key instanceof Expression) {
                resKey = RES_EXPR_HEADER;
            }
            content.add(createHeadingLabel(getResourceString(resKey), "wfa.popup.header.label"), c);
            c.gridy++;

            // From here on each label takes one cell at its preferred width, anchored west.
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;

            // Labels.
            if (key instanceof Variable) {
                content.add(createLabel(getResourceString(RES_NAME), "wfa.popup.name.label"), c);
            }
            c.gridy++;
            content.add(createLabel(getResourceString(RES_CLASS), "wfa.popup.class.label"), c);
            c.gridy++;
            content.add(createLabel(getResourceString(RES_SIZE), "wfa.popup.size.label"), c);
            c.gridy++;
            content.add(createLabel(getResourceString(RES_COMPLEX), "wfa.popup.complex.label"), c);

            // Values.
            c.gridy = 1;
            c.gridx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            if (key instanceof Variable) {
                // Only variables have a name to show; the guard above ensures the cast holds.
                Variable var = (Variable)key;
                content.add(createValueLabel(var.getName(), "wfa.popup.name.value"), c);
            }
            c.gridy++;
            content.add(createValueLabel(type.getClassName(), "wfa.popup.class.value"), c);
            c.gridy++;
            content.add(createValueLabel(type.toDimensionString(), "wfa.popup.size.value"), c);
            c.gridy++;
            // Picks the resource key, and its text is looked up on the next line.
            String comp = type.isComplex() ? RES_COMPLEX_YES : RES_COMPLEX_NO;
            content.add(createValueLabel(getResourceString(comp), "wfa.popup.complex.value"), c);

            return content;
        }
        return null;
    }

    @Override
    public void dispose() {
        // Nothing to dispose.
    }

    @Override
    public JComponent updateContentView(Function function) {
        // Don't display special information when the user has moused over a function's name.
        return null;
    }

    @Override
    public boolean isContentViewFocused() {
        // We don't contain elements that can have keyboard focus.
        return false;
    }

    @Override
    public void setPopupRectSetter(TransparencySafeComboBox.PopupRectSetter setter) {
        // We need no special rendering to avoid clipping, so we have no use for
        // the given helper.
    }

    private String getResourceString(String key) {
        return CoderResources.getString(key);
    }

    /**
     * The base label: bold and right-aligned. Every other factory below starts from it.
     */
    private static MJLabel createLabel(String text) {
        MJLabel label = new MJLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        label.setHorizontalAlignment(SwingConstants.RIGHT);

        return label;
    }

    /**
     * Same label with a component name set.
     */
    private static MJLabel createLabel(String text, String name) {
        MJLabel label = createLabel(text);
        label.setName(name);

        return label;
    }

    /**
     * Reuses the bold label, then switches it to centered plain text so values differ from their
     * labels.
     */
    private static JComponent createValueLabel(String text) {
        JLabel result = createLabel(text);
        result.setHorizontalAlignment(SwingConstants.CENTER);
        result.setFont(result.getFont().deriveFont(Font.PLAIN));
        return result;
    }

    /**
     * Same value label with a component name set.
     */
    private static JComponent createValueLabel(String text, String name) {
        JComponent result = createValueLabel(text);
        result.setName(name);

        return result;
    }

    /**
     * A heading currently looks the same as a field label.
     */
    private static MJLabel createHeadingLabel(String text) {
        MJLabel label = createLabel(text);
        return label;
    }

    /**
     * Same heading with a component name set.
     */
    private static MJLabel createHeadingLabel(String text, String name) {
        MJLabel label = createHeadingLabel(text);
        label.setName(name);

        return label;
    }
}
