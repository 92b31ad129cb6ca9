package com.mathworks.widgets.desk;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.util.FactoryUtils;
import com.mathworks.util.FileUtils;
import com.mathworks.util.Log;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * Manages a set of dockable DTClient objects together with the DTGroup and
 * DTFrame objects that contain them, and saves and restores their layout.
 */
public class Desktop implements DTWindowActivator
{
    /**
     * This Runnable carries the saveLayout choice from an off-thread close into the close that
     * runs on the event thread.
     */
    private class DeferredCloser implements Runnable
    {
        boolean fSaveLayout;
        DeferredCloser(boolean b)
        {
            fSaveLayout = b;
        }
        public void run()
        {
            close(fSaveLayout);
        }
    }

    protected final java.util.Vector<DTClient> fClients = new java.util.Vector<DTClient>();
    protected final java.util.Vector<DTGroup> fGroups = new java.util.Vector<DTGroup>();
    protected DTMultipleClientFrame fMainFrame;
    protected final java.util.List<DTFrame> fFrames = new java.util.ArrayList<DTFrame>();
    protected final DTNotifyingList<DTClient> fSingletons = new DTNotifyingList<DTClient>();
    protected final DTSelectionManager fSelectionManager = new DTSelectionManager( this );
    protected final DTLayoutSaveManager fLayoutSaveManager = new DTLayoutSaveManager( this );
    protected final DTGlobalActionManager fActionManager = new DTGlobalActionManager( this );
    protected boolean fRestoringLayout;
    protected boolean fIsAttemptingClose;
    /**
     * This field is volatile because it is set by the thread that calls close and read by code
     * running on the event thread.
     */
    protected volatile boolean fIsClosing;

    protected String fDTName;

    /**
     * The default of 2 makes the default major persistence version 3.
     */
    protected int fDocumentContainment = 2;

    public enum LayoutSavePolicy { NEVER, UPON_EXIT, UPON_CHANGE };

    protected LayoutSavePolicy fLayoutSavePolicy = LayoutSavePolicy.UPON_CHANGE;
    private boolean fLastLayoutSaveFailed;
    protected boolean fRetainLastDocumentToolstripTabs = true;

    // Routes the protected @DeferredFacadeMethod calls onto the deferred queue
    private DeferredDesktopFacade fDeferredFacade = DeferredFacadeProxy.newInstance(this);

    /**
     * The subclass computes its value in call(), and run() stores it in fResult so that syncCall
     * and deferredCall can return it after running it on the event thread.
     */
    private abstract static class CallableWrapper< T >  implements Runnable
    {
        T fResult;

        public abstract T call();

        public void run()
        {
            fResult = call();
        }

    }

    protected float[] getDocumentColumnWidths(DTGroup group)
    {
        float[] widths;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // With no container, or with arrangement 1, the result is a single full-width column, {1}.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            widths = new float[] { 1 };
        }
        else
        {
            widths = documentContainer.getColumnWidths();
        }

