/*
 * Shows each variable's proposed fixed-point type in a table column and decorates its cells.
 * getText and isEditable read the proposal from the conversion model. The decorator paints two
 * extras. One is a one-off animation, started by showDesignRangeDerivation, that slides the
 * proposed type's range limits from just left of this cell into the static min and max columns.
 * The other is a badge listing a rounding method or overflow action that differs from its default.
 * The animation state lives in fDesignRangeComputation, which its Swing timer repaints through
 * fTable and clears when done, so the motion only shows once setTable has been called.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.NumericType;
import com.mathworks.toolbox.coder.model.Range;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableDecorator;
import com.mathworks.toolbox.coder.proj.table.VirtualComponentManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

public final class ProposedTypeColumn extends AbstractPropertyTableColumn<Variable> {
    private final ConversionModel fModel;
    /**
     * Column indices the animation moves its texts into; -1 for either one turns the animation
     * off.
     */
    private final int fStaticMinColumn;
    private final int fStaticMaxColumn;

    /**
     * Set through setTable, repainted on every animation tick and handed to each badge; while it
     * is null, ticks repaint nothing.
     */
    private PropertyTable<Variable> fTable;
    /**
     * The current animation, or null when none runs; the decorator reads it on every paint and the
     * timer clears it when the animation ends.
     */
    private DesignRangeComputation fDesignRangeComputation;
    /**
     * Passed to ConversionUtils.expandFixedPointType to choose the text form of the proposed type.
     */
    private boolean fShortSyntax;
    /**
     * When true, which is the default, every non-null key is editable, even one with no computed
     * proposal.
     */
    private boolean fAllowAnnotationWithoutProposal;

    ProposedTypeColumn(ConversionModel model, int staticMinColumn, int staticMaxColumn) {
        super(CoderResources.getString("f2f.column.proposedType"));
        fModel = model;
        fStaticMinColumn = staticMinColumn;
        fStaticMaxColumn = staticMaxColumn;
        fAllowAnnotationWithoutProposal = true;
    }

    public void setTable(PropertyTable<Variable> table) {
        fTable = table;
    }

    public void setUseShortSyntax(boolean shortSyntax) {
        fShortSyntax = shortSyntax;
    }

    public void setAllowAnnotationWithoutProposal(boolean allow) {
        fAllowAnnotationWithoutProposal = allow;
    }

    @Override
    public String getText(Variable key) {
        final String proposed = fModel.getProposedType(key);
        // A variable with no proposal shows an empty cell, which the decorator also treats as
        // unknown inputs.
        return (proposed == null) ? "" : ConversionUtils.expandFixedPointType(proposed, fShortSyntax);
    }

    @Override
    public boolean isEditable(Variable key) {
        if (key == null) {
            return false;
        }

        if (fAllowAnnotationWithoutProposal) {
            return true;
        }

        // Editing then needs a non-empty computed proposal; a missing entry or an empty string
        // refuses it.
        final String computedProposedType = fModel.getComputedProposedTypes().get(key);
        return computedProposedType != null && !computedProposedType.isEmpty();
    }

    /**
     * Replaces any running animation with one over keys; continuation runs once the phase reaches
     * 1. A replaced computation's timer keeps running to its own end and still runs its
     * continuation, but it no longer clears the field.
     */
    public void showDesignRangeDerivation(List<Variable> keys, Runnable continuation) {
        fDesignRangeComputation = new DesignRangeComputation(keys, continuation);
    }

    @Override
    public PropertyTableDecorator<Variable> getDecorator() {
        return new PropertyTableDecorator<Variable>() {
            public boolean shouldPaintText(Variable key) {
                return true;
            }

            public void paintDecoration(final CellPaintContext<Variable> ctx,
                                        final Graphics2D g2d,
                                        VirtualComponentManager manager,
                                        Color normalDecoration,
                                        Color secondaryDecoration) {
                // Animate the design range, if triggered
                if (fDesignRangeComputation != null && fStaticMaxColumn != -1 && fStaticMinColumn != -1) {
                    final String designMinText = fDesignRangeComputation.getDesignMinText(ctx.getValue());
                    final String designMaxText = fDesignRangeComputation.getDesignMaxText(ctx.getValue());

                    // Rows outside the animated key list have no texts, so nothing is drawn for
                    // them.
                    if (designMinText != null && designMaxText != null) {
                        g2d.setFont(g2d.getFont().deriveFont(Font.PLAIN));

                        final Rectangle2D currentCellRect = ctx.getCellRect();
                        final Rectangle2D minCellRect = ctx.getCellRect(fStaticMinColumn);
                        final Rectangle2D maxCellRect = ctx.getCellRect(fStaticMaxColumn);

                        final double designMinStringWidth = g2d.getFont().getStringBounds(designMinText, g2d.getFontRenderContext()).getWidth();
                        final double designMaxStringWidth = g2d.getFont().getStringBounds(designMaxText, g2d.getFontRenderContext()).getWidth();
                        // Start positions: the max text ends 3 px left of this cell, and the min
                        // text ends 3 px left of that. For a cell at x=300 with texts 40 and 30 px
                        // wide, max starts at 257 and min at 224.
                        final double xDesignMaxInitial = currentCellRect.getX() - 3.0 - designMaxStringWidth;
                        final double xDesignMinInitial = xDesignMaxInitial - 3.0 - designMinStringWidth;
                        // End positions right-align each text inside its static column.
                        final double xDesignMinFinal = minCellRect.getX() + minCellRect.getWidth() - designMinStringWidth;
                        final double xDesignMaxFinal = maxCellRect.getX() + maxCellRect.getWidth() - designMaxStringWidth;
                        // Linear interpolation by phase: 0 gives the start and 1 the end. With min
                        // starting at 224 and ending at 150, phase 0.5 puts it at 224 - 74 * 0.5 =
                        // 187.
                        final double xDesignMin = xDesignMinInitial - (xDesignMinInitial - xDesignMinFinal) * fDesignRangeComputation.getPhase();
                        final double xDesignMax = xDesignMaxInitial - (xDesignMaxInitial - xDesignMaxFinal) * fDesignRangeComputation.getPhase();

                        g2d.setColor(secondaryDecoration);

                        // Vertically center text baseline
                        final FontMetrics fontMetrics = g2d.getFontMetrics();
                        // Spare line height is split evenly above and below the text. For example,
                        // line height 20, ascent 12 and descent 4 give leading 4, so the baseline
                        // is 12 + 2 = 14 px below the cell top.
                        final int individualLeading =
                                ctx.getLineHeight()
                                        - (fontMetrics.getAscent() + fontMetrics.getDescent());
                        int yTextBaseline = (int) (ctx.getCellRect().getY() + fontMetrics.getAscent() + individualLeading / 2.0);

                        g2d.drawString(
                                designMinText,
                                (float) xDesignMin,
                                yTextBaseline);
                        g2d.drawString(
                                designMaxText,
                                (float) xDesignMax,
                                yTextBaseline);

                    }
                }

                if (fModel.hasVariableNames() && ctx.getValue() != null) {
                    boolean roundingMethodChanged = false;
                    boolean overflowActionChanged = false;

                    if (ctx.getValue() != null) {
                        // Empty cell text means no proposal, and then no badge is shown even if
                        // the rounding or overflow settings changed.
                        final boolean inputsKnown = !ctx.getText().isEmpty();

                        // Each setting is compared with its default using !=. Only changed ones go
                        // into the badge text, as label: value, joined by ", " when both changed.
                        roundingMethodChanged = (fModel.getDefaultRoundingMethod(ctx.getValue()) != fModel.getRoundingMethod(ctx.getValue()));

                        overflowActionChanged = (fModel.getDefaultOverflowAction(ctx.getValue()) != fModel.getOverflowAction(ctx.getValue()));

                        final StringBuilder tooltipText = new StringBuilder();

                        if (roundingMethodChanged) {
                            tooltipText.append(CoderResources.getString("f2f.cell.roundingMethod"));
                            tooltipText.append(": ");
                            tooltipText.append(fModel.getRoundingMethod(ctx.getValue()));
                            if (overflowActionChanged) {
                                tooltipText.append(", ");
                            }
                        }
                        if (overflowActionChanged) {
                            tooltipText.append(CoderResources.getString("f2f.cell.overflowAction"));
                            tooltipText.append(": ");
                            tooltipText.append(fModel.getOverflowAction(ctx.getValue()));
                        }

                        if (inputsKnown && (roundingMethodChanged || overflowActionChanged)) {
                            // The manager keeps components per cell, so the badge is built on the
                            // first paint and reused later; its tooltip text and position stay as
                            // they were at creation.
                            final List components = manager.getComponents(ctx.getRowIndex(), ctx.getColumnIndex());
                            final CellExpansionPopup badge;

                            if (components.isEmpty()) {
                                // The badge sits 6 px right of the end of the cell text.
                                final double buttonXPos = ctx.getCellRect().getX() +
                                        g2d.getFontMetrics().getStringBounds(ctx.getText(), g2d).getWidth() +
                                        6.0;

                                badge = new CellExpansionPopup(
                                        fTable,
                                        ctx.clone(),
                                        buttonXPos,
                                        false,
                                        tooltipText.toString());

                                manager.defineCellComponents(
                                        ctx.getRowIndex(),
                                        ctx.getColumnIndex(),
                                        badge);
                            } else {
                                // Reuse the popup already defined for this cell
                                badge = (CellExpansionPopup) components.get(0);
                            }

                            // Painting the badge is deferred until after the table is painted,
                            // using the g2d of this call.
                            ctx.afterTablePainted(new Runnable() {
                                public void run() {
                                    badge.paint(g2d);
                                }
                            });
                        } else {
                            // Defining the cell with no components drops a badge left from an
                            // earlier paint once neither setting differs or the cell text is
                            // empty.
                            manager.defineCellComponents(ctx.getRowIndex(), ctx.getColumnIndex());
                        }
                    }
                }
            }
        };
    }

    /**
     * One run of the range animation: the formatted min and max for each key, fixed at
     * construction, and a phase moving from 0 towards 1 driven by a Swing timer.
     */
    private class DesignRangeComputation {
        private final Runnable fContinuation;
        private final Map<Variable, String> fDesignMinText;
        private final Map<Variable, String> fDesignMaxText;
        private final Timer fTimer;

        private double fIncrement;
        private double fPhase;

        DesignRangeComputation(List<Variable> keys, Runnable continuation) {
            fContinuation = continuation;
            fDesignMinText = new HashMap<Variable, String>();
            fDesignMaxText = new HashMap<Variable, String>();
            // Steps grow by 10% per tick: 0.05, 0.055, 0.0605 and so on. The phase first reaches 1
            // on the 12th tick, at about 1.069, roughly 360 ms at the 30 ms delay, so the motion
            // speeds up as it goes.
            fIncrement = .05;

            for (Variable key : keys) {
                // The texts come from the proposed type's supported range. formatRangeValue throws
                // off the event dispatch thread, so this constructor must run on it.
                final Range proposedDesignRange = new NumericType(fModel.getProposedType(key)).getSupportedRange();
                fDesignMinText.put(key, RangeColumn.formatRangeValue(proposedDesignRange.getMin()));
                fDesignMaxText.put(key, RangeColumn.formatRangeValue(proposedDesignRange.getMax()));
            }

            fTimer = new Timer(30, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fPhase += fIncrement;
                    fIncrement *= 1.1;

                    // On finishing, the field is cleared only if this run is still the current
                    // one, so a newer animation is not cancelled; the continuation runs after
                    // that.
                    if (fPhase >= 1.0) {
                        fTimer.stop();
                        if (fDesignRangeComputation == DesignRangeComputation.this) {
                            fDesignRangeComputation = null;
                        }
                        fContinuation.run();
                    }

                    // The repaint after clearing the field removes the drawn texts.
                    if (fTable != null) {
                        // Repaint to retrace motion
                        fTable.repaint();
                    }
                }
            });

            fTimer.setRepeats(true);
            fTimer.start();
        }


        String getDesignMinText(Variable key) {
            return fDesignMinText.get(key);
        }

        String getDesignMaxText(Variable key) {
            return fDesignMaxText.get(key);
        }

        double getPhase() {
            return fPhase;
        }
    }
}
