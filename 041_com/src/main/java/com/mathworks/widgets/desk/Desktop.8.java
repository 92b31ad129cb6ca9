package com.mathworks.widgets.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import javax.swing.SwingUtilities;

public class Desktop implements DTWindowActivator {

    // The master list of clients added to the desktop.
    protected final Vector<DTClient> fClients = new Vector<DTClient>();

    // The list of all of the groups created in this set.
    protected final Vector<DTGroup> fGroups = new Vector<DTGroup>();

    // The main application which has the docking framework as its document pane
    protected DTMultipleClientFrame fMainFrame;

    // The set of frames created in this set.
    protected final List<DTFrame> fFrames = new ArrayList<DTFrame>();

    // The list of singleton clients on the desktop.
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();

    // The list of groups on the desktop.
    protected final DTNotifyingList<DTGroup> fNotifyingGroups = new DTNotifyingList<DTGroup>();

    // The selection manager of this MDI set
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager(this);

    // The action manager for the MDI set
    protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager(this);

    // The system for saving and restoring frame layouts (preferences)
    protected DTLayoutLibrary fLayoutLibrary;

    // A list of files that have recently been opened
    protected RecentFiles fRecentFiles;

    // Provides default view tabs for new workspaces
    protected DefaultViewTabFactory fViewTabFactory;

    // ToolBar registry
    protected final DTToolBarRegistry fToolBarRegistry = new DTToolBarRegistry();

    // Multi-threaded list of all listeners waiting for clients to be registered
    protected final List<ClientListenerData> fPendingClientListeners = Collections.synchronizedList(new ArrayList<ClientListenerData>());

    // True while restoring the layout, false otherwise
    protected boolean fRestoringLayout;

    // Number of frames added while restoring the layout that have not been opened yet
    protected int fUnopenedFrameCount;

    // True when getter methods are allowed to run concurrently
    // with the EDT in a synchronized way.
    protected boolean fThreadSafeGetMethods;

    @DeferredFacadeMethod
    void dockAllInGroup(DTGroup group) {
        group.dockAll();
    }

    /**
     * Returns <CODE>true</CODE> if a group is docked, otherwise <CODE>false</CODE>.
     * A group without a location counts as docked when it is contained in the main frame.
     */
    protected boolean isGroupDocked(DTGroup group) {
        DTLocation location = group.getLocation();
        // A group with a location follows that location. Without one, it counts as docked only
        // when its containing frame is the main frame.
        if (location != null) {
            return location.isDocked();
        } else {
            return group.getContainingFrame() == fMainFrame;
        }
    }

    /**
     * Returns the document arrangement for the specified group.
     */
    protected int getDocumentArrangement(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        // Without a container the arrangement is reported as 1.
        return container == null ? 1 : container.getArrangement();
    }

    /**
     * Returns the tiled dimension for the specified group's container.
     */
    protected Dimension getDocumentTiledDimension(DTGroup group) {
        DTDocumentContainer container = getDocumentContainer(group);
        // Arrangement 1 or no container always reports a 1 x 1 tiling, whatever the container
        // holds.
        return container == null || container.getArrangement() == 1 ? new Dimension(1, 1) : container.getTiledDimension();
    }

