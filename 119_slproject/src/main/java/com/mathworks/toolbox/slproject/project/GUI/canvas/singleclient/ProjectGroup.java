/*
 * Defines the desktop group that hosts the project canvas and keeps, in one static reference, the
 * frame that currently contains the group. The constructor configures the group and installs a
 * help action built with whatever parent frame is known at that moment, possibly null.
 * registerIntoMATLABDesktop adds the group along with a listener whose dock, open, undock and
 * close events redo the frame lookup later on the event thread. updateParentFrameRef does the same
 * lookup immediately, by title.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.HelpAction;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupListener;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Frame;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class ProjectGroup extends DTGroupBase
{
    private static final String GROUP_NAME = "SLProjectGroup";
	/**
	 * Static, so every group instance shares one frame reference. It stays null until a lookup
	 * sets it, and the desktop's result is stored as is.
	 */
	private static final AtomicReference<Frame> PARENT_FRAME_REF = new AtomicReference<Frame>(null);
	private String fTitle;
    
    public ProjectGroup()
    {
    	setGroupName( GROUP_NAME );
        setIsGuest( true );
        setPermitUserFloat( false );
        setPermitUserTile( false );
        setShowSingleEntryDocumentBar( false );
        setAppendDocumentTitle( false );
        setAcceptDefaultViewTab( false );
        
        // Reads the frame reference at construction time, so the help action gets the frame known
        // then, or null before any lookup.
        HelpAction action = new HelpAction( getParentFrame() );
        ContextTargetingManager.setToolName( action, "help" );
        setContextActions( new Action[]{action} );
    }
    
    
    @Override
    public void setTitle( String title )
    {
    	super.setTitle( title );
    }
    
    public void registerIntoMATLABDesktop()
    {
    	Desktop desktop=MatlabDesktopServices.getDesktop();
    	desktop.addGroup(this);
    	desktop.addGroupListener(GROUP_NAME, getDTGroupListener());
    }
    
    public static Frame getParentFrame()
    {
    	return PARENT_FRAME_REF.get();
    }
    
    public static void updateParentFrameRef( String groupTitle )
    {
    	Desktop desktop = MatlabDesktopServices.getDesktop();
		PARENT_FRAME_REF.set( desktop.getFrameContainingGroup( groupTitle ));
    }


	/**
	 * Each group event queues a lookup on the event thread using the event's group title, so the
	 * reference follows the group between frames.
	 */
	private static DTGroupListener getDTGroupListener()
	{
		return new DTGroupAdapter(){
            @Override
            public void groupDocked(DTGroupEvent event) {
            	updateParentFrameRef( event );
            }

            @Override
            public void groupOpened(DTGroupEvent event) {
            	updateParentFrameRef( event );
            }

            @Override
            public void groupUndocked(DTGroupEvent event) {
            	updateParentFrameRef( event );
            }

            @Override
            public void groupClosed(DTGroupEvent event) {
            	updateParentFrameRef( event );
            }
            
            private void updateParentFrameRef( final DTGroupEvent dtGroupEvent  )
            {
            	SwingUtilities.invokeLater( new Runnable(){
					public void run()
					{
						Desktop desktop = MatlabDesktopServices.getDesktop();
						PARENT_FRAME_REF.set( desktop.getFrameContainingGroup( dtGroupEvent.getGroupTitle() ));
					}} );
            }
        };
	}
}
