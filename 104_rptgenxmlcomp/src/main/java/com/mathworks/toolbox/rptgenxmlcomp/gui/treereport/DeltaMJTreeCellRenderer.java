/*
 * Draws each row of the comparison trees as a panel with an icon, the node's name and an optional
 * button that starts an alternate comparison of that row's difference. One instance is
 * reconfigured for every row. getTreeCellRendererComponent finds the row's difference, resets the
 * children's formatting, fills the three children, tags the panel with the painter's background
 * colour and lays the children out by hand. The node painter and the highlight are set from
 * outside and read on each render. A button click hands the comparison to a background executor
 * through the child comparison manager.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.NullCustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainterSetable;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.widgets.LightButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.UUID;
import java.util.concurrent.Executor;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

import org.apache.commons.lang.StringEscapeUtils;

public class DeltaMJTreeCellRenderer<T extends Difference<LightweightNode>> extends JPanel
        implements TreeCellRenderer, NodePainterSetable<T> {
    private JButton fActionComponent;
    private JLabel fIconComponent;
    private JLabel fTextComponent;
    /**
     * Node whose label gets HTML highlighting of fHighlightString; it is matched with equals each
     * time a row is rendered.
     */
    private LightweightNode fHighlightNode;
    private String fHighlightString;
    /**
     * Supplies icons and the background colour; it is set after construction through
     * setNodePainter.
     */
    private NodePainter<T> fNodePainter;

    private final CustomizationHandler<T> fHandler;
    private final ChildComparisonManager<T> fChildComparisonManager;
    private final ComparisonParameterSet fChildComparisonParameters;
    /**
     * Asked for the difference set again on every lookup, so rows show whatever set it currently
     * returns.
     */
    private final Retriever<DifferenceSet<LightweightNode, T>> fDifferenceRetriever;
    /**
     * Runs the alternate comparisons started from the button, away from the thread that dispatches
     * the mouse click.
     */
    private final Executor fExecutor;

    protected DeltaMJTreeCellRenderer(CustomizationHandler<T> handler,
                                      ChildComparisonManager<T> childComparisonManager,
                                      ComparisonParameterSet childComparisonParameters,
                                      Retriever<DifferenceSet<LightweightNode, T>> retriever,
                                      Executor backgroundExecutor) {
        this.fHandler = handler;
        this.fChildComparisonManager = childComparisonManager;
        this.fChildComparisonParameters = childComparisonParameters;
        this.fDifferenceRetriever = retriever;
        this.fExecutor = backgroundExecutor;

        // The layout manager is cleared before the children are added, because layoutComponent
        // positions them by hand.
        initializeLayout();
        buildComponent();
    }

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, Object model, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        final LightweightNode node = (LightweightNode) model;
        final T difference = getDifference(node);

        // A node with no difference on either side gets the panel back as it was last configured,
        // and none of the steps below run.
        if (difference == null) {
            return this;
        }

        // Formatting is reset first so that colours, fonts and borders from the previous row don't
        // carry over; the setters below then add their own borders.
        setDefaultFormatting(tree);
        setIconComponent(node, difference);
        setActionComponent(difference);
        setTextComponent(node, node.getName());

        // Exposes the painter's colour for this node and difference as a client property, for the
        // code that paints the row background to read.
        this.putClientProperty("XMLBackgroundColor",
                ((NodePainter) fNodePainter).getNodeColor(node, difference));

        // Layout comes last because the sizes depend on the icon, text and button that were just
        // set.
        layoutComponent();
        return this;
    }

    /**
     * Only the node equal to models gets its text highlighted; calling this again replaces the
     * previous node and string.
     */
    public void setHighlight(LightweightNode models, String text) {
        this.fHighlightNode = models;
        this.fHighlightString = text;
    }

    @Override
    public void setNodePainter(NodePainter<T> painter) {
        this.fNodePainter = painter;
    }

    private void setTextComponent(LightweightNode model, String text) {
        // Newlines become spaces so a multi-line name stays on one row; a null result becomes an
        // empty label.
        String displayedText = GUIUtil.replaceNewlineCharactersWithSpaces(text);
        if (displayedText == null) {
            displayedText = "";
        }

        if (model.equals(fHighlightNode)) {
            displayedText = LocalUtils.highlightStringHTML(fHighlightString, displayedText);
        }

        fTextComponent.setText(displayedText);

        // The tooltip keeps the full text and its line breaks: the text is HTML-escaped first so
        // characters such as < show literally, then each newline becomes <br />, and the result is
        // wrapped in html tags.
        String textTooltip = GUIUtil.replaceNewlineCharactersWith(StringEscapeUtils.escapeHtml(text), "<br />");
        fTextComponent.setToolTipText("<html>" + textTooltip + "</html>");
        fTextComponent.setBorder(GUIUtil.createScaledEmptyBorder(0, 2, 0, 10));
    }

    private void initializeLayout() {
        setOpaque(false);
        // With a null layout, child positions and the panel's preferred size come only from
        // layoutComponent.
        setLayout(null);
    }

    private void buildComponent() {
        fIconComponent = new JLabel();
        fIconComponent.setName("IconComponent");
        add(fIconComponent);

        fTextComponent = new JLabel();
        fTextComponent.setName("TextComponent");
        add(fTextComponent);

        fActionComponent = new LightButton();
        fActionComponent.setName("ActionComponent");
        add(fActionComponent);
    }

    private void setActionComponent(T difference) {
        // getTreeCellRendererComponent returns before calling this with a null difference, so the
        // handler normally supplies the executor; the null executor covers a direct call with
        // null.
        final CustomComparisonExecutor executor = difference == null ?
                new NullCustomComparisonExecutor<T>() : fHandler.getCustomComparisonExecutor(difference);
        if (difference != null &&
                executor.canExecuteCustomComparison(difference, fChildComparisonParameters)) {
            fActionComponent.setText(ResourceManager.getString("xmlcomp.alternatecomparison.buttonlabel"));
            fActionComponent.setToolTipText(
                    ResourceManager.getString("xmlcomp.alternatecomparison.buttontooltip"));
            fActionComponent.setBorder(GUIUtil.createScaledEmptyBorder(1, 0, 0, 0));

            // One button serves every row, so the listeners from earlier rows are removed;
            // otherwise a click would also start comparisons for differences rendered before.
            for (MouseListener mouseListener : fActionComponent.getMouseListeners()) {
                fActionComponent.removeMouseListener(mouseListener);
            }
            fActionComponent.setEnabled(true);
            fActionComponent.setVisible(true);
            fActionComponent.addMouseListener(new AlternateActionListener(executor, difference));
        } else {
            fActionComponent.setIcon(null);
            fActionComponent.setToolTipText(null);
            // Disabling also affects layout: layoutComponent gives a disabled button zero size, so
            // it takes no space in the row.
            fActionComponent.setEnabled(false);
            fActionComponent.setVisible(false);
        }
    }

    private T getDifference(LightweightNode node) {
        T delta = fDifferenceRetriever.get().getDifferenceForSnippet(node);
        // If no difference is recorded for this side's node, the partner node on the other side is
        // tried, so both trees show the same difference.
        if (delta == null && node.getPartner() != null) {
            delta = fDifferenceRetriever.get().getDifferenceForSnippet(node.getPartner());
        }
        return delta;
    }

    private void setDefaultFormatting(Component tree) {
        final Component[] children = getComponents();
        for (int i = 0, l = children.length; i < l; ++i) {
            JComponent component = (JComponent) children[i];
            component.setBackground(tree.getBackground());
            component.setBorder(null);
            component.setForeground(tree.getForeground());
            component.setFont(tree.getFont());
        }
    }

    private void setIconComponent(LightweightNode node, T delta) {
        ImageIcon image = null;
        if (fNodePainter != null) {
            image = fNodePainter.getNodeImage(node, delta);
        }

        fIconComponent.setIcon(image);

        if (image != null) {
            fIconComponent.setBorder(GUIUtil.createScaledEmptyBorder(1, 2, 0, 1));
            fIconComponent.setToolTipText(image.getDescription());
        } else {
            fIconComponent.setToolTipText(null);
        }
    }

    private void layoutComponent() {
        // Children sit left to right on one row at y 0. For an icon 16 wide, text 120 wide and a
        // hidden button, the text starts at x 16 and the button at 136 with zero width. The
        // preferred size is then 136 wide and as tall as the tallest child.
        fIconComponent.setSize(fIconComponent.getPreferredSize());
        fIconComponent.setLocation(0, 0);

        fTextComponent.setSize(fTextComponent.getPreferredSize());
        fTextComponent.setLocation(fIconComponent.getWidth(), 0);

        fActionComponent.setSize(fActionComponent.isEnabled() ?
                fActionComponent.getPreferredSize() : new Dimension(0, 0));
        fActionComponent.setLocation(fTextComponent.getWidth() + fTextComponent.getX(), 0);

        int width = fIconComponent.getWidth() + fTextComponent.getWidth() + fActionComponent.getWidth();
        int height = Math.max(fIconComponent.getHeight(),
                Math.max(fTextComponent.getHeight(), fActionComponent.getHeight()));

        setPreferredSize(new Dimension(width, height));
    }

    /**
     * Bound to one difference and its executor when a row is rendered, so a click acts on the
     * difference of the row that last configured the button.
     */
    private class AlternateActionListener extends MouseAdapter {
        private final CustomComparisonExecutor<T> fCustomComparisonExecutor;
        private final T fDifference;

        protected AlternateActionListener(CustomComparisonExecutor<T> executor, T difference) {
            fCustomComparisonExecutor = executor;
            fDifference = difference;
        }

        @Override
        public void mouseClicked(MouseEvent e) {
            // The comparison runs on the background executor rather than the event thread, so the
            // tree stays responsive while it works.
            fExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Adapts the custom executor to the interface the manager takes: execute and
                    // getComparisonId both forward to it with the bound difference.
                    ChildComparisonExecutor childExecutor = new ChildComparisonExecutor() {
                        @Override
                        public void execute(ComparisonParameterSet set)
                                throws ComparisonException {
                            fCustomComparisonExecutor.execute(fDifference, set);
                        }

                        @Override
                        public UUID getComparisonId() {
                            return fCustomComparisonExecutor.getIDForComparison(fDifference);
                        }
                    };
                    fChildComparisonManager.executeComparison(fDifference, childExecutor, fChildComparisonParameters);
                }
            });
        }
    }
}
