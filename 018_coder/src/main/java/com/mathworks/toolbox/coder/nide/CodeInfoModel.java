package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.GenericTransaction;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * A model representing relations between code points and custom Nide services.
 * </p>
 * 
 * <p>
 * A client may request customized information about any loaded code location.
 * Such information is installed as a <code>CodeInfoSupport</code>, which
 * produces location objects on demand. The <code>CodeInfoModel</code> provides
 * a central location managing Nide and delegating to the appropriate
 * <code>CodeInfoSupport</code> when necessary.
 * </p>
 * 
 * <p>
 * To add a new service for a code location, a client must define a class
 * implementing <code>CodeInfoSupport</code> and install it into the model. Once
 * this occurs, all files registered in Nide potentially contain such
 * information, and the model will notify <code>CodeInfoModelObserver</code>s
 * of updates, should the client wish to react.
 * </p>
 */
public class CodeInfoModel {
    /**
     * A <code>Comparator</code> used to sort mapped locations by interval (based on
     * <code>Interval.compareTo</code>). A <code>null</code> interval is sorted
     * before all non-<code>null</code> <code>Interval</code>s.
     */
    private static final Comparator<MappedInfoLocation<?>> LOCATION_SORTER = createMappedInfoLocationComparator();

    /**
     * A <code>Comparator</code> used to sort original code info locations by
     * interval (based on <code>Interval.compareTo</code>).
     */
    private static final Comparator<CodeInfoLocation<?>> ORIG_LOCATION_SORTER = createInfoLocationComparator();

    /**
     * The installed support contexts, keyed by info type (including any aliases
     * added through <code>addInstalledMapping</code>).
     */
    private final Map<Class<?>, SupportContext<?>> fRegisteredContexts;

    /**
     * Dispatchers to distribute update notifications to the registered
     * <code>CodeInfoModelObserver</code>s.
     */
    private final Map<Class<?>, ProxyEventDispatcher<CodeInfoModelObserver>> fSingleDispatchers;
    /**
     * Notified only for whole-model updates (a null info type); per-type updates never reach these
     * observers.
     */
    private final ProxyEventDispatcher<CodeInfoModelObserver> fGlobalDispatcher;

    /**
     * A converter used to delegate location resolution queries for a particular
     * artifact.
     */
    private final Converter<NideSourceArtifact, LocationResolver> fResolverProvider;

    /**
     * The parent Nide.
     */
    private final Nide fParent;

    /**
     * Creates a new CodeInfoModel.
     * 
     * @param parent
     *            The Nide to which this model applies.
     * @param resolverSource
     *            A <code>Converter</code> used to generate a
     *            <code>LocationResolver</code> for a given artifact.
     */
    CodeInfoModel(Nide parent,
            Converter<NideSourceArtifact, LocationResolver> resolverSource) {
        fParent = parent;
        fResolverProvider = resolverSource;

        fRegisteredContexts = new HashMap<Class<?>, SupportContext<?>>();
        fSingleDispatchers = new HashMap<Class<?>, ProxyEventDispatcher<CodeInfoModelObserver>>();
        fGlobalDispatcher = new ProxyEventDispatcher<CodeInfoModelObserver>(
                CodeInfoModelObserver.class);
    }

    /**
     * Installs a new <code>CodeInfoSupport</code> in the model.
     * 
     * @param support
     *            The <code>CodeInfoSupport</code> to install
     * 
     * @see CodeInfoSupport
     */
    public <T> void install(CodeInfoSupport<T> support) {
        // The check and the entry below are both keyed by getInfoType().
        if (fRegisteredContexts.containsKey(support.getInfoType())) {
            throw new IllegalArgumentException(
                    "Code info type already installed with this model");
        } else {
            SupportContext<T> context = new SupportContext<T>(support);
            // The entry is made before init(), so a support that calls context.update() from
            // init() finds its own entry; update() would otherwise fetch a missing context.
            fRegisteredContexts.put(support.getInfoType(), context);
            support.init(context);

            // The controller's factory list is rebuilt from all contexts after each install.
            // Nothing happens while Nide has no popup controller.
            updateParentPopupController();
        }
    }

