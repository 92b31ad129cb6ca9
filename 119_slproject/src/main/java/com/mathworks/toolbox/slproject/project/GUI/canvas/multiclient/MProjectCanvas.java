/*
 * Hosts one project view in a docked desktop client, showing whichever ProjectCanvasChild is
 * current and keeping the client title, toolstrip tabs and undo/redo actions in step with it.
 * newInstance builds the canvas, registers it and a close listener with the desktop, subscribes to
 * the project store and puts the component under preference management; dispose reverses these
 * registrations. Title and toolstrip notifications from the child, and add or remove events from
 * the store, lead to refreshTitle or to a toolstrip refresh for the current child. Closing is
 * asynchronous: the child's canClose runs on the project executor, and the verdict is applied back
 * on the EDT, where approval runs the close hook and then disposes.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.multiclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.cmlinkutils.util.NoOpRunnable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;
import com.mathworks.toolbox.shared.computils.threads.EventDispatchExecutor;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.ComponentPreferenceUtils;
import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChildListener;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.RedoAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.UndoAction;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.ProjectToolStripTabManager;
import com.mathworks.toolbox.slproject.project.controlset.store.AbstractProjectStoreListener;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.undo.undoables.UndoableDelagator;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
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

public class MProjectCanvas extends DTClientBase implements Disposable
{
    /**
     * Desktop client listeners added in newInstance, kept so removeCanvasFromMATLABDesktop can
     * unregister each one before removing the client; the copy-on-write list tolerates changes
     * made while it is being iterated.
     */
    private final Collection<DTClientListener> fChildListeners = new CopyOnWriteArrayList<DTClientListener>();

    /**
     * One undo target shared by both actions; setChild points it at the new child's undoable, so
     * undo and redo follow whichever child is shown.
     */
    private final UndoableDelagator fUndoableDelagator = new UndoableDelagator();
    private final UndoAction fUndoAction;
    private final RedoAction fRedoAction;

    /**
     * Lets updateToolStrip be called from store or child callbacks on any thread while the refresh
     * itself is handed to the event dispatch executor.
     */
    private final Executor fToolStripUpdateExecutor = new UpdateExecutor(new EventDispatchExecutor());
    /**
     * Released in dispose; newInstance fills it with the handle returned by
     * ComponentPreferenceUtils.manage.
     */
    private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<Disposable>();

    private final ProjectCanvasChildListener fProjectCanvasChildListener;

    private final ProjectToolStripTabManager fTabManager;
    /**
     * Volatile because the toolstrip runnable and the close check read it apart from setChild;
     * while it is null, getTitle yields an empty string and updateToolStrip refreshes nothing.
     */
    private volatile ProjectCanvasChild fCurrentCanvasChild = null;

    private final ProjectStore.Listener fProjectStoreListener;
    /**
     * Run by approveClose before the desktop finishes the close; the no-op default means
     * approveClose never needs a null check.
     */
    private volatile Runnable fCloseHook = new NoOpRunnable();

    public MProjectCanvas(MProjectGroup projectGroup)
    {
        // One handler, built around this canvas, is shared by the tab manager and both undo
        // actions.
        DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler(this);
        fTabManager = new CanvasTabManager(exceptionHandler);
        fUndoAction = new UndoAction(fUndoableDelagator, 1, exceptionHandler);
        fRedoAction = new RedoAction(fUndoableDelagator, 1, exceptionHandler);

        setName("ProjectDesktopComponent");
        setClientName("SLProject");
        setMultipleInstances(true); // Allows multiple documents to be open in the docking framework

        setBackground(Color.WHITE);
        setGroup(projectGroup);
        setDontReopen(true);
        disableDefaultDragAndDrop();

        // Undo listeners are wired before the first toolstrip build; no child exists yet, so the
        // title is empty and the forced refresh receives a null child.
        setupUndoActions();
        refreshTitle();
        fTabManager.refreshToolStrip(true, fCurrentCanvasChild);
        setVisible(true);

        // Handed out through getCanvasChildListener; the controller moves it onto whichever child
        // is displayed, so only that child's title and toolstrip changes reach this canvas.
        fProjectCanvasChildListener = new ProjectCanvasChildListener() {
            @Override
            public void titleChanged() {
                refreshTitle();
            }

            @Override
            public void toolStripsChanged(boolean forceRebuild) {
                updateToolStrip(forceRebuild);
            }
        };

        // Subscribed only in newInstance and removed in dispose; any project added or removed
        // triggers a refresh that is not forced.
        fProjectStoreListener = new AbstractProjectStoreListener() {
            @Override
            public void added(Collection<LoadedProject> addedProjects)
            {
                updateToolStrip(false);
            }

            @Override
            public void removed(Collection<LoadedProject> removedProjects)
            {
                updateToolStrip(false);
            }
        };
    }

    /**
     * Replaces the no-op hook; MProjectCanvasController sets it so that a desktop close also hides
     * the controller.
     */
    public void setClosedHook(Runnable onClose)
    {
        fCloseHook = onClose;
    }

    /**
     * Canvases get registered only through this path, not through the constructor alone: the
     * client is added under an empty title because no child is set yet, then its closing listener
     * is attached and recorded for later removal, the store listener is subscribed and the
     * preference handle is queued for disposal.
     */
    static MProjectCanvas newInstance(MProjectGroup group)
    {
        MProjectCanvas mProjectCanvas = new MProjectCanvas(group);
        Desktop desktop = MatlabDesktopServices.getDesktop();
        desktop.addClient(mProjectCanvas, mProjectCanvas.getTitle());
        DTClientListener clientListener = mProjectCanvas.createProjectCanvasClientListener();
        mProjectCanvas.fChildListeners.add(clientListener);
        desktop.addClientListener(mProjectCanvas, clientListener);

        ProjectStore store = SingletonProjectStore.getInstance();
        store.addListener(mProjectCanvas.fProjectStoreListener);

        mProjectCanvas.fDisposables.add(ComponentPreferenceUtils.manage(mProjectCanvas));

        return mProjectCanvas;
    }

    private void disableDefaultDragAndDrop()
    {
        // Every import is refused, so nothing dropped onto the canvas is accepted.
        setTransferHandler(new TransferHandler()
        {
            @Override
            public boolean canImport(TransferSupport support)
            {
                return false;
            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    public String getTitle()
    {
        // Falls back to an empty string when there is no child or the child returns null, so
        // refreshTitle never passes null to setTitle.
        if(fCurrentCanvasChild != null)
        {
            String title = fCurrentCanvasChild.getTitle();
            if(title != null)
            {
                return title;
            }
        }

        return "";
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void dispose()
    {
        // Unregisters from the store, releases the undo delagator and every queued disposable,
        // then detaches from the desktop and disposes the toolstrip tabs.
        ProjectStore store = SingletonProjectStore.getInstance();
        store.removeListener(fProjectStoreListener);
        fUndoableDelagator.dispose();
        for(Disposable d : fDisposables)
        {
            d.dispose();
        }
        removeCanvasFromMATLABDesktop();
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void refreshTitle()
    {
        setTitle(getTitle());
    }

	private void setupUndoActions()
	{
		fUndoableDelagator.addListener(fUndoAction);
		fUndoableDelagator.addListener(fRedoAction);
	}

	/**
	 * Reached through CanvasTabManager: the actions get the undo and redo tool names used for
	 * toolstrip targeting and are installed as this client's context actions, and each is then
	 * told to refresh its state.
	 */
	@ThreadCheck(access = OnlyEDT.class)
	private void integrateCanvasUndoInToToolstrip()
	{
		ContextTargetingManager.setToolName(fUndoAction, "undo"); //$NON-NLS-1$
		ContextTargetingManager.setToolName(fRedoAction, "redo"); //$NON-NLS-1$
		setContextActions(new Action[]{fUndoAction, fRedoAction});
		fUndoAction.onStateChange();
		fRedoAction.onStateChange();
	}

    private void updateToolStrip(final boolean forceRebuild)
    {
        fToolStripUpdateExecutor.execute(new Runnable() {
            @Override
            public void run()
            {
                // The volatile field is read once so that the null check and the refresh act on
                // the same child even if setChild swaps it in the meantime.
                ProjectCanvasChild currentCanvasChild = fCurrentCanvasChild;
                if(currentCanvasChild != null)
                {
                    fTabManager.refreshToolStrip(forceRebuild, currentCanvasChild);
                }
            }
        });
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void setChild(ProjectCanvasChild newCanvas)
    {
        // The previous child's component is only detached here; the child itself is not disposed
        // by this method.
        if(fCurrentCanvasChild != null)
        {
            remove(fCurrentCanvasChild.getComponent());
        }

        fCurrentCanvasChild = newCanvas;
        final JComponent component = newCanvas.getComponent();
        component.setVisible(true);

        // The new component fills the center, and validate and repaint follow so the swapped
        // content is laid out and drawn.
        setLayout(new BorderLayout());
        add(component, BorderLayout.CENTER);
        validate();
        repaint();

        // The undoable is switched first, then the title, then a forced toolstrip rebuild for the
        // new child, and finally this client is selected on the desktop.
        fUndoableDelagator.setUndoable(newCanvas.getUndoable());
        refreshTitle();
        fTabManager.refreshToolStrip(true, fCurrentCanvasChild);
        MatlabDesktopServices.getDesktop().setClientSelected(this, true);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void removeCanvasFromMATLABDesktop()
    {
        Desktop desktop = MatlabDesktopServices.getDesktop();
        // Listeners are removed and the list cleared, so a second call finds none left to remove;
        // the hasClient check lets this run when the desktop no longer holds the client.
        for(DTClientListener listener : fChildListeners)
        {
            desktop.removeClientListener(this, listener);
        }
        fChildListeners.clear();

        if(desktop.hasClient(this))
            desktop.removeClient(this);

        fTabManager.disposeToolStripTabs();
    }

    public ProjectCanvasChildListener getCanvasChildListener() {
        return fProjectCanvasChildListener;
    }

    private ProjectCanvasClientListener createProjectCanvasClientListener()
    {
        return new ProjectCanvasClientListener();
    }

    /**
     * Every closing event is deferred; only one arriving while no check is running starts a
     * canClose check, and others arriving during a check are deferred without starting another.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private class ProjectCanvasClientListener extends DTClientAdapter
    {
        /**
         * Touched only on the EDT, in clientClosing and in the invokeLater runnable that resets
         * it.
         */
        private boolean fIsClosing = false;

        @Override
        public void clientClosing(final DTClientEvent dtClientEvent)
        {
            deferClose();

            if(!fIsClosing)
            {
                fIsClosing = true;
                final AtomicBoolean vetoClose = new AtomicBoolean(false);

                // canClose runs off the EDT on the project executor; an exception from it is only
                // logged and leaves vetoClose false, so the close is approved.
                ProjectExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(!fCurrentCanvasChild.canClose())
                            {
                                vetoClose.set(true);
                            }
                        }
                        catch(Exception e) {
                            ProjectExceptionHandler.logException(e);
                        }

                        // The verdict is applied back on the EDT, and the reset of fIsClosing
                        // afterwards lets a later close attempt start a fresh check.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if(vetoClose.get())
                                {
                                    vetoClose(dtClientEvent.getData());
                                }
                                else {
                                    approveClose(dtClientEvent.getData());
                                }
                                fIsClosing = false;
                            }
                        });
                    }
                });
            }
        }
    }

	/**
	 * Sends the shared tab manager's hooks for undo integration and tab installation to the
	 * enclosing canvas.
	 */
	private class CanvasTabManager extends ProjectToolStripTabManager
	{
		private CanvasTabManager(ViewContext viewContext)
		{
			super(viewContext);
		}

		@Override
		protected void integrateUndoInToToolstrip()
		{
			MProjectCanvas.this.integrateCanvasUndoInToToolstrip();
		}

		@Override
		protected void setToolstripTabs(ToolstripTab[] toolstripTabs)
		{
			MProjectCanvas.this.setToolstripTabs(toolstripTabs);
		}
	}

    /**
     * Hook first, then the desktop close, then dispose; the hasClient check in
     * removeCanvasFromMATLABDesktop lets dispose run after the client has already been removed.
     */
    @Override
    protected void approveClose(Object userData)
    {
        fCloseHook.run();
        super.approveClose(userData);
        dispose();
    }
}
