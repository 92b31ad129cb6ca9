/*
 * Keeps one root replacements model for the SUD and one child replacements model per SUD block,
 * adding and dropping block models on the event dispatch thread as the SUD reports blocks added or
 * removed. Unsupported-function data passed to setUnsupportedFunctions is stored per block and
 * exposed through per-block screeners, and a composite screener unions their results for the root
 * model. Each edit to the root or a block model is recorded and published as XML on the
 * fixed-point parameter change topic of the message bus. Saved XML from a DataSource is loaded
 * back with publishing held off during the load and one broadcast afterwards.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementSite;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementStrategy;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsModel;
import com.mathworks.toolbox.coder.fixedpoint.replace.ReplacementKey;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.MtCodeView;
import com.mathworks.toolbox.coder.mlfb.messages.FixedPointParamChange;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.nide.AbstractCodeInfoSupport;
import com.mathworks.toolbox.coder.nide.CodeInfoLocation;
import com.mathworks.toolbox.coder.nide.CodeInfoSupport;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.SimpleCodeInfoLocation;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.util.StructMapHelper;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Logical model for root-level (SUD) replacements and block-level replacements
 * (@c FunctionReplacementsModel).  This class also handles keeping the
 * block-level models consistent with the SUD as the model is mutated.
 */
public final class SudReplacementsModel {

    /**
     * Root element names given to the XmlWriter when the root model and block models are
     * serialized.
     */
    private static final String SUD_REPLACEMENT_ROOT = "sudReplacementModel";
    private static final String BLOCK_REPLACEMENT_ROOT = "blockReplacementModel";

    private final MtCodeView fCodeView;
    private final MessageBus fMessageBus;
    /**
     * SUD-level model whose screener is fSudScreener; every block model is built with this model
     * as its second constructor argument.
     */
    private final FunctionReplacementsModel fRootModel;

    /**
     * Screener of the root model; its unsupported set is the union of all block screeners
     * registered in fBlockContexts.
     */
    private final CompositeBlockScreener fSudScreener;
    /**
     * Insertion-ordered, so blocks are visited in the order they were added, which also fixes the
     * order of the combined unsupported set.
     */
    private final Map<BlockId, BlockContext> fBlockContexts;
    private final ProxyEventDispatcher<SudReplacementObserver> fObserverDispatcher;

    private final CodeInfoSupportImpl fCodeInfoSupport;

    /**
     * Null until setUnsupportedFunctions first runs; an empty input map clears every entry,
     * otherwise entries are replaced per block and left alone for blocks not in the input.
     */
    private Map<BlockId, UnsupportedFunctionData> fAllUnsupported;
    /**
     * Blocks whose model changed since the last broadcast, with a null entry standing for the root
     * model; the field is null when nothing is pending.
     */
    private Set<BlockId> fRecentlyChanged;
    /**
     * Blocks already read by loadFromData, so each block is loaded from backend XML at most once
     * until it is removed.
     */
    private final Set<BlockId> fLoadedFromBackend;

    private DataSource fDataSource;
    /**
     * True only while loadFromData runs, so observer callbacks neither record nor publish the
     * edits that loading causes.
     */
    private boolean fSuppressBroadcast;

