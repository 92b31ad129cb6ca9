package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.decorations.DecorationRegistry;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyResources;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.DisabledToolDecorator;
import com.mathworks.toolbox.slproject.project.util.graph.components.ComponentVisualizationViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.DecoratingGraphViewer;
import com.mathworks.toolbox.slproject.project.util.graph.decorations.Decoration;
import com.mathworks.toolbox.slproject.project.util.graph.mouse.ZoomActions;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListItem;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.components.popups.PopupList;
import com.mathworks.toolstrip.factory.TSFactory;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import edu.uci.ics.jung.visualization.picking.PickedState;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.DefaultListModel;

/**
 * Toolstrip section for the graph view actions. This section handles zooming,
 * expanding/collapsing, and vertex highlighting.
 */
public class GraphViewSection implements DependencyToolstripFactory.Section
{
    // Tool and section names
    private static final String SECTION = "view";
    /**
     * ZOOM, HIGHLIGHTING and EXPAND are the tools placed in customize. The other names identify
     * actions that their lists use.
     */
    private static final String ZOOM = "graph_zoom";
    private static final String HIGHLIGHTING = "graph_highlighting";
    private static final String EXPAND = "graph_expand";
    private static final String ZOOM_IN = "graph_zoom_in";
    private static final String ZOOM_OUT = "graph_zoom_out";
    private static final String ZOOM_ALL = "graph_zoom_all";
    private static final String ZOOM_SELECTION = "graph_zoom_selected";
    private static final String EXPAND_ALL = "graph_expand_all";
    private static final String COLLAPSE_ALL = "graph_collapse_all";
    private static final String EXPAND_SELECTED = "graph_expand_selected";
    private static final String COLLAPSE_SELECTED = "graph_collapse_selected";

    // Dependency graph viewers
    private final ComponentVisualizationViewer<DependencyVertex, ?, ?> fViewer;
    private final DecoratingGraphViewer<DependencyVertex, ?> fDecoratingViewer;

    private final DecorationRegistry fRegistry;
    private final ZoomActions<DependencyVertex> fActions;

    /**
     * Constructor for the toolstrip view section.
     *
     * @param viewer graph viewer contained in this canvas
     * @param decorator graph viewer capable of decorating its vertices
     * @param registry registry of the available decorations
     */
    public GraphViewSection( final ComponentVisualizationViewer<DependencyVertex, ?, ?> viewer,
                             final DecoratingGraphViewer<DependencyVertex, ?> decorator,
                             final DecorationRegistry registry )
    {
        fViewer = viewer;
        fDecoratingViewer = decorator;
        fRegistry = registry;
        fActions = new ZoomActions<DependencyVertex>( fViewer );
    }

    @Override
    public void configure( final TSToolSet toolSet, final boolean enabled )
    {
        // When disabled, no actions or list decorators are registered, and only HIGHLIGHTING gets
        // a disabled-style decorator.
        if ( enabled )
        {
            // Tool actions
            toolSet.configureAndAdd( ZOOM, fActions.createZoomAllAction() );
            // The ZOOM tool registered above and ZOOM_ALL both get a zoom-all action, so clicking
            // the tool itself zooms to the whole graph.
            toolSet.configureAndAdd( ZOOM_IN, fActions.createZoomInAction() );
            toolSet.configureAndAdd( ZOOM_OUT, fActions.createZoomOutAction() );
            toolSet.configureAndAdd( ZOOM_ALL, fActions.createZoomAllAction() );
            toolSet.configureAndAdd( ZOOM_SELECTION, fActions.createZoomSelectionAction() );

            // EXPAND gets the same expand-all behaviour as EXPAND_ALL.
            toolSet.configureAndAdd( EXPAND, createExpandAction(true) );
            toolSet.configureAndAdd( EXPAND_ALL, createExpandAction( true ) );
            toolSet.configureAndAdd( COLLAPSE_ALL, createExpandAction( false ) );
            toolSet.configureAndAdd( EXPAND_SELECTED, createExpandSelectedAction( true ) );
            toolSet.configureAndAdd( COLLAPSE_SELECTED, createExpandSelectedAction( false ) );

            // List decorators
            toolSet.addListDecorator( ZOOM, createZoomListDecorator() );
            // HIGHLIGHTING has no action of its own; its list is filled entirely by this decorator
            // from the registry.
            toolSet.addListDecorator( HIGHLIGHTING, createHighlightingListDecorator() );
            toolSet.addListDecorator( EXPAND, createExpandListDecorator() );
        }
        else
        {
            // Add a disabled style decorator if the graph is disabled
            toolSet.addDecorator( HIGHLIGHTING, new DisabledToolDecorator() );
        }
    }

    @Override
    public void customize( final TSTabConfiguration configuration )
    {
        // Add the section and tools
        configuration.addSection( SECTION, null,
            TSTabConfiguration.SectionLayoutType.FIXED );
        // Only the zoom tool is oriented vertically; the other tools use the default parameters.
        configuration.addTool( SECTION,
            new TSTabConfiguration.ToolParameters( ZOOM )
                .setOrientation( ButtonOrientation.VERTICAL ) );

        configuration.addSeparator( SECTION );
        configuration.addTool( SECTION,
            new TSTabConfiguration.ToolParameters( HIGHLIGHTING ) );
        configuration.addTool( SECTION,
            new TSTabConfiguration.ToolParameters( EXPAND ) );
    }

