/*
 * Keeps the code folds of one MFoldType priority in an editor fold hierarchy in step with the
 * document's MTree. init sets up per-type caches of the folds this manager has added. initFolds
 * loads remembered fold states, builds the first folds and creates the update timer. Each insert
 * or remove either restarts that timer or updates at once, inside the caller's transaction. An
 * update computes fresh fold infos, keeps cached folds whose offsets still match, removes the rest
 * and adds only the new ones. Each hierarchy change takes the document read lock, then the
 * hierarchy lock, then a committed transaction.
 */
package com.mathworks.widgets.text.mcode;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.widgets.STPStateManagerFactory;
import com.mathworks.widgets.StateConstants;
import com.mathworks.widgets.StateManager;
import com.mathworks.widgets.text.EditorPrefsAccessor;
import com.mathworks.widgets.text.ErrorLogger;
import com.mathworks.widgets.text.fold.FoldInfo;
import com.mathworks.widgets.text.fold.FoldState;
import com.mathworks.widgets.text.fold.FoldStateManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.netbeans.api.editor.fold.Fold;
import org.netbeans.api.editor.fold.FoldHierarchy;
import org.netbeans.editor.BaseDocument;
import org.netbeans.editor.Settings;
import org.netbeans.editor.SettingsChangeEvent;
import org.netbeans.editor.SettingsChangeListener;
import org.netbeans.spi.editor.fold.FoldHierarchyTransaction;
import org.netbeans.spi.editor.fold.FoldManager;
import org.netbeans.spi.editor.fold.FoldOperation;

/**
 * FoldManager for handling the M-File specific folds
 */
public class MFoldManager implements FoldManager
{
    /**
     * Receives the exceptions that fold removal and creation catch and log instead of rethrowing.
     */
    private static final ErrorLogger LOGGER =  ErrorLogger.getLogger();;
    /**
     * Document property key for a map from priority to a copy of the last FoldsInfo built for it.
     * Every manager on the same document shares the map and writes only its own priority's entry.
     */
    private static final String LAST_VALID_FOLDS = "LastValidFoldsInfo";
    /**
     * Document property key for a collection of priorities that have already read their
     * LAST_VALID_FOLDS entry. If the property is absent, no manager reads that entry.
     */
    private static final String IGNORE_LAST_VALID_FOLDS = "IgnoreLastValidFoldsInfo";
    
    /**
     * Set by init and nulled by release; getDocument and the lock paths check it for null before
     * use.
     */
    private FoldOperation fOperation;
    /**
     * A non-repeating timer that is restarted on each edit, so a burst of edits leads to one
     * update after the delay.
     */
    private Timer fUpdateTimer;
    // Delay used when the folds are generated asynchronously
    private static final int UPDATE_TIMER_DELAY = 150;

    // Process folds synchronously instead of through the update timer (used for unit tests).
    private final boolean fUpdateSynchronously;
    
    /**
     * Folds this manager has added to the hierarchy, per supported type. Updates compare against
     * this to decide what to keep.
     */
    private Map<MFoldType, List<Fold>> fCachedFolds;
    /**
     * Folds that reconcileOldFolds found stale; the next removeAllObsoleteFolds takes them out of
     * the hierarchy.
     */
    private Map<MFoldType, List<Fold>> fObsoleteFolds;
    /**
     * Only these types are collected, added, cached and removed by this manager.
     */
    private final List<MFoldType> fSupportedFoldTypes;
    /**
     * Selects this manager's entries in both shared document properties.
     */
    private final MFoldType.Priority fPriority;

    /**
     * Saved collapsed states from the state manager, used only during initial creation. It stays
     * null when the state manager is not a FoldStateManager, which turns setCollapsedFromState
     * into a no-op.
     */
    private List<FoldState> fFoldStates;
    
    public MFoldManager(boolean updateSynchronously, MFoldType.Priority priority)
    {
        fUpdateSynchronously = updateSynchronously;
        fSupportedFoldTypes = Collections.unmodifiableList(MFoldType.getFoldTypesWithPriority(priority));
        fPriority = priority;
    }