    /**
     * SUD callbacks may arrive on any thread, so each is posted to the event dispatch thread; the
     * copy and cut flags are not used.
     */
    private final class SudListenerImpl implements ConversionSudModel.SudListener {
        public void sudBlockAdded(@NotNull final ConversionBlockModel blockModel, boolean fromCopy) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    addBlockModel(blockModel.getBlockInfo().getBlockId());
                }
            });
        }

        public void sudBlockRemoved(@NotNull final ConversionBlockModel blockModel, boolean fromCut) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    removeBlockModel(blockModel.getBlockInfo().getBlockId());
                }
            });
        }
    }

    /**
     * Base for screeners backed by stored data rather than real screening: hasData is always true
     * and listeners are held in one multicast listener fired with this screener as event source.
     */
    private abstract class FakeScreenerBase extends FunctionReplacementsModel.ScreenerBridge {
        private final MulticastChangeListener fMulticastChangeListener;

        protected FakeScreenerBase() {
            fMulticastChangeListener = new MulticastChangeListener();
        }

        @Override
        public final boolean hasData() { return true; }

        @Override
        public final void addChangeListener(ChangeListener changeListener) {
            fMulticastChangeListener.addChangeListener(changeListener);
        }

        @Override
        public final void removeChangeListener(ChangeListener changeListener) {
            fMulticastChangeListener.removeChangeListener(changeListener);
        }

        @Override
        protected final void dispose() {
            fMulticastChangeListener.dispose();
        }

        protected final void fireChange() {
            fMulticastChangeListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * Root screener that forwards change events from block screeners and keeps a read-only union
     * of their unsupported function names.
     */
    private class CompositeBlockScreener extends FakeScreenerBase implements ChangeListener {

        private final Map<BlockId, FakeBlockScreener> fBlockScreeners;
        private Set<String> fCombinedUnsupported;

        CompositeBlockScreener() {
            // Capacity is the SUD block count divided by the 0.75 load factor, at least 16, e.g.
            // 30 blocks give ceil(40) = 40; fCodeView must already be assigned when this runs,
            // which the outer constructor does before creating this screener.
            fBlockScreeners = new HashMap<BlockId, FakeBlockScreener>((int) Math.max(Math.ceil(fCodeView.getSudBlockIds().size() / 0.75), 16));
        }

        @Override
        public void stateChanged(ChangeEvent event) {
            // bubble up underlying screener change notifications
            CompositeBlockScreener.this.fireChange();
        }

        @Nullable
        @Override
        public Set<FunctionReplacementSite> getReplacementSites() {
            // The root has no replacement sites of its own; sites are reported by the block
            // screeners.
            return null;
        }

        @NotNull
        FakeBlockScreener registerBlock(@NotNull BlockId blockId) {
            assert !fBlockScreeners.containsKey(blockId);
            FakeBlockScreener screener = new FakeBlockScreener(blockId);
            screener.addChangeListener(this);
            fBlockScreeners.put(blockId, screener);
            revalidateForBlock(screener);
            return screener;
        }

        /**
         * Called after removeBlockModel has taken the context out of fBlockContexts, so the
         * rebuild no longer includes this block's functions.
         */
        void unregisterBlock(@NotNull BlockId blockId) {
            assert fBlockScreeners.containsKey(blockId);
            FakeBlockScreener screener = fBlockScreeners.remove(blockId);
            screener.removeChangeListener(this);
            revalidateForBlock(screener);
        }

        /**
         * The argument is not used: the whole union is rebuilt from every block context and a
         * change is fired.
         */
        void revalidateForBlock(@NotNull FunctionReplacementsModel.ScreenerBridge screener) {
            rebuildMasterUnsupported();
            fireChange();
        }

        @NotNull
        public Set<String> getUnsupportedFunctions() {
            // Empty until the first rebuild has run.
            return fCombinedUnsupported != null ? fCombinedUnsupported : Collections.<String>emptySet();
        }

        private void rebuildMasterUnsupported() {
            // Sized to the previous union, at least 16, since the new union is usually of similar
            // size; duplicates across blocks collapse to one entry.
            fCombinedUnsupported = new LinkedHashSet<String>(Math.max(fCombinedUnsupported != null ? fCombinedUnsupported.size() : 0, 16));
            for (BlockContext context : fBlockContexts.values()) {
                fCombinedUnsupported.addAll(context.getBlockScreener().getUnsupportedFunctions());
            }
            // Effective read-only now.
            fCombinedUnsupported = Collections.unmodifiableSet(fCombinedUnsupported);
        }
    }

    /**
     * Per-block screener reading its block's entry from fAllUnsupported; refresh must be called
     * whenever that entry changes, as fireFakeScreenersChanged does.
     */
    private class FakeBlockScreener extends FakeScreenerBase {
        private final BlockId fBlockId;
        private Set<String> fUnsupported;
        private Set<FunctionReplacementSite> fReplacementSites;

        FakeBlockScreener(BlockId blockId) {
            super();
            fBlockId = blockId;
            // The first refresh always counts as a change because the old set is null, so it also
            // makes the composite rebuild, before this block's context exists.
            refresh();
        }

        void refresh() {
            // Blocks with no entry, or before any data is set, get empty sets.
            Set<String> oldUnsupported = fUnsupported;
            if (fAllUnsupported != null && fAllUnsupported.containsKey(fBlockId)) {
                UnsupportedFunctionData unsupportedFunctionData = fAllUnsupported.get(fBlockId);
                fUnsupported = Collections.unmodifiableSet(unsupportedFunctionData.getUnsupportedFunctions());
                fReplacementSites = Collections.unmodifiableSet(unsupportedFunctionData.getReplacementSites());
            } else {
                fUnsupported = Collections.emptySet();
                fReplacementSites = Collections.emptySet();
            }
            // Only unsupported names are compared, by content; a change limited to replacement
            // sites fires nothing here.
            boolean changed = !Objects.equals(oldUnsupported, fUnsupported);
            if (changed) {
                // notify listeners that our result set has changed
                fireChange();

                // notify the top-level screener that we've updated
                fSudScreener.revalidateForBlock(this);
            }
        }

        @NotNull
        public Set<String> getUnsupportedFunctions() {
            return fUnsupported;
        }

        @Nullable
        public Set<FunctionReplacementSite> getReplacementSites() {
            return fReplacementSites;
        }
    }

    /**
     * A null XML string means no saved state for that model, and loadFromData leaves the model as
     * it is.
     */
    public interface BackendReplacementsData {
        @Nullable
        public String getSudReplacementsXml();

        @Nullable
        public String getBlockReplacementsXml(@NotNull BlockId blockId);
    }

    /**
     * The callback may be given null, which reload ignores.
     */
    public interface DataSource {
        public void requestReplacementsData(@Nullable BlockId blockId,
                                            @NotNull ParameterRunnable<BackendReplacementsData> callback);
    }

    /**
     * Notified from addBlockModel and removeBlockModel, both on the event dispatch thread.
     */
    public interface SudReplacementObserver {
        public void blockReplacementModelAdded(@NotNull BlockId blockId,
                                               @NotNull FunctionReplacementsModel model);

        public void blockReplacementModelRemoved(@NotNull BlockId blockId);
    }

    public SudReplacementsModel(@NotNull MtCodeView codeView,
                                @NotNull MessageBus messageBus,
                                @Nullable DataSource dataSource) {
        this(codeView, messageBus, dataSource, false);
    }

    /**
     * When requestInitialReload is true, saved replacements are requested from the data source at
     * once.
     */
    public SudReplacementsModel(@NotNull MtCodeView codeView,
                                @NotNull MessageBus messageBus,
                                @Nullable DataSource dataSource,
                                boolean requestInitialReload) {
        fCodeView = codeView;
        fMessageBus = messageBus;
        fDataSource = dataSource;
        fBlockContexts = new LinkedHashMap<BlockId, BlockContext>();
        fLoadedFromBackend = new HashSet<BlockId>();
        fSudScreener = new CompositeBlockScreener();
        fRootModel = new FunctionReplacementsModel(fSudScreener, null);
        fCodeInfoSupport = new CodeInfoSupportImpl();
        fObserverDispatcher = new ProxyEventDispatcher<SudReplacementObserver>(SudReplacementObserver.class);

        fCodeView.getSudModel().addSudListener(new SudListenerImpl());
        // The root observer uses a null block id, so its edits are published as SUD changes.
        fRootModel.addModelObserver(createReplacementsObserver(null));

        // initToSud is posted to the event dispatch thread, so a reload requested below may be
        // answered while only some blocks are registered; loadFromData covers only blocks
        // registered when it runs.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                initToSud();
            }
        });

        if (requestInitialReload) {
            reload();
        }
    }

    /**
     * Registers every block already in the SUD; addBlockModel skips known ids, so overlap with
     * listener callbacks adds nothing twice.
     */
    void initToSud() {
        MJUtilities.assertEventDispatchThread();
        for (ConversionBlockModel blockModel : fCodeView.getSudModel().getBlockModels()) {
            addBlockModel(blockModel.getBlockInfo().getBlockId());
        }
    }

    /**
     * Requests data for the active block id; a null response is ignored and loading is posted to
     * the event dispatch thread.
     */
    private void reload() {
        if (fDataSource != null) {
            fDataSource.requestReplacementsData(fCodeView.getActiveBlockId(), new ParameterRunnable<BackendReplacementsData>() {
                public void run(final BackendReplacementsData param) {
                    if (param != null) {
                        MJUtilities.runOnEventDispatchThread(new Runnable() {
                            public void run() {
                                loadFromData(param);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Replaces the data source; blocks already in fLoadedFromBackend are not reloaded from the new
     * source.
     */
    public void setDataSource(@Nullable DataSource dataSource, boolean requestInitialReload) {
        fDataSource = dataSource;
        if (requestInitialReload) {
            reload();
        }
    }

    /**
     * Null or non-array input is ignored; an empty array becomes an empty map, which clears all
     * unsupported data.
     */
    public void setUnsupportedFunctions(@Nullable Object unsupportedFunctions) {
        Map<BlockId, List<FunctionReplacementSite>> siteMap = processUnsupportedFunctionData(unsupportedFunctions);
        if (siteMap != null) {
            setUnsupportedFunctions(siteMap);
        }
    }

    /**
     * Blocks absent from siteMap keep their earlier data, while a block mapped to an empty list is
     * cleared; an empty siteMap drops all data, refreshes every screener, then recreates an empty
     * map and does nothing more.
     */
    public void setUnsupportedFunctions(@NotNull Map<BlockId, List<FunctionReplacementSite>> siteMap) {
        if (siteMap.isEmpty()) {
            // make sure we dispose ASAP in this case to avoid potentially doing a lot of traversal for nothing.
            fAllUnsupported = null;
            fireFakeScreenersChanged(null);
        }

        if (fAllUnsupported == null) {
            fAllUnsupported = new HashMap<BlockId, UnsupportedFunctionData>((int) Math.max(Math.ceil(siteMap.size() / 0.75), 16));
        }
        for (Map.Entry<BlockId, List<FunctionReplacementSite>> entry : siteMap.entrySet()) {
            Set<String> knownFunctions;
            Set<FunctionReplacementSite> blockSites;
            if (entry.getValue().isEmpty()) {
                knownFunctions = Collections.emptySet();
                blockSites = Collections.emptySet();
            } else {
                knownFunctions = new HashSet<String>();
                // Capacity from the site count over the 0.75 load factor, e.g. 3 sites give
                // ceil(4) = 4.
                blockSites = new HashSet<FunctionReplacementSite>((int) Math.ceil(entry.getValue().size() / 0.75));
                for (FunctionReplacementSite site : entry.getValue()) {
                    // Sites whose key has no function name are dropped from both sets.
                    if (site.getReplacementKey().getFunctionName() != null) {
                        // we still have remaining functions on this block for which a function definition was not successfully resolved.
                        // note that for now we're just using the function name as the ID, which can easily be ambiguous.
                        knownFunctions.add(site.getReplacementKey().getFunctionName());
                        blockSites.add(site);
                    }
                }
            }
            fAllUnsupported.put(entry.getKey(), new UnsupportedFunctionData(knownFunctions, blockSites));
        }
        // Only blocks named in siteMap are refreshed.
        fireFakeScreenersChanged(siteMap.keySet());
    }

    @Nullable
    private Map<BlockId, List<FunctionReplacementSite>> processUnsupportedFunctionData(@Nullable Object param) {
        if (param == null || !(param instanceof Object[])) {
            return null;
        } else if (((Object[]) param).length == 0) {
            return Collections.emptyMap();
        }

        // builds map of BlockID to a list of FunctionReplacementSite
        // for every block that has functions for which we can't find a function definition.
        Object[] pairs = (Object[]) param;
        // Capacity from the pair count over the 0.75 load factor, e.g. 6 blocks give 8.
        Map<BlockId, List<FunctionReplacementSite>> result = new HashMap<BlockId, List<FunctionReplacementSite>>((int) Math.ceil(pairs.length / 0.75));
        for (Object currentObj : pairs) {
            Object[] pair = (Object[]) currentObj;
            assert pair.length == 2 && pair[0] instanceof BlockId;

            // only process if we have a valid inner map to process
            if (Object[].class.isInstance(pair[1])) {
                BlockId blockId = (BlockId) pair[0];
                List<StructMapHelper> fileMaps = CodeGenerationUtils.mapStructsWithHelper(pair[1]);
                if (fileMaps != null) {
                    List<FunctionReplacementSite> siteList = new ArrayList<FunctionReplacementSite>(fileMaps.size());

                    // The list is stored before it is filled, so a block whose structs give no
                    // pairs maps to an empty list and its data is cleared.
                    result.put(blockId, siteList);
                    for (StructMapHelper fileMap : fileMaps) {
                        if (fileMap == null) {
                            continue;
                        }
                        fileMap.enableRequireAll();

                        Object funcPairs = fileMap.getObject("list");
                        Collection<Pair<String, Integer>> pairs2 = FunctionBlockUtils.processUnsupportedFunctionPairs(funcPairs);
                        for (Pair<String, Integer> pair2 : pairs2) {
                            // Requires the block to be registered in fBlockContexts; the site is
                            // tied to that block's replacement model.
                            siteList.add(new FunctionReplacementSiteImpl(fBlockContexts.get(blockId).getBlockReplacementModel(),
                                    ReplacementKey.parse(pair2.getFirst()), fileMap.getString("file"), fileMap.getString("functionName"), pair2.getSecond()));
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Null means every registered block; ids with no context are skipped.
     */
    private void fireFakeScreenersChanged(@Nullable Collection<BlockId> parameter) {
        Collection<BlockId> ids = parameter != null ? parameter : fBlockContexts.keySet();
        for (BlockId blockId : ids) {
            if (fBlockContexts.containsKey(blockId)) {
                fBlockContexts.get(blockId).getBlockScreener().refresh();
            }
        }

        if (!ids.isEmpty()) {
            // the root depends on all block screeners, so fire a single root change at the end.
            fSudScreener.fireChange();
        }
    }

    /**
     * Applies saved XML to the root model and to each registered block not loaded before, then
     * publishes once.
     */
    public void loadFromData(@NotNull BackendReplacementsData data) {
        MJUtilities.assertEventDispatchThread();

        XmlApi xmlApi = XmlApi.getInstance();

        // Reset in finally so that a failure during loading does not leave broadcasting switched
        // off.
        fSuppressBroadcast = true;
        try {
            String sudXml = data.getSudReplacementsXml();
            if (sudXml != null) {
                try {
                    // Unreadable XML is skipped and the root model keeps its current state.
                    fRootModel.load(xmlApi.read(sudXml));
                } catch (IOException ignored) {}
            }

            for (Map.Entry<BlockId, BlockContext> entry : fBlockContexts.entrySet()) {
                // A block is marked loaded even when it has no saved XML, so a later load only
                // touches blocks registered since.
                if (!fLoadedFromBackend.add(entry.getKey())) {
                    continue;
                }

                String blockXml = data.getBlockReplacementsXml(entry.getKey());
                if (blockXml != null) {
                    try {
                        entry.getValue().getBlockReplacementModel().load(xmlApi.read(blockXml));
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        finally {
            fSuppressBroadcast = false;
        }

        // Publishes the root and any edits recorded before the load; edits made during the load
        // were not recorded.
        broadcastReplacementsChanged();
    }

    /**
     * Ignores ids already registered, so repeated add notifications for one block are harmless.
     */
    private void addBlockModel(@NotNull BlockId blockId) {
        if (fBlockContexts.containsKey(blockId)) {
            return;
        }

        FakeBlockScreener blockScreener = fSudScreener.registerBlock(blockId);
        // The block model gets the root model as its second argument, where the root itself was
        // given null.
        FunctionReplacementsModel blockModel = new FunctionReplacementsModel(blockScreener, fRootModel);

        fBlockContexts.put(blockId, new BlockContext(blockModel, blockScreener));
        // This rebuild is needed because the context is only now in fBlockContexts; the rebuilds
        // during registerBlock ran without it.
        fSudScreener.revalidateForBlock(blockScreener);
        blockModel.addModelObserver(createReplacementsObserver(blockId));

        fObserverDispatcher.getProxyDispatcher().blockReplacementModelAdded(blockId, blockModel);
    }

    /**
     * The context is removed before unregisterBlock so the composite's rebuild excludes this
     * block, and clearing fLoadedFromBackend lets a re-added block load its saved XML again.
     */
    private void removeBlockModel(@NotNull BlockId blockId) {
        assert fBlockContexts.containsKey(blockId);

        BlockContext blockContext = fBlockContexts.remove(blockId);
        blockContext.dispose();

        fLoadedFromBackend.remove(blockId);
        fSudScreener.unregisterBlock(blockId);
        fObserverDispatcher.getProxyDispatcher().blockReplacementModelRemoved(blockId);
    }

    /**
     * Records the edited block, or null for the root, and publishes at once unless a load is
     * running, in which case the record waits for the next broadcast.
     */
    private void markChanged(@Nullable BlockId blockId) {
        MJUtilities.assertEventDispatchThread();

        if (fRecentlyChanged == null) {
            fRecentlyChanged = new HashSet<BlockId>();
        }
        fRecentlyChanged.add(blockId);

        if (!fSuppressBroadcast) {
            broadcastReplacementsChanged();
        }
    }

    @Nullable
    public FunctionReplacementsModel getBlockReplacementModel(@NotNull BlockId blockId) {
        // Returns null for blocks not currently in the SUD.
        return fBlockContexts.containsKey(blockId) ? fBlockContexts.get(blockId).getBlockReplacementModel() : null;
    }

    @NotNull
    public FunctionReplacementsModel getSudReplacementModel() {
        return fRootModel;
    }

    public void addSudReplacementObserver(@NotNull SudReplacementObserver observer) {
        fObserverDispatcher.addObserver(observer);
    }

    public void removeSudReplacementObserver(@NotNull SudReplacementObserver observer) {
        fObserverDispatcher.removeObserver(observer);
    }

    @NotNull
    public CodeInfoSupport<FunctionReplacementSite> getReplacementsCodeInfoSupport() {
        return fCodeInfoSupport;
    }

    /**
     * The root is always published first, then each pending block, after which the pending set is
     * cleared.
     */
    private void broadcastReplacementsChanged() {
        broadcastReplacementsChanged(null);
        if (fRecentlyChanged != null) {
            for (BlockId blockId : fRecentlyChanged) {
                broadcastReplacementsChanged(blockId);
            }
            fRecentlyChanged = null;
        }
    }

    private void broadcastReplacementsChanged(@Nullable BlockId blockId) {
        FixedPointParamChange change = fMessageBus.publisher(FunctionBlockConstants.FP_PARAM_CHANGE_TOPIC);
        if (blockId != null) {
            change.blockReplacementsChanged(blockId, toXml(blockId));
        } else {
            // A root change is published under the SUD's own block id.
            change.sudReplacementsChanged(fCodeView.getSudInfo().getBlockId(), toSudXml());
        }
    }

    @NotNull
    private String toXml(@NotNull BlockId blockId) {
        // Only registered blocks can be serialized, since the model comes from their context.
        assert fBlockContexts.containsKey(blockId);

        FunctionReplacementsModel blockModel = fBlockContexts.get(blockId).getBlockReplacementModel();
        return toXml(blockModel, BLOCK_REPLACEMENT_ROOT);
    }

    @NotNull
    private String toSudXml() {
        return toXml(fRootModel, SUD_REPLACEMENT_ROOT);
    }

    @NotNull
    private static String toXml(@NotNull FunctionReplacementsModel model, @NotNull String rootName) {
        XmlWriter writer = XmlApi.getInstance().create(rootName);
        model.setSerializer(ConversionModel.createDefaultReplacementSerializer());
        model.serialize(writer);
        return writer.getXML();
    }

    /**
     * Pairs a block's model with its screener; dispose only detaches this listener, and the
     * screener is unregistered separately by removeBlockModel.
     */
    private class BlockContext implements ChangeListener {
        private final FunctionReplacementsModel fBlockReplacementModel;
        private final FakeBlockScreener fBlockScreener;

        BlockContext(@NotNull FunctionReplacementsModel model, @NotNull FakeBlockScreener screener) {
            fBlockReplacementModel = model;
            fBlockScreener = screener;
            fBlockReplacementModel.addChangeListener(this);
        }

        void dispose() {
            fBlockReplacementModel.removeChangeListener(this);
        }

        @NotNull
        FunctionReplacementsModel getBlockReplacementModel() {
            return fBlockReplacementModel;
        }

        @NotNull
        FakeBlockScreener getBlockScreener() {
            return fBlockScreener;
        }

        @Override
        public void stateChanged(ChangeEvent event) {
        }
    }

    /**
     * Maps the replacement sites of a block's model to call-site intervals in the source artifact
     * bound to that block.
     */
    private class CodeInfoSupportImpl extends AbstractCodeInfoSupport<FunctionReplacementSite> {

        CodeInfoSupportImpl() {
            super(true);
        }

        @NotNull
        public Class<FunctionReplacementSite> getInfoType() {
            return FunctionReplacementSite.class;
        }

        @Nullable
        public Set<CodeInfoLocation<FunctionReplacementSite>> getCodeInfoLocations(@NotNull NideSourceArtifact artifact) {
            // Artifacts without a file cannot be matched to a block.
            if (artifact.getFile() == null) {
                return null;
            }

            // only non-output SUD blocks that have a block replacement model provide locations
            MlfbBlockInfo sourceBlockInfo = fCodeView.getSudModel().getBoundBlockInfo(artifact.getFile());
            if (sourceBlockInfo == null
                    || fCodeView.getSudModel().isOutputBlock(sourceBlockInfo.getBlockId())
                    || !fBlockContexts.containsKey(sourceBlockInfo.getBlockId())) {
                return null;
            }

            // A model with no sites yields null rather than an empty set.
            Set<FunctionReplacementSite> sites = fBlockContexts.get(sourceBlockInfo.getBlockId()).getBlockReplacementModel().getReplacementSites();
            if (sites == null) {
                return null;
            }

            Set<CodeInfoLocation<FunctionReplacementSite>> locs = new HashSet<CodeInfoLocation<FunctionReplacementSite>>((int) Math.ceil(sites.size() / 0.75));
            for (FunctionReplacementSite site : sites) {
                // Sites whose center position does not resolve to a call-site interval in this
                // artifact are left out.
                Interval interval = FunctionUtils.getCallSiteIntervalFromSource(artifact, site.getCenterPosition());
                if (interval != null) {
                    locs.add(new SimpleCodeInfoLocation<FunctionReplacementSite>(interval, artifact, site));
                }
            }

            return locs;
        }
    }

    /**
     * Every kind of edit, whether added, updated, removed or remapped, routes through
     * modelInvalidated, which records the block id, or null for the root, unless a load is
     * running.
     */
    @NotNull
    private FunctionReplacementsModel.ModelObserver createReplacementsObserver(@Nullable final BlockId blockId) {
        return new FunctionReplacementsModel.ModelObserver() {
            public void modelInvalidated() {
                if (!fSuppressBroadcast) {
                    markChanged(blockId);
                }
            }

            public void functionReplacementUpdated(ReplacementKey key,
                                                   FunctionReplacementStrategy strategy,
                                                   boolean isSaved) {
                modelInvalidated();
            }

            public void functionReplacementAdded(ReplacementKey key,
                                                 FunctionReplacementStrategy strategy,
                                                 boolean isSaved) {
                modelInvalidated();
            }

            public void functionReplacementRemoved(ReplacementKey key,
                                                   FunctionReplacementStrategy strategy,
                                                   boolean isSaved) {
                modelInvalidated();
            }

            public void functionReplacementRemapped(ReplacementKey oldKey,
                                                    ReplacementKey newKey,
                                                    boolean isSaved) {
                modelInvalidated();
            }
        };
    }

    /**
     * Holds the name and site sets built by setUnsupportedFunctions for one block;
     * FakeBlockScreener.refresh wraps them in read-only views.
     */
    private class UnsupportedFunctionData {
        private final Set<String> fUnsupportedFunctions;
        private final Set<FunctionReplacementSite> fReplacementSites;

        UnsupportedFunctionData(@NotNull Set<String> unsupportedFunctions,
                                @NotNull Set<FunctionReplacementSite> replacementSites) {
            fUnsupportedFunctions = unsupportedFunctions;
            fReplacementSites = replacementSites;
        }

        @NotNull
        Set<String> getUnsupportedFunctions() {
            return fUnsupportedFunctions;
        }

        @NotNull
        Set<FunctionReplacementSite> getReplacementSites() {
            return fReplacementSites;
        }
    }
}