        return widths;
    }

    /**
     * Specifies the relative column widths of the document container
     * in the named group. The group is created if it does not exist.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param widths the relative widths to use
     */
    public void setDocumentColumnWidths(final String name, final float[] widths)
    {
        // A non-null name that matches no group creates the group, so the deferred call always has
        // a group to work on. A null name passes a null group through.
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentColumnWidths(group, widths);
    }

    @DeferredFacadeMethod
    protected void setDocumentColumnWidths(DTGroup group, float[] widths)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setColumnWidths(widths);
        }
    }

    /**
     * Get relative height array for the DTDocumentContainer
     * in the named group
     * @param name the name of the DTGroup
     * @return array of height components
     */
    public float[] getDocumentRowHeights( String name)
    {
        // An unknown name returns the single-row default without calling onto the event thread.
        // Otherwise the heights are read there through syncCall.
        final DTGroup group = getGroup(name);
        if (group == null)
        {
            return new float[]{1};
        }
        else
        {
            return syncCall(new CallableWrapper<float[]>()
            {
                public float[] call()
                {
                    return getDocumentRowHeights(group);
                }
            });
        }

    }

    protected float[] getDocumentRowHeights(DTGroup group)
    {
        float[] heights;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // With no container, or with arrangement 1, the result is a single full-height row, {1}.
        if (documentContainer == null || documentContainer.getArrangement() == 1)
        {
            heights = new float[] { 1 };
        }
        else
        {
            heights = documentContainer.getRowHeights();
        }

        return heights;
    }

    /**
     * @see #setDocumentColumnWidths
     */
    public void setDocumentRowHeights( String name, float[] heights)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentRowHeights(group, heights);
    }

    @DeferredFacadeMethod
    protected void setDocumentRowHeights(DTGroup group, float[] heights)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setRowHeights(heights);
        }
    }

    /**
     * Specifies how many columns to span with the specified
     * tile in a container of documents. The group is created
     * if it does not exist.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param index one of the possible tiles in the
     *      column arrangement of the container.
     * @param span how many columns to span with the indexed column
     * @param resize the resize setting passed to the container
     */
    public void setDocumentColumnSpan(final String name, final int index, final int span, final int resize)
    {
        DTGroup groupTmp = null;
        if (name != null)
        {
            groupTmp = getGroup(name);
            if (groupTmp == null)
            {
                groupTmp = addGroup(name);
            }
        }
        final DTGroup group = groupTmp;
        fDeferredFacade.setDocumentColumnSpan(group, index, span, resize);
    }

    @DeferredFacadeMethod
    protected void setDocumentColumnSpan(DTGroup group, int index, int span, int resize)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setColumnSpan(index, span, resize);
        }
    }

    /**
     * See {@link #setDocumentColumnSpan} for description.
     *
     * @param name identifier for the DTGroup instance to modify
     * @param index one of the possible tiles in the
     *      row arrangement of the container.
     * @param span how many rows to span with the indexed row
     * @param resize the resize setting passed to the container
     */
    public void setDocumentRowSpan(final String name, final int index, final int span, final int resize)
    {
        DTGroup groupTmp = null;
        if (name != null)
        {
            groupTmp = getGroup(name);
            if (groupTmp == null)
            {
                groupTmp = addGroup(name);
            }
        }
        final DTGroup group = groupTmp;
        fDeferredFacade.setDocumentRowSpan(group, index, span, resize);
    }

    @DeferredFacadeMethod
    protected void setDocumentRowSpan(DTGroup group, int index, int span, int resize)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setRowSpan(index, span, resize);
        }
    }

    public int getDocumentBarPosition(final String name)
    {
        final DTGroup group = getGroup(name);

        // An unknown group name returns the default edge 1 without calling onto the event thread.
        if (group == null)
        {
            return 1;
        }
        else
        {
            return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return getDocumentBarPosition(group);
                }
            });
        }
    }

    protected int getDocumentBarPosition( DTGroup group)
    {
        int edge;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        // Without a document container, the tabs edge defaults to 1.
        if (documentContainer == null)
        {
            edge = 1;
        }
        else
        {
            edge = documentContainer.getTabsEdge();
        }

        return edge;
    }

    public void setDocumentBarPosition(String name, int edge)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentBarPosition(group, edge);
    }

    @DeferredFacadeMethod
    protected void setDocumentBarPosition(DTGroup group, int edge)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setTabsEdge(edge);
        }
    }

    public int getDocumentBarPosition( String name, final int tile)
    {
        final DTGroup group = getGroup(name);

        if (group == null)
        {
            return 1;
        }
        else
        {
            return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return getDocumentBarPosition(group, tile);
                }
            });
        }
    }

    protected int getDocumentBarPosition(DTGroup group, int tile)
    {
        int edge;

        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer == null)
        {
            edge = 1;
        }
        else
        {
            edge = documentContainer.getTabsEdge(tile);
        }

        return edge;
    }

    public void setDocumentBarPosition(String name, int index, int edge)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setDocumentBarPosition(group, index, edge);
    }

    @DeferredFacadeMethod
    protected void setDocumentBarPosition(DTGroup group, int index, int edge)
    {
        DTDocumentContainer documentContainer = getDocumentContainer(group);
        if (documentContainer != null)
        {
            documentContainer.setTabsEdge(index, edge);
        }
    }

    public boolean getShrinkTabsToFit(final String name)
    {
        DTGroup group = getGroup(name);
        // An unknown group name reports false without calling onto the event thread.
        if (group == null)
        {
            return false;
        }
        else
        {
            return syncCall(new CallableWrapper<Boolean>()
            {
                public Boolean call()
                {
                    return getShrinkTabsToFit(group);
                }
            });
        }
    }

    protected boolean getShrinkTabsToFit(DTGroup group)
    {
        return group.getShrinkTabsToFit();
    }

    public void setShrinkTabsToFit( String name,  boolean shrinkTabsToFit)
    {
        DTGroup group = null;
        if (name != null)
        {
            group = getGroup(name);
            if (group == null)
            {
                group = addGroup(name);
            }
        }
        fDeferredFacade.setShrinkTabsToFit(group, shrinkTabsToFit);
    }

    @DeferredFacadeMethod
    protected void setShrinkTabsToFit(DTGroup group, boolean shrinkTabsToFit)
    {
        group.setShrinkTabsToFit(shrinkTabsToFit);
    }

    /**
     * Register an action with this desktop. 
     * 
     * @param action the Action to register
     * @see #removeAction(Action) 
     */
    public void addAction( final Action action )
    {
        if (action != null)
        {
            deferredCall(new Runnable()
            {
                public void run()
                {
                    fActionManager.addAction( action );
                }
            });
        }
    }

    /**
     * Unregister an action with this desktop. 
     * @param action the Action to unregister
     * @see #addAction(Action) 
     */
    public void removeAction( final Action action )
    {
        if (action != null)
        {
            deferredCall(new Runnable()
            {
                public void run()
                {
                    fActionManager.removeAction( action );
                }
            });
        }
    }

    /**
     * This field is read and written only inside deferred or synchronous calls on the event
     * thread.
     */
    private boolean fIsLayoutLocked;

    /**
     * Prevents changes to the structure/layout of the Desktop.
     * 
     * @param locked
     */
    public void setLayoutLocked(final boolean locked)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                deferredSetLayoutLocked(locked);
            }
        });
    }

    /**
     * Query for whether this Desktop is in a layout locked state.
     * @return true is locked false otherwise
     */
    public boolean isLayoutLocked()
    {
        return syncCall(new CallableWrapper<Boolean>()
        {
            public Boolean call()
            {
                return fIsLayoutLocked;
            }
        });
    }

    /**
     * Update the layout locked state to locked and notify Clients via PERMIT_USER* properties.
     * @param locked
     */

    protected void deferredSetLayoutLocked(boolean locked)
    {
        // Setting the same value again sends no notifications.
        if (fIsLayoutLocked != locked)
        {
            fIsLayoutLocked = locked;
            DTLayoutToolSetFactory.setLayoutDropDownsEnabled(!fIsLayoutLocked);
            int occupantCount = fSingletons.size() + fGroups.size();
       
            java.util.List<DTOccupant> occupants = new ArrayList<DTOccupant>(occupantCount );
            occupants.addAll( fSingletons );
            occupants.addAll( fGroups ); 
            for( DTOccupant occ : occupants )
            {
                // Each PERMIT_USER property changes from the old value locked to !locked, so every
                // permission is the inverse of the lock state. Both singletons and groups are
                // notified.
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_CLOSE.toString(), locked, !locked )); 
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_UNDOCK.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MAXIMIZE.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MINIMIZE.toString(), locked, !locked ));
                occ.forwardPropertyChange(new PropertyChangeEvent(occ, DTProperty.PERMIT_USER_MOVE_CLIENT.toString(), locked, !locked ));   
            }
        }
    }

    /**
     * You must tell this DeskTop to save the layout to a file.
     *
     * @param fileName If fileName is null, this will be saved as the default layout.
     * @return true if successful.
     */
    public boolean saveLayout(final String fileName)

    {
        return deferredCall(new CallableWrapper< Boolean >()
            {
                public Boolean call()
                {
                    DTLayoutLibrary libManager = getLayoutLibrary();
                    boolean defaultLayout = (fileName == null);
                    // exitState is 1 only when a main frame exists and is maximized. The second
                    // argument is true for any named layout, and for the default layout only in
                    // that maximized case.
                    int exitState = (fMainFrame != null && fMainFrame.isMaximized())
                                          ? 1
                                          : 0;

                    File destFile = defaultLayout
                                        ? getInitFile(true)
                                        : libManager.getUserFile(fileName);

                    try
                    {
                        FileOutputStream fos = new FileOutputStream(destFile);
                        saveLayout(fos,
                                   !defaultLayout || exitState != 0,
                                   defaultLayout,
                                   defaultLayout,
                                   defaultLayout);
                        fos.flush();
                        fos.close();

                        // Only a successful default-layout save clears the failure flag.
                        if (defaultLayout)
                        {
                                // Avoid repeated notifications of failures
                            fLastLayoutSaveFailed = false;
                        }
                    }
                    catch (Exception ioe)
                    {
                        // Repeated failures of the default layout print the error only once until
                        // a save succeeds. A failed named save prints every time and leaves the
                        // flag false.
                        if (!(fLastLayoutSaveFailed && defaultLayout))
                        {
                            getErrorReportingStream().println(getString("error.FailureDuringSave"));
                            fLastLayoutSaveFailed = defaultLayout;
                        }
                        // The stack trace goes to a fixed log file in the temp directory only
                        // while closing. Any failure while writing that log is ignored.
                        if (fIsClosing) {
                             // While closing, write the stack trace to a log file
                             // in the temp directory.
                             PrintStream logps = null;
                             try {
                                 String tempDir = DTUtilities.getTempDirectory();
                                 String logFile = tempDir + "MATLABDesktopSaveError.log";
                                 FileOutputStream fos = new FileOutputStream(logFile);
                                 logps = new PrintStream(fos);
                                 ioe.printStackTrace(logps);
                             } catch (Exception e2) {
                                 //ignore
                             } finally {
                                 if (logps != null) {
                                    logps.flush();
                                    logps.close();
                                 }
                             }
                        }

                        return false;
                    }

                    // A file name that was written successfully is added to the user layouts in
                    // the library.
                    if (fileName != null)
                    {
                            // Now a user layout, so add this layout, if necessary:
                        libManager.addUserLayout(fileName);
                    }

                    return true;
                }
            },true);
    }

    /**
     * Restores the previously saved layout. If this fails, the layout is cleared.
     *
     * @return restore succeeded
     */
    public boolean restorePreviousLayout()
    {

        boolean bSuccess = false;

        File prevLayoutFile = getInitFile(false);
        if (prevLayoutFile != null)
        {
            try
            {
                FileInputStream fis = new FileInputStream(prevLayoutFile);
                bSuccess = restoreLayout(fis);
                fis.close();
            }
            catch (IOException ioe)
            {
                // When the previous layout cannot be read, a timestamped copy of it is kept in the
                // preferences directory.
                logInitFile();
            }

            // Any failure to restore the previous layout, including an IOException, leaves an
            // empty layout rather than a partial one.
            if (!bSuccess)
            {
                clearLayout();
            }
        }

        if (bSuccess)
        {
            // With a main frame, that frame takes care of showing its contents. Without one, each
            // restored frame is made visible here.
            if (fMainFrame == null)
            {
                // Without a main frame, make all the frames visible here:
                for (DTFrame frame : fFrames)
                {
                    frame.setVisible(true);
                }
            }
        }

        return bSuccess;
    }


    protected void logInitFile()
    {
        String fileSep = System.getProperty("file.separator");
        File initFile = getInitFile(false);
        String dtName = fDTName;
        // fDTName must be non-null. "desktop" is appended unless the name already contains it in
        // any case. For example, "Editor" becomes "EditorDesktop_<millis>.xml", and "MyDesktop"
        // stays as it is.
        if (dtName.toLowerCase().lastIndexOf("desktop") == -1)
        {
            dtName += "Desktop";
        }
        String destFileName = fileSep + dtName + "_" + String.valueOf(System.currentTimeMillis()) + ".xml";
        File destFile = new File(FileUtils.getPreferencesDirectory() + destFileName);
        try
        {
            FileUtils.copyFile(initFile, destFile);
        }
        catch (IOException e)
        {
            Log.logException(e);
        }
    }

    /**
     * Restores a layout from the layout library by name.
     *
     * @param name the name of the layout
     */
    public void restoreLayout(final String name)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                DTLayoutLibrary libManager = getLayoutLibrary();
                // When the name is not in the library, getLayoutURL returns null for that index
                // and nothing is restored.
                restoreLayoutByIndex(libManager.indexOf(name));
            }
        });
    }

    /**
     * Restores a layout from the given file.
     *
     * @param layoutFile
     */
    public void restoreLayout(final File layoutFile)
    {
        deferredCall(new Runnable()
        {
            public void run()
            {
                try
                {
                    FileInputStream in = new FileInputStream(layoutFile);
                    restoreLayout(in);
                    in.close();
                }
                catch (FileNotFoundException e)
                {
                    getErrorReportingStream().println("Layout file " + layoutFile + " not found");
                }
                catch (IOException e)
                {
                    getErrorReportingStream().println(getString("error.ReadingConfigFile"));
                }
            }
        });
    }
    
    protected void restoreLayout(int index)
    {
        fDeferredFacade.restoreLayoutByIndex(index);
    }
    
    @DeferredFacadeMethod
    protected void restoreLayoutByIndex(int index)
    {
        DTLayoutLibrary libManager = getLayoutLibrary();
        URL layoutURL = libManager.getLayoutURL(index);
        // An index with no layout URL is ignored without any error message.
        if (layoutURL == null)
        {
            return;
        }

        try
        {
            InputStream in = layoutURL.openStream();
            restoreLayout(in);
            in.close();
        }
        catch (FileNotFoundException fnfe)
        {
            getErrorReportingStream().println(getString("error.CantFindLayout") + " "+layoutURL.toString());
        }
        catch (IOException ioe)
        {
            getErrorReportingStream().println(getString("error.ReadingConfigFile"));
        }
    }

    /**
     * You can find out whether a DTMultipleClientFrame exists by calling this
     * method.
     *
     * @return true if a DTMultipleClientFrame was created for this Desktop.
     */
    public boolean hasMainFrame()
    {
        return fMainFrame != null;
    }

    /**
     * You can find the DTMultipleClientFrame that was created for this DeskTop.
     *
     * @return the DTMultipleClientFrame or null.
     */
    public DTFrame getMainFrame()
    {
        return fMainFrame;
    }

    /**
     * @return true if this Desktop can have a main frame.
     */
    public boolean canHaveMainFrame()
    {
        return true; // subclass can prevent having a main frame
    }

    protected boolean mustHaveMainFrame()
    {
        return canHaveMainFrame();
    }

    /**
     * @return the document containment setting of this Desktop (2 by default).
     */
    public int getDocumentContainment()
    {
         return syncCall(new CallableWrapper<Integer>()
            {
                public Integer call()
                {
                    return fDocumentContainment;
                }
            });
    }

    /**
     * Changes the document containment setting and, if there is a main frame,
     * reshows the clients docked in it.
     *
     * @param containment the new document containment setting
     */
    public void setDocumentContainment( final int containment)
    {
        deferredCall(new Runnable()
        {
            public void run() {
                // Nothing happens when the containment setting is unchanged. Without a main frame,
                // only the field changes and no client is moved.
                if (fDocumentContainment != containment)
                {
                    // Hide all the clients, remove all the containers,
                    // and rebuild the clients in the desired containment scheme.

                    DTClient[] clients = null;
                    // If there is a main frame, remove all the clients:
                    if (fMainFrame != null)
                    {
                        clients = new DTClient[fClients.size()];
                        fClients.toArray(clients);
                        for (int i = 0; i < clients.length; i++)
                        {
                            // Singletons, undocked clients and clients in other frames are nulled
                            // out. They stay where they are and are skipped when clients are
                            // reshown below.
                            if (clients[i].isSingleton() || clients[i].getLocation() == null || clients[i].getLocation().getFrame() != fMainFrame)
                            {
                                clients[i] = null;
                                continue;
                            }
                            setClientShowing(clients[i], false, null, false);
                        }

                        // The clients were hidden. Now remove the groups from the main frame:
                        java.util.Iterator<DTGroup> it = fGroups.iterator();
                        while (it.hasNext())
                        {
                            DTGroup group = it.next();
                            if (fMainFrame.contains(group))
                            {
                                fMainFrame.removeGroup(group);
                            }
                        }

                        // Maybe there's a DTDocumentContainer outside a DTGroup.
                        if (fMainFrame.contains(fMainFrame.getSharedDocuments()))
                        {
                            fMainFrame.removeDocuments(fMainFrame.getSharedDocuments());
                        }
                    }

                    fDocumentContainment = containment;

                    // Now reset the position of all the clients:
                    if (fMainFrame != null)
                    {
                        // fRestoringLayout is true while the clients are reshown maximized into
                        // the new containment scheme, and endRestore finishes the frame's rebuild.
                        fRestoringLayout = true;
                        for (DTClient element : clients)
                        {
                            if (element == null)
                            {
                                continue;
                            }
                            DTLocation location = DTLocation.createMaximized(false);
                            setClientShowing(element, true, location, false);
                        }
                        fRestoringLayout = false;
                        fMainFrame.endRestore();
                    }
                }
            }
        });
    }

    /**
     * @return true if docked minimize/maximize is supported.
     */
    public static boolean isDockedMinMaxSupported()
    {
        return true;
    }

    /**
     * Should docked minimize maximize be turned on / off?
     *
     * @return true if docked minimize/maximize is enabled
     */
    public boolean isDockedMinMaxEnabled()
    {
        return false;  // Subclass should turn this on / off as needed.
    }

    /*
     * Defaults to FALSE
     * Determines whether to display the Window/Documents selection menu
     *
     * @return isWindowNavigationMenuEnabled
     */
    public boolean isWindowNavigationMenuEnabled()
    {
        return false;  // Subclass should turn this on / off as needed.
    }


    /**
     * Whether or not to honour the JVM's heavyweight/lightweight settings on the client
     * 
     * @return false by default
     */
    public boolean accommodateHeavyweightClients()
    {
        return false; // subclass can override as needed
    }

    final boolean isDockedMinMaxSupportedAndEnabled()
    {
        return isDockedMinMaxSupported() && isDockedMinMaxEnabled();
    }

    /**
     * Get the desktop-wide layout save policy.
     * @return LayoutSavePolicy
     */
    public LayoutSavePolicy getLayoutSavePolicy()
    {
        return fLayoutSavePolicy;
    }

    /**
     * Set the layout save policy.  Defaults to UPON_CHANGE.
     * @param policy
     */
    public void setLayoutSavePolicy( LayoutSavePolicy policy )
    {
        fLayoutSavePolicy = policy;
    }

    public static boolean dragAndDropHintsEnabled()
    {
        return false;
    }

    /**
     * Whether a Desktop is configured to keep the document toolstrip tabs
     * when the last document is closed.
     * 
     * @return true if the last document toolstrip tabs are retained
     */
    public boolean retainLastDocumentToolstripTabs()
    {
        return fRetainLastDocumentToolstripTabs;
    }

    /**
     * Define whether to retain the last document toolstrip tabs.
     * @param retainTab
     */
    public void setRetainLastDocumentToolstripTabs( boolean retainTab )
    {
        fRetainLastDocumentToolstripTabs = retainTab;
    }

    /**
     * sets the text in the Desktop Status Bar
     * @param text text to display in the status bar
     */
    public void setStatusText(String text)
    {
        setStatusText(text, false);
    }

    /**
     * sets the text in the Desktop Status Bar
     * @param text text to display in the status bar
     * @param paintImmediately whether to paint the status bar immediately
     */
    public void setStatusText(final String text, final boolean paintImmediately)
    {
        // fMainFrame is checked again inside the runnable because close may clear it before the
        // deferred call runs.
        if (fMainFrame != null)
        {
            deferredCall(new Runnable() {
                public void run()
                {
                    if (fMainFrame != null) 
                    {
                        fMainFrame.setStatusText(text, paintImmediately);
                    }
                }
            });
        }
    }


   /**
    * Returns the major persistence version of the Desktop.
    *
    * @return the major persistence version of the Desktop.
    *
    */
   public final int getMajorVersion()
   {
      // The major persistence version follows the containment setting. With the default of 2, the
      // major version is 3.
      return 1 + getDocumentContainment();
   }

   /**
    * Returns the minor persistence version of the Desktop.
    *
    * @return the minor persistence version of the Desktop.
    */
   public int getMinorVersion()
   {
      return 0;
   }

   /**
    * Returns whether the passed version of a saved Desktop
    * layout can be restored by this Desktop.
    *
    * @return boolean.
    */
   protected boolean canRestoreLayout(int major, int minor)
   {
      // Both parts must be no higher than the current version. With 3.0, a saved 2.0 or 3.0
      // restores, but 2.1 is rejected because its minor part is higher.
      return major <= getMajorVersion() &&
             minor <= getMinorVersion();
   }

   /**
    * Returns whether this Desktop owns its WindowRegistry.
    *
    * @return boolean.
    */
   protected boolean ownsWindowRegistry()
   {
      // The desktop owns its registry only when the registry is a different object from the shared
      // instance.
      return getWindowRegistry() != DTWindowRegistry.getInstance();
   }
 
   /** 
    * DTWindowActivator implementation. 
    */

   /*
    * @see com.mathworks.widgets.desk.DTWindowActivator#activate()
    */
   public void activate()
   {
       if (hasMainFrame())
       {
           getMainFrame().toFront();
       }
   }
   
   /*
    * @see com.mathworks.widgets.desk.DTWindowActivator#getShortTitle()
    */
   public String getShortTitle() {
       return getDesktopName();
   }
   
   /**
    * Returns the DT GroupName to be used for the Desktop
    */
   public String getGroupName() {
       return "Desktop";
   }

   /**
     * Runs a close transaction that does not close anything and
     * determines whether the close was vetoed.
     * 
     * @return true if the close could proceed unabated otherwise
     *         false.
     */
   public boolean canClose()
   {
       // The transaction's close() does nothing, so this only asks the participants whether they
       // would veto. The flag tells them that no real close follows.
       fIsAttemptingClose = true;

       class InternalCloseTransaction extends DesktopCloseTransaction
       {
           protected void close()
           {
               // Do nothing -- the owner of the InternalCloseTransaction
               //               instance should actually close the desktop.
           }
       }

       InternalCloseTransaction ict = new InternalCloseTransaction();

       if (SwingUtilities.isEventDispatchThread())
       {
           ict.start();
       }
       else
       {
           // Off the event thread, the transaction is posted and this thread polls every 50 ms
           // until it finishes. If processPendingEvents returns true, the method returns false
           // straight away. An interrupted sleep is logged and polling continues.
           SwingUtilities.invokeLater(ict);
           while (!ict.isDone())
           {

              if (FactoryUtils.processPendingEvents())
              {
                  return false;
              }
              
              try
              {
                  Thread.sleep(50);
              }
              catch (InterruptedException e)
              {
                  Log.logException(e);
              }          
           }
       }
       // The flag is cleared only when the transaction finished normally.
       fIsAttemptingClose = false;

       return !ict.wasVetoed();
   }

   public void close()
   {
       // The layout is saved on close unless the policy is NEVER. The desktop must also either
       // have a main frame or be unable to have one.
       close(getLayoutSavePolicy() != LayoutSavePolicy.NEVER && (hasMainFrame() || !canHaveMainFrame()));
   }

   /**
    * The flag is set before the thread check so that a close queued from another thread is already
    * visible as closing. Any save failure logged while this runs also sees it and writes its stack
    * trace to the temp directory. Only the event-thread path clears it again, at the very end.
    */
   public void close(boolean saveLayout)
   {
        // Set before returning so that the desktop is known to be closing
        // even when the close itself is queued to the event thread.
        fIsClosing = true;

        // Off the event thread, the whole close is handed to a DeferredCloser, which calls back
        // into this method on the event thread with the same saveLayout value.
        if (!SwingUtilities.isEventDispatchThread())
        {
            Runnable deferredCloser = new DeferredCloser(saveLayout);
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(deferredCloser));
        }
        else
        {
            // Stop saves while closing.
            fLayoutSaveManager.setSaveEnabled(false);

            if (saveLayout)
            {
               // The singletons are copied to an array first because removeClient changes the live
               // list while it is being walked.
               DTClient[] clients = new DTClient[fSingletons.size()];
               fSingletons.toArray(clients);
               
               for (DTClient client : clients)
               {
                  // A showing client that will not auto-reopen, or that is a guest, is closed
                  // before the save so that the saved layout does not reopen it. Guest clients and
                  // guest groups are also removed so that they never appear in the saved layout.
                  if (client.isShowing())
                  {
                     if (!client.isAutoReopenEnabled() || client.isGuest())
                     {
                        client.close();
                     }
                  }
                  
                  if (client.isGuest())
                  {
                     removeClient(client);
                  }
               }

               DTGroup[] groups = new DTGroup[fGroups.size()];
               fGroups.toArray(groups);
               for (DTGroup group : groups)
               {
                  if (group.isGuest())
                  {
                     removeGroup(group, true);
                  }
               }

               // A null file name saves the default layout, and this happens while every frame is
               // still intact.
               saveLayout(null);
            }
            
            // Snapshot of showing client clients and groups, for closing
            List<DTClient> showingClients = new ArrayList<DTClient>();
            for (DTClient singleton : fSingletons)
            {
               if (singleton.isShowing())
               {
                  showingClients.add(singleton);
               }
            }
            
            List<DTGroup> showingGroups = new ArrayList<DTGroup>();
            for (DTGroup group : fGroups)
            {
               if (group.isShowing())
               {
                  showingGroups.add(group);
               }
            }
    
            DTFrame[] frames = new DTFrame[fFrames.size()];
            fFrames.toArray(frames);
            for (DTFrame frame : frames)
            {
               // Multiple-client frames are told to begin clearing before dispose. The frames are
               // also copied to an array because disposing one can change fFrames.
               if (frame instanceof DTMultipleClientFrame)
               {
                  DTMultipleClientFrame mcf = (DTMultipleClientFrame)frame;
                  mcf.beginClear();
               }
               frame.dispose();
            }
    
            for (DTClient client : showingClients)
            {
               client.close();
            }
    
            // A registry owned by this desktop is closed entirely. With the shared registry, only
            // this desktop's non-singleton clients are closed, since the showing singletons were
            // closed just above.
            if (ownsWindowRegistry())
            {
                getWindowRegistry().closeAll();
            }
            else if (fClients.size() > 0)
            {   
                DTClient[] clients = new DTClient[fClients.size()];
                fClients.toArray(clients);
                for (DTClient client : clients)
                {
                    if (!client.isSingleton()) {
                       client.close();
                    }
                }
            }
            
            for (DTGroup group : showingGroups)
            {
               // isShowing is checked again because closing clients may already have hidden the
               // group. Every group in the snapshot is still marked closed.
               if (group.isShowing())
               {
                  setGroupShowing(group, false, null, false);
               }
               group.setClosed();
            }
            
            fSelectionManager.setEnabled( false );
            
            clearMainFrame();
            getWindowRegistry().removeDesktop( this );

            fIsClosing = false;
        }
    }

}
