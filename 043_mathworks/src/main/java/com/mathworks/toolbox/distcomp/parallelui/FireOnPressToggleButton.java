package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;

/**
 * A toggle button that will fire immediately on a mouse press rather than on
 * a click.
 */
class FireOnPressToggleButton extends MJToggleButton
{
    FireOnPressToggleButton( final Action action )
    {
        super( action );
        addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed( final MouseEvent event )
            {
                // Popup triggers and their precursors do not fire, so a context-menu press leaves
                // the action untouched.
                if ( !event.isPopupTrigger() && !MJUtilities.isPopupPrecursor( event ) )
                {
                    // Calls the superclass directly because this class's override drops every
                    // event, including click-driven ones.
                    FireOnPressToggleButton.super.fireActionPerformed( new ActionEvent( FireOnPressToggleButton.this,
                        ActionEvent.ACTION_PERFORMED, getActionCommand(), event.getModifiers() ) );
                }
            }
        } );
    }
    
    /**
     * Don't fire.  The action is triggered by mouse press.
     */
    @Override
    protected void fireActionPerformed( final ActionEvent event )
    {
        // Ignore.
    }
}