    /**
     * Initializes the FoldManager with the FoldOperation. This is the class through which folds should be created,
     * modified or deleted.
     *
     * @param operation
     */
    public void init(FoldOperation operation)
    {
        fOperation = operation;
        // Every supported type gets an empty list, so getCachedFolds and getObsoleteFolds never
        // return null for a supported type; an unsupported type gets null.
        fCachedFolds = new EnumMap<MFoldType, List<Fold>>(MFoldType.class);
        fObsoleteFolds = new EnumMap<MFoldType, List<Fold>>(MFoldType.class);
        for (MFoldType foldType : fSupportedFoldTypes) {
            fCachedFolds.put(foldType, new ArrayList<Fold>());
            fObsoleteFolds.put(foldType, new ArrayList<Fold>());
        }

        // Registered with the static Settings registry; release removes it again.
        fFoldSettingsListener = new FoldSettingsListener();
        Settings.addSettingsChangeListener(fFoldSettingsListener);
        
        // fUpdateTimer is initialized in initFolds
    }

    /**
     * Initializes the first set of folds
     */
    public void initFolds(FoldHierarchyTransaction fht)
    {
        // The states are loaded before createFolds runs with initialCreation true, so the first
        // folds can open in their remembered collapsed state.
        StateManager fSTPStateManager = STPStateManagerFactory.getInstance().getStateManager(StateConstants.Module.CODE_FOLDS);
        if(fSTPStateManager instanceof FoldStateManager){
            fFoldStates = ((FoldStateManager)fSTPStateManager).getFoldStates(getOperation().getHierarchy());
        }
        createFolds(fht, true);
        
        // Created only after the first folds exist; documentModified needs it in asynchronous
        // mode.
        fUpdateTimer = new Timer(UPDATE_TIMER_DELAY, new DocUpdateHandler());
        fUpdateTimer.setRepeats(false);
    }

    /**
     * Reacts to a fold becoming empty. Removes it from the cache.
     *
     * @param fold
     */
    public void removeEmptyNotify(Fold fold)
    {
        // Dropping the fold from the cache keeps a later reconcile from treating it as a fold
        // still in the hierarchy.
        removeFromCache(fold);
    }

    /**
     * Reacts to a fold becoming damaged. Removes it from the cache.
     *
     * @param fold
     */
    @Override
    public void removeDamagedNotify(Fold fold)
    {
        // Same cache cleanup as for an empty fold.
        removeFromCache(fold);
    }

    /**
     * Reacts to fold expansion. In this case a no-op.
     */
    @Override
    public void expandNotify(Fold fold)
    {
    }

    /**
     * Called when an insertion in the document occurs. Initiates processing of the document.
     *
     * @param event
     * @param fht
     */
    public void insertUpdate(DocumentEvent event, FoldHierarchyTransaction fht)
    {
        documentModified(fht);
    }

    /**
     * Called when a removal in the document occurs. Initiates processing of the document.
     *
     * @param event
     * @param fht
     */
    public void removeUpdate(DocumentEvent event, FoldHierarchyTransaction fht)
    {
        documentModified(fht);
    }

    /**
     * Called when a change in the document occurs. Ignored.
     *
     * @param event
     * @param fht
     */
    @Override
    public void changedUpdate(DocumentEvent event, FoldHierarchyTransaction fht)
    {
        // Not applicable
    }

    /**
     * In synchronous mode the update runs in the caller's transaction. Otherwise it is deferred,
     * and DocUpdateHandler opens its own transaction.
     */
    private void documentModified(FoldHierarchyTransaction fht)
    {
        // DocUpdateHandler checks this flag when the timer fires.
        fDocModified = true;

        if (!fUpdateSynchronously) {
            // restart resets the countdown. For example, edits at 0, 100 and 200 ms give one
            // update near 350 ms.
            fUpdateTimer.restart();
        } else {
            updateFolds(fht);
        }
    }

