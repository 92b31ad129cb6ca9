/*
 * Runs one search pass. start opens a reported background progress task and refreshes the
 * collator, then queues each chunk of the collection on a consumer pool and asks the pool to stop,
 * closing the task on the executor once the stop callback runs. Cancellation, from the progress
 * controller or from cancel(), sets a shared flag that queued chunks check, cancels the task, and
 * stops the pool with its own close callback. Both close paths take the task through
 * getAndSet(null), so only the first of them closes it.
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
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Transformer;

/**
 * Performs the supplied search and broadcasts an update on the supplied progress controller.
 * Search uses the consumer thread pool to process the collection in chunks.
 *
 */
public class ProgressBroadcastingSearch<T, E extends Exception> {

    private final Cancellable fCancellable;
    /**
     * Once set it is never reset; chunk tasks that run afterwards skip both the accept step and
     * the progress update.
     */
    private final AtomicBoolean fCancelled = new AtomicBoolean(false);
    private final ConsumerThreadPool fConsumerThreadPool;
    private final ProgressController fProgressController;
    /**
     * Holds the live task from start until one of the close paths clears it.
     */
    private final AtomicReference<MutableProgressTask> fProgressTask;
    private final ExecutorService fExecutorService;

    public ProgressBroadcastingSearch(Transformer<ExecutorService,
            ConsumerThreadPool> transformer,
                                      ProgressController progressController,
                                      final ExecutorService executorService)
    {
        // Each search builds its own pool from the executor, so separate searches do not share
        // consumers.
        fConsumerThreadPool = transformer.transform(executorService);
        fProgressController = progressController;
        fExecutorService = executorService;
        // Given to the progress controller as the task's cancel hook and also run by cancel().
        fCancellable = new Cancellable() {
            @Override
            public void cancel() {
                fCancelled.set(true);
                // If start has not stored a task yet, or it was already closed, only the flag is
                // set.
                final MutableProgressTask progressTask = fProgressTask.getAndSet(null);
                if(progressTask != null) {
                    progressTask.cancel();
                    // Closing is deferred to the callback passed to stop, which then posts it to
                    // the executor rather than running it on the calling thread.
                    fConsumerThreadPool.stop(new ExceptionThrowingRunnable() {
                        @Override
                        public void run() throws Exception {
                            executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    progressTask.close();
                                }
                            });
                        }
                    });
                }
            }
        };
        // The Cancellable above reads this field only when it is invoked, which can happen only
        // after start, so assigning it last still works.
        fProgressTask = new AtomicReference<MutableProgressTask>();
    }


    public void start(final FacetChainCollator<SearchData> searchDataFacetChainCollator,
                      final Collection<T> filteredCollection,
                      int chunkSize,
                      final ElementAccepter<T, E> elementAccepter)
    {
        // The task is stored before any chunk is queued, so chunk tasks and cancellation can reach
        // it.
        MutableProgressTask progressTask = createProgressTask();
        fProgressTask.set(progressTask);
        refreshFacetChain(progressTask,
                          searchDataFacetChainCollator,
                          filteredCollection,
                          chunkSize,
                          elementAccepter);

        // The stop is requested right after queuing; its callback closes the task unless
        // cancellation has already taken it.
        fConsumerThreadPool.stop(new ExceptionThrowingRunnable() {
            @Override
            public void run() throws Exception
            {
                fExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        MutableProgressTask progressTask = fProgressTask.getAndSet(null);
                        if(progressTask != null) {
                            progressTask.close();
                        }
                    }
                });
            }
        });
    }

    private void refreshFacetChain(final MutableProgressTask mutableProgressTask,
                                   final FacetChainCollator<SearchData> searchDataFacetChainCollator,
                                   final Collection<T> filteredCollection,
                                   int chunkSize,
                                   final ElementAccepter<T, E> elementAccepter)
    {
        // The collator is refreshed before any chunk reaches the accepter.
        searchDataFacetChainCollator.refresh();

        // Kept as a double so the progress division is fractional; if the iterator yields chunks
        // of 10, 10 and 5 from 25 elements, progress goes 0.4, 0.8, 1.0 in whatever order the
        // chunks finish.
        final double numberOfElements = filteredCollection.size();
        final AtomicInteger elementsConsumed = new AtomicInteger(0);

        Iterator<Collection<T>> chunkIterator = new ChunkIterator<T>(filteredCollection, chunkSize);
        while(chunkIterator.hasNext()) {
            final Collection<T> elementChunk = chunkIterator.next();
            fConsumerThreadPool.addTask(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws Exception {

                    // The flag is checked before accepting and again before reporting, so a cancel
                    // during accept suppresses that chunk's progress update.
                    if(!fCancelled.get()) {
                        elementAccepter.accept(elementChunk);
                    }

                    if(!fCancelled.get()) {
                        // addAndGet keeps the running total correct when several consumers finish
                        // at once.
                        int soFar = elementsConsumed.addAndGet(elementChunk.size());
                        double progress = (double)soFar / (double)numberOfElements;
                        mutableProgressTask.setProgress(progress);
                    }
                }
            });

        }

    }

    private MutableProgressTask createProgressTask() {
        // A reported, definite, background task with an empty description.
        ProgressTaskDefinition progressTaskDefinition = new DefinitionBuilder("")
                .setReported(true)
                .setIndefinite(false)
                .setBackground(true)
                .create();
        return fProgressController.startTask(progressTaskDefinition,
                                             fCancellable);
    }

    /**
     * Goes through the same path as a cancel issued by the progress controller.
     */
    public void cancel() {
        fCancellable.cancel();
    }
}