    /**
     * Maps an already-installed mapping to an alternative mapping. This is useful
     * for <code>CodeInfoSupport</code>s that have multiple semantically-equivalent
     * types.
     * 
     * @param installed
     *            The previously-installed type
     * @param alias
     *            The alternative type, which forgets any information specific to
     *            the installed type.
     */
    public <T> void addInstalledMapping(Class<? super T> installed,
            Class<T> alias) {
        if (fRegisteredContexts.containsKey(installed)) {
            // The alias shares the same SupportContext, including caches, validity and resets. If
            // installed is not registered, nothing is added. values() then yields this context
            // once per key, so loops over all contexts visit it again for each alias.
            fRegisteredContexts.put(alias, fRegisteredContexts.get(installed));
        }
    }

    /**
     * Returns the installed <code>CodeInfoSupport</code> for the given location.
     * This method considers the single item contained in the location only.
     * 
     * @param location
     *            The location to check
     * @return The relevant <code>CodeInfoSupport</code>, or <code>null</code> if no
     *         suitable <code>CodeInfoSupport</code> was installed.
     */
    public CodeInfoSupport<?> getInstalled(MappedInfoLocation<?> location) {
        Object value = location.getCodeInfoLocation().getValue();
        // Matching uses the value's runtime class and its superclasses, so a subclass of an
        // installed type still finds its support. A null value yields no support.
        SupportContext<?> suitableSupport = value != null ? getSuitableSupport(value.getClass()) : null;

        return value != null && suitableSupport != null ? suitableSupport.fInfoSupport : null;
    }

    /**
     * Returns all installed locations of the given type for the current editor
     * artifact.
     * 
     * @param infoType
     *            The type to get locations for.
     * @param <T>
     *            The type of information the <code>LocationTree</code> is
     *            representing.
     * 
     * @return The locations of <code>infoType</code>, or <code>null</code> if no
     *         matching registration was made.
     * 
     * @see #getLocations(NideSourceArtifact,Class) for providing an alternate
     *      source artifact.
     */
    @Nullable
    public <T> LocationTree<T> getLocationsForCurrent(Class<T> infoType) {
        return fParent.getCurrentSourceArtifact() != null ? getLocations(
                fParent.getCurrentSourceArtifact(), infoType) : null;
    }

    /**
     * Returns all valid locations for the current editor artifact.
     */
    @NotNull
    public Collection<LocationTree<?>> getAllLocationsForCurrentArtifact() {
        return fParent.getCurrentSourceArtifact() != null ? getAllLocations(
                fParent.getCurrentSourceArtifact()) : Collections.<LocationTree<?>>emptyList();
    }

    /**
     * Returns all installed locations of the given type for the given source
     * artifact.
     * 
     * @param target
     *            The source artifact to get locations for
     * @param infoType
     *            The type to get locations for.
     * @param <T>
     *            The type of information the <code>LocationTree</code> is
     *            representing.
     * 
     * @return The locations of <code>infoType</code>, or <code>null</code> if no
     *         matching registration was made.
     */
    @Nullable
    public <T> LocationTree<T> getLocations(NideSourceArtifact target,
            Class<T> infoType) {
        // The unchecked cast relies on every context stored under a key handling that key's type,
        // or for aliases a supertype of it.
        return fRegisteredContexts.containsKey(infoType) ?
                ((SupportContext<T>) fRegisteredContexts.get(infoType)).getLocations(target) : null;
    }

    /**
     * Returns all installed locations of the given type for the given source
     * artifact.
     *
     * @param target The source artifact to get locations for
     * @param infoType The type to get locations for.
     * @param valueFilter
     *            A <code>Predicate</code> used to filter responses. In tree
     *            traversal methods, filtered out values are as if they are not
     *            present in the tree.
     * @param <T> The type of information the <code>LocationTree</code> is
     *            representing.
     *
     * @return The <code>LocationTree</code> containing locations of
     *         <code>infoType</code>, or <code>null</code> if no matching
     *         registration was made.
     */
    @Nullable
    public <T> LocationTree<T> getLocations(NideSourceArtifact target, Class<T> infoType,
                                            Predicate<T> valueFilter) {
        LocationTree<T> valueTree = getLocations(target, infoType);
        // Filtering happens on every read through a wrapper, leaving the cached tree unfiltered
        // for other callers.
        return valueTree != null ?
                new FilteredLocationTree<T>(valueTree, toLocationPredicate(valueFilter), null) :
                null;
    }