    /**
     * Cleanup method. Removes all setting listeners so this FoldManager can be GCd.
     */
    public void release()
    {
        // Stopped first so a pending update cannot fire while folds and caches are torn down.
        fUpdateTimer.stop();
        AbstractDocument doc = getBaseDocument();
        doc.readLock();
        try{
            if (getOperation() != null && getOperation().getHierarchy() != null) {
                FoldHierarchy hierarchy = getOperation().getHierarchy();
                hierarchy.lock();
                try {
                    FoldHierarchyTransaction fht = getOperation().openTransaction();
                    try {
                        removeAllFolds(fht);
                    }finally{
                        // Committed in finally so the transaction closes even if a removal throws.
                        fht.commit(); 
                    }
                }finally{
                    hierarchy.unlock();
                }
            }
        }finally{
            doc.readUnlock();
        } 
        
        // Cleared only after the folds have left the hierarchy, since removeAllFolds reads these
        // caches.
        fCachedFolds.clear();
        fObsoleteFolds.clear();
        Settings.removeSettingsChangeListener(fFoldSettingsListener);
        // With the operation gone, getDocument returns null; DocUpdateHandler relies on that null.
        fOperation = null;
        fFoldSettingsListener = null;
        fUpdateTimer = null;
        fFoldStates = null;
    }

    private List<Fold> getCachedFolds(MFoldType foldType)
    {
        return fCachedFolds.get(foldType);
    }

    /**
     * Maps a fold's type name back to a supported MFoldType by comparing toString values. It
     * returns null for names of other priorities' types, so callers skip those folds.
     */
    private List<Fold> getCachedFoldsForTypeName(String name)
    {
        for (MFoldType foldType : fSupportedFoldTypes) {
            if (name.equals(foldType.toString())) {
                return getCachedFolds(foldType);
            }
        }
        return null;
    }

    private List<Fold> getObsoleteFolds(MFoldType foldType)
    {
        return fObsoleteFolds.get(foldType);
    }

