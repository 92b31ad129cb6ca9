/*
 * Scans the project folder and each ancestor for adapter factories. It keeps one factory per base
 * class, tied to the folder that claims it first, and picks a default selection from stored
 * adapter preferences. Roots are visited in the order returned by FileSorter.descendingSort, and
 * that order decides both which folder claims a class and which preference wins. setFactory
 * records the selection and notifies listeners. setAdapterPreference writes the selection back as
 * preferences, and loadProjectUsingSetAdapter does that and then adds the project on the project
 * executor.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cminfo;

import com.mathworks.cmlink.management.registration.CMAdapterFactoryListUtil;
import com.mathworks.cmlink.util.CMAdapterFactoryDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.prefs.CMAdapterPreference;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The CMAdapterSwitcher manages the detection of the available CM Adapter factories for a
 * project as well as notifying when a new factory is selected for a project.
 * Only one factory can be selected, and that selection can be saved as an adapter preference.
 */
public class CMAdapterSwitcher {
    /**
     * Throughout this class, factories are matched by the class that
     * CMAdapterFactoryDecorator.getBaseClass reports, not by instance.
     */
    private final FactoryClassIdentifier fFactoryIdentifier = new FactoryClassIdentifier();
    /**
     * One factory per base class, each mapped to the root that claimed it; the selected factory is
     * always one of these keys or null.
     */
    private final Map<InternalCMAdapterFactory, File> fCMAdapterFactories;
    /**
     * Each scanned folder mapped to all factories found there, in discovery order, including
     * classes already claimed by another folder.
     */
    private final Map<File, Collection<InternalCMAdapterFactory>> fOrderedFactories;
    private final Collection<CMAdapterSelectionListener> fListeners;
    /**
     * Volatile so that a selection written on one thread is seen by readers on other threads.
     */
    private volatile InternalCMAdapterFactory fCMAdapterFactory;
    private final File fProjectDirectory;
    private final CMAdapterPreference fAdapterPreference;

    /**
     * Scans the file system for each ancestor and reads preferences. fOrderedFactories must be set
     * before populateManagedFolderMap reads it, and fListeners and fAdapterPreference before
     * setDefaultFactory uses them; listeners added later never hear about the default selection.
     */
    @ThreadCheck(access = NotEDT.class)
    public CMAdapterSwitcher(File directory) {
        fOrderedFactories = findAllFactoriesIn(directory);
        fCMAdapterFactories = populateManagedFolderMap();
        fProjectDirectory = directory;
        fAdapterPreference = new CMAdapterPreference();
        fListeners = new CopyOnWriteArrayList<CMAdapterSelectionListener>();
        setDefaultFactory();
    }

    private Map<File, Collection<InternalCMAdapterFactory>> findAllFactoriesIn(File directory) {
        final Map<File, Collection<InternalCMAdapterFactory>> orderedFactories =
            new HashMap<File, Collection<InternalCMAdapterFactory>>();
        File folder = directory;
        // Stops when a folder has no parent, so the file-system root itself is not scanned; a path
        // with no parent yields an empty map and no selection.
        while (folder.getParentFile () != null) {
            final Collection<InternalCMAdapterFactory> allFactories =
                CMAdapterFactoryListUtil.findAllFactoriesForDirectory(folder);
            orderedFactories.put(folder, allFactories);
            folder = folder.getParentFile();
        }

        return orderedFactories;
    }

    private Map<InternalCMAdapterFactory, File> populateManagedFolderMap() {
        final Map<InternalCMAdapterFactory, File> folderMap =
            new HashMap<InternalCMAdapterFactory, File>();

        final Collection<File> orderedRoots = getOrderedManagedRoots();
        // Example: if the first root offers classes X and Y and a later root offers Y and Z, the
        // map ends with X and Y on the first root and Z on the later one.
        for (File root : orderedRoots) {
            // Computed once per root, so two factories of the same base class found at one root
            // are both kept.
            final Collection<Class<?>> existingClasses =
                ListTransformer.transform(folderMap.keySet(), fFactoryIdentifier);
            final Collection<InternalCMAdapterFactory> newFactories =
                ListTransformer.transform(
                    fOrderedFactories.get(root),
                    new SafeListFilter<InternalCMAdapterFactory>() {
                        @Override
                        public boolean accept(InternalCMAdapterFactory factory) {
                            return !existingClasses.contains(fFactoryIdentifier.transform(factory));
                        }
                    }
                );

            for (InternalCMAdapterFactory factory : newFactories) {
                folderMap.put(factory, root);
            }
        }

        return folderMap;
    }

    @ThreadCheck(access = NotEDT.class)
    private void setDefaultFactory() {
        Collection<File> orderedRoots = getOrderedManagedRoots();
        for (File root : orderedRoots) {
            Collection<InternalCMAdapterFactory> factories = fOrderedFactories.get(root);
            String clazz = fAdapterPreference.getAdapterClass(root);
            // A root is skipped when its preference marks it as having no adapter or when no
            // factory was found there; the first root not skipped decides, and if all are skipped
            // nothing is selected.
            if (!CMAdapterPreference.isNoAdapterEntry(clazz) && !factories.isEmpty()) {
                // If clazz is not in the preferences then get the first available factory
                final InternalCMAdapterFactory cmAdapterFactory =
                    (clazz == null) ? factories.iterator().next() : findFactory(clazz);
                setFactory(cmAdapterFactory);
                // If we have set the default based on any preferences we also stop looking for preferences
                return;
            }
        }
        setFactory(null);
    }