    /**
     * Returns all valid locations of all types for a specified source artifact.
     * 
     * @param target
     *            The source artifact to get locations for.
     * @return A <code>Collection</code> of all locations for all valid types for
     *         <code>target</code>.
     */
    @NotNull
    public Collection<LocationTree<?>> getAllLocations(NideSourceArtifact target) {
        Collection<LocationTree<?>> results = new LinkedList<LocationTree<?>>();

        for (SupportContext<?> context : new LinkedHashSet<SupportContext<?>>(fRegisteredContexts.values())) {
            // Never null: a context returns an empty tree when its support has no locations.
            results.add(context.getLocations(target));
        }

        return results;
    }

    @NotNull
    public List<MappedInfoLocation<?>> getAllLocationsAtPosition(int position) {
        return fParent.getCurrentSourceArtifact() != null ? getAllLocationsAtPosition(
                fParent.getCurrentSourceArtifact(), position) : Collections.<MappedInfoLocation<?>>emptyList();
    }

    /**
     * Returns all valid locations that contain the specified position.
     * 
     * @param artifact
     *            The source artifact to search in.
     * @param position
     *            The position to search around.
     * @return A <code>List</code> of all valid locations containing
     *         <code>position</code>.
     */
    @NotNull
    public List<MappedInfoLocation<?>> getAllLocationsAtPosition(
            NideSourceArtifact artifact, int position) {
        List<MappedInfoLocation<?>> locations = new ArrayList<MappedInfoLocation<?>>();

        for (LocationTree<?> tree : getAllLocations(artifact)) {
            locations.addAll(tree.getLocationsMapped(position));
        }

        // Results from all types are merged, then ordered by current interval, with null intervals
        // first.
        Collections.sort(locations, LOCATION_SORTER);
        return locations;
    }

    private SupportContext<?> getSuitableSupport(Class<?> infoType) {
        // Note: should consider caching assignables
        for (Class<?> current = infoType; current != null; current = current.getSuperclass()) {
            if (fRegisteredContexts.containsKey(current)) {
                return fRegisteredContexts.get(current);
            }
        }
        return null;
    }

    /**
     * Tells the model to reacquire the locations for the given
     * <code>CodeInfoSupport</code>s and notify associated
     * <code>CodeInfoModelObserver</code>s.
     * 
     * @param infoType
     *            The type to update
     */
    public void update(Class<?> infoType) {
        // infoType must be installed or aliased, or the lookup yields null and this throws
        // NullPointerException. The reset makes the next getLocations ask the support again.
        fRegisteredContexts.get(infoType).reset();
        fireModelUpdated(infoType);
    }

    /**
     * Tells the model to reacquire locations for all
     * <code>CodeInfoSupport</code>s and notify the
     * <code>CodeInfoModelObserver</code>s registered for all types.
     */
    public void updateAll() {
        for (SupportContext<?> context : fRegisteredContexts.values()) {
            context.reset();
        }

        // A null type reaches only the global dispatcher; per-type observers are not told.
        fireModelUpdated(null);
    }

    /**
     * Notify anyone listening on the given type, or, if <code>infoType</code> is
     * <code>null</code>, the complete picture of locations
     */
    private void fireModelUpdated(@Nullable Class<?> infoType) {
        // Only per-type observers hear a non-null type. If none were ever added for it, no one is
        // notified, not even global observers.
        if (infoType != null && fSingleDispatchers.containsKey(infoType)) {
            fSingleDispatchers.get(infoType).getProxyDispatcher().infoTypeUpdated(
                    this, infoType);
        } else if (infoType == null) {
            fGlobalDispatcher.getProxyDispatcher().infoTypesAllUpdated(this);
        }
    }

    /**
     * Adds a <code>CodeInfoModelObserver</code> to this model for all possible
     * type updates.
     * 
     * @param observer
     *            The <code>CodeInfoModelObserver</code> to add.
     */
    public void addCodeInfoModelObserver(CodeInfoModelObserver observer) {
        fGlobalDispatcher.addObserver(observer);
    }

    /**
     * Removes a <code>CodeInfoModelObserver</code> from this model.
     * 
     * @param observer
     *            The <code>CodeInfoModelObserver</code> to remove.
     */
    public void removeCodeInfoModelObserver(CodeInfoModelObserver observer) {
        // The type is unknown here, so the observer is removed from every per-type dispatcher.
        fGlobalDispatcher.removeObserver(observer);
        for (ProxyEventDispatcher<CodeInfoModelObserver> dispatcher : fSingleDispatchers.values()) {
            dispatcher.removeObserver(observer);
        }
    }

