package com.mathworks.page.plottool;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.mwswing.SimpleElement;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTClientProperty;
import com.mathworks.widgets.desk.DTRecoverable;
import com.mathworks.widgets.desk.Desktop;

import java.awt.Component;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractPlotTool extends DTClientBase implements DTRecoverable {
	public static void setRunningAutomatedTest(boolean runningAutomatedTest) {
		AbstractPlotTool.sRunningAutomatedTest = runningAutomatedTest;
	}

	volatile Object fFigure;
	SelectionManager fSelectionMgr;

	protected AbstractPlotTool() {
		// Without MATLAB no group, desktop or listener is set up, and fClientLsnr stays null.
		if(Matlab.isMatlabAvailable())
			constructorHelper(fGroupName, MatlabDesktopServices.getDesktop());
	}

	protected AbstractPlotTool(SimpleElement e) {
		if(Matlab.isMatlabAvailable())
			constructorHelper(e.getAttribute(GROUP_ATTRIBUTE), MatlabDesktopServices.getDesktop());
	}

	protected AbstractPlotTool(String defaultGroup, Desktop parentDesktop) {
		constructorHelper(defaultGroup, parentDesktop);
	}

	private void constructorHelper(String group, Desktop parentDesktop) {
		// fClientLsnr must exist before setGroupAndDesktop registers proxyClientListener, which
		// forwards to it.
		fClientLsnr = new PlotToolDTClientListener();
		setGroupAndDesktop(group, parentDesktop);
		setStatusBar(DTClientProperty.NULL_STATUS_BAR);
		setMenuBar(null);
		setOnTopWhenUndocked(true);
	}

	final Vector<java.awt.Component>fInvalidFigures = new Vector<Component>();
    /**
     * The no-argument constructor passes this field, so a tool built that way uses the default
     * group.
     */
    volatile String fGroupName = "Figures";
	protected static final String GROUP_ATTRIBUTE = "Group";
    Desktop fDesktop;
    protected PlotToolDTClientListener fClientLsnr;
	/**
	 * Shared by all plot tools and keyed by desktop client component.
	 */
	private static volatile Map<Component,Object> sFigureClientMap = new HashMap<Component,Object>();
	private static boolean sRunningAutomatedTest = false;

	public static Map<Component,Object> getFigureClientMap() {
		return sFigureClientMap;
	}

	public static boolean isRunningAutomatedTest() {
		return sRunningAutomatedTest;
	}

	private static Object getFigureForDesktopclient(final java.awt.Component dc) {
		// dc is a Java component; the map from the Matlab side maps Java components to Matlab objects
		boolean known;
		synchronized (AbstractPlotTool.class) {
			known = sFigureClientMap.containsKey(dc);
		}
		if(!known) {
			try {
				// On a cache miss the whole shared map is replaced with a fresh one from MATLAB.
				// If that call fails, the old map stays and the lookup below may return null.
				final Map<Component,Object> fresh = (Map<Component,Object>) Matlab.mtFevalConsoleOutput("plottoolfunc",new Object[]{"getclientfiguremap"}, 1);
				synchronized (AbstractPlotTool.class) {
					sFigureClientMap = fresh;
				}
			} catch (Exception ex) {
				Log.log(ex.toString());
			}
		}
		synchronized (AbstractPlotTool.class) {
			return sFigureClientMap.get(dc);
		}
	}

	/**
	 * Set the parent desktop of this client to that specified.
	 *
	 * @param desktop new parent desktop for the client
	 */

	@Override
    protected void setParentDesktop(final Desktop desktop) {
		// The listener moves to the new desktop even when the superclass call is skipped.
		if(Matlab.isMatlabAvailable())
			super.setParentDesktop(desktop);

		// Reset the lsnr so we ignore events we were getting
		if(fDesktop!=null)
			fDesktop.removeClientListener(fGroupName, proxyClientListener);

		fDesktop=desktop;
		if(fDesktop!=null)
			fDesktop.addClientListener(fGroupName,proxyClientListener);
	}


	public void setGroupAndDesktop(final String newGroup, final Desktop desktopForGroup) {
		// The listener is removed under the old group name, before fGroupName is overwritten.
		if(fDesktop!=null) {
			fDesktop.removeClientListener(fGroupName, proxyClientListener);
		}

		super.setGroup(newGroup);

		fGroupName=newGroup;
		fDesktop=desktopForGroup;

        if (desktopForGroup!=null)
			desktopForGroup.addClientListener(fGroupName,proxyClientListener);
	}


	/**
	 * Set the PlotTool's fDesktop to newParent
	 * @param newParent The new parent Desktop.
	 */
	private void setDesktop(final Desktop newParent) {
		fDesktop = newParent;
	}

	/**
	 * Sub-classes should override this method and show something reasonable when
	 * setFigure(null) is called.  This gives sub-classes an opportunity to clean
	 * up their view if there is no longer an associated figure
	 */
	protected abstract void respondToNullFigure();

	/**
	 * Sub-classes should override this method and should update their views to
	 * the new figure, setFigure() uses this information to only call this method
	 * when the new figure is different than the current figure.
	 */
	protected abstract void respondToDifferentFigure();

	public Object getFigure() {
		return fFigure;
	}

	/*
	 * sets the specified figure and notifies children if a different figure is specified.
	 */
	public void setFigure(final Object newFigure){
		// An empty double array counts as no figure, the same as null.
		if (newFigure == null || (newFigure instanceof double[] && ((double[]) newFigure).length == 0)) {
			SelectionManager.retargetSelectionManagerListeners(null);
			respondToNullFigure();
			fFigure=null;
			fSelectionMgr=null;
			return;
		}

		// setFigure should only do "real" work if passed a different figure, unless
		// no figure currently exists.
		if(!isSameFigure(newFigure)) {
			// fFigure is updated before the validity checks in internalSetFigure run. A repeat
			// call with the same figure is skipped even if those checks rejected it.
			fFigure=newFigure;
			SelectionManager.retargetSelectionManagerListeners(fFigure);

			// Runs inline on the MATLAB thread, otherwise it is queued for MATLAB idle time.
			// Without MATLAB only fFigure and the listener retargeting change.
			if(NativeMatlab.nativeIsMatlabThread()) {
				internalSetFigure(newFigure);
			} else if (Matlab.isMatlabAvailable()){
				Matlab.whenMatlabIdle(new Runnable() {
                    public void run() {
                        internalSetFigure(newFigure);
                    }
                });
			}
		}
	}

	private boolean isSameFigure(final Object newFigure) {
		if (fFigure==null || newFigure==null) {
			return false;
		}
		// Array equals() compares identity, so handle arrays are compared by content.
		if ((fFigure instanceof double[]) && (newFigure instanceof double[]))
			return Arrays.equals((double[])fFigure, (double[])newFigure);
		else {
			return fFigure.equals(newFigure);
		}
	}



	/**
	 * This callback can be overridden by all plot tools and is called during the
	 * DTClientListener.clientClosed handler.
	 */
	protected void plotToolClosed() {/*Do Nothing*/}

	/**
	 * This callback can be overridden by all plot tools and is called during the
	 * DTClientListener.clientOpened handler.
	 */
	protected void plotToolOpened() {/*Do Nothing*/}

	private void internalSetFigure(final Object newFigure) {
		//Check that the figure is valid before continuing
		try {
			final Object ret = Matlab.mtFevalConsoleOutput("ishandle",new Object[]{newFigure}, 1);
			// A false ishandle result stops without respondToDifferentFigure. A result that is not
			// a boolean array lets the checks continue.
			if(ret instanceof boolean[] && !((boolean[])ret)[0])
	            return;	

			final Object beingDeleted = Matlab.mtFevalConsoleOutput("get",new Object[]{newFigure, "BeingDeleted"}, 1);
			if ("on".equals(beingDeleted)) {
				return;
			}

			Object smTemp = Matlab.mtFevalConsoleOutput("getplottool",new Object[]{ newFigure, "selectionmanager"}, 1);

			// If getplottool returns no SelectionManager, fSelectionMgr keeps its old value, but
			// views are still told the figure changed.
			if (smTemp!=null && (smTemp instanceof SelectionManager)) {
				final SelectionManager tempMgr = (SelectionManager)smTemp;
				if(fSelectionMgr!=null) {
					final Object h1 = fSelectionMgr.getFigureHandle();
					final Object h2 = tempMgr.getFigureHandle();

					// A manager for the same handle leaves everything unchanged and skips
					// respondToDifferentFigure.
					if (h1 == h2 || (h1 != null && h1.equals(h2))) {
						//This is the same figure as the current selection manager - don't change anything
						return;
					}
				}
				fSelectionMgr = tempMgr;
			}
		} catch (Exception ex) {
			ErrorHandler.showJavaException("getplottool", ex);
			return;
		}
		respondToDifferentFigure();
	}

	public boolean getFigureHandleVisibility(){
		// With assertions disabled, a call off the MATLAB thread returns true without querying. A
		// failed query also yields true.
		assert NativeMatlab.nativeIsMatlabThread() : "PlotTool.getFigureHandleVisibility called from the Event Dispatch Thread.";

		if(NativeMatlab.nativeIsMatlabThread()) {
			try {
				if ("off".equals(Matlab.mtFevalConsoleOutput("get",new Object[]{fFigure, "HandleVisibility"}, 1)))
					return false;
			} catch (Exception ex) {
				return true;
			}
		}
		return true;
	}

    public class PlotToolDTClientListener extends DTClientAdapter {
        public void clientClosed(DTClientEvent event) {
        	Component client = event.getClient();
        	if(client == AbstractPlotTool.this)
        		plotToolClosed();
        	// Any closed client, not only this tool, loses its entry in the shared figure map.
        	synchronized (AbstractPlotTool.class) {
        		sFigureClientMap.remove(client);
        	}
        }

        public void clientOpened(DTClientEvent event) {
            if (event.getClient() != AbstractPlotTool.this)
                return;

            Desktop desktop = fDesktop;
            // With no selected document the tool opens without a figure, and plotToolOpened is not
            // called.
            Component lastClient = desktop.getLastDocumentSelectedInGroup(fGroupName);

            if (lastClient == null) {
            	WaitBar.close();
                return;
            } else if (lastClient instanceof AbstractPlotTool
            		|| ! desktop.isClientDocked(lastClient)) {
                setFigure(null);
            } else {
                setFigureInClient(lastClient);
            }
            plotToolOpened();
        }

        public void clientActivated(DTClientEvent event) {
			respondToActivate(event);
		}
        
        public void clientDocked(DTClientEvent event) {
        	respondToActivate(event);
        }
        
        public void clientUndocked(DTClientEvent event) {
        	Component client = event.getClient();
        	if(client instanceof AbstractPlotTool)
        		return;

        	Desktop desktop = fDesktop;
            // When a figure window leaves the dock, the tool moves to the first client still
            // docked in the group.
            Component firstClient = desktop.getFirstClientDockedInGroup(fGroupName);
            if (firstClient instanceof AbstractPlotTool
            		|| ! desktop.isClientDocked(firstClient)) {
                setFigure(null);
            } else {
                setFigureInClient(firstClient);
            }
			synchronized (AbstractPlotTool.class) {
				sFigureClientMap.remove(client);
			}
        }

        public void clientClosing(DTClientEvent event) {
            Component client = event.getClient();

            Desktop desktop = fDesktop;
            // Clients unknown to the desktop or undocked do not affect the figure.
            if (!desktop.hasClient(client) || !desktop.isClientDocked(client))
                return;

            if (! (client instanceof AbstractPlotTool)) {
                Component lastClient = desktop.getLastDocumentSelectedInGroup(fGroupName);
				if (lastClient instanceof AbstractPlotTool
                		|| ! desktop.isClientDocked(lastClient)
                		|| lastClient == client)
                    setFigure(null);
                else
                    setFigureInClient(lastClient);
            }
        }


        private void respondToActivate(DTClientEvent event) {
        	Component client = event.getClient();
        	
			//It is possible to activate this client while a different Plot Tool is in the background - do nothing.
			if(client instanceof AbstractPlotTool
					|| ! (fDesktop.getSelected() == null || fDesktop.getSelected().equals(client)))
				return;

       		//Handle changing figures
			if (fDesktop.isClientDocked(client))
				setFigureInClient(client);
			//else - undocked plot tools should be left attached to the same figure they previously had
        }

   
        private void setFigureInClient(final Component comp) {

        	// A component whose figure lookup once threw is skipped for good, because nothing
        	// shown removes it from fInvalidFigures. The wait bar is closed on every exit path.
        	if (comp == null || fInvalidFigures.contains(comp)) {
        		WaitBar.close();
        		return;
        	}

        	if(Matlab.isMatlabAvailable()) {
        		Matlab.whenMatlabIdle(new Runnable() {
        			public void run() {
        				Object fig = null;
        				// A client that is not showing leaves fig null, so only the wait bar is
        				// closed.
        				if(fDesktop.isClientShowing(comp)) {
        					try {
        						fig = getFigureForDesktopclient(comp);
        					} catch (Exception ex) {
        						fInvalidFigures.add(comp);
        						ErrorHandler.showJavaException("getfigurefordesktopclient", ex);
        						WaitBar.close();
        						return;
        					}
        				}

        				if(fig!=null) {
        					if(fig instanceof MLArrayRef) {
        						try {
        							// A MATLAB reference is converted to its Java object. If that
        							// fails, the reference itself is passed on.
        							fig = Matlab.mtFeval("java",new Object[]{fig},1);
        						} catch (Exception ex) {}
        					}

        					// Defaults to true so that a failed isempty call never forwards the
        					// value to setFigure.
        					boolean emptyFig = true;
        					try {
        						Object b = Matlab.mtFeval("isempty", new Object[]{fig},1);
        						assert(b instanceof boolean[]);
        						boolean[] a = (boolean[])b;
                                assert(a.length > 0);
              					emptyFig = ((boolean[])b)[0];
        					} catch (Exception ex) {
        						ErrorHandler.showJavaException("isempty", ex);
        					}
        					//It is valid for plottool to be called with an empty figure - don't send this value down to the setFigure method
        					if(!emptyFig) {
        						setFigure(fig);
        					}
        				}	
        				//Respond to the idle thread  whether or not this client is a figure
        				WaitBar.close();
        			}
        		});
        	}
        }
    }

    public void saveState(final Document doc, final Element e) {
        if (e == null)
            return;

        // Read back by the SimpleElement constructor to restore the group.
        e.setAttribute(GROUP_ATTRIBUTE, fGroupName);
    }

    public void restoreState(final SimpleElement se) {
    }


    /**
     * Events reach fClientLsnr only while this tool is open. The flag starts true, becomes false
     * when this tool's own clientOpened arrives, and true again after its own clientClosed.
     * Closing and undocking of clients that are not plot tools are forwarded even while the flag
     * is true.
     */
    private final DTClientListener proxyClientListener = new DTClientListener() {
    	
    	private boolean clientClosed = true;
    	
        public void clientActivated(DTClientEvent event) {
        	if(!clientClosed)
        		fClientLsnr.clientActivated(event);
        }

         public void clientActivating(DTClientEvent event) {
        	if(!clientClosed)
        		fClientLsnr.clientActivating(event);
        }

        public void clientClosed(DTClientEvent event) {
			//First process the regular listener
        	if(event.getClient()==AbstractPlotTool.this) {
        		fClientLsnr.clientClosed(event);      		
        		clientClosed = true;
        	}

        	// After any client closes, if no group member is showing (an empty group counts), the
        	// shared figure map is cleared so stale component keys are dropped.
        	Desktop desk = MatlabDesktopServices.getDesktop();
        	final Component[] docked = desk.getGroupMembers(fGroupName);
            int flag = 1;
        	for(Component comp: docked){
        		if(fDesktop.isClientShowing(comp)) {
        			flag = 0;
        			break;
        		}
        	}
        	if(flag != 0) {
        		//No group members are showing - clear the figure map if it has gotten out of sync
        		synchronized (AbstractPlotTool.class) {
        			sFigureClientMap.clear();
        		}
        	}    
        }

        public void clientClosing(DTClientEvent event) {
            if (event.getClient() instanceof AbstractPlotTool) {
				if(!clientClosed)
        			fClientLsnr.clientClosing(event);
            } else {
				//First process the regular listener
                fClientLsnr.clientClosing(event);
                // Counts the group's members that are not plot tools. A count of one or less means
                // the closing client is the last figure, so the wait bar is closed.
                if (fGroupName.equals(MatlabDesktopServices.getDesktop().getGroup(event.getClient())))
                {
                	Component[] docked = MatlabDesktopServices.getDesktop().getGroupMembers(fGroupName);
                	int sum = 0;
                	for(Component comp: docked)
                		if(!(comp instanceof AbstractPlotTool)) sum++;
                	if(sum<=1)
						WaitBar.close();
                }
            }
        }



        public void clientDeactivated(DTClientEvent event) {
			if(!clientClosed)
				fClientLsnr.clientDeactivated(event);
        }

        public void clientDocked(DTClientEvent event) {
             if(!clientClosed)
				fClientLsnr.clientDocked(event);
       }

        public void clientDocking(DTClientEvent event) {
             if(!clientClosed)
				fClientLsnr.clientDocking(event);
        }

        public void clientOpened(DTClientEvent event) {
			//First process the regular listener
			if(event.getClient()==AbstractPlotTool.this) {
				// The flag is cleared before forwarding, so events raised while the opened handler
				// runs are forwarded as well.
				clientClosed = false;
				fClientLsnr.clientOpened(event);
			}
		}

        public void clientRelocated(DTClientEvent event) {
        	if(!clientClosed)
				fClientLsnr.clientRelocated(event);
        }

         public void clientUndocked(DTClientEvent event) {
       		 if (event.getClient() instanceof AbstractPlotTool) {
                 if(!clientClosed)
					 fClientLsnr.clientUndocked(event);
			} else {
				 fClientLsnr.clientUndocked(event);
			}
        }

        public void clientUndocking(DTClientEvent event) {
	        if(!clientClosed)
				fClientLsnr.clientUndocking(event);
       }
    };
}
