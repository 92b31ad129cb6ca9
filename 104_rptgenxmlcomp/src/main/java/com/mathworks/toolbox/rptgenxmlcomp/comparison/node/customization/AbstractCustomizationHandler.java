/*
 * Resolves which registered customizations apply to each node and each difference of a comparison,
 * and builds the decorated nodes and the highlight, merge, custom comparison and comparator
 * objects from them. The constructor and addDataTypes both run a discovery pass. It asks every
 * discovered CustomizationManager whether it serves any held data type and pools the node and
 * difference customizations of those that do. Lookups choose from these pools on demand and cache
 * the choice: by node ID for node customizations, and by the difference itself for difference
 * customizations. Managers found during discovery are kept so that dispose can release them.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization;

import com.mathworks.comparisons.difference.Difference;
import com.mathworks.comparisons.difference.DifferenceComparator;
import com.mathworks.comparisons.register.ComparisonDataType;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.NullCustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.DifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.FalseDifferenceComparator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.NoOpDifferenceCustomization;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.NullMergeActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.DoNothingHighlightActionGenerator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.highlight.HighlightActionGenerator;
import com.mathworks.util.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractCustomizationHandler<T extends Difference<LightweightNode>> implements CustomizationHandler<T> {
  /**
   * Managers gathered by discovery, each held at most once; the copy-on-write list lets dispose
   * iterate while discovery adds on another thread.
   */
  private final Collection<Disposable> fDisposables = new CopyOnWriteArrayList<>();
  /**
   * Pools filled by discovery that only ever grow; code that iterates them holds their own lock,
   * as the synchronized wrappers require.
   */
  private final Collection<NodeCustomization> fNodeCustomizations = Collections.synchronizedSet(new HashSet<NodeCustomization>());
  private final Collection<DifferenceCustomization<T>> fDifferenceCustomizations = Collections.synchronizedSet(new HashSet<DifferenceCustomization<T>>());

  /**
   * Holds the chosen customization for each node ID, written once per ID and kept for the life of
   * the handler, even after addDataTypes adds customizations.
   */
  private final Map<UUID, NodeCustomization> fNodeCustomizationMap = new ConcurrentHashMap<>();
  /**
   * Holds the priority-ordered customizations for each difference, keyed by the difference's own
   * equals and hashCode.
   */
  private final Map<T, TreeSet<DifferenceCustomization<T>>> fDifferenceCustomizationMap = new ConcurrentHashMap<>();
  private final HighlightActionGenerator fDefaultHighlightActionGenerator = new DoNothingHighlightActionGenerator();
  private final NodeCustomization fDefaultNodeCustomization = new DefaultNodeCustomization();

  private final Collection<ComparisonDataType> fComparisonDataTypes = Collections.synchronizedSet(new HashSet<ComparisonDataType>());
  private final DifferenceCustomization<T> fNoOpDifferenceCustomization = new NoOpDifferenceCustomization<>();

  /**
   * Discovery runs here, so getDifferenceCustomizationFromManager is called before any subclass
   * constructor body runs, and overrides must not rely on subclass fields.
   */
  protected AbstractCustomizationHandler(final ComparisonDataType cdt) {
    fComparisonDataTypes.add(cdt);
    findApplicableCustomizations();
  }

  @Override
  public void addDataTypes(final Collection<ComparisonDataType> comparisonDataTypes) {
    // Discovery reruns over all held types; pools and disposables skip what they already contain,
    // so repeated calls add nothing twice.
    fComparisonDataTypes.addAll(comparisonDataTypes);
    findApplicableCustomizations();
  }

  @Override
  public Collection<ComparisonDataType> getDataTypes() {
    // A copy, so callers cannot change the held set.
    return new ArrayList<>(fComparisonDataTypes);
  }

  @Override
  public LightweightNode applyDefaultNodeDecoration(final LightweightNode node) {
    // Always uses the catch-all customization and ignores every registered one.
    return fDefaultNodeCustomization.decorate(node);
  }

  @Override
  public LightweightNode applyBaseNodeDecoration(final LightweightNode node) {
    // Uses the highest priority customization that accepts the node, or the catch-all when none
    // does.
    return decorate(node, findAppropriateNodeCustomization(node));
  }

  @Override
  public void dispose() {
    for (Disposable disposable : fDisposables) {
      disposable.dispose();
    }
  }

  @Override
  public HighlightActionGenerator getHighlightActionGenerator(final LightweightNode node) {
    NodeCustomization nc = findAppropriateNodeCustomization(node);
    if (nc == null) {
      return fDefaultHighlightActionGenerator;
    }
    else {
      return nc.getHighlightActionGenerator();
    }
  }

  @Override
  public MergeActionGenerator<T> getMergeActionGenerator(final T difference) {
    // Starts from a null generator, and each matching customization wraps the previous result in
    // ascending priority order, so the highest priority one is outermost; with priorities 1 and 3,
    // the result is the priority 3 wrapping of the priority 1 wrapping of the null generator.
    MergeActionGenerator<T> mergeActionGenerator = new NullMergeActionGenerator<>();
    Collection<DifferenceCustomization<T>> customizations = findAppropriateDifferenceCustomizations(difference);
    for (DifferenceCustomization<T> customization : customizations) {
      mergeActionGenerator = customization.decorate(mergeActionGenerator);
    }
    return mergeActionGenerator;
  }

  @Override
  public CustomComparisonExecutor<T> getCustomComparisonExecutor(final T difference) {
    // Uses the same layering as the merge generator, starting from a null executor.
    CustomComparisonExecutor<T> customComparisonExecutor = new NullCustomComparisonExecutor<>();
    Collection<DifferenceCustomization<T>> customizations = findAppropriateDifferenceCustomizations(difference);
    for (DifferenceCustomization<T> customization : customizations) {
      customComparisonExecutor = customization.decorate(customComparisonExecutor);
    }
    return customComparisonExecutor;
  }

  @Override
  public DifferenceComparator<T> getDifferenceComparator(final T difference) {
    // Uses the same layering, starting from a FalseDifferenceComparator.
    DifferenceComparator<T> differenceComparator = new FalseDifferenceComparator<>();
    Collection<DifferenceCustomization<T>> customizations = findAppropriateDifferenceCustomizations(difference);
    for (DifferenceCustomization<T> customization : customizations) {
      differenceComparator = customization.decorate(differenceComparator);
    }
    return differenceComparator;
  }

  /**
   * A null customization leaves the node undecorated.
   */
  private static LightweightNode decorate(final LightweightNode node, final NodeCustomization nodeCustomization) {
    return (nodeCustomization == null) ? node : nodeCustomization.decorate(node);
  }

  /**
   * Unions every manager's node customizations; the HashSet drops duplicates.
   */
  private static Collection<NodeCustomization> findApplicableNodeCustomizations(final Iterable<CustomizationManager> managers) {
    Collection<NodeCustomization> applicableCustomizations = new HashSet<>();
    for (CustomizationManager manager : managers) {
      applicableCustomizations.addAll(manager.getNodeCustomizations());
    }
    return applicableCustomizations;
  }

  /**
   * Unions difference customizations the same way, but lets the subclass choose which manager
   * query supplies them.
   */
  private Collection<DifferenceCustomization<T>> findApplicableDifferenceCustomizations(final Iterable<CustomizationManager> managers) {
    Collection<DifferenceCustomization<T>> applicableCustomizations = new HashSet<>();
    for (CustomizationManager manager : managers) {
      applicableCustomizations.addAll(getDifferenceCustomizationFromManager(manager));
    }
    return applicableCustomizations;
  }

  protected abstract Collection<DifferenceCustomization<T>> getDifferenceCustomizationFromManager(final CustomizationManager manager);

  private NodeCustomization findAppropriateNodeCustomization(final LightweightNode node) {
    NodeCustomization bestNc = null;
    UUID id = node.getID();

    // A cached ID returns its earlier choice without calling canHandle again.
    if (fNodeCustomizationMap.containsKey(id)) {
      bestNc = fNodeCustomizationMap.get(id);
    }
    else {
      synchronized (fNodeCustomizations) {
        // Starting at 0 means only a positive priority can win, and the strict comparison keeps
        // the first of equal priorities in HashSet iteration order; with priorities 1, 3 and 3,
        // whichever 3 comes first wins.
        int priority = 0;

        for (NodeCustomization nc : fNodeCustomizations) {
          if (nc.canHandle(node)) {
            int ncPriority = nc.getPriority();
            if (ncPriority > priority) {
              bestNc = nc;
              priority = ncPriority;
            }
          }
        }
      }
      // With the catch-all fallback, the value cached and returned is never null.
      if (bestNc == null) {
        bestNc = fDefaultNodeCustomization;
      }
      fNodeCustomizationMap.put(id, bestNc);
    }

    return bestNc;
  }

  private void findApplicableCustomizations() {
    // A set, so a manager that accepts several data types is added once.
    final Collection<CustomizationManager> managers = new HashSet<>();
    for (CustomizationManager nodeCustomizationManager : CustomizationManagerFinder.getCustomizationManagers()) {
      // Locking is needed to iterate the synchronized set while addDataTypes may add to it.
      synchronized (fComparisonDataTypes) {
        for (ComparisonDataType comparisonDataType : fComparisonDataTypes) {
          if (nodeCustomizationManager.canApplyCustomization(comparisonDataType)) {
            managers.add(nodeCustomizationManager);
          }
        }
      }
    }

    for (CustomizationManager manager : managers) {
      // Skips managers already held, so dispose reaches each one once.
      if (!fDisposables.contains(manager)) {
        fDisposables.add(manager);
      }
    }
    fNodeCustomizations.addAll(findApplicableNodeCustomizations(managers));
    fDifferenceCustomizations.addAll(findApplicableDifferenceCustomizations(managers));
  }

  private TreeSet<DifferenceCustomization<T>> findAppropriateDifferenceCustomizations(final T mergeable) {

    // Orders by ascending priority; TreeSet also uses this comparator for equality, so two
    // customizations of equal priority count as one and only the first added is kept.
    Comparator<DifferenceCustomization<T>> priorityComparator = new Comparator<DifferenceCustomization<T>>() {
      @Override
      public int compare(final DifferenceCustomization<T> mc1, final DifferenceCustomization<T> mc2) {
        return Integer.compare(mc1.getPriority(), mc2.getPriority());
      }
    };

    TreeSet<DifferenceCustomization<T>> highestPriorityMergeActions = new TreeSet<DifferenceCustomization<T>>(priorityComparator);

    // Returns the cached TreeSet itself, which every caller for an equal difference shares.
    if (fDifferenceCustomizationMap.containsKey(mergeable)) {
      highestPriorityMergeActions = fDifferenceCustomizationMap.get(mergeable);
    }
    else {
      synchronized (fDifferenceCustomizations) {
        for (final DifferenceCustomization<T> mergeCustomization : fDifferenceCustomizations) {
          if (mergeCustomization.canHandle(mergeable)) {
            highestPriorityMergeActions.add(mergeCustomization);
          }
        }
      }
      // Ensures at least one element, so the no-op customization is applied when nothing matches.
      if (highestPriorityMergeActions.isEmpty()) {
        highestPriorityMergeActions.add(fNoOpDifferenceCustomization);
      }
      fDifferenceCustomizationMap.put(mergeable, highestPriorityMergeActions);
    }
    return highestPriorityMergeActions;
  }
}