    /**
     * Adds a <code>CodeInfoModelObserver</code> to this model for the given type.
     * 
     * @param infoType
     *            The info type to watch.
     * @param observer
     *            The <code>CodeInfoModelObserver</code> to add.
     */
    public void addCodeInfoModelObserver(Class<?> infoType, CodeInfoModelObserver observer) {
        ProxyEventDispatcher<CodeInfoModelObserver> dispatcher = fSingleDispatchers.get(infoType);
        // Dispatchers are created lazily and are never removed, even after their last observer
        // leaves.
        if (dispatcher == null) {
            dispatcher = new ProxyEventDispatcher<CodeInfoModelObserver>(CodeInfoModelObserver.class);
            fSingleDispatchers.put(infoType, dispatcher);
        }

        dispatcher.addObserver(observer);
    }

    /**
     * Removes a <code>CodeInfoModelObserver</code> from this model for the given
     * type.
     * 
     * @param infoType
     *            The info type to watch.
     * @param observer
     *            The <code>CodeInfoModelObserver</code> to remove.
     */
    public void removeCodeInfoModelObserver(Class<?> infoType, CodeInfoModelObserver observer) {
        ProxyEventDispatcher<CodeInfoModelObserver> dispatcher = fSingleDispatchers.get(infoType);
        if (dispatcher != null) {
            dispatcher.removeObserver(observer);
        }
    }

    /**
     * Tells Nide to reacquire all potential <code>PopupViewFactory</code>
     * instances.
     */
    private void updateParentPopupController() {
        if (fParent.getPopupController() != null) {
            installPopupViewFactories(fParent.getPopupController());
        }
    }

    /**
     * Installs the contained <code>PopupViewFactory</code>s provided by each
     * <code>CodeInfoSupport</code> to the given PopupController.
     * 
     * @param controller
     *            The <code>PopupController</code> to install the
     *            <code>PopupViewFactory</code>s to.
     */
    void installPopupViewFactories(PopupController controller) {
        List<PopupViewFactory> factories = new LinkedList<PopupViewFactory>();

        for (SupportContext<?> context : new LinkedHashSet<SupportContext<?>>(fRegisteredContexts.values())) {
            CodeInfoViewProvider<?> codeInfoViewProvider = context.fInfoSupport.getCodeInfoViewProvider();
            if (codeInfoViewProvider != null
                    && codeInfoViewProvider.getPopupViewFactory() != null) {
                factories.add(codeInfoViewProvider.getPopupViewFactory());
            }
        }

        // The list replaces the controller's factories; its order follows HashMap iteration and is
        // not fixed.
        controller.setPopupViewFactories(factories);
    }

    /**
     * Tells this model of a transaction applied to the underlying graph by Nide.
     * 
     * @param trans
     *            The <code>GenericTransaction</code> to apply.
     */
    void transact(GenericTransaction<NideSourceArtifact> trans) {
        // Only added and removed artifacts are handled here; changed entries are asserted to be
        // absent.
        assert trans.getChanged().isEmpty();

        boolean isModified = !trans.getAdded().isEmpty() || !trans.getAdded().isEmpty();

        // Removals run before additions, so an artifact that is both removed and added ends with
        // its listener attached. Its tree is rebuilt on the next request.
        for (NideSourceArtifact artifact : trans.getRemoved()) {
            for (SupportContext<?> context : fRegisteredContexts.values()) {
                context.remove(artifact);
            }
            isModified = true;
        }

        for (NideSourceArtifact artifact : trans.getAdded()) {
            for (SupportContext<?> context : fRegisteredContexts.values()) {
                context.add(artifact);
            }
            isModified = true;
        }

        // Observers get one global notification per transaction, not one per artifact.
        if (isModified) {
            fireModelUpdated(null);
        }
    }

    /**
     * This class represents an interactive {@link MappedInfoLocation}. It tracks
     * changes in the underlying document and notifies when it may be outdated.
     */
    private class MappedLocation<T> implements MappedInfoLocation<T> {
        /**
         * The original <code>CodeInfoLocation</code> instance this wraps.
         */
        private final CodeInfoLocation<T> fInfoLocation;

        /**
         * The artifact in which this location appears.
         */
        private final NideSourceArtifact fInfoTarget;

        /**
         * Used to determine if this location is valid at this time.
         */
        private final Predicate<MappedInfoLocation<T>> fOwner;

        /**
         * Observers to notify when this location's status has changed
         */
        private final Collection<WeakReference<ParameterRunnable<MappedInfoLocation<?>>>> fObservers;

