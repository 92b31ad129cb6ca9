package com.mathworks.toolbox.rptgenxmlcomp.gui.table;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.actions.ActionFactory;
import com.mathworks.comparisons.gui.hierarchical.table.ConditionalDifferenceCellRenderer;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.CompareButtonVisibilityManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.CustomComparisonButtonFactory;
import com.mathworks.util.ResolutionUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.table.TableCellRenderer;

/**
 * In column 1, adds a compare button when the value text is too wide for the cell, and only for
 * differences present on both sides.
 */
public class CompareButtonPaintingRenderer<T extends TwoSourceDifference<LightweightParameter>> extends ConditionalDifferenceCellRenderer<LightweightParameter, T> {
    private static final String NAME = "CompareButton.cellRenderer";

    private final ComparisonSide fComparisonSide;
    private final CompareButtonVisibilityManager<LightweightParameter, T> fButtonStateManager;
    private final ActionFactory<T> fOnClickActionFactory;
    private final JPanel fBasePanel;

    public CompareButtonPaintingRenderer(final TableCellRenderer renderer, final ComparisonSide comparisonSide, final CompareButtonVisibilityManager<LightweightParameter, T> buttonVisibilityManager, final ActionFactory<T> onClickActionFactory) {
        super(renderer);

        fComparisonSide = comparisonSide;
        fButtonStateManager = buttonVisibilityManager;
        fOnClickActionFactory = onClickActionFactory;

        fBasePanel = new MJPanel();
        fBasePanel.setOpaque(false);
        fBasePanel.setName(NAME);
    }

    @Override
    protected boolean appliesTo(final T difference, final int row, final int column) {
        // An insertion or deletion has a null snippet on one side, so there is nothing to compare.
        return 1 == column && !isInsertionOrDeletion(difference);
    }

    private boolean isInsertionOrDeletion(final T difference) {
        final LightweightParameter leftSnippet = difference.getLeftSnippet();
        final LightweightParameter rightSnippet = difference.getRightSnippet();
        return null == leftSnippet || null == rightSnippet;
    }

    @Override
    protected Component decorateCellRendererComponent(final JComponent renderedComponent, final T difference) {
        // A new button and action are made on every render, because the action is bound to this
        // difference.
        final JButton button = CustomComparisonButtonFactory.createCompareButton(fOnClickActionFactory.create(difference));
        final CompareButtonVisibilityManager.ButtonState shouldShowButton = fButtonStateManager.getStateForDifference(difference);

        fBasePanel.removeAll();

        // The layout's constructor adds the value and the button to the panel, so removeAll must
        // come before it.
        final ShowButtonIfTextTruncatedLayout compoundLayout = new ShowButtonIfTextTruncatedLayout(fComparisonSide, fBasePanel, renderedComponent, button, shouldShowButton);
        fBasePanel.setLayout(compoundLayout);

        return fBasePanel;
    }

    private static class ShowButtonIfTextTruncatedLayout implements LayoutManager {
        /**
         * The padding is scaled to the screen resolution.
         */
        private static final int BUTTON_PADDING = ResolutionUtils.scaleSize(3);

        private final ComparisonSide fCurrentSide;
        private final JComponent fValueComponent;
        private final JComponent fButton;
        private final CompareButtonVisibilityManager.ButtonState fShouldShowButton;

        private ShowButtonIfTextTruncatedLayout(final ComparisonSide comparisonSide,
                final JComponent containingPanel, final JComponent valueComponent,
                final JButton button,
                final CompareButtonVisibilityManager.ButtonState visibilityManager) {
            fCurrentSide = comparisonSide;
            fValueComponent = valueComponent;
            // Components are added here; addLayoutComponent and removeLayoutComponent do nothing.
            containingPanel.add(fValueComponent);
            fButton = button;
            containingPanel.add(fButton);
            fShouldShowButton = visibilityManager;
        }

        @Override
        public void addLayoutComponent(final String name, final Component comp) { }

        @Override
        public void removeLayoutComponent(final Component comp) { }

        @Override
        public Dimension preferredLayoutSize(final Container parent) {
            // The button is left out, because it only appears when the width is below the value's
            // preferred width.
            final Dimension preferredValueSize = fValueComponent.getPreferredSize();
            return addInsets(preferredValueSize, parent.getInsets());
        }

        @Override
        public Dimension minimumLayoutSize(final Container parent) {
            final Dimension minimumValueSize = fValueComponent.getMinimumSize();
            final Dimension preferredButtonSize = fButton.getPreferredSize();
            // Both width and height are summed, so the minimum height is the value height plus the
            // button height.
            return addInsets(sum(minimumValueSize, preferredButtonSize), parent.getInsets());
        }

        @Override
        public void layoutContainer(final Container parent) {
            final Dimension availableSize = computeBounds(parent);
            final Point currentPosition = new Point(0,0);

            int availableWidth = availableSize.width;

            final Dimension preferredValueSize = fValueComponent.getPreferredSize();
            // The comparison is strict, so text exactly as wide as the space counts as truncated
            // and gets the button.
            final boolean wideEnoughToFitAllText = preferredValueSize.width < availableSize.width;

            // The button is hidden on every layout pass. It reappears only if the shared state's
            // get(), which takes no side, says so after this side's result is recorded.
            fButton.setEnabled(false);
            fButton.setVisible(false);
            fShouldShowButton.set(fCurrentSide, !wideEnoughToFitAllText);

            if (fShouldShowButton.get()) {
                final Dimension preferredButtonSize = fButton.getPreferredSize();
                final int buttonWidth = preferredButtonSize.width + BUTTON_PADDING;

                // For example, width 200, button 20 and padding 3 give a button 23 wide at x=177,
                // and the value is 177 wide.
                availableWidth -= buttonWidth;

                fButton.setBounds(availableWidth, currentPosition.y + BUTTON_PADDING, buttonWidth, availableSize.height);

                fButton.setEnabled(true);
                fButton.setVisible(true);
            }
            fValueComponent.setBounds(currentPosition.x, currentPosition.y, availableWidth, availableSize.height);
        }

        private static Dimension addInsets(final Dimension originalDimension, final Insets insets) {
            Dimension augmentedDimension = new Dimension(originalDimension);
            augmentedDimension.width += insets.left + insets.right;
            augmentedDimension.height += insets.top + insets.bottom;
            return augmentedDimension;
        }

        private static Dimension sum(final Dimension originalDimension, final Dimension addToIt) {
            Dimension augmentedDimension = new Dimension(originalDimension);
            augmentedDimension.width += addToIt.width;
            augmentedDimension.height += addToIt.height;
            return augmentedDimension;
        }

        private static Dimension computeBounds(final Container parent) {
            final Insets insets = parent.getInsets();
            // The result is negative when the parent is smaller than its insets.
            final int availableWidth = parent.getWidth() - (insets.left + insets.right);
            final int availableHeight = parent.getHeight() - (insets.top + insets.bottom);
            return new Dimension(availableWidth, availableHeight);
        }
    }
}
