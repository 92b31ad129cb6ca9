package com.mathworks.toolbox.cmlinkutils.searching;

import com.mathworks.toolbox.cmlinkutils.iterators.ChunkIterator;
import com.mathworks.toolbox.cmlinkutils.searching.chainbuilder.chain.ElementAccepter;
import com.mathworks.toolbox.cmlinkutils.threads.ConsumerThreadPool;
import com.mathworks.toolbox.shared.computils.ExceptionThrowingRunnable;
import com.mathworks.toolbox.shared.computils.progress.Cancellable;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.collections15.Transformer;

/**
 * Provides a search through a graph of classes of type {@link ElementAccepter}
 * that broadcasts progress.
 * 
 * <p>
 * This class can be cancelled at any point. A call to {@link #cancel()}
 * will close the {@link MutableProgressTask}.
 * <p>
 * The input collection is split up into chunks, which are passed to the head of
 * the facet chain. When all the chunks have been processed, the task is closed.
 * 
 * @param <T>
 *   The type of the {@link ElementAccepter} at the head of the facet chain
 * @param <E>
 *   The type of the exception thrown
 * @see MutableProgressTask
 */
public class ProgressBroadcastingSearch<T, E extends Exception> {

	private final ConsumerThreadPool fConsumerThreadPool;
	private final ProgressController fProgressController;

	private final Cancellable fCancellable;
	/**
	 * This is set before the task is taken, so chunks already queued skip their work and their
	 * progress updates.
	 */
	private final AtomicBoolean fCancelled = new AtomicBoolean(false);
	private final AtomicReference<MutableProgressTask> fProgressTask;

	/**
	 * Create an instance of this class.
	 * 
	 * @param producer A transformer that creates a {@link ConsumerThreadPool}
	 *            from an {@link ExecutorService}
	 * @param progressController The {@link ProgressController} to use
	 * @param onDemandThreadPool The {@link ExecutorService} to supply to the
	 *            transformer
	 */
	public ProgressBroadcastingSearch(Transformer<ExecutorService, ConsumerThreadPool> producer,
			ProgressController progressController, ExecutorService onDemandThreadPool) {
		fConsumerThreadPool = producer.transform(onDemandThreadPool);
		fProgressController = progressController;
		fCancellable = new Cancellable() {
			@Override
			public void cancel() {
				fCancelled.set(true);
				// getAndSet(null) ensures that only one of cancel and normal completion closes the
				// task.
				final MutableProgressTask progressTask = fProgressTask.getAndSet(null);
				if (progressTask != null) {
					progressTask.cancel();
					// close is handed to the pool's stop rather than called here, in the same way
					// as on normal completion.
					fConsumerThreadPool.stop(new ExceptionThrowingRunnable() {
						@Override
						public void run() throws Exception {
							progressTask.close();
						}
					});
				}
			}
		};
		// The anonymous Cancellable reads this field only when cancel runs, which cannot happen
		// before start calls startTask.
		fProgressTask = new AtomicReference<MutableProgressTask>();
	}

	/**
	 * Start the search.
	 * 
	 * @param input The list of items to pass into the head of the facet chain
	 * @param chunkSize The size of the chunks to process
	 * @param initialAccepter The {@link ElementAccepter} at the head of the
	 *            chain
	 */
	public void start(final Collection<T> input, int chunkSize, final ElementAccepter<T, E> initialAccepter) {
		// Zero or negative sizes are rejected before a progress task is started.
		if (chunkSize < 1) {
			throw new IllegalArgumentException("Chunk size must be greater than 0");
		}

		final MutableProgressTask progressTask = createProgressTask();
		// The task is published before any chunk is submitted, so a cancel during submission finds
		// it and closes it.
		fProgressTask.set(progressTask);

		refreshFacetChain(progressTask, input, chunkSize, initialAccepter);

		// Closes progress task, guarded against multiple calls to close.
		fConsumerThreadPool.stop(new ExceptionThrowingRunnable() {
			@Override
			public void run() throws Exception {
				// Null means cancel already took and closed the task.
				final MutableProgressTask progressTask = fProgressTask.getAndSet(null);
				if (progressTask != null) {
					progressTask.close();
				}
			}
		});
	}

	/*
	 * Submits one task per chunk of the input to the thread pool. Each task
	 * passes its chunk to the accepter unless cancelled, then adds the chunk
	 * size to the running count of consumed elements and updates the progress.
	 */
	private void refreshFacetChain(final MutableProgressTask mutableProgressTask, final Collection<T> input,
			final int chunkSize, final ElementAccepter<T, E> elementAccepter) {

		// This runs once, on the calling thread, before any chunk is submitted.
		elementAccepter.initialise();

		// Stored as a double so the division gives a fraction. For example, 250 elements in chunks
		// of 100 report 0.4, 0.8 and 1.0. Empty input submits no chunks, so no division happens.
		final double numberOfElements = input.size();
		final AtomicInteger elementsConsumed = new AtomicInteger(0);

		final Iterator<Collection<T>> iterator = new ChunkIterator<T>(input, chunkSize);

		while (iterator.hasNext()) {
			final Collection<T> elementChunk = iterator.next();
			fConsumerThreadPool.addTask(new ExceptionThrowingRunnable() {
				@Override
				public void run() throws Exception {
					// The flag is checked twice: before the work, to skip it, and after it, so a
					// cancel during accept suppresses the progress update.
					if (!fCancelled.get()) {
						elementAccepter.accept(elementChunk);
					}

					if (!fCancelled.get()) {
						// addAndGet keeps the total correct when chunks finish on different
						// threads, but the updates can reach setProgress out of order.
						final double progress = elementsConsumed.addAndGet(elementChunk.size()) / numberOfElements;
						mutableProgressTask.setProgress(progress);
					}
				}
			});
		}
	}

	private MutableProgressTask createProgressTask() {
		// The task is not indefinite, so the fractions passed to setProgress are reported.
		ProgressTaskDefinition progressTaskDefinition = new DefinitionBuilder("").setReported(true).setIndefinite(false)
				.setBackground(true).create();

		return fProgressController.startTask(progressTaskDefinition, fCancellable);
	}

	/**
	 * Cancels the search. Chunks not yet processed are skipped and the
	 * progress task is cancelled and closed.
	 */
	public void cancel() {
		fCancellable.cancel();
	}
}