        /**
         * The timestamp to check against when calculating the real position in the
         * document.
         */
        private final long fTimestamp;

        /**
         * The most-recently-known interval. Used to determine whether or not the
         * interval has changed.
         */
        private Interval fPreviousInterval;

        /**
         * Creates a new instance of this class
         * 
         * @param infoLocation
         *            The <code>CodeInfoLocation</code> to wrap
         * @param infoTarget
         *            The source artifact this location is related to
         * @param owner
         *            A predicate determining whether or not this location is still
         *            valid in the context of its containing <code>SupportContext</code>
         * @param timestamp
         *            The document timestamp associated with creating this instance
         */
        MappedLocation(CodeInfoLocation<T> infoLocation,
                NideSourceArtifact infoTarget,
                SupportContext<T> owner,
                long timestamp) {
            fInfoLocation = infoLocation;
            fInfoTarget = infoTarget;
            fOwner = owner;
            fTimestamp = timestamp;
            fObservers = new LinkedList<WeakReference<ParameterRunnable<MappedInfoLocation<?>>>>();
            // The interval at construction is the baseline that fireChangeIfNecessary compares
            // against.
            fPreviousInterval = getCurrentInterval();
        }

        @Override
        public CodeInfoLocation<T> getCodeInfoLocation() {
            return fInfoLocation;
        }

        @Override
        public NideSourceArtifact getArtifact() {
            return fInfoTarget;
        }

        @Override
        public void gotoLocation(boolean showHighlight) {
            if (isValid()) {
                fParent.showInfoLocation(this);
                if (showHighlight) {
                    this.highlight();
                }
            }
        }

        @Override
        public void highlight() {
            fParent.highlight(this);
        }

        @Override
        public boolean isValid() {
            // Valid only while the owning context still lists the original CodeInfoLocation and
            // the resolver still yields an interval.
            return fOwner.accept(this) && getCurrentInterval() != null;
        }

        @Override
        public Interval getCurrentInterval() {
            LocationResolver resolver = fResolverProvider.convert(fInfoTarget);
            // The original interval is passed with the creation timestamp to find its current
            // position. With no resolver it becomes the non-null interval 0..0, so isValid then
            // depends on the owner alone.
            return resolver != null ? resolver.getCurrentInterval(fInfoLocation.getInterval(), fTimestamp)
                    : new Interval(0, 0);
        }

        @Override
        public void addIntervalChangeObserver(ParameterRunnable<MappedInfoLocation<?>> changeRunner) {
            // Dead references are also purged on add, so the list stays bounded even if no change
            // ever fires.
            purgeObserversAndRun(null);
            // Held weakly, so an observer stays registered only while its caller keeps a strong
            // reference to it.
            fObservers.add(new WeakReference<ParameterRunnable<MappedInfoLocation<?>>>(changeRunner));
        }

        /**
         * Notifies any observers to this location if the interval has changed.
         */
        void fireChangeIfNecessary() {
            Interval oldInterval = fPreviousInterval;
            // The baseline advances before observers run, so they read the same interval, and a
            // repeated call with no edits notifies no one.
            fPreviousInterval = this.getCurrentInterval();

            if (Utilities.areValuesDifferent(oldInterval, fPreviousInterval)) {
                purgeObserversAndRun(new ParameterRunnable<ParameterRunnable<MappedInfoLocation<?>>>() {
                    public void run(ParameterRunnable<MappedInfoLocation<?>> observer) {
                        observer.run(MappedLocation.this);
                    }
                });
            }
        }

        /**
         * Removes all references to observers whose values have been collected and,
         * if the given observer runner is not <code>null</code>, notifies all
         * remaining observers of this location.
         *
         * @param observerRunner
         *            The <code>Runnable</code> to run on all observers.
         */
        private void purgeObserversAndRun(ParameterRunnable<ParameterRunnable<MappedInfoLocation<?>>> observerRunner) {
            Iterator<WeakReference<ParameterRunnable<MappedInfoLocation<?>>>> itr = fObservers.iterator();
            while (itr.hasNext()) {
                // get() returns null once the referent has been collected.
                ParameterRunnable<MappedInfoLocation<?>> obs = itr.next().get();

                if (obs == null) {
                    itr.remove();
                } else if (observerRunner != null) {
                    obs.run(this);
                }
            }
        }
    }

