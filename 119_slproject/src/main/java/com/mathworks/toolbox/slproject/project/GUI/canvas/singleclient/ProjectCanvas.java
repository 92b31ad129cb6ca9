/*
 * Hosts one project view at a time in a desktop client that the user cannot close, undock,
 * maximize or minimize directly. newInstance builds the canvas, adds it and its closing listener
 * to the desktop, registers its group, and subscribes to the project store so that adding or
 * removing projects refreshes the toolstrip. setChild swaps the shown child, points the shared
 * undo delegator at that child's undoable, and retitles both the client and the group. Child title
 * and toolstrip events reach the canvas through the listener returned by getCanvasChildListener. A
 * close is deferred: each top-level project is checked and unloaded on the project executor, then
 * the close is approved or vetoed back on the event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.singleclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChildListener;
import com.mathworks.toolbox.slproject.project.GUI.canvas.SingletonProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.RedoAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.UndoAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripTabManager;
import com.mathworks.toolbox.slproject.project.GUI.dialogs.DirtyFileManagementDialog;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.undo.undoables.UndoableDelagator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.toolstrip.ToolstripTab;
import com.mathworks.toolstrip.factory.ContextTargetingManager;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

/**
 * Create it through newInstance, because the constructor alone does not attach the canvas to the
 * desktop or to the project store.
 */
public class ProjectCanvas extends DTClientBase implements Disposable
{
	private static final String TITLE_BASE_STRING = SlProjectResources.getString( "interface.project.title" );	
	
	/**
	 * Holds the desktop client listeners this canvas added, so removeCanvasFromMATLABDesktop can
	 * detach each one and empty the list. Being copy-on-write, the list is iterated over a
	 * snapshot.
	 */
	private final Collection<DTClientListener> fChildListeners = new CopyOnWriteArrayList<>();

