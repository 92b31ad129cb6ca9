/*
 * Shows a FunctionBrowserModel as a Swing panel and tracks which row the user has selected.
 * Painting, preferred size and hit testing are all handed to the painter, which is passed this
 * browser. When the model changes or the panel is resized, the painter updates and the panel is
 * revalidated and repainted. A press on a label selects a row, and a release on an expander
 * toggles that row's expansion. Both handlers share fSelectedRow, which is kept pointing at the
 * same node when rows shift.
 */
package com.mathworks.toolbox.coder.functionbrowser;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.MulticastChangeListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class FunctionBrowser {

    private final FunctionBrowserModel fModel;
    private final FunctionBrowserPainter fPainter;
    private final MJPanel fComponent;
    private final MulticastChangeListener fSelectionListeners;
    /**
     * Index into the model's rows of the clicked artifact, or -1 when nothing is selected.
     */
    private int fSelectedRow = -1;

    public FunctionBrowser() {
        fModel = new FunctionBrowserModel();
        fPainter = new DefaultFunctionBrowserPainter();
        fSelectionListeners = new MulticastChangeListener();

        fComponent = new MJPanel() {
            @Override
            public void paint(Graphics graphics) {
                fPainter.paint(FunctionBrowser.this, (Graphics2D)graphics);
            }

            @Override
            public Dimension getPreferredSize() {
                return fPainter.getPreferredSize(FunctionBrowser.this);
            }
        };
        // Runs only after fComponent is assigned, so getComponent() is not null while the painter
        // updates. It also lets the painter lay out the initial rows before the first paint or
        // size request.
        fPainter.update(this);

        fModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                fPainter.update(FunctionBrowser.this);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
        fComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // Handle clicking on labels.
                final Point p = e.getPoint();
                final int labelRow = fPainter.getLabelRow(FunctionBrowser.this, p);

                // A return of -1 means the press was not on any label.
                if (labelRow != -1) {
                    final FunctionBrowserNode record = fModel.get(labelRow);

                    // Category header rows have no artifact, so clicking one neither changes the
                    // selection nor notifies listeners.
                    if (record.getArtifact() != null) {
                        // Clicking the already selected row still notifies listeners again.
                        fSelectedRow = labelRow;
                        fComponent.revalidate();
                        fComponent.repaint();

                        fSelectionListeners.stateChanged(new ChangeEvent(FunctionBrowser.this));
                    }
                }
            }

            @Override
            public void mouseReleased(final MouseEvent e) {
                // Handle clicking on expanders.
                final Point p = e.getPoint();
                final int expanderRow = fPainter.getExpanderRow(FunctionBrowser.this, p);

                if (expanderRow != -1) {
                    final FunctionBrowserNode record = fModel.get(expanderRow);
                    // Toggles on release, not press. The model then fires a change, and the
                    // listener above repaints the panel. Rows below the expander shift, so a
                    // selection among them follows its node, and is cleared only when the node
                    // is collapsed away.
                    final FunctionBrowserNode selected = expanderRow < fSelectedRow ? fModel.get(fSelectedRow) : null;
                    // The selected node is captured before toggling, and only when it lies below
                    // the expander. A selection above the expander, or on the expander row itself,
                    // keeps its index unchanged. When nothing is selected, -1 is never greater
                    // than expanderRow, so nothing is captured.
                    fModel.setExpanded(record, !fModel.isExpanded(record));
                    if (selected != null) {
                        fSelectedRow = -1;
                        // The search starts just after the expander, since rows above it do not
                        // move. For example, with the expander at row 2 and the selection at row
                        // 5, expanding three children finds the node at row 8. Matching uses node
                        // equality, not identity.
                        for (int row = expanderRow + 1; row < fModel.getRowCount(); row++) {
                            if (fModel.get(row).equals(selected)) {
                                fSelectedRow = row;
                                break;
                            }
                        }
                        // Listeners are told only when the selection is lost, not when its index
                        // merely shifts.
                        if (fSelectedRow == -1) {
                            fSelectionListeners.stateChanged(new ChangeEvent(FunctionBrowser.this));
                        }
                    }
                }
            }
        });
        // The painter is updated on resize so that its layout matches the new panel size.
        fComponent.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(final ComponentEvent ce) {
                // Update the viewport display.
                fPainter.update(FunctionBrowser.this);
                fComponent.revalidate();
                fComponent.repaint();
            }
        });
    }

    public int getSelectedRow() {
        return fSelectedRow;
    }

    public void addSelectionListener(final ChangeListener selectionListener) {
        fSelectionListeners.addChangeListener(selectionListener);
    }

    public void removeSelectionListener(final ChangeListener selectionListener) {
        fSelectionListeners.removeChangeListener(selectionListener);
    }

    public FunctionBrowserModel getModel() {
        return fModel;
    }

    public JComponent getComponent() {
        return fComponent;
    }
}