    /**
     * A <code>CodeInfoContext</code> implementation that remembers registered
     * locations.
     * 
     * @param <T>
     *            The type of the information handled by this
     *            <code>SupportContext</code>
     */
    private class SupportContext<T> implements CodeInfoContext<T>,
            Predicate<MappedInfoLocation<T>>, ChangeListener, Converter<T, List<MappedInfoLocation<T>>> {
        /**
         * The associated <code>CodeInfoSupport</code>.
         */
        private final CodeInfoSupport<T> fInfoSupport;

        /**
         * Listens for changes to locations (in order to trigger notifications)
         */
        private final ChangeListener fDocChangeListener;

        /**
         * Maps each value provided by the contained <code>CodeInfoSupport</code>
         * to its mapped locations.
         */
        private Map<T, List<MappedInfoLocation<T>>> fValueMappings;

        /**
         * A set of all valid <code>CodeInfoLocation</code>s.
         */
        private Set<CodeInfoLocation<T>> fValidLocations;

        /**
         * Cached location trees per artifact.
         */
        private Map<NideSourceArtifact, LocationTree<T>> fLocations;

        /**
         * Creates a new instance of this class.
         */
        SupportContext(CodeInfoSupport<T> infoSupport) {
            fInfoSupport = infoSupport;
            // The context listens to its own support; any change event resets every cache and
            // fires a per-type update.
            fInfoSupport.addChangeListener(this);
            // reset() leaves this map alone; it is replaced only when getLocations re-creates the
            // caches. The empty map keeps convert() usable before the first request.
            fValueMappings = Collections.emptyMap();

            fDocChangeListener = new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    // The event source is cast to the artifact. Only artifacts whose tree is
                    // already cached get their locations checked.
                    NideSourceArtifact artifact = (NideSourceArtifact) ce.getSource();
                    if (fLocations != null && fLocations.containsKey(artifact)) {
                        for (MappedInfoLocation<T> location : fLocations.get(artifact).getLocations()) {
                            ((MappedLocation<T>) location).fireChangeIfNecessary();
                        }
                    }
                }
            };

