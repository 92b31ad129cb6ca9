/*
 * Collects rows of Swing components and lays them out in one GridBagLayout, with each row on its
 * own grid line and a RowOfComponents subclass for each row kind deciding width, fill and anchor.
 * The add methods only record rows. buildPanel or buildImagelessPanel then computes the widest
 * row, places every component, and wraps the grid in a background panel; buildPanel also adds the
 * main image on the left. Building consumes the recorded rows and clears the vertical-fill choice,
 * so the same instance can build the next page from scratch. At most one row per build takes the
 * extra height, chosen explicitly or by default.
 */
package com.mathworks.wizard.ui.panels;

import com.google.inject.Inject;
import com.mathworks.wizard.ui.components.SwingComponentFactory;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

final class PanelBuilderImpl implements PanelBuilder {

    static final String IMAGE_MAIN = "image.main";
    private final ResourceBundle bundle;
    private final SwingComponentFactory factory;
    private final List<RowOfComponents> rows = new ArrayList<>();
    /**
     * Index in rows of the row that grows vertically; -1 means no row has been chosen yet.
     */
    private int vFillRow = -1;

    @Inject
    PanelBuilderImpl(final ResourceBundle bundle, final SwingComponentFactory factory) {
        this.bundle = bundle;
        this.factory = factory;
    }

    @Override public PanelBuilder addRow(final JComponent... components) {
        addRowOfComponents(new LeftAnchoredRowOfComponents(components));
        return this;
    }

    @Override
    public PanelBuilder addLeftWeightedRow(JComponent... components) {
        addRowOfComponents(new LeftWeightedRowOfComponents(components));
        return this;
    }

    @Override public PanelBuilder addSubRow(JComponent... components) {
        addRowOfComponents(new SubRowOfComponents(components));
        return this;
    }

    @Override
    public PanelBuilder addRightAnchoredRow(JComponent... components) {
        addRowOfComponents(new RightAnchoredRowOfComponents(components));
        return this;
    }

    @Override
    public PanelBuilder addCustomRow(final GridBagConstraints constraints, final JComponent... components) {
        final JPanel customRow = factory.createPanel(new GridBagLayout());
        for (JComponent c : components) {
            // The same constraints object is given to every component; GridBagLayout copies
            // constraints when a component is added, so the components do not share state
            // afterwards.
            customRow.add(c,constraints);
        }
        // The inner panel becomes a single-component left-anchored row, so it spans all columns of
        // the outer grid.
        addRow(customRow);
        return this;
    }

    @Override
    public PanelBuilder insertVerticalFill() {
        if (vFillRow >= 0) {
            throw new IllegalStateException("Vertical fill can only be inserted once.");
        }
        // An empty panel serves as a marker row, so the extra height lands at this point, between
        // the rows before and after it.
        final JPanel vFillMarker = factory.createPanel();
        addRow(vFillMarker);
        // Read right after the add, so it is the marker's own index; for example, after three rows
        // the marker is row 3.
        vFillRow = rows.size() - 1;
        return this;
    }

    /**
     * Adds a row that takes the extra height; with no components, an empty one (as insertVerticalFill).
     */
    @Override
    public PanelBuilder addVerticalFillRow(final JComponent... components) {
        if (components.length == 0) {
            return insertVerticalFill();
        }
        if (vFillRow >= 0) {
            throw new IllegalStateException("Vertical fill can only be inserted once.");
        }
        addRow(components);
        // The whole row is marked, not one component, so each of its components gets vertical
        // fill.
        vFillRow = rows.size() - 1;
        return this;
    }

    private void addRowOfComponents(final RowOfComponents components) {
        rows.add(components);
    }

    @Override
    public JPanel buildPanel() {
        if (vFillRow < 0) {
            // Without an explicit choice, the last row takes the extra height; with no rows this
            // stays -1 and no row fills.
            vFillRow = rows.size() - 1;
        }
        return addImage(createPanel(0));
    }

