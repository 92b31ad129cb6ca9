package com.mathworks.widgets.grouptable;

import com.mathworks.mwswing.MJUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Class used to encapsulate modifications to the grouping table while data is populated
 * into the table (updated, added, or removed).
 */
public final class GroupingTableTransaction<T> implements Iterable<GroupingTableTransaction.Element<T>> {
    /**
     * A LinkedList when built by add calls, an ArrayList when concatenated. Both keep insertion
     * order, which apply follows.
     */
    private final List<Element<T>> fElements;

    /** Create an empty transaction */
    public GroupingTableTransaction() {
        fElements = new LinkedList<Element<T>>();
    }

    /**
     * Create a transaction by concatenating together existing transactions in the
     * order they are given in the specified list.  The list of elements in the newly
     * created transaction is allocated with the correct size.
     * 
     * @param argTransactions List of transactions to coalesce together into a single transaction
     */
    public GroupingTableTransaction(
        final List<GroupingTableTransaction<T>> argTransactions
    ) {
        // The first pass adds up the sizes so the list is allocated once. Example: transactions
        // with 3 and 2 elements give a list of capacity 5 holding all five in order.
        int count = 0;

        for (final GroupingTableTransaction<T> next : argTransactions) {
            count += next.fElements.size();
        }

        fElements = new ArrayList<Element<T>>(count);

        for (final GroupingTableTransaction<T> next : argTransactions) {
            // Element objects are shared with the source transactions. Their fields are final.
            fElements.addAll(next.fElements);
        }
    }
    
    /**
     * Adds a transaction to the target table
     * @param argType Type of the transaction
     */
    public void add(final Type argType) {
        // Elements that carry only a type, such as CLEAR, have null data.
        fElements.add(new Element<T>(argType, null));
    }

    /**
     * Adds a transaction object to the target table
     * @param argType Type of the transaction
     * @param argData Object to apply the transaction specified to
     */
    public void add(final Type argType, final T argData) {
        fElements.add(new Element<T>(argType, argData));
    }

    public Iterator<Element<T>> iterator() {
        // Iterates over a copy, so calling add during iteration cannot break that iteration.
        return new ArrayList<Element<T>>(fElements).iterator();
    }

    /**
     * Apply this transaction to the given target.  The entire transaction is applied
     * to the target on the EDT.
     */
    void apply(final Target<T> argTarget) {
        // The whole transaction runs as one EDT task between startTransaction and
        // finishTransaction.
        MJUtilities.runOnEventDispatchThread(
            new Runnable() {
                public void run() {
                    argTarget.startTransaction();

                    boolean needToSort = false;
                    boolean structureChanged = false;

                    for (final Element<T> element : GroupingTableTransaction.this) {
                        switch (element.getType()) {
                            case ADD:
                                // An add that the target refuses changes no flags.
                                if (argTarget.add(element.getData())) {
                                    structureChanged = true;
                                    needToSort = true;
                                }
                                break;

                            case REMOVE:
                                // A remove counts as a structure change even when the target
                                // returns false, and never asks for a sort.
                                argTarget.remove(element.getData());
                                structureChanged = true;
                                break;

                            case CHANGE:
                                final UpdateResult result = argTarget.update(element.getData());

                                // A change to an item the target does not hold is treated as an
                                // add.
                                if (result == UpdateResult.DOES_NOT_EXIST) {
                                    if (argTarget.add(element.getData())) {
                                        structureChanged = true;
                                        needToSort = true;
                                    }
                                } else if (result == UpdateResult.AFFECTS_SORTING_OR_GROUPING) {
                                    needToSort = true;
                                    structureChanged = true;
                                }
                                break;

                            case CLEAR:
                                argTarget.clear();
                                structureChanged = true;

                                // We just cleared the destination; any job previously flagged
                                // as requiring a sort is now void of that requirement.
                                needToSort = false;
                                break;

                            default:
                                break;
                        }
                    }

                    // Called once per apply, even for an empty transaction, which gives both flags
                    // false.
                    argTarget.finishTransaction(needToSort, structureChanged);
                }
            }
        );
    }
    
    /**
     * Types of transactions that can be applied to the table
     */
    public enum Type { ADD, REMOVE, CHANGE, CLEAR }

    /**
     * Class used to encapsulate the type of transaction being applied to a given object
     * @param <T> Type of the object to apply the transaction to
     */
    public static final class Element<T> {
        private final Type fType;
        private final T fData;

        Element(final Type argType, final T argData) {
            fType = argType;
            fData = argData;
        }

        /**
         * Return the type of this transaction
         */
        public Type getType() {
            return fType;
        }

        /**
         * Return the object associated with this element
         */
        public T getData() {
            return fData;
        }
    }

    /**
     * Return type for when updating objects in the table
     */
    public enum UpdateResult {
        DOES_NOT_EXIST,
        AFFECTS_SORTING_OR_GROUPING,
        DOES_NOT_AFFECT_SORTING_OR_GROUPING
    }
    
    /**
     * Interface used by clients to receive updates to the table
     * @param <T> Object type being updated
     */
    public interface Target<T> {
        /**
         * Marks the start of applying a table transaction
         */
        void startTransaction();
        
        /**
         * @param argNewOrUpdatedItem Object being applied to the object type being updated
         * @return Set of possible options for the result of an update
         */
        UpdateResult update(final T argNewOrUpdatedItem);
        
        /**
         * @param argItem Object to apply the transaction addition to
         * @return true if the objected was added successfully, false otherwise
         */
        boolean add(final T argItem);

        /**
         * @param argItem Object to apply the transaction removal to
         * @return true if the objected was removed successfully, false otherwise
         */
        boolean remove(final T argItem);

        /**
         * Applies the transaction clear to the current target
         */
        void clear();
        
        /**
         * Reports that a transaction has been completed to the target
         * @param argNeedsSorting true if the table should be re-sorted, false otherwise
         * @param argStructuresChanged true if the underlying structures have changed, false otherwise
         */
        void finishTransaction(boolean argNeedsSorting, boolean argStructuresChanged);
    }
}