    /**
     * Creates a list decorator for the zoom action.
     *
     * @return zoom menu list decorator
     */
    private TSToolSet.ListDecorator createZoomListDecorator()
    {
        return new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList( final PopupList list )
            {
                // The code assumes a DefaultListModel with zoom-to-selection at index 1. If the
                // list order changes, a different item is toggled or the cast fails.
                final DefaultListModel model = (DefaultListModel)list.getModel();

                // Enable/Disable the "Zoom to selection" list item based on
                // the current selection
                final ListItem zoomSelected = (ListItem) model.getElementAt( 1 );
                setEnabledOnSelection( zoomSelected );
            }
        };
    }

    /**
     * Creates a list decorator for the project vertex highlighting action.
     *
     * @return highlighting menu list decorator
     */
    private TSToolSet.ListDecorator createHighlightingListDecorator()
    {
        return new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList( final PopupList list )
            {
                // Add each of the decoration actions to the menu list
                final DefaultListModel<ListItem> model = (DefaultListModel<ListItem>)list.getModel();

                // Project decorations are added first without a header, then a labels header, then
                // the label decorations.
                final Map<String, String> projectDecorations = fRegistry.getProjectDecorations();
                addDecorationActions( model, projectDecorations );

                // Add the label decorations under their own header
                model.addElement(
                    ListItem.newHeader( DependencyResources.getString( "toolstrip.decoration.labels" ) ) );
                final Map<String, String> labelDecorations = fRegistry.getLabelDecorations();
                addDecorationActions( model, labelDecorations );
            }
        };
    }

    /**
     * Adds the decoration actions defined by the specified decoration IDs and
     * names to the list model.
     *
     * @param model       list model
     * @param decorations identifiers and names of the decorations to add
     */
    private void addDecorationActions( final DefaultListModel<ListItem> model,
                                       final Map<String, String> decorations )
    {
        // Items are added in the map's entry iteration order.
        for ( final Map.Entry<String, String> decoration : decorations.entrySet() )
        {
            final Action action = createDecorationAction(
                decoration.getKey(), decoration.getValue() );
            model.addElement( TSFactory.createListItemFromAction(
                action, ListStyle.TEXT_ONLY ) );
        }
    }

    /**
     * Creates a new action which will change to the display decorated by the
     * specified display decoration.
     *
     * @param uuid identifier of the decoration
     * @param name name associated with the decoration
     */
    private Action createDecorationAction( final String uuid,
                                           final String name )
    {
        // The decoration is looked up by uuid each time the action runs, not when the menu is
        // built.
        return new MJAbstractAction( name )
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                // Switch the decorator to the correct value
                final Decoration decoration = fRegistry.getDecoration( uuid );
                fDecoratingViewer.setVertexFillPaintDecoration( decoration );
            }
        };
    }

    /**
     * Creates an expand action for the specified direction.
     *
     * @param expand expansion direction (true for expand, false for collapse)
     */
    private Action createExpandAction( final boolean expand )
    {
        return new MJAbstractAction()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                // This applies to every vertex in the current graph; true expands them and false
                // collapses them.
                final Collection<DependencyVertex> vertices = fViewer.getGraphLayout().getGraph().getVertices();
                fViewer.getRenderContext().getVertexExpansionState().pick(
                    vertices, expand );
            }
        };
    }

    /**
     * Creates an expand action for the specified direction that applies to only
     * the selected vertices.
     *
     * @param expand expansion direction (true for expand, false for collapse)
     */
    private Action createExpandSelectedAction( final boolean expand )
    {
        return new MJAbstractAction()
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                // This applies only to the vertices picked when the action runs.
                final PickedState<DependencyVertex> state = fViewer.getRenderContext().getPickedVertexState();
                final Set<DependencyVertex> vertices = state.getPicked();
                fViewer.getRenderContext().getVertexExpansionState().pick(
                    vertices, expand );
            }
        };
    }

    /**
     * Creates a list decorator for the vertex expand action.
     *
     * @return expand menu list decorator
     */
    private TSToolSet.ListDecorator createExpandListDecorator()
    {
        return new TSToolSet.ListDecorator()
        {
            @Override
            public void decorateList( final PopupList list )
            {
                // The code assumes expand-selected is at index 2 and collapse-selected at index 3.
                // Reordering the expand list items would toggle the wrong items.
                final DefaultListModel model = ( DefaultListModel )list.getModel();

                // Enable/Disable the "Expand/Collapse selection list items"
                // based on the current selection.
                final ListItem expandSelected = ( ListItem )model.getElementAt( 2 );
                setEnabledOnSelection( expandSelected );

                final ListItem collapseSelected = ( ListItem )model.getElementAt( 3 );
                setEnabledOnSelection( collapseSelected );
            }
        };
    }

    /**
     * Sets a ListItem to be enabled only if the dependency graph has an active
     * selection of vertices.
     *
     * @param item toolstrip list item
     */
    private void setEnabledOnSelection( final ListItem item )
    {
        // The selection is read from the decorating viewer's component when the decorator runs, so
        // the enabled state reflects the pick at that moment.
        final PickedState<DependencyVertex> pickedState = fDecoratingViewer.getComponent().getPickedVertexState();
        final Collection<DependencyVertex> picked = pickedState.getPicked();
        final boolean hasSelection = !picked.isEmpty();

        item.setAttribute( ListItem.ENABLED_STATE, hasSelection );
    }
}