    private Document getDocument()
    {
        // Null before init and after release, or when no hierarchy is attached.
        if (getOperation() != null && getOperation().getHierarchy() != null) {
            return getOperation().getHierarchy().getComponent().getDocument();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the BaseDocument for the manager. If the manager's hierarchy is somehow
     * not set, return null.
     * @return the Document for the manager.
     */
    private BaseDocument getBaseDocument()
    {
        Document doc = getDocument();
        // The assert runs only when assertions are enabled. Without it, a non-BaseDocument fails
        // at the cast, while null passes through as null.
        assert doc instanceof BaseDocument;
        return (BaseDocument)doc;
    }

    private FoldOperation getOperation()
    {
        return fOperation;
    }

    /**
     * method that creates the FoldInfo objects and adds them to the hierarchy, using the transaction
     * @param transaction
     */
    private void createFolds(FoldHierarchyTransaction transaction, boolean initialCreation)
    {
        // The instanceof test also rejects null, so nothing is built before init or after release.
        if (getDocument() instanceof BaseDocument) {
            BaseDocument baseDocument = getBaseDocument();
            if(transaction != null){
                // Computed before any lock is taken. It may come from the shared document property
                // rather than from parsing.
                FoldsInfo foldsInfo = getInitialFoldsInfo(baseDocument, initialCreation);

                baseDocument.readLock();
                try {
                    // The hierarchy is read again under the document lock, since release may have
                    // cleared the operation.
                    FoldHierarchy hierarchy = getOperation() != null ? getOperation().getHierarchy() : null;
                    if (hierarchy != null) {
                        hierarchy.lock();
                        try {
                            createFoldsFromInfo(foldsInfo, baseDocument, transaction);
                        } finally {
                            hierarchy.unlock();
                        }
                    }
                } finally {
                    baseDocument.readUnlock();
                }
            }
        }
    }
    
    /**
     * Rebuilds every fold in a fresh transaction after a folding preference changes. Because
     * initialCreation is false, saved fold states are not reapplied. createFolds may reuse the
     * document's last stored infos if this priority has not consumed them yet; otherwise it parses
     * the MTree.
     */
    private void reInitFoldsInNewTransaction()
    {
        final Runnable r = new Runnable() {
            public void run(){
                Document doc = getDocument();
                if (doc instanceof BaseDocument) {
                    BaseDocument baseDocument = (BaseDocument)doc;
                    baseDocument.readLock();
                    try {
                        if (getOperation() != null && getOperation().getHierarchy() != null) {
                            FoldHierarchy hierarchy = getOperation().getHierarchy();
                            hierarchy.lock();
                            try {
                                FoldHierarchyTransaction fht = getOperation().openTransaction();
                                try {
                                    removeAllFolds(fht);
                                    createFolds(fht, false);
                                }finally{
                                    fht.commit(); 
                                }
                            }finally{
                                hierarchy.unlock();
                            }
                        }
                    }finally{
                        baseDocument.readUnlock();
                    } 
                }
            }
        };
        // Handed to MJUtilities.runOnEventDispatchThread because the settings callback does not
        // arrive inside a fold transaction.
        MJUtilities.runOnEventDispatchThread(r);
    }
    
    private void removeAllObsoleteFolds(FoldHierarchyTransaction fht){
        for(MFoldType type : fSupportedFoldTypes){
            List<Fold> obsoleteFolds = getObsoleteFolds(type);
            removeObsoleteFolds(obsoleteFolds, fht);
            // Clearing after removal means each stale fold is removed only once.
            obsoleteFolds.clear();
        }
    }

    private void removeObsoleteFolds(List<Fold> folds, FoldHierarchyTransaction transaction)
    {
        if (folds != null && !folds.isEmpty()) {
            FoldOperation operation = getOperation();
            for (Iterator<Fold> it = folds.iterator(); it.hasNext();) {
                Fold each = it.next();
                if ((operation != null) && (each != null)) {
                    // An IllegalStateException is logged and the loop goes on; the fold is still
                    // dropped from the cache below.
                    try {
                        operation.removeFromHierarchy(each, transaction);
                    } catch (IllegalStateException e) {
                        // Can be thrown if we try to remove a fold in damaged state.
                        LOGGER.nbDebugLog(e);
                    }
                    String typeName = each.getType().toString();
                    List<Fold> cachedFoldsOfType = getCachedFoldsForTypeName(typeName);
                    if(cachedFoldsOfType != null){
                        cachedFoldsOfType.remove(each);
                    }
                }
            }
        }
    }

    /**
     * Find the folds again.
     *
     * @param transaction
     */
    private void updateFolds(FoldHierarchyTransaction transaction)
    {
        // Without a transaction nothing changes.
        if (transaction != null) {
            // Null when the MTree is not valid; the existing folds then stay as they are until a
            // later valid parse.
            FoldsInfo foldsInfo = createFoldsFromMTree(false);
            if (foldsInfo != null) {
                BaseDocument baseDocument = getBaseDocument();
                // A copy is stored before reconciling, because reconcileOldFolds deletes matched
                // entries from foldsInfo's lists while the stored copy keeps the full set.
                updateCachedLastFoldsObject(baseDocument, foldsInfo); 
                // Afterwards foldsInfo holds only infos with no matching cached fold. Example:
                // cached [10,50] and [60,90], new [10,50] and [100,120]. [10,50] is kept and
                // dropped from the infos, [60,90] becomes obsolete, and only [100,120] gets added.
                reconcileOldFolds(foldsInfo);

                baseDocument.readLock();
                try {
                    if (getOperation() != null && getOperation().getHierarchy() != null) {
                        FoldHierarchy hierarchy = getOperation().getHierarchy();
                        hierarchy.lock();
                        try {
                            // Stale folds leave the hierarchy before new ones are added.
                            removeAllObsoleteFolds(transaction);
                            createFoldsFromInfo(foldsInfo, baseDocument, transaction);
                        } finally {
                            hierarchy.unlock();
                        }
                    }
                } finally {
                    baseDocument.readUnlock();
                }
            }
        }
    }

    /**
     * An empty collection lets every priority read its LAST_VALID_FOLDS entry exactly once.
     */
    static void putEmptyIgnoreLastValidFoldsProperty(BaseDocument doc){
        List<MFoldType.Priority> list = new ArrayList<MFoldType.Priority>();
        doc.putProperty(IGNORE_LAST_VALID_FOLDS, list);
    }

    /**
     * Returns this priority's stored FoldsInfo at most once per document. Example: the property
     * holds an empty list and fPriority is PRIMARY. The first call returns the stored PRIMARY
     * entry, or null if there is none, and leaves the list as [PRIMARY]; later calls return null.
     * If the property is absent, every call returns null. The returned object is the stored copy
     * itself.
     */
    private FoldsInfo possiblyGetCachedFolds(BaseDocument doc){
        Collection ignoreLastValidFolds = (Collection) doc.getProperty(IGNORE_LAST_VALID_FOLDS);
        FoldsInfo cachedFoldsInfo = null;
        if((ignoreLastValidFolds != null) && !ignoreLastValidFolds.contains(fPriority)){
            Map<MFoldType.Priority, FoldsInfo> lastValidFolds = (Map) doc.getProperty(LAST_VALID_FOLDS);
            cachedFoldsInfo =  ((lastValidFolds != null) && lastValidFolds.containsKey(fPriority))  ?
                    lastValidFolds.get(fPriority) : null;
            ignoreLastValidFolds.add(fPriority);
        }
        return cachedFoldsInfo;
    }

    /**
     * Overwrites this priority's entry every time; copy gives fresh lists but shares the FoldInfo
     * objects.
     */
    private void updateCachedLastFoldsObject(BaseDocument doc, FoldsInfo foldsInfo){
        Map<MFoldType.Priority, FoldsInfo> lastValidFolds = (Map) doc.getProperty(LAST_VALID_FOLDS);
        if(lastValidFolds == null){
            lastValidFolds = new HashMap<MFoldType.Priority, FoldsInfo>();
            doc.putProperty(LAST_VALID_FOLDS, lastValidFolds);
        }
        
        lastValidFolds.put(fPriority, foldsInfo.copy());
    
    }

    /**
     * Tries the shared stored infos first, then the MTree, then an empty FoldsInfo. Only the last
     * two results are written back to the shared property.
     */
    private FoldsInfo getInitialFoldsInfo(BaseDocument baseDocument, boolean initialCreation){
        assert baseDocument != null;
        FoldsInfo foldsInfo = possiblyGetCachedFolds(baseDocument);

        if(foldsInfo == null){
            foldsInfo =  createFoldsFromMTree(initialCreation);
            if(foldsInfo == null){
                // An empty FoldsInfo has no lists, so createFoldsFromInfo adds nothing for it.
                foldsInfo = new FoldsInfo(baseDocument);
            }
            updateCachedLastFoldsObject(baseDocument, foldsInfo);
        }

        return foldsInfo;
    }

    private void removeFromCache(Fold obsoleteFold){
        if (obsoleteFold != null) {
            String typeName = obsoleteFold.getType().toString();
            List<Fold> cachedFoldsOfType = getCachedFoldsForTypeName(typeName);
            // Folds of types outside this priority are not in any cached list and are ignored.
            if ((cachedFoldsOfType != null) && !cachedFoldsOfType.isEmpty()){
                cachedFoldsOfType.remove(obsoleteFold);
            }    
        }
    }

    /**
     * A cached fold survives only if some fresh info has exactly its start and end offsets. Every
     * matching info is removed, not just the first, so none of them is added again.
     */
    private void reconcileOldFolds(FoldsInfo newFolds){
        for(MFoldType type : fSupportedFoldTypes){
            Iterator<Fold> it = getCachedFolds(type).iterator();
            while(it.hasNext()){
                Fold bloodyFold = it.next();
                boolean flagAsObsolete = true;
                List<FoldInfo> freshlyCreatedFolds = newFolds.getFoldInfo(type);
                Iterator<FoldInfo> foldsIt = freshlyCreatedFolds.iterator();
                while(foldsIt.hasNext()){
                    FoldInfo foldInfo = foldsIt.next();
                    if( (foldInfo.getStartOffset() == bloodyFold.getStartOffset()) &&
                        (foldInfo.getEndOffset() == bloodyFold.getEndOffset()) ){
                        flagAsObsolete = false;
                        foldsIt.remove();
                    }
                }
                if(flagAsObsolete){
                    // Removed from the cache here, so the fold reaches removeObsoleteFolds only
                    // through the obsolete list.
                    it.remove();
                    List<Fold> toBeRemoved = getObsoleteFolds(type);
                    // The contains check keeps a fold from being queued twice.
                    if(!toBeRemoved.contains(bloodyFold)){
                        toBeRemoved.add(bloodyFold);
                    }
                }
            }
        }        
    }
    

    /**
     * removes all the folds of all types, clearing their cache
     * @param transaction
     */
    private void removeAllFolds(FoldHierarchyTransaction transaction)
    {
        // Clearing the obsolete lists keeps them from carrying over into the next update.
        for (MFoldType foldType : fSupportedFoldTypes) {
            removeCachedFolds(getCachedFolds(foldType), transaction);
            getObsoleteFolds(foldType).clear();
        }
    }

    /**
     * Remove folds from hierarchy and clear the list of cached folds
     * @param cachedFolds
     * @param transaction
     */
    private void removeCachedFolds(List<Fold> cachedFolds, FoldHierarchyTransaction transaction)
    {
        // With no transaction or no operation, nothing is removed and the cache entries stay.
        if ((cachedFolds != null) && !cachedFolds.isEmpty() && (transaction != null)) {
            FoldOperation operation = getOperation();
            for (Iterator<Fold> it = cachedFolds.iterator(); it.hasNext();) {
                Fold cachedFoldToBeRemoved = it.next();
                if (operation != null) {
                    operation.removeFromHierarchy(cachedFoldToBeRemoved, transaction);
                    it.remove();
                }
            }
        }
    }

    private FoldsInfo createFoldInfo(FoldsInfo foldsInfo, BaseDocument baseDocument, boolean initialCreation, MFoldType type, List<MTree.Node> cachedNodes){
        // An empty document sets no list for this type.
        if (baseDocument.getLength() > 0) {
            List<FoldInfo> folds = type.collectFolds(baseDocument, cachedNodes);
            if (initialCreation) {
                for (FoldInfo foldInfo : folds) {
                    // The type default applies first. setCollapsedFromState then overrides it
                    // whenever saved states were loaded, so the default survives only when
                    // fFoldStates is null.
                    foldInfo.setCollapsed(type.isFoldedUponOpen());
                    setCollapsedFromState(foldInfo, type);
                }
            }
            foldsInfo.setFoldInfo(type, folds);
        }

        return foldsInfo;
    }

    /**
     * Consult the state manager for the inital state of the folds.
     * 
     * @param fFoldInfo
     *            the fold to update; nothing is done if null
     * @param fContainingType
     *            the type of the fold; nothing is done if null
     */
    private void setCollapsedFromState(FoldInfo fFoldInfo, MFoldType fContainingType){
        if(fFoldStates != null && fFoldInfo != null && fContainingType != null){
            // An empty state list means no fold was remembered, so each fold opens expanded.
            if(fFoldStates.isEmpty()){//no state found => unfolded
                fFoldInfo.setCollapsed(false);
                return;
            }
            
            for(Iterator<FoldState> iter = fFoldStates.iterator(); iter.hasNext();){
                FoldState fs = iter.next();
                // Matches by type name and exact offsets; the first match wins.
                if(fs.getTypeName().equals(fContainingType.toString()) 
                        && fs.getStartOffset() == fFoldInfo.getStartOffset()
                        && fs.getEndOffset() == fFoldInfo.getEndOffset()){
                    fFoldInfo.setCollapsed(fs.isCollapsed());//set to remembered state
                    return;
                }
            }
            fFoldInfo.setCollapsed(false);//no state found => unfolded
        }
    }
    
    /**
     * @param initialCreation
     *            whether the collapsed state should be initialized
     * @return the folds found in the document's MTree, or null if the tree is not valid
     */
    private FoldsInfo createFoldsFromMTree(boolean initialCreation)
    {
        BaseDocument document = getBaseDocument();
        // MTreeBaseDocumentCache supplies the parsed tree for this document.
        MTree tree = MTreeBaseDocumentCache.getMTree(document);
        if(tree.isValid()){
            FoldsInfo foldsInfo = new FoldsInfo(document);

            // A single search collects the nodes that every fold type needs, and all types share
            // the result read-only.
            MTree.NodeType[] neededNodeTypes = MFoldType.getNodesNeededForFolds();
            // With no node types needed, a valid but empty FoldsInfo is returned, so no folds are
            // added.
            if(neededNodeTypes.length > 0){
                List<MTree.Node> cachedNodes = Collections.unmodifiableList(tree.findAsList(neededNodeTypes));
                for(MFoldType type : fSupportedFoldTypes){
                    if(type.isFoldEnabled()){
                        createFoldInfo(foldsInfo, document, initialCreation, type, cachedNodes);
                    }
                }
            }
            return foldsInfo;
        }else{
            return null;
        }
    }
    
    private void createFoldsFromInfo(FoldsInfo foldsInfo, AbstractDocument document, FoldHierarchyTransaction transaction)
    {

        // isValidDocument compares identity, so stored infos from another document instance are
        // ignored.
        if(foldsInfo != null && foldsInfo.isValidDocument(document) && (document.getLength() > 0)){
            for(MFoldType type : fSupportedFoldTypes){
                if(type.isFoldEnabled()){
                    createFoldForType(foldsInfo.getFoldInfo(type), type, transaction);
                }
            }
        }
    }

    private void createFoldForType(List<FoldInfo> folds, MFoldType type, FoldHierarchyTransaction transaction){
        if (folds != null && !folds.isEmpty()) {
            for (FoldInfo fi : folds) {
                // Bounds are checked with zero guarded lengths, matching the zeros passed to
                // addToHierarchy.
                if (FoldOperation.isBoundsValid(fi.getStartOffset(), fi.getEndOffset(), 0, 0) &&
                    (getOperation() != null)) {
                    try {
                        // Adds the NetBeans fold type with the type's collapsed representation as
                        // its description and no extra info.
                        Fold newFold = getOperation().addToHierarchy(type.getType(), type.getCollapsedRepresentation(),
                                fi.isCollapsed(), fi.getStartOffset(), fi.getEndOffset(), 0, 0, null, transaction);
                        // Only folds that were actually added are cached; a BadLocationException
                        // is logged and that info is skipped.
                        if (newFold != null) {
                            getCachedFolds(type).add(newFold);
                        }
                    } catch (BadLocationException e) {
                        LOGGER.nbDebugLog(e);
                    }
                }
            }
        }
    }

    /**
     * Created in init and removed and nulled in release.
     */
    private SettingsChangeListener fFoldSettingsListener;

    private class FoldSettingsListener implements SettingsChangeListener
    {
        public void settingsChange(SettingsChangeEvent evt)
        {
            // Reacts only to per-type fold enable keys, and only while code folding as a whole is
            // enabled.
            if( (evt != null) && MFoldType.isFoldEnabledPrefKey(evt.getSettingName()) &&
                EditorPrefsAccessor.isCodeFoldingEnabled()){
                    reInitFoldsInNewTransaction();
            }
        }
    }
    

    /*Set to true once the document has changed; checked when fUpdateTimer fires.*/
    private boolean fDocModified; 
    
    /**
     * A Swing Timer fires on the event dispatch thread, so this opens its own transaction outside
     * any document event.
     */
    private class DocUpdateHandler implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            // Skips work if no insert or remove has happened since init.
            if (fDocModified) {
                AbstractDocument ad = getBaseDocument();
                // Null once the fold operation is gone.
                if (ad != null) {
                    ad.readLock();
                    try {
                        FoldHierarchy hierarchy = getOperation() != null ? getOperation().getHierarchy() : null;
                        if (hierarchy != null) {
                            hierarchy.lock();
                            try {
                                FoldHierarchyTransaction fht = getOperation().openTransaction();
                                try {
                                    updateFolds(fht);
                                } finally {
                                    fht.commit();
                                }
                            } finally {
                                hierarchy.unlock();
                            }
                        }
                    } finally {
                        ad.readUnlock();
                    }
                }
            }
        }
    }

