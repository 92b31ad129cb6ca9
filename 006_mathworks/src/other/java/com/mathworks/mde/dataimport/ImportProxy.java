/*
 * Connects the import wizard to outside listeners in both directions. The wizard calls the
 * package-private request methods, which build events and deliver them to the registered
 * listeners; the public report methods pass data back to the ImportWizardContents. Each listener
 * list serves as its own lock, and every fire method dispatches from a copy taken under that lock.
 * Variable preview events are held in a queue until registrationCompleted is called. cleanup sets
 * a flag that stops report data from being forwarded, empties every list and queue, and drops the
 * wizard reference.
 */
package com.mathworks.mde.dataimport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImportProxy {
    public static final int NUMERIC_PREVIEW_LIMIT = 256;
    public static final int COLON = -1;

    /**
     * Each of these lists is the lock for itself: add, remove, cleanup and copyListenerList all
     * synchronize on the list they touch.
     */
    private final List fFilePreviewListeners = new ArrayList(2);
    private final List fVariableListListeners = new ArrayList(2);
    private final List fImportCompletionListeners = new ArrayList(2);
    private final List fMultimediaListeners = new ArrayList(2);

    /**
     * Receives all report data; set to null by cleanup, and the report methods skip it once
     * fCleanupInitiated is true.
     */
    private ImportWizardContents fIWC;

    // cached list of any VariablePreviewEvents that may be fired before registration has completed.
    private final List fQueuedVPEs = new ArrayList();

    /**
     * While false, fireVariablePreviewEvent puts events in fQueuedVPEs instead of delivering them.
     */
    private boolean fRegistrationCompleted;

    /**
     * Set first in cleanup, before fIWC is nulled, so report calls that arrive later are dropped
     * instead of reaching a torn-down wizard.
     */
    private boolean fCleanupInitiated = false;

    public void removeFilePreviewListener( FilePreviewListener l ) {
        synchronized( fFilePreviewListeners ) {
            if( fFilePreviewListeners.contains( l ) ) {
                fFilePreviewListeners.remove( l );
            }
        }
    }

    /**
     * Adding a listener that is already present does nothing, so a listener is notified at most
     * once per event.
     */
    public void addFilePreviewListener( FilePreviewListener l ) {
        synchronized( fFilePreviewListeners ) {
            if( ! fFilePreviewListeners.contains( l ) ) {
                fFilePreviewListeners.add( l );
            }
        }
    }

    /**
     * Dispatches from a snapshot so listeners can add or remove listeners inside the callback, and
     * no lock is held while calling out.
     */
    protected void fireFilePreviewEvent( FilePreviewEvent evt ) {
        List l = copyListenerList( fFilePreviewListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (FilePreviewListener) l.get( i ) ).filePreviewEvent( evt );
        }
    }

    /**
     * Besides the list lock, this also takes the proxy's own monitor; the list lock is the one
     * that guards the list.
     */
    public synchronized void removeVariableListListener( VariableListListener l ) {
        synchronized( fVariableListListeners ) {
            if( fVariableListListeners.contains( l ) ) {
                fVariableListListeners.remove( l );
            }
        }
    }

    public void addVariableListListener( VariableListListener l ) {
        synchronized( fVariableListListeners ) {
            if( ! fVariableListListeners.contains( l ) ) {
                fVariableListListeners.add( l );
            }
        }
    }

    protected void fireVariableListEvent( VariableListEvent evt ) {
        List l = copyListenerList( fVariableListListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (VariableListListener) l.get( i ) ).variableListEvent( evt );
        }
    }

    /**
     * Uses the same listener set as fireVariableListEvent; each listener gets the delimiter
     * callback instead.
     */
    protected void fireVariableListDelimiterEvent( VariableListDelimiterEvent evt ) {
        List l = copyListenerList( fVariableListListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (VariableListListener) l.get( i ) ).variableListDelimiterEvent( evt );
        }
    }

    /**
     * Before registration completes, events wait in fQueuedVPEs in arrival order; after that, they
     * go straight to the listeners.
     */
    protected void fireVariablePreviewEvent( VariablePreviewEvent evt ) {
        if( fRegistrationCompleted ) {
            List l = copyListenerList( fVariableListListeners );
            for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
                ( (VariableListListener) l.get( i ) ).variablePreviewEvent( evt );
            }
        } else {
            fQueuedVPEs.add( evt );
        }
    }

    public void registrationCompleted() {
        // Set before the replay so each queued event takes the dispatch branch instead of being
        // queued again. For example, with two queued events, both are delivered in order and then
        // the queue is emptied.
        fRegistrationCompleted = true;
        if( ! fQueuedVPEs.isEmpty() ) {
            for( int i = 0; i < fQueuedVPEs.size(); i++ ) {
                fireVariablePreviewEvent( (VariablePreviewEvent) fQueuedVPEs.get( i ) );
            }
            fQueuedVPEs.clear();
        }
    }

    public void removeImportCompletionListener( ImportCompletionListener l ) {
        synchronized( fImportCompletionListeners ) {
            if( fImportCompletionListeners.contains( l ) ) {
                fImportCompletionListeners.remove( l );
            }
        }
    }

    public void addImportCompletionListener( ImportCompletionListener l ) {
        synchronized( fImportCompletionListeners ) {
            if( ! fImportCompletionListeners.contains( l ) ) {
                fImportCompletionListeners.add( l );
            }
        }
    }

    protected void fireFinishEvent( FinishEvent evt ) {
        List l = copyListenerList( fImportCompletionListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (ImportCompletionListener) l.get( i ) ).finishEvent( evt );
        }
    }

    protected void fireCancelEvent( CancelEvent evt ) {
        List l = copyListenerList( fImportCompletionListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (ImportCompletionListener) l.get( i ) ).cancelEvent( evt );
        }
    }

    /**
     * The given wizard is the target of every report call; a new proxy starts with registration
     * not completed.
     */
    ImportProxy( ImportWizardContents iwc ) {
        fIWC = iwc;
        fRegistrationCompleted = false;
    }

    void requestFilePreview( File file ) {
        fireFilePreviewEvent( new FilePreviewEvent( this, file ) );
    }

    void requestVariableList() {
        fireVariableListEvent( new VariableListEvent( this ) );
    }

    void requestVariableListDelimiter( String delim, int headerLines ) {
        fireVariableListDelimiterEvent( new VariableListDelimiterEvent( this, delim, headerLines ) );
    }

    /**
     * The modified name, size and class arrays go into the FinishEvent unchanged.
     */
    void requestFinish( int headerLines, String[] modifiedVarNames, String[] modifiedVarSizes, String[] modifiedVarClasses, boolean bGenerateCode ) {
        fireFinishEvent( new FinishEvent( this, headerLines, modifiedVarNames, modifiedVarSizes, modifiedVarClasses, bGenerateCode ) );
    }

    void requestCancel() {
        fireCancelEvent( new CancelEvent( this ) );
    }

    /**
     * Forwarded only until cleanup starts; after that, the preview text is dropped.
     */
    public void reportFilePreview( String previewText, int headerLines, String delim ) {
        if( ! fCleanupInitiated ) {
            fIWC.setPreviewTextContents( previewText, headerLines, delim );
        }
    }

    /**
     * The delimiter index and the variable arrays go to the wizard unchanged; they are dropped
     * once cleanup has started.
     */
    public void reportVariableList( int delimIndex,
            String[] varNames,
            String[] varSizes,
            long[] varByteses,
            String[] varTypes,
            String[] inMemVarNames,
            String[] fileVarNames,
            String[] origVarNames,
            String[] cleanedVarNames )
    {
        if( ! fCleanupInitiated ) {
            fIWC.setPreviewTabList( delimIndex,
                varNames,
                varSizes,
                varByteses,
                varTypes,
                inMemVarNames,
                fileVarNames,
                origVarNames,
                cleanedVarNames );
        }
    }

    public void reportVariableListDelimiter( String[] varNames,
            String[] varSizes,
            long[] varByteses,
            String[] varTypes,
            String[] inMemVarNames,
            String[] fileVarNames,
            String[] origVarNames,
            String[] cleanedVarNames )
    {
        if( ! fCleanupInitiated ) {
            fIWC.setPreviewTabListDelimiter( varNames,
                varSizes,
                varByteses,
                varTypes,
                inMemVarNames,
                fileVarNames,
                origVarNames,
                cleanedVarNames );
        }
    }

    /**
     * The three overloads differ only in their payload: text here, then double matrices, then int
     * matrices. Each wraps the name, rows and cols in a ValueSpecification for the model.
     */
    public void reportVariablePreview( IVariableContentsOwner variableModel, String varName, int rows, int cols, String previewData, String className ) {
        if( ! fCleanupInitiated ) {
            fIWC.addVariablePreviewData( variableModel, new ValueSpecification( varName, rows, cols ), previewData );
        }
    }

    public void reportVariablePreview( IVariableContentsOwner variableModel, String varName, int rows, int cols, double[][] real, double[][] imag ) {
        if( ! fCleanupInitiated ) {
            fIWC.addVariablePreviewData( variableModel, new ValueSpecification( varName, rows, cols ), real, imag );
        }
    }

    public void reportVariablePreview( IVariableContentsOwner variableModel, String varName, int rows, int cols, int[][] real, int[][] imag ) {
        if( ! fCleanupInitiated ) {
            fIWC.addVariablePreviewData( variableModel, new ValueSpecification( varName, rows, cols ), real, imag );
        }
    }

    /**
     * Goes through fireVariablePreviewEvent, so the request is queued if registration has not
     * completed yet.
     */
    void requestVariablePreviewData( IVariableContentsOwner variableModel, ValueSpecification vs ) {
        fireVariablePreviewEvent( new VariablePreviewEvent( this, variableModel, vs ) );
    }

    public void removeMultimediaListener( MultimediaListener l ) {
        synchronized( fMultimediaListeners ) {
            if( fMultimediaListeners.contains( l ) ) {
                fMultimediaListeners.remove( l );
            }
        }
    }

    public void addMultimediaListener( MultimediaListener l ) {
        synchronized( fMultimediaListeners ) {
            if( ! fMultimediaListeners.contains( l ) ) {
                fMultimediaListeners.add( l );
            }
        }
    }

    protected void fireMultimediaEvent( MultimediaEvent evt ) {
        List l = copyListenerList( fMultimediaListeners );
        for( int i = 0, cnt = l.size(); i < cnt; i++ ) {
            ( (MultimediaListener) l.get( i ) ).multimediaEvent( evt );
        }
    }

    void requestImagePreview( File file ) {
        // The image, movie and sound requests differ only in the integer passed as
        // MultimediaEvent's third argument.
        fireMultimediaEvent( new MultimediaEvent( this, file, 2 ) );
    }

    void requestMoviePreview( File file ) {
        fireMultimediaEvent( new MultimediaEvent( this, file, 1 ) );
    }

    void requestSoundPreview( File file ) {
        fireMultimediaEvent( new MultimediaEvent( this, file, 3 ) );
    }

    public void cleanup() {
        // The flag is set first so that report calls stop forwarding before fIWC becomes null.
        // Later fire calls copy empty lists and reach no one, and any queued preview events are
        // discarded.
        fCleanupInitiated = true;
        synchronized( fFilePreviewListeners ) {
            fFilePreviewListeners.clear();
        }
        synchronized( fVariableListListeners ) {
            fVariableListListeners.clear();
        }
        synchronized( fImportCompletionListeners ) {
            fImportCompletionListeners.clear();
        }
        synchronized( fMultimediaListeners ) {
            fMultimediaListeners.clear();
        }
        fQueuedVPEs.clear();
        fIWC = null;
    }

    /**
     * Returns a new list built under the source list's lock. An empty source gives an empty copy,
     * and the caller's loop then does nothing.
     */
    private static List copyListenerList( List listenerList ) {
        List l;
        synchronized( listenerList ) {
            l = new ArrayList( listenerList.size() );
            for( int i = 0, cnt = listenerList.size(); i < cnt; i++ ) {
                l.add( listenerList.get( i ) );
            }
        }
        return l;
    }

}