	private final ProjectGroup fGroup;
	/**
	 * Forwards undo and redo to the undoable the current child supplies, so the two actions stay
	 * bound to one object while children change.
	 */
	private final UndoableDelagator fUndoableDelagator = new UndoableDelagator();
	private final UndoAction fUndoAction;
	private final RedoAction fRedoAction;
	private final ProjectToolStripTabManager fTabManager;
	/**
	 * Only refreshes that do not switch tabs go through this executor. Switching refreshes use
	 * invokeLater directly.
	 */
	private final Executor fToolStripUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());
	/**
	 * Disposed in dispose. newInstance adds the component preference manager here.
	 */
	private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<>();
	private final ProjectCanvasChildListener fProjectCanvasChildListener;
	/**
	 * Null until the first setChild. getTitle and the toolstrip refresh treat null as having no
	 * child.
	 */
	private ProjectCanvasChild fCurrentCanvasChild = null;
	private ProjectStore.Listener fProjectStoreListener;
	
	
	private ProjectCanvas(ProjectGroup group)
	{	
		// One handler serves as the error context for the tab manager and for both undo actions,
		// so it must exist before they are built.
		DeferredComponentExceptionHandler handler = new DeferredComponentExceptionHandler(this);
		fTabManager = new CanvasTabManager(handler);
		fUndoAction = new UndoAction(fUndoableDelagator, 1, handler);
		fRedoAction = new RedoAction(fUndoableDelagator, 1, handler);
		
		setName( "ProjectDesktopComponent" );
		setClientName( "SLProject" );
		setMultipleInstances( true );
		setBackground( Color.WHITE );
		fGroup = group;
		setGroup( group );
		setPermitUserClose( false );
		setPermitUserUndock( false );
		setPermitUserMaximize( false );
		setPermitUserMinimize( false );
		setDontReopen( true );
		disableDefaultDragAndDrop();
		setupUndoActions();
		// Runs while fCurrentCanvasChild is still null, so the title is just the base string and
		// the toolstrip is refreshed with no child.
		refreshTitle();
		fTabManager.refreshToolStrip( true, fCurrentCanvasChild );
		setVisible( true );
		
		// A child receives this listener only when the controller adds it. Both callbacks land on
		// refreshTitle or updateToolStrip.
		fProjectCanvasChildListener = new ProjectCanvasChildListener(){

			public void titleChanged()
			{
				refreshTitle();
			}

			public void toolStripsChanged(boolean switchTab)
			{
				updateToolStrip(switchTab);
			}
		};
		
		// Adding or removing any project refreshes the toolstrip without switching tabs. The
		// listener is registered in newInstance and removed in dispose.
		fProjectStoreListener = new AbstractProjectStoreListener(){
			
			public void added(Collection<LoadedProject> projects)
			{
				updateToolStrip(false);
			}
			
			public void removed(Collection<LoadedProject> projects)
			{
				updateToolStrip(false);
			}
		};
	}
	
	/**
	 * Order matters here. The client must be on the desktop before its listener is attached and
	 * before the frame is looked up by title. That lookup works because refreshTitle has already
	 * given the group the same title as the canvas.
	 */
	static ProjectCanvas newInstance( ProjectGroup group )
	{
		ProjectCanvas canvas = new ProjectCanvas( group );
		
		Desktop desktop = MatlabDesktopServices.getDesktop();
		
		desktop.addClient( canvas, canvas.getTitle() );
		DTClientListener clientListener = canvas.createProjectCanvasClientListener();
		canvas.fChildListeners.add( clientListener );
		desktop.addClientListener( canvas, clientListener );
		
		group.registerIntoMATLABDesktop();
		
		ProjectGroup.updateParentFrameRef( canvas.getTitle() );
		
		// The store listener and the preference manager are attached only here, so a canvas built
		// by the constructor alone would never react to store changes.
		SingletonProjectStore.getInstance().addListener( canvas.fProjectStoreListener );
		canvas.fDisposables.add( ComponentPreferenceUtils.manage(canvas) );
		return canvas;
	}
	
	private void disableDefaultDragAndDrop()
	{
		// Rejects every import, so nothing dropped onto the client is accepted through the default
		// transfer handling.
		setTransferHandler( new TransferHandler(){
			@Override
			public boolean canImport( TransferSupport support ) {
				return false;
			}
		} );
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	public String getTitle()
	{
		// For example, a child titled "Files" gives the base string, " - ", then "Files". A null
		// child, or a child with a null title, gives just the base string.
		if ( fCurrentCanvasChild != null &&
				fCurrentCanvasChild.getTitle() != null ) {
			return String.format( "%s - %s", TITLE_BASE_STRING, fCurrentCanvasChild.getTitle() );
		}
		
		return TITLE_BASE_STRING;
	}
	
	@Override
	@ThreadCheck( access = OnlyEDT.class )
	public void dispose()
	{
		// Unsubscribes first, so store events arriving during teardown no longer queue toolstrip
		// refreshes.
		SingletonProjectStore.getInstance().removeListener( fProjectStoreListener );
		fUndoableDelagator.dispose();
		
		for ( Disposable child : fDisposables ) {
			child.dispose();
		}
		
		// Done last. It also detaches the client listeners and disposes the toolstrip tabs.
		removeCanvasFromMATLABDesktop();
	}
	
	@ThreadCheck( access = OnlyEDT.class )
	private void refreshTitle()
	{
		// Client and group get the same string, which newInstance relies on when it looks up the
		// group's frame by the canvas title.
		setTitle( getTitle() );
		fGroup.setTitle( getTitle() );
	}
	
	private void setupUndoActions()
	{
		// Both actions listen to the delegator, so their state follows whichever undoable is
		// current.
		fUndoableDelagator.addListener( fUndoAction );
		fUndoableDelagator.addListener( fRedoAction );
	}

	/**
	 * Called back by CanvasTabManager. It tags both actions with toolstrip names, installs them as
	 * this client's context actions, then updates their state at once so they match the current
	 * undoable.
	 */
	@ThreadCheck( access = OnlyEDT.class )
	private void integrateCanvasUndoInToToolstrip()
	{
		ContextTargetingManager.setToolName( fUndoAction, "undo" );
		ContextTargetingManager.setToolName( fRedoAction, "redo" );
		
		setContextActions( new Action[]{fUndoAction, fRedoAction} );
		
		fUndoAction.onStateChange();
		fRedoAction.onStateChange();
	}

	/**
	 * The runnable reads fCurrentCanvasChild when it runs rather than when it is queued, so a
	 * child swapped in meanwhile is the one refreshed. If the child is null, no refresh happens.
	 */
	private void updateToolStrip( final boolean switchTab )
	{
		final Runnable refresh = new Runnable() {
			public void run()
			{
				ProjectCanvasChild child = fCurrentCanvasChild;
				
				if ( child != null ) {
					fTabManager.refreshToolStrip( switchTab, child );
				}
			}
		};
		
		if( switchTab ) {
			SwingUtilities.invokeLater( refresh );
		} else {
			fToolStripUpdateExecutor.execute( refresh );
		}
	}
	
	/**
	 * canvasChild must be non-null. This method does not add or remove child listeners;
	 * SingleClientProjectCanvasController does that around each call.
	 */
	@ThreadCheck( access = OnlyEDT.class )
	public void setChild( ProjectCanvasChild canvasChild )
	{
		if ( fCurrentCanvasChild != null ) {
			// Removes the old component before the new one is added, so the center region holds
			// only one view.
			remove( fCurrentCanvasChild.getComponent() );
		}
		fCurrentCanvasChild = canvasChild;
		
		JComponent component = canvasChild.getComponent();
		component.setVisible( true );
		setLayout( new BorderLayout() );
		add( component, BorderLayout.CENTER );
		validate();
		repaint();

		fUndoableDelagator.setUndoable( canvasChild.getUndoable() );
		
		refreshTitle();
		fTabManager.refreshToolStrip( true, fCurrentCanvasChild );
		
		// Selects the client by the title refreshTitle just set, so this call must come after it.
		MatlabDesktopServices.getDesktop().setClientSelected( getTitle(), true );
	}

	@ThreadCheck( access = OnlyEDT.class )
	private void removeCanvasFromMATLABDesktop()
	{
		Desktop desktop = MatlabDesktopServices.getDesktop();
		
		// Listeners are removed before the client. hasClient skips removing a client the desktop
		// no longer holds.
		for( DTClientListener listener : fChildListeners ) {
			desktop.removeClientListener( this, listener );
		}
		fChildListeners.clear();
		
		if ( desktop.hasClient( this ) ) {
			desktop.removeClient( this );
		}
		
		fTabManager.disposeToolStripTabs();
	}
	
	public ProjectCanvasChildListener getCanvasChildListener()
	{
		return fProjectCanvasChildListener;
	}

	private ProjectCanvasClientListener createProjectCanvasClientListener()
	{
		return new ProjectCanvasClientListener();
	}

	/**
	 * One instance exists per canvas, added in newInstance. fIsClosing stops repeated closing
	 * events from starting a second unload while one is running, and it is read and written only
	 * on the event thread.
	 */
	private class ProjectCanvasClientListener extends DTClientAdapter 
	{
		private boolean fIsClosing = false;
					
		@ThreadCheck( access = OnlyEDT.class )
		public void clientClosing( final DTClientEvent dtClientEvent )
		{
			// The close is deferred on every call, including a repeat that starts no new work.
			deferClose();
			if ( !fIsClosing ) {
				fIsClosing = true;
				ProjectExecutor.getInstance().execute( new Runnable(){
					public void run()
					{
						// Set when any project refuses to close or an exception occurs. Projects
						// that can close are still removed, so a veto can leave only some projects
						// loaded.
						final AtomicBoolean vetoClose = new AtomicBoolean( false );
						try {
							ProjectStore instance = SingletonProjectStore.getInstance();

							for( LoadedProject project : instance.getTopLevelProjects() ) {

								// canClose runs here on the project executor thread, not on the
								// event thread.
								if ( canClose( project.getProjectControlSet() ) ) {
									instance.removeTopLevelProject( project.getProjectRoot() );
								} else {
									vetoClose.set( true );
								}
							}
						} catch ( ProjectException e ) {
							ProjectExceptionHandler.handle( e, ProjectCanvas.this );
							vetoClose.set( true );
						} catch ( Exception e ) {
							ProjectExceptionHandler.logException( e );
							vetoClose.set( true );
						}
						
						// Runs after either catch as well, so the deferred close is always
						// approved or vetoed; an exception vetoes it.
						SwingUtilities.invokeLater( new Runnable(){
							public void run()
							{
								if ( vetoClose.get() ) {
									vetoClose( dtClientEvent.getData() );
								} else {
									// Approving hides the canvas through the singleton controller
									// before the desktop completes the close.
									SingletonProjectCanvasController.getInstance().setVisible( false );
									approveClose( dtClientEvent.getData() );
								}
								// Reset only after the decision, so a later close request starts a
								// fresh check.
								fIsClosing = false;
							}
						} );
					}
				});
			}
		}


		/**
		 * Returns true only if the dirty-file check does not ask to abort and the progress
		 * controller has no cancellable tasks. The second check is skipped when the first already
		 * aborts.
		 */
		private boolean canClose( ProjectControlSet projectControlSet ) throws ProjectException
		{
			return ( !DirtyFileManagementDialog
												.shouldAbortProjectCloseDueToDirtyFiles( projectControlSet, ProjectCanvas.this ) &&
					!ProjectUI.hasCancellableTasks( projectControlSet.getProgressController(), ProjectCanvas.this ) );
		}
	}

	/**
	 * Adapts the shared tab manager to this canvas by routing undo integration and the tab array
	 * to the enclosing canvas.
	 */
	private class CanvasTabManager extends ProjectToolStripTabManager
	{

		private CanvasTabManager(ViewContext context)
		{
			super(context);
		}

		protected void integrateUndoInToToolstrip()
		{
			ProjectCanvas.this.integrateCanvasUndoInToToolstrip();
		}
		
		protected void setToolstripTabs( ToolstripTab[] toolstripTabs ) 
		{
			ProjectCanvas.this.setToolstripTabs(toolstripTabs);
		} 
		
	}
}