    private JPanel addImage(final JPanel contentPanel) {
        contentPanel.add(createImage(), BorderLayout.WEST);
        return contentPanel;
    }

    @Override
    public JPanel buildImagelessPanel() {
        if (vFillRow < 0) {
            // Imageless pages instead default to the first row taking the extra height.
            vFillRow = 0;
        }
        // Imageless pages get a 5-pixel left border; pages with the image get none.
        return createPanel(5);
    }

    private JPanel createPanel(final int leftIndent) {
        final JPanel contentPanel = factory.createBackgroundPanel();
        contentPanel.add(createContentPanel(leftIndent), BorderLayout.CENTER);
        // Reset after layout so the next page built with this instance starts with no fill row and
        // may call insertVerticalFill again.
        vFillRow = -1;
        return contentPanel;
    }

    private JPanel createContentPanel(final int leftIndent) {
        // The count is read before the loop because each pass removes the head of rows; i still
        // equals each row's original position and becomes its gridy.
        final int rowCount = rows.size();
        final JPanel contentPanel = factory.createPanel(new GridBagLayout());
        contentPanel.setBorder(BorderFactory.createEmptyBorder(5, leftIndent, 5, 5));
        // Computed before any rows are consumed. Single-component left-anchored rows span this
        // many columns; for example, rows of sizes 1, 2 and 1 give 2.
        final int maxCols = getMaxColumns(rows);
        for (int i = 0; i < rowCount; i++) {
            addRowToPanel(contentPanel, maxCols, i, rows.remove(0));
        }
        return contentPanel;
    }

    private JComponent createImage() {
        final JPanel wrapperPanel = factory.createPanel(new BorderLayout());
        final String mainImageName = bundle.getString(IMAGE_MAIN);
        // In a BorderLayout the NORTH component keeps its preferred height, so the image stays at
        // the top while the page grows.
        wrapperPanel.add(factory.createImageComponent(mainImageName), BorderLayout.NORTH);
        return wrapperPanel;
    }

    private void addRowToPanel(final JPanel panel, final int maxCols, final int row, final RowOfComponents components) {
        final int columns = components.size();
        // Vertical fill is applied before the row's own constraints, so a fill column in this row
        // sees VERTICAL and turns it into BOTH.
        final boolean fillVertically = row == vFillRow;

        final List<JComponent> comps = components.getComponents();
        for (int i = 0; i < columns; ++i) {
            final JComponent component =  comps.get(i);
            final GridBagConstraints constraints = new GridBagConstraints();
            // gridx keeps its RELATIVE default, so components in a row are placed left to right in
            // list order.
            addGridy(row, constraints);
            addVerticalFill(fillVertically, constraints);
            components.addConstraintsForColumn(constraints, i, maxCols);
            panel.add(component, constraints);
        }
    }

    private static void addVerticalFill(final boolean fillVertically, final GridBagConstraints constraints) {
        if (fillVertically) {
            constraints.fill = GridBagConstraints.VERTICAL;
            constraints.weighty = 1;
        }
    }

    private static void addGridy(final int row, final GridBagConstraints constraints) {
        constraints.gridy = row;
    }

    private static int getMaxColumns(final List<RowOfComponents> rows) {
        int maxCols = 0;
        for (final RowOfComponents row : rows) {
            maxCols = Math.max(maxCols, row.size());
        }
        return maxCols;
    }

    private static final class SubRowOfComponents extends LeftAnchoredRowOfComponents {

        SubRowOfComponents(final JComponent... components) {
            // The left inset is a check box's icon width plus its left and right margins and text
            // gap, plus 5, so the sub-row starts about where a check box's label text starts. For
            // example, an icon of 13, margins of 2 and 2 and a gap of 4 give 26. The top inset of
            // 0 keeps the sub-row close to the row above.
            super(new Insets(0, getIndentWidth() + 5, 5, 10), components);
        }

