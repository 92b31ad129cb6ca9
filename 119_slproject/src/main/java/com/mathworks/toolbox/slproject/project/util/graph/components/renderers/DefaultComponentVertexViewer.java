/*
 * Interactive vertex view for the component graph. It adds real Swing children and mouse handling
 * to the shared vertex base, and writes every user action back into state held by the render
 * context rather than into itself. Presses on the vertex or its list update the picked-vertex
 * group. Drags either move every picked vertex in the layout or resize the expanded list. The
 * expand button and scroll bar write expansion and scroll position into the context's per-vertex
 * groups. fMouseDown, fResizing, fDragging and fInitialHeight carry a gesture from press, through
 * drags, to release, which clears both flags.
 */
package com.mathworks.toolbox.slproject.project.util.graph.components.renderers;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.util.graph.util.DataGroup;
import com.mathworks.toolbox.slproject.project.util.graph.util.PickedGroup;

import edu.uci.ics.jung.visualization.MultiLayerTransformer;
import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;

/**
 * A class that provides component rendering for the graph display. User interaction
 * is automatically hooked up by the class.
 */
@ThreadCheck(access = OnlyEDT.class)
public class DefaultComponentVertexViewer<V, E, C> extends DefaultComponentVertex<V, E, C> {

    /**
     * Passed to the base class as this view's opacity; the non-interactive renderer passes 0.75
     * instead.
     */
    private static final float COMPONENT_OPACITY = 0.9f;
    
    /**
     * Height in pixels of the strip at the bottom of the vertex where a press starts a resize
     * instead of a move.
     */
    private static final int RESIZE_REGION = 5;
    /**
     * A dragged height below this collapses the vertex instead of being stored as its expanded
     * height.
     */
    private static final int MINIMUM_HEIGHT = 20;

    // Stores whether things are being dragged.
    private boolean fDragging = false;
    /**
     * Set by a press in the resize strip and cleared on release; while it is set, drags change the
     * height instead of moving vertices.
     */
    private boolean fResizing = false;
    
    // Stores things used during dragging
    private int fInitialHeight = 0;
    /**
     * Point of the last press, moved forward after each move-drag so that each drag adds only the
     * step since the previous event; drags are ignored while it is still null.
     */
    private Point fMouseDown = null;
    
    /**
     * Creates a vertex renderer that also listens for and responds to user interactions and edits the
     * vertex information appropriately.
     */
    public DefaultComponentVertexViewer() {
        super(COMPONENT_OPACITY);
        // Registration makes Swing query getToolTipText for this component.
        ToolTipManager.sharedInstance().registerComponent(this);
        // createList installs the same handlers on the list, so presses over the list also select
        // and drag this vertex.
        setupMouseEvents(this);
        setName("ComponentVertexViewer");
    }
    
