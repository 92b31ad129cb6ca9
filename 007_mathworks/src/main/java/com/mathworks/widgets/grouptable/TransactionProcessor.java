/*
 * Batches grouping-table transactions: each request wraps a transaction and its target in a
 * one-entry runner and hands it to a RequestAggregator. The aggregator joins runners that are
 * pending together into a single runner through TransactionCombiner. Combining groups the
 * transactions by target, keeping request order within each target, and builds one
 * GroupingTableTransaction per target from that list. Running the result applies each merged
 * transaction to its own target.
 */
package com.mathworks.widgets.grouptable;

import com.mathworks.util.Combiner;
import com.mathworks.util.RequestAggregator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Aggregates and processes GroupingTableTransactions
 *
 * @param <T>
 */
final class TransactionProcessor<T> {

    /**
     * The combiner is what lets runners that queue up together run as one.
     */
    private final RequestAggregator<TransactionRunner<T>> fAggregator =
            new RequestAggregator<TransactionRunner<T>>(new TransactionCombiner<T>(), 200, true, 200);

    public void request(GroupingTableTransaction<T> transaction, GroupingTableTransaction.Target<T> target) {
        fAggregator.request(new TransactionRunner<T>(transaction, target));
    }

    /**
     * Waits for the pending requests of the aggregator.
     */
    public void waitForPendingTransactions() {
        // Blocks until the aggregator has handled its pending requests.
        fAggregator.waitForPendingRequests();
    }

    private static class TransactionCombiner<T> implements Combiner<TransactionRunner<T>, TransactionRunner<T>> {
        public TransactionRunner<T> combine(List<TransactionRunner<T>> x) {
            return new TransactionRunner<T>(x);
        }
    }

    // Holds a request and processes the request when run is called.
    private static class TransactionRunner<T> implements Runnable {

        /**
         * Keyed by target, so a runner holds at most one transaction per target; HashMap order
         * leaves the order across targets unspecified.
         */
        private final Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> fTransactions;

        TransactionRunner(final GroupingTableTransaction<T> transaction, final GroupingTableTransaction.Target<T> target) {
            fTransactions = new HashMap<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>>();
            fTransactions.put(target, transaction);
        }

        TransactionRunner(final List<TransactionRunner<T>> toCombine) {
            fTransactions = combine(toCombine);
        }

        public void run() {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry : fTransactions.entrySet()) {
                // Each target gets exactly one apply call per runner.
                entry.getValue().apply(entry.getKey());
            }
        }
    }

    /**
     * Example: runners [A to t1], [B to t2], [C to t1] give counts t1=2 and t2=1, then lists
     * t1=[A, C] and t2=[B], and finally one transaction built from [A, C] for t1 and one from [B]
     * for t2.
     */
    private static <T> Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>>
    combine(final List<TransactionRunner<T>> runners) {

        // Count the transactions for each target
        final Map<GroupingTableTransaction.Target<T>, Integer> sizes = new HashMap<GroupingTableTransaction.Target<T>, Integer>();

        // The first pass only counts transactions per target, so each list can be created with its
        // final capacity.
        for (TransactionRunner<T> runner : runners) {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry : runner.fTransactions.entrySet()) {
                final Integer size = sizes.get(entry.getKey());
                sizes.put(entry.getKey(), size == null ? 1 : size + 1);
            }
        }

        // Collect the transactions for each target in a list
        final Map<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>> transactions = new HashMap<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>>();
        for (Map.Entry<GroupingTableTransaction.Target<T>, Integer> entry : sizes.entrySet()) {
            transactions.put(entry.getKey(), new ArrayList<GroupingTableTransaction<T>>(entry.getValue()));
        }

        // The second pass walks the runners in list order, which keeps each target's transactions
        // in request order.
        for (TransactionRunner<T> runner : runners) {
            for (Map.Entry<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> entry : runner.fTransactions.entrySet()) {
                // get never returns null here, since every key was counted in the first pass.
                transactions.get(entry.getKey()).add(entry.getValue());
            }
        }

        final Map<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>> combined =
                new HashMap<GroupingTableTransaction.Target<T>, GroupingTableTransaction<T>>();
        for (Map.Entry<GroupingTableTransaction.Target<T>, List<GroupingTableTransaction<T>>> entry : transactions.entrySet()) {
            combined.put(entry.getKey(), new GroupingTableTransaction<T>(entry.getValue()));
        }

        return combined;
    }
}