    /**
     * A per-type snapshot of fold infos, tied to the document instance it was computed for.
     */
    private static class FoldsInfo
    {
        private final Document fOriginalDocument;
        private final Map<MFoldType, List<FoldInfo>> fFoldInfos;

        FoldsInfo(Document original){
            // Kept for the identity check in isValidDocument.
            fOriginalDocument = original;
            fFoldInfos = new EnumMap<MFoldType, List<FoldInfo>>(MFoldType.class);
        }

        public boolean isValidDocument(Document doc){
            return fOriginalDocument == doc;
        }

        public List<FoldInfo> getFoldInfo(MFoldType foldType){
            return fFoldInfos.get(foldType);
        }

        public void setFoldInfo(MFoldType foldType, List<FoldInfo> foldInfo){
            fFoldInfos.put(foldType, foldInfo);
        }

        /**
         * Types with a null list are skipped. Each list is copied so later removals from it do not
         * alter the stored snapshot.
         */
        public FoldsInfo copy(){
            FoldsInfo newOne = new FoldsInfo(fOriginalDocument);
            for(MFoldType foldType : fFoldInfos.keySet()){
                List foldInfo = fFoldInfos.get(foldType);
                if(foldInfo != null){
                    newOne.setFoldInfo(foldType, new ArrayList<FoldInfo>(foldInfo));
                }
            }
            return newOne;
        }
    }
}