    @Override
    protected MJButton createButton() {
        // The button toggles whether the current vertex is in the context's expansion group, so
        // two presses return it to where it started.
        final MJButton button = new MJButton();
        button.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    final PickedState<V> selection = fContext.getVertexExpansionState();
                    selection.pick(fVertex, !selection.isPicked(fVertex));
                }
        });
        button.setName("ExpandButton");
        return button;
    }
    
    @Override
    protected JLabel createLabel() {
        final JLabel label = new JLabel();
        label.setName("VertexLabel");
        return label;
    }
    
    @Override
    protected JList<C> createList(final ListModel<C> componentModel) {
        final JList<C> list = new JList<C>(componentModel) {
            @Override
            public String getToolTipText(final MouseEvent e) {
                // The row under the mouse is mapped to its model element, and that element is
                // passed to the context's component tooltip transformer.
                final int index = getUI().locationToIndex(this, e.getPoint());
                final Object element = getModel().getElementAt(index);
                return fContext.getComponentTooltipTransformer().transform((C) element);
            }
        };
        list.setName("ComponentList");
        setupMouseEvents(list);
        return list;
    }
    
    @Override
    protected JScrollPane createScrollPane(final JComponent contents) {
        final JScrollPane scrollPane = new JScrollPane(contents);
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        
        // Write any interaction back to the model
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(final AdjustmentEvent e) {
                // Only a visible scroll pane writes its position, so value changes made while it
                // is hidden are not stored as the vertex's scroll height.
                if (scrollPane.isVisible()) {
                    final int value = e.getValue();
                    fContext.getVertexExpansionScrollHeight().setValue(fVertex, value);
                }
            }
        });
        return scrollPane;        
    }
    
    @Override
    public String getToolTipText() {
        return fContext.getVertexTooltipTransformer().transform(fVertex);
    }

    private void setupMouseEvents(final JComponent component) {
        
        component.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mousePressed(final MouseEvent e) {
                // Recorded for every press, popup presses included, as the start point for any
                // following drag.
                fMouseDown = e.getPoint();
                if (e.isPopupTrigger()) {
                    prepareForPopup(fVertex);
                } else if (isSelectionTrigger(e)) {
                    final PickedGroup<V> selection = fContext.getPickedVertexState();
                    final boolean selected = selection.isPicked(fVertex);
                    if (e.isControlDown() || e.isShiftDown()) {
                        // With Ctrl or Shift down, only this vertex is toggled and the rest of the
                        // selection is left as it is.
                        selection.pick(fVertex, !selected);
                    } else {
                        // Without a modifier, an already selected vertex keeps the rest of the
                        // selection so a drag moves the whole group; mouseReleased narrows it to
                        // this vertex if no drag happened.
                        if (!selected) {
                            selection.clear();
                        }
                        selection.pick(fVertex, true);
                    }
                    
                    // Resizing starts from the current list height when the vertex is expanded, or
                    // from zero when it is collapsed, so dragging down from a collapsed vertex
                    // expands it by the distance dragged.
                    if (isResizeTrigger(e)) {
                        fResizing = true;
                        if (fContext.getVertexExpansionState().isPicked(fVertex)) {
                            fInitialHeight = fScrollPane.getHeight();
                        } else {
                            fInitialHeight = 0;
                        }
                    }
                }
            }
            
            @Override
            public void mouseReleased(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    prepareForPopup(fVertex);
                } else if (isSelectionTrigger(e) && !fDragging && !e.isControlDown() && !e.isShiftDown()) {
                    // A plain click leaves only this vertex selected
                    fContext.getPickedVertexState().setPicked(Arrays.asList(fVertex));
                }
                // Both flags are reset on every release, popup triggers included.
                fResizing = false;
                fDragging = false;
            }
            
            @Override
            public void mouseExited(final MouseEvent e) {
                // Restores the cursor that a hover over the resize strip may have changed.
                setCursor(Cursor.getDefaultCursor());
            }
        });
        
        component.addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(final MouseEvent e) {
                if (isResizeTrigger(e)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }
            
            @Override
            public void mouseDragged(final MouseEvent e) {
                if (isSelectionTrigger(e) && fMouseDown != null) {
                    setSize(0, 0);
                    if (fResizing) {
                        final PickedGroup<V> expandedState = fContext.getVertexExpansionState();
                        final DataGroup<V, Integer> expandedHeight = fContext.getVertexExpansionHeight();
                        // Example: a collapsed vertex starts at 0; dragging 30 pixels down gives
                        // 30, which is at least 20, so 30 is stored and the vertex expands;
                        // dragging only 15 falls below the minimum, which collapses the vertex if
                        // it is expanded and leaves the stored height unchanged.
                        final int offset = e.getY() - fMouseDown.y;
                        final int newHeight = fInitialHeight + offset;
                        
                        final boolean expanded = expandedState.isPicked(fVertex);
                        if (newHeight < MINIMUM_HEIGHT) {
                            if (expanded) {
                                expandedState.pick(fVertex, false);
                            }
                        } else {
                            expandedHeight.setValue(fVertex, newHeight);
                            if (!expanded) {
                                expandedState.pick(fVertex, true);
                            }
                        }
                    } else {
                        fDragging = true;
                        final MultiLayerTransformer transformer = fContext.getMultiLayerTransformer();
                        // Both points are mapped back from view to layout coordinates, so the
                        // offset is in layout units whatever the zoom or pan.
                        final Point2D p1 = transformer.inverseTransform(fMouseDown);
                        final Point2D p2 = transformer.inverseTransform(e.getPoint());

                        final double dx = p2.getX() - p1.getX();
                        final double dy = p2.getY() - p1.getY();

                        // Every picked vertex moves by the same offset, so the whole selection
                        // travels together; a vertex with no layout location is skipped.
                        for (final V vertex : fContext.getPickedVertexState().getPicked()) {
                            final Point2D location = fLayout.transform(vertex);
                            if (location != null) {
                                location.setLocation(location.getX() + dx, location.getY() + dy);
                                fLayout.setLocation(vertex, location);
                            }
                        }

                        // Moving the start point makes the next step incremental: events at y 100,
                        // 104 and 110 give steps of 4 and then 6, not 4 and then 10.
                        fMouseDown = e.getPoint();
                    }
                }
            }
        });
    }

    private void prepareForPopup(final V vertex) {
        final PickedGroup<V> selection = fContext.getPickedVertexState();
        // A right-click on a selected vertex keeps the multi-selection for the popup; on an
        // unselected vertex it selects only that vertex.
        if (!selection.isPicked(vertex)) {
            selection.setPicked(Arrays.asList(vertex));
        }
    }

    private static boolean isSelectionTrigger(final MouseEvent e) {
        // True while the left button is part of the event's modifiers, which holds for presses,
        // releases and drags.
        return (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
    }
    
    private boolean isResizeTrigger(final MouseEvent e) {
        // Only events on the vertex itself count, not those from the list, and only while the
        // expand button is shown; for a height of 100, only y values of 96 and above qualify.
        return e.getComponent() == this && fExpandButton.isVisible() &&
               e.getY() > getHeight() - RESIZE_REGION;
    }
}