        private static int getIndentWidth() {
            return UIManager.getIcon("CheckBox.icon").getIconWidth()
                    + UIManager.getInsets("CheckBox.margin").left
                    + UIManager.getInsets("CheckBox.margin").right
                    + UIManager.getInt("CheckBox.textIconGap");
        }
    }

    private static final class LeftWeightedRowOfComponents extends AbstractLeftAnchoredRowOfComponents {

        LeftWeightedRowOfComponents(final JComponent... components) {
            super(components);
        }

        @Override protected boolean isFillColumn(final int col) {
            // The first column takes the spare width, which pushes the later components toward the
            // right edge of the row.
            return col == 0;
        }
    }

    private static class LeftAnchoredRowOfComponents extends AbstractLeftAnchoredRowOfComponents {

        LeftAnchoredRowOfComponents(final Insets insets, final JComponent... components) {
            super(insets, components);
        }

        LeftAnchoredRowOfComponents(final JComponent... components) {
            super(components);
        }

        @Override protected final boolean isFillColumn(final int col) {
            // The last column takes the spare width; in a one-component row, that is the only
            // component.
            return col == size() - 1;
        }
    }

    private abstract static class AbstractLeftAnchoredRowOfComponents extends RowOfComponents {

        AbstractLeftAnchoredRowOfComponents(final JComponent... components) {
            super(components);
        }

        AbstractLeftAnchoredRowOfComponents(final Insets insets, final JComponent... components) {
            super(insets, components);
        }

        @Override protected final int getGridWidth(final int defaultWidth, final int maxCols) {
            // A lone component spans every column; otherwise each component keeps the width passed
            // in, which is GridBagConstraints' default of 1.
            if (size() == 1) {
                return maxCols;
            }
            return defaultWidth;
        }

        @Override protected final int getAnchor() {
            return GridBagConstraints.WEST;
        }
    }

    private static final class RightAnchoredRowOfComponents extends RowOfComponents {

        RightAnchoredRowOfComponents(final JComponent... components) {
            super(components);
        }

        @Override protected int getGridWidth(final int defaultWidth, final int maxCols) {
            // Each component spans two columns whatever maxCols is, and no column stretches, so
            // the row sits against the east edge.
            return 2;
        }

        @Override protected boolean isFillColumn(final int col) {
            return false;
        }

        @Override protected int getAnchor() {
            return GridBagConstraints.EAST;
        }
    }

    private abstract static class RowOfComponents {

        private final List<JComponent> comps;
        private final Insets insets;

        RowOfComponents(final JComponent... components) {
            this(new Insets(5, 5, 5, 5), components);
        }

        RowOfComponents(final Insets insets, final JComponent... components) {
            this.comps = Arrays.asList(components);
            this.insets = insets;
        }

        final List<JComponent> getComponents() {
            // Returns a fresh list on each call, so callers cannot alter the row.
            return new ArrayList<>(comps);
        }

        final int size() {
            return comps.size();
        }

        final void addConstraintsForColumn(final GridBagConstraints constraints,
                                                   final int col,
                                                   final int maxCols) {
            constraints.gridwidth = getGridWidth(constraints.gridwidth, maxCols);

            if (isFillColumn(col)) {
                // A fill column that already fills vertically fills in both directions; otherwise
                // it fills horizontally only. A weightx of 1 gives its grid column the spare
                // width.
                constraints.fill = (constraints.fill == GridBagConstraints.VERTICAL) ? GridBagConstraints.BOTH
                                                                          : GridBagConstraints.HORIZONTAL;
                constraints.weightx = 1;
            }

            // Insets and anchor are set for every column, whether or not it fills.
            constraints.insets = insets;
            constraints.anchor = getAnchor();
        }

        protected abstract int getGridWidth(int defaultWidth, int maxCols);
        protected abstract boolean isFillColumn(int col);
        protected abstract int getAnchor();
    }
}
