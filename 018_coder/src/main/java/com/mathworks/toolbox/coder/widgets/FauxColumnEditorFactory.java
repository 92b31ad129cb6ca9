package com.mathworks.toolbox.coder.widgets;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePainter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;

/**
 * PropertyTableCellEditorFactory implementation for FauxColumnGroupDecorator.
 * This provides a factory that generates multiple cell editor widgets (one for each faux column),
 * where each cell editor is activated based on the current hover position.
 */
public class FauxColumnEditorFactory<T> implements PropertyTableCellEditorFactory<T> {
    // Wrapped MultiPropertyTableCellEditorFactory object
    private final MultiPropertyTableCellEditorFactory<T> fEditorFactoryImpl;

    // Supplies the coordinates of the currently hovered faux cell
    private final ReturnRunnable<FauxColumnGroupDecorator.FauxCoordinates> fHoverResolver;

    // The layout used by the FauxColumnGroupDecorator. This is used to composite all of the wrapped widgets
    private final ReturnRunnable<FauxColumnLayout> fLayoutResolver;

    /**
     * The resolvers read the decorator each time they are run, so every new editor sees the
     * current hover position and layout, not those at construction.
     */
    public FauxColumnEditorFactory(final MultiPropertyTableCellEditorFactory<T> editorFactoryImpl,
                                   final FauxColumnGroupDecorator<T> decorator) {
        this(editorFactoryImpl, new ReturnRunnable<FauxColumnGroupDecorator.FauxCoordinates>() {
            @Override
            public FauxColumnGroupDecorator.FauxCoordinates run() {
                return decorator.getLastHovered();
            }
        }, new ReturnRunnable<FauxColumnLayout>() {
            @Override
            public FauxColumnLayout run() {
                return decorator.getFauxColumnLayout();
            }
        });
    }
    
    /**
     * With a fixed layout no hover is ever reported, so a composite editor always activates all of
     * its child editors.
     */
    public FauxColumnEditorFactory(final MultiPropertyTableCellEditorFactory<T> editorFactoryImpl,
                                   final FauxColumnLayout layout) {
        this(editorFactoryImpl, new ReturnRunnable<FauxColumnGroupDecorator.FauxCoordinates>() {
            @Override
            public FauxColumnGroupDecorator.FauxCoordinates run() {
                return null;
            }
        }, new ReturnRunnable<FauxColumnLayout>() {
            @Override
            public FauxColumnLayout run() {
                return layout;
            }
        });
    }

    /**
     * Private constructor that accepts a FauxCoordinates resolver (to return the current selected faux column)
     * and a FauxColumnLayout resolver (to return the layout for laying out the composite widget)
     * @param editorFactoryImpl The underlying MultiPropertyTableCellEditorFactory object
     * @param hoverResolver A resolver which will provide indices to the underlying currently selected column
     * @param layoutResolver A resolver which will provide the layout
     */
    private FauxColumnEditorFactory(MultiPropertyTableCellEditorFactory<T> editorFactoryImpl,
                                    ReturnRunnable<FauxColumnGroupDecorator.FauxCoordinates> hoverResolver,
                                    ReturnRunnable<FauxColumnLayout> layoutResolver) {
        fEditorFactoryImpl = editorFactoryImpl;
        fHoverResolver = hoverResolver;
        fLayoutResolver = layoutResolver;
    }

    @Override
    public PropertyTableCellEditor<T> createWidget(PropertyTable<T> table, int row, int col, T value) {
        // The list order defines each editor's faux index: editor i is placed in layout rectangle
        // i and is the one activated when faux cell i was hovered.
        List<PropertyTableCellEditor<T>> editorList = fEditorFactoryImpl.createMultipleWidgets(table, row, col, value);
        PropertyTableCellEditor<T> result = null;
        // A single editor is returned without a composite wrapper. An empty list leaves the result
        // null.
        if (editorList.size() == 1) {
            result = editorList.get(0);
        } else if (editorList.size() > 1) {
            // The hover resolver may return null, either because nothing has been hovered or
            // because the decorator discarded stale hover state.
            FauxColumnGroupDecorator.FauxCoordinates coords = fHoverResolver.run();
            // The hover only counts if it lies in this exact cell. Otherwise -1 tells the
            // composite to activate every child editor.
            int hovered = coords != null &&
                          coords.getRowIndex() == row &&
                          coords.getColIndex() == col ? coords.getFauxIndex() : -1;
            result = new CompositeCellEditor(editorList, hovered);
        }
        
        return result;
    }
    
    /**
     * Composite cell editor which wraps multiple cell editors.
     *
     * Activation is delegated to the cell editor that was hovered at the time
     * the composite cell editor is constructed; if none was hovered, all of
     * the cell editors are activated.
     *
     * The other cell editor operations are run on all of the wrapped editors.
     * Component layout is handled by a special JPanel instance which
     * distributes widths amongst the child editors.
     */
    private class CompositeCellEditor implements PropertyTableCellEditor<T> {
        // Editors wrapped by this object
        private final List<PropertyTableCellEditor<T>> fEditors;

        // Component which will be returned to the property table
        private final MJPanel fComponent;

        // Which editor component will be activated
        private final int fHoverIndex;

