/*
 * Supplies the toolstrip "layout" section, whose four tools each switch the graph manager to a
 * different layout. configure registers an action under each tool name, but only when the section
 * is enabled. customize places the same four names in a fixed section, with a separator between
 * the horizontal/vertical pair and the balloon/force pair. The tool names link the two calls.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.menus;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.slproject.extensions.dependency.GUI.util.toolstrip.DependencyToolstripFactory;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactories;
import com.mathworks.toolbox.slproject.project.util.graph.layouts.LayoutFactory;
import com.mathworks.toolbox.slproject.project.util.graph.management.GraphManager;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSTabConfiguration.SectionLayoutType;
import com.mathworks.toolstrip.factory.TSTabConfiguration.ToolParameters;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Toolstrip section for graph layout-related actions. This section provides
 * tools for different graph layout types.
 */
public class GraphLayoutSection implements DependencyToolstripFactory.Section
{
    // Tool and section names
    private static final String SECTION = "layout";
    /**
     * These tool names must match between configure and customize; a name used in only one of them
     * gives a tool with no action or an action with no placement.
     */
    private static final String HORIZONTAL = "graph_horizontal";
    private static final String VERTICAL = "graph_vertical";
    private static final String BALLOON = "graph_balloon";
    private static final String FORCE = "graph_fruchterman_reingold";

    /**
     * Receives each layout change made by the section's actions.
     */
    private final GraphManager<?, ?> fGraphManager;

    /**
     * Constructor for the toolstrip layout section.
     *
     * @param graphManager graph manager for the graph view the toolstrip
     *                     represents
     */
    public GraphLayoutSection( final GraphManager<?, ?> graphManager )
    {
        fGraphManager = graphManager;
    }

    @Override
    public void configure( final TSToolSet toolSet, final boolean enabled )
    {
        // When disabled, no actions are registered, although customize still lays out the four
        // tools.
        if ( enabled )
        {
            // Tool actions
            toolSet.configureAndAdd( HORIZONTAL, createLayoutAction(
                LayoutFactories.HORIZONTAL ) );
            toolSet.configureAndAdd( VERTICAL, createLayoutAction(
                LayoutFactories.VERTICAL ) );
            toolSet.configureAndAdd( BALLOON, createLayoutAction(
                LayoutFactories.BALLOON ) );
            toolSet.configureAndAdd( FORCE, createLayoutAction(
                LayoutFactories.FRUCHTERMAN_REINGOLD ) );
        }
    }

    @Override
    public void customize( final TSTabConfiguration configuration )
    {
        configuration.addSection( SECTION, null, SectionLayoutType.FIXED );
        configuration.addTool( SECTION, new ToolParameters( HORIZONTAL ) );
        configuration.addTool( SECTION, new ToolParameters( VERTICAL ) );
        // Separates the two directional layouts from the balloon and force layouts.
        configuration.addSeparator( SECTION );
        configuration.addTool( SECTION, new ToolParameters( BALLOON ) );
        configuration.addTool( SECTION, new ToolParameters( FORCE ) );
    }

    /**
     * Creates a new action which changes the graph layout.
     *
     * @param layout new graph layout
     * @return action which changes the graph layout
     */
    private Action createLayoutAction( final LayoutFactory layout )
    {
        // The action's label comes from the layout's toString. The captured layout is applied each
        // time the action fires, so repeating an action re-applies the same layout.
        return new MJAbstractAction( layout.toString() )
        {
            @Override
            public void actionPerformed( final ActionEvent event )
            {
                fGraphManager.setLayout( layout );
            }
        };
    }
}