    /**
     * Compares the stored string with Class.getName of each available factory's base class and
     * returns null when none matches.
     */
    private InternalCMAdapterFactory findFactory(String clazz) {
        final Collection<InternalCMAdapterFactory> availableFactories = getAvailableFactories();
        for (InternalCMAdapterFactory factory : availableFactories) {
            final String factoryClassName =
                fFactoryIdentifier.transform(factory).getName();
            if (clazz.equals(factoryClassName)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Orders the kept factories by root order, then by each root's discovery order; removing each
     * one from the set as it is added means it appears only once. Each call returns a new list.
     */
    public Collection<InternalCMAdapterFactory> getAvailableFactories() {
        final Collection<InternalCMAdapterFactory> availableFactories =
            new HashSet<InternalCMAdapterFactory>(fCMAdapterFactories.keySet());

        final Collection<InternalCMAdapterFactory> descendingOrderedFactories =
            new ArrayList<InternalCMAdapterFactory>();
        for (File root : getOrderedManagedRoots()) {
            Collection<InternalCMAdapterFactory> orderedFactories = fOrderedFactories.get(root);

            for (InternalCMAdapterFactory factory : orderedFactories) {
                if (availableFactories.contains(factory)) {
                    availableFactories.remove(factory);
                    descendingOrderedFactories.add(factory);
                }
            }
        }

        return descendingOrderedFactories;
    }

    Collection<File> getOrderedManagedRoots() {
        return FileSorter.descendingSort(fOrderedFactories.keySet());
    }

    public void addListener(CMAdapterSelectionListener listener) {
        fListeners.add(listener);
    }

    public InternalCMAdapterFactory getSelectedFactory() {
        return fCMAdapterFactory;
    }

    /**
     * Stores the kept factory of the same base class, not necessarily the instance passed in, so
     * the identity checks in setAdapterPreference find it. A class never claimed leaves the
     * selection null, because the selection is cleared first.
     */
    public void setFactory(InternalCMAdapterFactory cmAdapterFactory) {
        fCMAdapterFactory = null;
        if (cmAdapterFactory != null) {
            final Class<?> baseClass =
                fFactoryIdentifier.transform(cmAdapterFactory);
            for (InternalCMAdapterFactory factory : fCMAdapterFactories.keySet()) {
                final Class<?> candidateBaseClass = fFactoryIdentifier.transform(factory);
                if (candidateBaseClass.equals(baseClass)  ) {
                    // There is no break: if several keys share the class, the last one in the
                    // map's iteration order is kept.
                    fCMAdapterFactory = factory;
                }
            }
        }

        // Listeners receive the factory as passed, not the instance stored above.
        for (CMAdapterSelectionListener listener : fListeners) {
            listener.selectionEvent(cmAdapterFactory);
        }
    }

    /**
     * Store the selected Source Control adapter in the adapter preferences. If no adapter
     * is selected, all managed roots that have adapters are marked as using no adapter.
     */
    public void setAdapterPreference () {
        if (fCMAdapterFactory != null) {
            File userAdapterFolder = null;
            for (Map.Entry<InternalCMAdapterFactory, File> folderMap : fCMAdapterFactories.entrySet()) {
                InternalCMAdapterFactory factory = folderMap.getKey();
                if (factory == fCMAdapterFactory) {
                    Class<?> loadedFactoryClass = fFactoryIdentifier.transform(fCMAdapterFactory);
                    userAdapterFolder = folderMap.getValue();
                    // Records the selected factory's base class for the folder that claimed it.
                    fAdapterPreference.setAdapterClass(userAdapterFolder, loadedFactoryClass); // Need to use the base class
                    break;
                }
            }
            if (userAdapterFolder != null) {
                for (Map.Entry<InternalCMAdapterFactory, File> folderMap : fCMAdapterFactories.entrySet()) {
                    InternalCMAdapterFactory factory = folderMap.getKey();
                    if (factory != fCMAdapterFactory) {
                        try {
                            File factoryDirectory = folderMap.getValue();
                            // For each other folder that differs from the chosen folder and for
                            // which FileUtil.isParent(userAdapterFolder, factoryDirectory) holds,
                            // the folder is marked as no-adapter, so setDefaultFactory skips it
                            // later. An I/O failure on one folder is logged and the rest are still
                            // processed.
                            if ((!userAdapterFolder.getAbsolutePath().equals(factoryDirectory.getAbsolutePath())) && FileUtil.isParent(userAdapterFolder, factoryDirectory)) {
                                fAdapterPreference.setNoAdapterEntry(factoryDirectory);
                            }
                        } catch (IOException e) {
                            // Log and continue
                            ProjectExceptionHandler.logException(e);
                        }
                    }
                }
            }
        }
        else {
            // Marks each root that has any factory as no-adapter, so the next setDefaultFactory
            // skips them all and selects nothing.
            disableSourceControl();
        }
    }

    private void disableSourceControl() {
        for (File root : getOrderedManagedRoots()) {
            if (!fOrderedFactories.get(root).isEmpty()) {
                fAdapterPreference.setNoAdapterEntry(root);
            }
        }
    }

    /**
     * Stores the adapter preference and then loads the project as a top level project,
     * reporting failures to the given exception handler.
     */
    public void loadProjectUsingSetAdapter(final ExceptionHandler exceptionHandler) {
        // Runs on the project executor, off the calling thread; the preference is written before
        // addTopLevelProject is called.
        ProjectExecutor.getInstance().execute(
            new Runnable() {
                public void run() {
                    setAdapterPreference();
                    try {
                        SingletonProjectStore.getInstance().addTopLevelProject(fProjectDirectory);
                    } catch (ProjectException e) {
                        exceptionHandler.handle(e);
                    }
                }
            }
        );
    }


    private static class FactoryClassIdentifier implements SafeTransformer<InternalCMAdapterFactory, Class<?>> {

        public Class<?> transform(InternalCMAdapterFactory factory) {
            return CMAdapterFactoryDecorator.getBaseClass(factory);
        }
    }
}