        CompositeCellEditor(List<PropertyTableCellEditor<T>> editors, int hoverIndex) {
            // The editors are copied, so later changes to the caller's list do not affect this
            // composite.
            fEditors = new LinkedList<PropertyTableCellEditor<T>>(editors);
            fHoverIndex = hoverIndex;
            // Overriding doLayout without calling super bypasses the panel's layout manager, so
            // only this placement applies.
            fComponent = new MJPanel() {
                // Painter used to obtain the grid line width between faux cells
                private final PropertyTablePainter<T> fPainter = FauxColumnGroupDecorator.createPlatformPropertyTablePainter();

                @Override
                public void doLayout() {
                    // The layout is resolved on every layout pass and is computed in the panel's
                    // own coordinates. It uses the editor count, so it matches the faux rectangles
                    // the decorator paints for the same number of fields.
                    final List<Rectangle2D> layout =
                            fLayoutResolver.run().layoutFauxCells(fEditors.size(), new Rectangle(0, 0, getWidth(), getHeight()));
                    // Every child after the first is shifted right and narrowed by the grid line
                    // width. This leaves room for the gridline the renderer paints at the left
                    // edge of each later faux cell. Example: width 300, 3 editors, even layout,
                    // line width 1 gives bounds x=0 w=100, x=101 w=99, x=201 w=99.
                    int offset = 0;
                    final Component[] children = getComponents();
                    for (int i = 0; i < layout.size(); ++i) {
                        // Layout rectangles without a matching child are skipped. Children are
                        // added in fEditors order, so child i pairs with rectangle i.
                        if (i < children.length) {
                            final Rectangle2D rect = layout.get(i);
                            final Rectangle bounds = new Rectangle((int) (offset + rect.getX()),
                                                                   (int) rect.getY(),
                                                                   (int) (rect.getWidth() - offset),
                                                                   (int) rect.getHeight());
                            children[i].setBounds(bounds);
                            offset = fPainter.getGridLineWidth();
                        }
                    }
                }
            };
            for (final PropertyTableCellEditor<T> editor : fEditors) {
                fComponent.add(editor.getComponent());
            }
        }

        @Override
        public void loadData(final Object value, final String displayedText) {
            runOnAllEditors(new ParameterRunnable<PropertyTableCellEditor<T>>() {
                @Override
                public void run(final PropertyTableCellEditor<T> e) {
                    e.loadData(value, displayedText);
                }
            });
        }

        @Override
        public void commitData() {
            runOnAllEditors(new ParameterRunnable<PropertyTableCellEditor<T>>() {
                @Override
                public void run(final PropertyTableCellEditor<T> e) {
                e.commitData();
                }
            });
        }

        @Override
        public JComponent getComponent() {
            // Each wrapped editor's getComponent is still invoked, but the result is discarded.
            // The children were already added to fComponent in the constructor.
            runOnAllEditors(new ParameterRunnable<PropertyTableCellEditor<T>>() {
                @Override
                public void run(final PropertyTableCellEditor<T> e) {
                    e.getComponent();
                }
            });
            return fComponent;
        }

        @Override
        public void activate() {
            // -1 means no faux cell of this cell was hovered when the composite was built.
            if (fHoverIndex == -1) {
                // No faux cell of this cell was hovered, so activate all child editors
                runOnAllEditors(new ParameterRunnable<PropertyTableCellEditor<T>>() {
                    @Override
                    public void run(final PropertyTableCellEditor<T> e) {
                        e.activate();
                    }
                });
            } else {
                // Only activate the cell editor of the hovered faux cell
                fEditors.get(fHoverIndex).activate();
            }
        }

        @Override
        public void dispose() {
            runOnAllEditors(new ParameterRunnable<PropertyTableCellEditor<T>>() {
                @Override
                public void run(final PropertyTableCellEditor<T> e) {
                    e.dispose();
                }
            });
        }

        /**
         * Editors are visited in list order, which is the same order as the faux cells.
         */
        private void runOnAllEditors(ParameterRunnable<PropertyTableCellEditor<T>> runnable) {
            for (PropertyTableCellEditor<T> e : fEditors) {
                runnable.run(e);
            }
        }
    }
    
    /**
     * MultiPropertyTableCellEditorFactory factory which allows for multiple cell editors
     * to be embedded within a single cell
     */
    public static abstract class MultiPropertyTableCellEditorFactory<T> implements PropertyTableCellEditorFactory<T> {
        /**
         * Creates a list of cell editor widget to be laid out within a single cell
         */
        protected List<PropertyTableCellEditor<T>> createMultipleWidgets(PropertyTable<T> table, int row, int col, T value) {
            // By default the list has exactly one element, the editor from createWidget. If
            // createWidget returns null, the list holds a single null, and
            // FauxColumnEditorFactory.createWidget passes that null on. Subclasses override this
            // method to return several editors.
            return Arrays.asList(createWidget(table, row, col, value));
        }

        @Override
        public PropertyTableCellEditor<T> createWidget(PropertyTable<T> table, int row, int col, T value) {
            // Unless this method or createMultipleWidgets is overridden, the factory yields no
            // editor.
            return null;
        }
    }
}