    /**
     * Minimizes or restores an occupant to the "docked minimize" state. This method is used by the DTGroup or
     * DTClient implementation of the minimize capability.
     * @param occupant the occupant to be minimized or restored (DTClient or DTGroup instance)
     * @param minimize true to minimize, false to restore
     * @param direction should only be given if minimizing... -1 means use last or default direction. 
     * Otherwise, means docked border direction of resulting docked minimize
     */
    void setOccupantMinimized(DTOccupant occupant, boolean minimize, int direction) {
        // Both min/max operations require platform support and throw UnsupportedOperationException
        // before any state changes.
        if (!isDockedMinMaxSupported()) {
            throw new UnsupportedOperationException("Docked Minimize is not supported on this platform");
        }

        if (minimize) {
            occupant.setMinimizing(true);
        } else {
            occupant.setRestoring(true);
        }
        
        DTLocation location = occupant.getLocation();

        if (location == null) {
            // Not currently shown, so work from the last location
            DTLocation lastLocation = occupant.getLastLocation();
            if (minimize) {
                if (direction == -1) {
                    DTNestedLocation lastNestedLocation = occupant.getLastNestedLocation();
                    if (lastLocation != null && lastLocation. isMinimized()) {
                        direction = lastLocation.getEdge();
                    } else if (lastNestedLocation != null) {
                        direction = lastNestedLocation.getDirection(0);
                    }
                    // The direction is taken from the last minimized edge if there is one, else
                    // from the first direction of the last nested location. A result of 2, or no
                    // result (-1), becomes 7. For example, a nested location whose first direction
                    // is 2 minimizes to edge 7.
                    if (direction == 2 || direction == -1) {
                        direction = 7;
                    }
                }
                
                if (lastLocation == null) {
                    // Not shown: only the remembered location changes, so the occupant appears
                    // minimized the next time it is shown.
                    occupant.setLastLocation(new DTBorderLocation(direction));
                } else if (!lastLocation.isDocked()) {
                    ((DTFloatingLocation) lastLocation).setMinimized(true);
                } else if (!lastLocation.isMinimized() || lastLocation.getEdge() != direction) {
                    occupant.setLastLocation(new DTBorderLocation(direction));
                }
            } else {
                if (lastLocation != null) {
                    if (!lastLocation.isDocked()) {
                        ((DTFloatingLocation) lastLocation).setMinimized(false);
                    } else if (lastLocation.isMinimized()) {
                        // This may set the last location to null when no nested location was
                        // saved.
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        } else if (!location.isDocked()) {
            DTFrame frame = location.getFrame();
            if (frame != null) {
                // Make sure the status of the real window is in sync with intent here
                boolean minimizedNow = (frame.getExtendedState() == Frame.ICONIFIED);
                
                if (minimize && !minimizedNow) {
                    frame.setExtendedState(Frame.ICONIFIED);
                } else if (!minimize && minimizedNow) {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        } else {
            // Docked: move to or from a minimized border location

            DTLocation newLocation = null;

            if (minimize) {
                if (direction == -1) {
                    if(location.isMinimized()) {
                        direction = location.getEdge();
                    } else if (location instanceof DTNestedLocation) {
                        direction = ((DTNestedLocation) location).getDirection(0);
                    }
                    if (direction == 2 || direction == -1) {
                        direction = 7;
                    }
                }
                                
                // A docked occupant that is already minimized on the requested edge is not moved.
                if (!location.isMinimized() || location.getEdge() != direction) {
                    newLocation = new DTBorderLocation(direction);
                }
            } else {
                if (location.isMinimized()) { // Otherwise in right state
                    // Restore a saved nested location if possible
                    newLocation = occupant.getLastNestedLocation();
                    if (newLocation == null) {
                        // With no saved nested location, the occupant is restored next to the
                        // border it was minimized on, using that edge as the only direction.
                        newLocation = new DTNestedLocation(new int[]{location.getEdge()});
                    }
                }
            }

            if (newLocation != null) {
                // Do dock using the new location
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        // The minimizing or restoring flag stays set for the whole operation, including the hide
        // and reshow in relocateDockedOccupant.
        if (minimize) {
            occupant.setMinimizing(false);
        } else {
            occupant.setRestoring(false);
        }
    }

    /**
     * Maximizes or restores an occupant to the "docked maximize" state. This method is used by the DTGroup or
     * DTClient implementation of the maximize capability.
     * @param occupant the occupant to be maximized or restored (DTClient or DTGroup instance)
     * @param maximize true to maximize, false to restore
     */
    void setOccupantMaximized(DTOccupant occupant, boolean maximize) {
        if (!isDockedMinMaxSupported()) {
            throw new UnsupportedOperationException("Docked Maximize is not supported on this platform");
        }

        if (maximize) {
            occupant.setMaximizing(true);
        } else {
            occupant.setRestoring(true);
        }

        DTLocation location = occupant.getLocation();

        if (location == null) {
            // Not currently shown, so work from the last location
            DTLocation lastLocation = occupant.getLastLocation();
            if (maximize) {
                // we want to dock maximize
                if (lastLocation == null) {
                    // no last location, so we can just set lastLocation to docked maximized
                    occupant.setLastLocation(new DTBorderLocation(0));
                } else if (!lastLocation.isDocked()) {
                    // last location is not docked, so it's a floating location, so set last
                    // location as floating maximized
                    ((DTFloatingLocation) lastLocation).setMaximized(true);
                } else if (!lastLocation.isMaximized()) {
                    // last location is docked but not maximized, so set last location as docked
                    // maximized
                    occupant.setLastLocation(new DTBorderLocation(0));
                }
            } else {
                if (lastLocation != null) {
                    if (!lastLocation.isDocked()) {
                        // last location is not docked, so it's a floating location, so set last
                        // location as not floating maximized
                        ((DTFloatingLocation) lastLocation).setMaximized(false);
                    } else if (lastLocation.isMaximized()) {
                        occupant.setLastLocation(occupant.getLastNestedLocation());
                    }
                }
            }
        } else if (!location.isDocked()) {
            // Handle non-docked case
            DTFrame frame = location.getFrame();
            if (frame != null) {
                // Make sure the status of the real window is in sync with intent here
                int extendedState = frame.getExtendedState();
                // This is a mask test, so an iconified and maximized window (extended state 7)
                // counts as maximized. A state of -1 is never treated as maximized.
                final boolean maximizedNow = (extendedState != -1) && ((extendedState & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
                                
                if (maximize && !maximizedNow) {
                    frame.setExtendedState(Frame.MAXIMIZED_BOTH);
                } else if (!maximize && maximizedNow) {
                    frame.setExtendedState(Frame.NORMAL);
                }
            }
        } else {
            // Docked: move to or from the maximized location

            DTLocation newLocation = null;

            if (maximize) {
                // Unlike minimize, a docked occupant is relocated to border 0 even when it is
                // already maximized.
                newLocation = new DTBorderLocation(0);
            } else {
                if (location.isMaximized()) { // Otherwise in right state
                    // Restore a saved nested location if possible
                    newLocation = occupant.getLastNestedLocation();
                    if (newLocation == null) {
                        // With no saved nested location, an empty nested location is used.
                        newLocation = new DTNestedLocation();
                    }
                }
            }

            if (newLocation != null) {
                // Do dock using the new location
                relocateDockedOccupant(occupant, newLocation);
            }
        }

        if (maximize) {
            occupant.setMaximizing(false);
        } else {
            occupant.setRestoring(false);
        }
    }

    /**
     * Hiding and reshowing moves a client or group as a whole. Occupants of any other type are
     * left where they are.
     */
    private void relocateDockedOccupant(DTOccupant occupant, DTLocation loc) {
        // Hide the occupant and show it again at the new location, so that all of
        // its content is moved out in one go, then moved back in
        if (occupant instanceof DTClient) {
            DTClient client = (DTClient) occupant;
            // The hide must come first; the show then places the occupant at the new location.
            setClientShowing(client, false, null, false);
            setClientShowing(client, true, loc, false);
        } else if (occupant instanceof DTGroup) {
            DTGroup group = (DTGroup) occupant;
            setGroupShowing(group, false, null, false);
            setGroupShowing(group, true, loc, false);
        }
    }

    private DTDocumentContainer getDocumentContainer(DTGroup group) {
        DTDocumentContainer container = null;
        if (group == null) {
            // A null group stands for the shared document container. It is used only when
            // containment is 1 and a main frame exists; otherwise the result is null.
            if (getDocumentContainment() == 1 && fMainFrame != null) {
                container = fMainFrame.getSharedDocumentContainer();
            }
        } else {
            container = group.getDocumentContainer();
        }
        return container;
    }

    class ClientListenerData {
        DTClientListener fListener;
        Component fTargetComponent;
        String fTargetTitle;

        @Override
        public boolean equals(Object other) {
            if (other instanceof ClientListenerData) {
                ClientListenerData otherData = (ClientListenerData) other;
                // Compares all three fields by reference, including the title.
                // removePendingListener(DTClientListener, Component, String) therefore finds an
                // entry only when given the same instances that were added.
                return (fListener == otherData.fListener &&
                        fTargetComponent == otherData.fTargetComponent &&
                        fTargetTitle == otherData.fTargetTitle);
            }
            return false;
        }
    }

    void addFrame(DTFrame frame) {
        fFrames.add(frame);
        fActionManager.addActionsToFrame(frame);
        // If we're restoring the layout, keep track of how many frames haven't been opened.
        if (fRestoringLayout) {
            // Counts frames added during layout restore. Each one is decremented once, when its
            // window first opens.
            fUnopenedFrameCount++;
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    fUnopenedFrameCount--;
                    // The listener removes itself so it decrements the count no more than once.
                    e.getWindow().removeWindowListener(this);
                }
            });
        }
    }

    void removeFrame(DTFrame frame) {
        fFrames.remove(frame);
        fActionManager.removeActionsFromFrame(frame);
    }

    List<DTFrame> getFrames() {
        // This is a read-only view of the live list, so it reflects later addFrame and removeFrame
        // calls.
        return Collections.unmodifiableList(fFrames);
    }

    boolean isAnyFrameClosing() {
        for (DTFrame frame : fFrames) {
            if (frame.isClosing()) {
                return true;
            }
        }
        return false;
    }

    DTSelectionManager getSelectionManager() {
        return fSelectionManager;
    }

    /**
     * getSelectedClient(): returns the client that is currently selected.
     */
    public DTClient getSelectedClient() {
        return syncCall(new CallableWrapper<DTClient>() {
            @Override
            public DTClient call() {
                return fSelectionManager.getSelectedClient();
            }
        });
    }

    /**
     * getPreviousSelectedClient(): returns the client that was selected just before the current
     * selected client.
     */
    protected DTClient getPreviousSelectedClient() {
        return syncCall(new CallableWrapper<DTClient>() {
            @Override
            public DTClient call() {
                return fSelectionManager.getPreviousSelected();
            }
        });
    }

    public DTWindowRegistry getWindowRegistry() {
        return DTWindowRegistry.getInstance();
    }

    public DTToolBarRegistry getToolBarRegistry() {
        return fToolBarRegistry;
    }

    /**
     * Get the layout library associated with this desktop.  This library keeps track of
     * all of this set's named frame layouts.
     */
    protected DTLayoutLibrary getLayoutLibrary() {
        // Created on first call; the same instance is returned afterwards.
        if (fLayoutLibrary == null) {
            fLayoutLibrary = new DTLayoutLibrary(this);
        }
        return fLayoutLibrary;
    }

    /**
     * Get a list of recently opened files, created on first use by
     * {@link #createRecentFiles()}.
     */
    public RecentFiles getRecentFiles() {
        if (fRecentFiles == null) {
            // Subclasses can override createRecentFiles to supply their own library; it is called
            // only once per desktop.
            fRecentFiles = createRecentFiles();
        }

        return fRecentFiles;
    }

    /**
     * Returns the default view tab factory of this desktop, creating a
     * {@link DefaultViewTabFactory} on first use.
     *
     * @return the default tab factory
     */
    public DefaultViewTabFactory getDefaultViewTabFactory() {
        if (fViewTabFactory == null) {
            fViewTabFactory = new DefaultViewTabFactory(this);
        }

        return fViewTabFactory;
    }

    /**
     * Create the recent files library for this desktop
     */
    protected RecentFiles createRecentFiles() {
        return new RecentFiles();
    }

    DTNotifyingList<DTClient> getSingletons() {
        return fSingletons;
    }

    List<DTClient> getClients() {
        return Collections.unmodifiableList(fClients);
    }

    List<DTGroup> getGroups() {
        return Collections.unmodifiableList(fGroups);
    }

    DTNotifyingList<DTGroup> getNotifyingGroups() {
        return fNotifyingGroups;
    }

    private void addPendingListener(DTClientListener deferredListener, Component targetComponent, String targetTitle) {
        ClientListenerData clientListenerData = new ClientListenerData();
        clientListenerData.fListener = deferredListener;
        clientListenerData.fTargetComponent = targetComponent;
        clientListenerData.fTargetTitle = targetTitle;
        fPendingClientListeners.add(clientListenerData);
    }

    private void removePendingListener(DTClientListener deferredListener, Component targetComponent, String targetTitle) {
        ClientListenerData clientListenerData = new ClientListenerData();
        clientListenerData.fListener = deferredListener;
        clientListenerData.fTargetComponent = targetComponent;
        clientListenerData.fTargetTitle = targetTitle;

        // The lock keeps indexOf and remove atomic against other threads using the synchronized
        // list.
        synchronized (fPendingClientListeners) {
            int index = fPendingClientListeners.indexOf(clientListenerData);
            if (index >= 0) {
                fPendingClientListeners.remove(index);
            }
        }
    }

    private void removePendingListener(DTGroup group) {
        // Iterating a synchronizedList requires holding its lock manually.
        synchronized (fPendingClientListeners) {
            for (Iterator iter = fPendingClientListeners.iterator(); iter.hasNext();) {
                String title = ((ClientListenerData) iter.next()).fTargetTitle;
                // Entries are matched by equals against the group's name or its title. Entries
                // with a null title are always kept.
                if (title != null &&
                        (title.equals(group.getName()) ||
                                title.equals(group.getTitle()))) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Executes a deferred operation unless it's on the EDT, in which case
     * the given code is just executed directly
     *
     * @param runnable runnable running the deferred operation
     */
    private static void deferredCall(Runnable runnable) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		runnable.run();
        } else {
    		SwingUtilities.invokeLater(runnable);
    	}
    }

    /**
     * Executes a deferred operation unless it's on the EDT, in which case
     * the given code is just executed directly
     *
     * @param runnable callable object running the deferred operation
     * @param def value to return should the object be sent for deferred evaluation
     * @return value to return to the caller
     */
    private static <T> T deferredCall(CallableWrapper<T> runnable, T def) {
    	// On the EDT the real result is returned. Elsewhere def is returned at once, and the later
    	// result is only kept in the wrapper's fResult.
    	if (SwingUtilities.isEventDispatchThread()) {
    		return runnable.call();
        } else {
    		SwingUtilities.invokeLater(runnable);
    	}
		return def;
    }

    /**
     * Executes a synchronous operation on the EDT when getters are thread safe and the
     * caller is not on the EDT; otherwise the given code is just executed directly
     *
     * @param runnable callable object running the wrapped operation
     * @return value to return to the caller
     */
    private <T> T syncCall(CallableWrapper<T> runnable) {
    	// The call runs directly on the EDT, and also on any thread when thread-safe getters are
    	// off. Otherwise it is queued on the EDT and the result stored by run() is returned.
    	if (SwingUtilities.isEventDispatchThread() || !fThreadSafeGetMethods) {
    		return runnable.call();
        } else {
    		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
    	}
		return runnable.fResult;
    }

    /**
     * Executes a static synchronous operation on the EDT unless it's already on the EDT,
     * in which case the given code is just executed directly
     *
     * @param runnable callable object running the wrapped operation
     * @return value to return to the caller
     */
    private static <T> T staticSyncCall(CallableWrapper<T> runnable) {
    	if (SwingUtilities.isEventDispatchThread()) {
    		return runnable.call();
        } else {
    		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(runnable));
    	}
    	return runnable.fResult;
    }

    private static abstract class CallableWrapper<T> implements Runnable {
        T fResult;
        /**
         * Does the work of the operation.
         *
         * @return result of call, may be null
         */
        public abstract T call();
        
        @Override
        public void run() {
            fResult = call();
        }
    }

    private static abstract class CallableClientWrapper<T> extends CallableWrapper<T> {
        // so we don't execute client methods after flush
        DTClient fClient;
        T fDefaultResult;

        protected CallableClientWrapper(DTClient client, T defaultResult) {
            fClient = client;
            fDefaultResult = defaultResult;
        }
        
        @Override
        public void run() {
            // A flushed client yields the default result instead of calling into it. A null client
            // does not block the call.
            if (fClient == null || !fClient.hasBeenFlushed()) {
                fResult = call();
            } else {
                fResult = fDefaultResult;
            }
        }
    }

    /**
     * Invocation handler that forwards {@link DeferredDesktopFacade} calls to the
     * matching desktop methods: directly when on the EDT, otherwise later on the EDT.
     * Calls whose first argument is a null or flushed client are dropped.
     */
	public static class DeferredFacadeProxy implements InvocationHandler {
		
		private final Desktop fDesktop;
		private final Set<Method> fClientsMethodsSet = new HashSet<Method>();
		private final Map<Method, Method> fMethodsMap = new HashMap<Method, Method>();

		public static DeferredDesktopFacade newInstance(Desktop desktop) {
			DeferredDesktopFacade proxy = (DeferredDesktopFacade) Proxy.newProxyInstance(
					desktop.getClass().getClassLoader(), new Class[] { DeferredDesktopFacade.class }, new DeferredFacadeProxy(desktop));
			return proxy;
		}

		/**
		 * Maps each facade method to the desktop method with the same name and parameter types,
		 * searching the runtime class first and then its superclasses. setAccessible lets
		 * package-private targets such as dockAllInGroup be invoked.
		 */
		private DeferredFacadeProxy(Desktop desktop) {
			fDesktop = desktop;
			Class classToInspect = fDesktop.getClass();
			for (Method proxyMethod : DeferredDesktopFacade.class.getDeclaredMethods()) {
				Method desktopMethod = getDeclaredMethod(classToInspect, proxyMethod);
				desktopMethod.setAccessible(true);
				final Class<?>[] parameterTypes = proxyMethod.getParameterTypes();
				// Only an exact DTClient first parameter is matched; a subtype of DTClient is not
				// registered for the flushed-client check.
				if (parameterTypes.length > 0 && parameterTypes[0] == DTClient.class) {
					fClientsMethodsSet.add(proxyMethod);
				}
				fMethodsMap.put(proxyMethod, desktopMethod);
			}
		}

		private Method getDeclaredMethod(Class classToInspect, Method proxyMethod) {
			// Stops before Object, so a method declared only on Object is never matched.
			while (classToInspect != Object.class) {
				try {
					return classToInspect.getDeclaredMethod(proxyMethod.getName(), proxyMethod.getParameterTypes());
				} catch (NoSuchMethodException e) {
					classToInspect = classToInspect.getSuperclass();
				}
			}
			return null;
		}

		@Override
		public Object invoke(Object o, final Method proxyMethod, final Object[] args) throws Throwable {
			// Calls whose first declared parameter is exactly DTClient are dropped when that
			// client is null or flushed, and return null to the caller.
			if (args != null && args.length > 0 && fClientsMethodsSet.contains(proxyMethod)) {
				final DTClient dtClient = (DTClient) args[0];
				if (dtClient == null || dtClient.hasBeenFlushed()) {
					return null;
				}
			}
            final Method desktopMethod = fMethodsMap.get(proxyMethod);
            // Off the EDT the call is queued and null is returned right away, so facade methods
            // with a return value only give a real result when called on the EDT.
            if (SwingUtilities.isEventDispatchThread()) {
                try {
                    // Exceptions thrown by the desktop method reach an EDT caller unwrapped.
                    // Queued calls instead log them and rethrow them wrapped in a RuntimeException
                    // on the EDT, never to the original caller.
                    return desktopMethod.invoke(fDesktop, args);
                } catch (InvocationTargetException e) {
                	logException(e.getTargetException());
                    // Exceptions on actual desktop methods should bubble up
                    throw e.getTargetException();
                }
            } else 
            {
            	SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						try {
							desktopMethod.invoke(fDesktop, args);
						} catch (InvocationTargetException e) {
                        	logException(e.getTargetException());
                            // Exceptions on actual desktop methods should bubble up
                            throw new RuntimeException(e.getTargetException());
						} catch (Exception e) {
                        	logException(e);
                            // Exceptions on actual desktop methods should bubble up
                            throw new RuntimeException(e);
						}
					}
            	});
            	return null;
            }
		}
		
        private void logException(Throwable e) {
        	System.out.println(e.getMessage());
        	e.printStackTrace(System.out);
		}
	}	
}
