/*
 * Runs a search by splitting the input into chunks that a consumer thread pool feeds to an element
 * accepter, and reports the fraction done through a background task on the ProgressController.
 * start refreshes the chain collator, opens a progress task, queues one pool task per chunk, and
 * then hands the pool a final runnable that closes the progress task and marks the pool
 * terminated. cancel() and the registered Cancellable end the current pool the same way. Once a
 * pool is marked terminated, the next start builds a fresh one from the factory, so one instance
 * can run repeated searches.
 */
package com.mathworks.toolbox.shared.computils.searching;

import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.iterators.ChunkIterator;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.FacetChainCollator;
import com.mathworks.toolbox.shared.computils.searching.chainbuilder.chain.ElementAccepter;
import com.mathworks.toolbox.shared.computils.searching.searchers.searchdata.SearchData;
import com.mathworks.toolbox.shared.computils.threads.ConsumerThreadPool;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Factory;

/**
 * A class that syncs with the {@link com.mathworks.toolbox.shared.computils.progress.ProgressController}
 */
public class ProgressBroadcastingSearch<T, E extends Exception> {

    private final ProgressController fProgressController;
    private final Cancellable fCancellable;
    /**
     * Task of the search in progress. terminate() takes it with getAndSet(null), so repeated
     * cancels close it at most once, and later ones pass null.
     */
    private final AtomicReference<MutableProgressTask> fProgressTask;
    /**
     * Volatile because start replaces it while cancel and isSearchRunning may read it from other
     * threads.
     */
    private volatile ConsumerThreadPoolWrapper fConsumerThreadPoolWrapper;
    private final Factory<ConsumerThreadPool> fConsumerFactory;

    public ProgressBroadcastingSearch(Factory<ConsumerThreadPool> consumerFactory, ProgressController progressController) {
        // The first pool is created here; start creates a new one once a previous search has finished.
        this.fConsumerFactory = consumerFactory;
        ConsumerThreadPool consumerThreadPool = consumerFactory.create();
        this.fConsumerThreadPoolWrapper = new ConsumerThreadPoolWrapper(consumerThreadPool);
        this.fProgressController = progressController;

        this.fCancellable = new Cancellable() {
        @Override
        public void cancel() {
                // Reads the wrapper when cancel runs, so it ends whichever pool is current at that
                // moment.
                fConsumerThreadPoolWrapper.terminate();
            }};
        this.fProgressTask = new AtomicReference<MutableProgressTask>();
    }

    public void start(final FacetChainCollator<SearchData> chainCollator,
                      final Collection<T> searchData,
                      int partitionSize,
                      final ElementAccepter<T, E> elementAccepter) {

        // A pool is reused until its final runnable has marked it terminated. Only then does start
        // create a new one.
        if (fConsumerThreadPoolWrapper.isTerminated()) {
            fConsumerThreadPoolWrapper = new ConsumerThreadPoolWrapper(fConsumerFactory.create());
        }
        MutableProgressTask mutableProgressTask = createProgressTask();
        fProgressTask.set(mutableProgressTask);
        refreshFacetChain(mutableProgressTask, chainCollator, searchData, partitionSize, elementAccepter);
        // Queued after all the chunk tasks, this final runnable closes the progress task and sets
        // the terminated flag.
        fConsumerThreadPoolWrapper.terminate(mutableProgressTask);
    }

    private void refreshFacetChain(final MutableProgressTask mutableProgressTask,
            final FacetChainCollator<SearchData> chainCollator,
            final Collection<T> searchData,
            int partitionSize,
            final ElementAccepter<T, E> elementAccepter) {

        chainCollator.refresh();
        // Held as a double so the division below gives a fraction. With empty data no chunk
        // exists, so the division never runs.
        final double numberOfElements = searchData.size();

        final AtomicInteger elementsConsumed = new AtomicInteger(0);

        final ChunkIterator<T> chunkIterator = new ChunkIterator<T>(searchData, partitionSize);
        while (chunkIterator.hasNext()) {

            final Collection<T> chunkOfElements = chunkIterator.next();
            fConsumerThreadPoolWrapper.addTask(new ExceptionThrowingRunnable() {
                @Override
            public void run() throws Exception {
                    elementAccepter.accept(chunkOfElements);
                    // The atomic sum counts finished elements in whatever order chunks complete:
                    // 1000 elements in chunks of 250 report 0.25, 0.5, 0.75 and 1.0. Progress is
                    // set only after accept returns without throwing.
                    double progress = elementsConsumed.addAndGet(chunkOfElements.size()) / numberOfElements;
                    mutableProgressTask.setProgress(progress);
                }
            });
        }
    }

    private MutableProgressTask createProgressTask() {
        final ProgressTaskDefinition definition =
                new DefinitionBuilder("")
                        .setReported(true)
                        .setIndefinite(false)
                        .setBackground(true)
                        .create();

        // The background flag makes the TimedProgressAffordance listener skip this task, and
        // fCancellable is registered with it so cancelling the task ends the pool.
        return fProgressController.startTask(definition, fCancellable);
    }


    public void cancel() {
        fCancellable.cancel();
    }

    public boolean isSearchRunning() {
        // True until the current pool's final runnable has set the flag, including right after
        // construction, before any start.
        return !fConsumerThreadPoolWrapper.isTerminated();
    }

    /**
     * Pairs one pool with a flag that is set once the pool's final runnable has run. start swaps
     * in a new wrapper rather than reusing a finished pool.
     */
    private class ConsumerThreadPoolWrapper {
        private final ConsumerThreadPool fConsumerThreadPool;
        private final AtomicBoolean fIsTerminated;

        private ConsumerThreadPoolWrapper(ConsumerThreadPool consumerThreadPool) {
            this.fConsumerThreadPool = consumerThreadPool;
            this.fIsTerminated = new AtomicBoolean(false);
        }

        public void addTask(ExceptionThrowingRunnable task) {
            fConsumerThreadPool.addTask(task);
        }

        // The given task may be null.
        private void terminate(final MutableProgressTask mutableProgressTask) {
            fConsumerThreadPool.finalize(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    // Null arrives when cancel runs after a previous cancel has already taken the
                    // task.
                    if (mutableProgressTask != null) {
                        mutableProgressTask.close();
                    }
                    fIsTerminated.set(true);
                }
            });
        }

        public void terminate() {
            // getAndSet(null) clears the current task, so a second cancel has no task to close.
            terminate(fProgressTask.getAndSet(null));
        }

        public boolean isTerminated() {
            return fIsTerminated.get();
        }
    }


}