            reset();
        }

        /**
         * Returns all installed locations of this context's type for the given
         * source artifact.
         * 
         * @param target
         *            The source artifact to get locations for
         * 
         * @return The locations for <code>target</code>; an empty tree if the
         *         support provides none.
         */
        LocationTree<T> getLocations(final NideSourceArtifact target) {
            // Get the lists as necessary, caching them should they be used

            if (fLocations == null) {
                // All three caches are created together, so fValidLocations is non-null whenever
                // fLocations is. Mappings from before a reset are dropped here.
                fLocations = new HashMap<NideSourceArtifact, LocationTree<T>>();
                fValidLocations = new HashSet<CodeInfoLocation<T>>();
                fValueMappings = new HashMap<T, List<MappedInfoLocation<T>>>();
            }

            LocationTree<T> mappedSet = fLocations.get(target);
            if (mappedSet == null) {
                // A null result means the support has no locations; the tree is then empty and has
                // no value-to-location converter.
                Set<CodeInfoLocation<T>> rawSet = fInfoSupport.getCodeInfoLocations(target);

                ReturnRunnable<LocationResolver> resolverRunner = new ReturnRunnable<LocationResolver>() {
                    public LocationResolver run() {
                        return fResolverProvider.convert(target);
                    }
                };
                mappedSet = rawSet != null ?
                 new LocationTree<T>(createMappedLocations(target, fInfoSupport.getCodeInfoLocations(target)),
                        this, resolverRunner, this) :
                        new LocationTree<T>(
                                Collections.<MappedInfoLocation<T>>emptySet(), null, resolverRunner, this);

                // Cached even when empty, so the support is asked once per artifact until reset or
                // removal.
                fLocations.put(target, mappedSet);
                if (rawSet != null) {
                    // Only these originals count as valid. invalidate() and invalidateAll() remove
                    // entries without rebuilding trees, so those mapped locations are still
                    // returned but fail isValid.
                    fValidLocations.addAll(rawSet);
                }
            }

            return mappedSet;
        }

        /**
         * Clears any information contained in this context about the removed artifact.
         */
        void remove(NideSourceArtifact target) {
            if (fLocations != null) {
                LocationTree<T> remLocations = fLocations.remove(target);
                if (remLocations != null) {
                    remLocations.invalidate();
                }
            }

            LocationResolver resolver = fResolverProvider.convert(target);
            resolver.removeChangeListener(fDocChangeListener);
        }

        /**
         * Adds listening mechanisms for an artifact.
         */
        void add(NideSourceArtifact target) {
            LocationResolver resolver = fResolverProvider.convert(target);
            resolver.addChangeListener(fDocChangeListener);
        }

        /**
         * Clears all stored information
         */
        void reset() {
            // With fValidLocations null, accept() rejects every location made before the reset
            // until getLocations rebuilds the caches. Cached trees are dropped without
            // invalidate().
            if (fValidLocations != null) {
                fValidLocations.clear();
                fValidLocations = null;
            }

            if (fLocations != null) {
                fLocations.clear();
                fLocations = null;
            }
        }

        /**
         * Trees and value mappings stay in place; only validity changes.
         */
        public void invalidateAll() {
            if (fValidLocations != null) {
                fValidLocations.clear();
            }
        }

        public void invalidate(CodeInfoLocation<T> location) {
            if (fValidLocations != null) {
                fValidLocations.remove(location);
            }
        }

        public void update() {
            CodeInfoModel.this.update(fInfoSupport.getInfoType());
        }

        /**
         * This is the owner predicate behind MappedLocation.isValid. It matches on the original
         * CodeInfoLocation, so it relies on that type's equals and hashCode.
         */
        public boolean accept(MappedInfoLocation<T> location) {
            return fValidLocations != null
                    && fValidLocations.contains(location.getCodeInfoLocation());
        }

        public Nide getNide() {
            return fParent;
        }

        public CodeInfoModel getCodeInfoModel() {
            return CodeInfoModel.this;
        }

        private Set<MappedInfoLocation<T>> createMappedLocations(NideSourceArtifact infoTarget, Set<CodeInfoLocation<T>> infoLocations) {
            if (infoLocations != null && !infoLocations.isEmpty()) {
                List<CodeInfoLocation<T>> locations = new ArrayList<CodeInfoLocation<T>>(infoLocations);
                // Sorting by interval gives the LinkedHashSet and the per-value lists positional
                // order. It also decides which location wins for one-to-one supports.
                Collections.sort(locations, ORIG_LOCATION_SORTER);

                Set<MappedInfoLocation<T>> mapped = new LinkedHashSet<MappedInfoLocation<T>>();

                // One timestamp for the whole batch, so every location of this artifact maps from
                // the same document state.
                long ts = System.currentTimeMillis();
                for (CodeInfoLocation<T> original : locations) {
                    MappedLocation<T> clone =
                            new MappedLocation<T>(original, infoTarget, this, ts);
                    mapped.add(clone);

                    // For one-to-one supports a value keeps only its first mapping, and
                    // fValueMappings is shared by all artifacts of this context, so a value
                    // already mapped from another artifact is not remapped. Later locations of
                    // that value stay in the tree but convert() does not return them. For example,
                    // value A at [5,8) and [1,3) sorts to [1,3) first, so only [1,3) is mapped.
                    if (!fInfoSupport.isOneToOne()
                            || !fValueMappings.containsKey(original.getValue())) {
                        List<MappedInfoLocation<T>> mappings = fValueMappings.get(original.getValue());
                        if (mappings == null) {
                            mappings = new LinkedList<MappedInfoLocation<T>>();
                            fValueMappings.put(original.getValue(), mappings);
                        }

                        mappings.add(clone);
                    }
                }

                return mapped;
            }

            return Collections.emptySet();
        }

        @Override
        public void stateChanged(ChangeEvent ce) {
            update();
        }

        @Override
        public List<MappedInfoLocation<T>> convert(T value) {
            // A copy is returned, so callers cannot alter the stored lists.
            return fValueMappings.containsKey(value) ?
                    new ArrayList<MappedInfoLocation<T>>(fValueMappings.get(value)) :
                    Collections.<MappedInfoLocation<T>>emptyList();
        }
    }

    /**
     * A <code>LocationTree</code> that wraps a <code>LocationTree</code> and prevents
     * access to locations that do not meet a specified criteria.
     */
    private class FilteredLocationTree<T> extends LocationTree<T> {
        private final LocationTree<T> fValueTree;
        private final Predicate<MappedInfoLocation<T>> fLocationPredicate;

        /**
         * Creates a new instance of this class.
         *
         * @param valueTree The <code>LocationTree</code> to wrap.
         * @param locationPredicate A predicate used to verify that locations are acceptable.
         * @param mappings
         *            Mapping of values to locations.
         */
        FilteredLocationTree(LocationTree<T> valueTree,
                             Predicate<MappedInfoLocation<T>> locationPredicate,
                             Converter<T, List<MappedInfoLocation<T>>> mappings) {
            // The base tree is built empty and shares the resolver source. Every query below is
            // redirected to the wrapped tree and filtered.
            super(Collections.<MappedInfoLocation<T>>emptySet(), valueTree.getResolverSource(), mappings);
            fValueTree = valueTree;
            fLocationPredicate = locationPredicate;
        }

        @Override
        void invalidate() {
            // Invalidation passes through to the wrapped tree, which is the cached one, so
            // invalidating a filtered view invalidates the shared tree.
            fValueTree.invalidate();
        }

        @Override
        @NotNull
        public List<MappedInfoLocation<T>> getLocations() {
            return filterLocations(fValueTree.getLocations(), fLocationPredicate);
        }

        @Override
        @Nullable
        public MappedInfoLocation<T> getWidestLocationMapped(int position) {
            // Only the single location chosen by the wrapped tree is tested, so a narrower
            // accepted location is never offered in its place.
            return valueIfValid(fValueTree.getWidestLocation(position), fLocationPredicate);
        }

        @Override
        @NotNull
        public List<MappedInfoLocation<T>> getLocationsMapped(int position) {
            return filterLocations(fValueTree.getLocations(position), fLocationPredicate);
        }

        @Override
        @NotNull
        public List<MappedInfoLocation<T>> getSortedLocationsMapped(int position) {
            return filterLocations(fValueTree.getSortedLocations(position), fLocationPredicate);
        }

        @Override
        @Nullable
        public MappedInfoLocation<T> getNarrowestLocationMapped(int position) {
            // Same as the widest query: the narrowest location is chosen before the filter is
            // applied.
            return valueIfValid(fValueTree.getNarrowestLocation(position), fLocationPredicate);
        }
    }

    /**
     * Returns a <code>Predicate</code> that accepts returned values that have a
     * location the valuePredicate accepts (in other words, the type of
     * <code>valuePredicate</code> differs).
     * 
     * @param valuePredicate
     *            The predicate used to filter values.
     * @return A predicate that accepts mapped locations with values
     *         <code>valuePredicate</code> accepts
     */
    private static <T> Predicate<MappedInfoLocation<T>> toLocationPredicate(final Predicate<T> valuePredicate) {
        return new Predicate<MappedInfoLocation<T>>() {
            @Override
            public boolean accept(MappedInfoLocation<T> subject) {
                return valuePredicate.accept(subject.getCodeInfoLocation().getValue());
            }
        };
    }

    private static <C extends Collection<MappedInfoLocation<T>>, T> C filterValues(C items, Predicate<T> valuePredicate) {
        return filterMappedLocations(items, toLocationPredicate(valuePredicate));
    }

    /**
     * Items are removed in place, so the collection must support removal; the same instance is
     * returned.
     */
    private static <C extends Collection<MappedInfoLocation<T>>, T> C filterMappedLocations(C items, Predicate<MappedInfoLocation<T>> locationPredicate) {
        for (Iterator<MappedInfoLocation<T>> itr = items.iterator(); itr.hasNext();) {
            if (!locationPredicate.accept(itr.next())) {
                itr.remove();
            }
        }
        return items;
    }

    private static Comparator<MappedInfoLocation<?>> createMappedInfoLocationComparator() {
        return new Comparator<MappedInfoLocation<?>>() {
            public int compare(MappedInfoLocation<?> o1, MappedInfoLocation<?> o2) {
                // Intervals are recomputed through the resolver on every comparison. Null
                // intervals sort before all others.
                Interval i1 = o1.getCurrentInterval();
                Interval i2 = o2.getCurrentInterval();

                if (i1 != null && i2 == null) {
                    return 1;
                } else if (i1 == null && i2 != null) {
                    return -1;
                } else if (i1 == null && i2 == null) {
                    return 0;
                }

                return i1.compareTo(i2);

            }
        };
    }

    private static Comparator<CodeInfoLocation<?>> createInfoLocationComparator() {
        return new Comparator<CodeInfoLocation<?>>() {
            public int compare(CodeInfoLocation<?> o1, CodeInfoLocation<?> o2) {
                // Both intervals must be non-null here, unlike the mapped-location comparator.
                return o1.getInterval().compareTo(o2.getInterval());
            }
        };
    }
}
