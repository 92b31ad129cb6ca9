package com.mathworks.toolbox.distcomp.local;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A class for managing groups of tokens in a fair manner. When tokens are
 * requested from this class, they are returned in the order in which they
 * were requested. The methods which provide this functionality are
 * <code>TokenManager.acquire()</code>. Tokens are returned to the manager
 * by calling <code>SemaphoreToken.release()</code>. This class does not
 * contain any convenience features (such as scheduling certain pieces of code
 * to run when there are enough tokens), this is left up to the developer.
 *
 * This class is thread safe. Multiple threads can be requesting and releasing
 * tokens from the same TokenManager.
 */
class TokenManager
{
	private ReentrantLock fDataLock;
	private LinkedList<WaitingToken> fWaitingTokens;
	/**
	 * Never exceeds fTotalTokens, but can go negative after the total is lowered while tokens are
	 * held.
	 */
	private int fTotalTokens;
	private int fAvailableTokens;

	/**
	 * Instantiated a new TokenManager with the given number of tokens
	 */
	TokenManager(int numberOfTokens)
	{
		fTotalTokens = numberOfTokens;
		fAvailableTokens = fTotalTokens;
		fWaitingTokens = new LinkedList<WaitingToken>();
		fDataLock = new ReentrantLock();
	}

	/**
	 * Acquire tokens. Blocks until this requirement of tokens is met.
	 * This operation is fair, that is the calling thread will be blocked
	 * until any other waiting threads have acquired their requested
	 * amounts of tokens.
	 *
	 * @param numberOfTokens The number of tokens to be acquired.
	 * @return The SemaphoreToken corresponding to the acquired tokens
	 * @throws InterruptedException if the calling thread is interrupted
	 * while blocked
	 */
	SemaphoreToken acquire(int numberOfTokens) throws InterruptedException
	{
		return acquire(numberOfTokens, numberOfTokens);
	}

	/**
	 * Acquire tokens. Blocks until the specified <code>min</code>
	 * amount of tokens are acquired. The actual number of tokens
	 * acquired is returned in the resulting SemaphoreToken. If <code>max</code>
	 * tokens are available, they will be returned in the new SemaphoreToken.
	 * <br><br>
	 * This operation is fair, that is the calling thread will be blocked
	 * until any other waiting threads have acquired their requested
	 * amounts of tokens.
	 * <br><br>
	 * If this threads requirements are met immediately - there are no other
	 * threads waiting and the correct amount of tokens are available - then this
	 * method returns without waiting.
	 *
	 * @param min The minimum number of tokens the calling thread needs
	 * @param max The maximum number of tokens the calling thread desires
	 * @return The SemaphoreToken corresponding to the acquired tokens
	 * @throws InterruptedException if the calling thread is interupted
	 * while blocked
	 */
	SemaphoreToken acquire(int min, int max) throws InterruptedException
	{
		assert min <= max : "Min number requested must be less than or equal to max";
		SemaphoreToken toReturn;

		DataLock data = acquireDataLock();
		try
		{
			//If the requested value is greater than total number of tokens
			//will never be met
			if (min > fTotalTokens)
			{
				throw new IllegalStateException("Too many licenses requested");
			}

			//If it is possible to immediately satisfy this token request, do so
			if (min <= fAvailableTokens && fWaitingTokens.isEmpty())
			{
				// Grants as many as possible up to max; e.g. 5 available, min 2, max 3 takes 3 and
				// leaves 2.
				int toTake = Math.min(max, fAvailableTokens);
				fAvailableTokens -= toTake;
				return new SemaphoreToken(toTake, this);
			}

			//Can not be instantly fulfilled, construct and wait for fulfillment
			WaitingToken waiter = new WaitingToken(min, max);
			// Queued at the tail; release() serves only the head, which gives the first-come
			// ordering.
			fWaitingTokens.add(waiter);

			try
			{
				// Waiting gives up fDataLock, since the condition belongs to it, and takes it back
				// before returning.
				waiter.await();
				if (waiter.fException != null)
				{
					// Set by release() when the total has dropped below this waiter's minimum.
					throw waiter.fException;
				}

				//Successfully acquired tokens
				assert waiter.fNumAcquired >= min : "Incorrect number acquired";
				toReturn = new SemaphoreToken(waiter.fNumAcquired, this);
			}
			catch (InterruptedException e)
			{
				//waiter.fNumAcquired will be -1 if the locking was interrupted while
				//waiting, otherwise the locking must have been interrupted in the
				//passing of the tokens
				//Either way, we care only if there are already tokens allocated to
				//waiter that must be removed
				fWaitingTokens.remove(waiter);
				if (waiter.fNumAcquired > 0)
				{
					// release(int) re-enters the held lock and may hand these tokens straight to
					// the next waiter.
					release(waiter.fNumAcquired);
				}
				throw e;
			}
		}
		finally
		{
			data.release();
		}

		return toReturn;
	}

	/**
	 * Release tokens. This is called from tokens.
	 *
	 * @param token The token whose acquired tokens are returned
	 */
	void release(SemaphoreToken token)
	{
		int toRelease;
		// The token's monitor only guards the used flag and is let go before the data lock is
		// taken.
		synchronized (token)
		{
			//Don't return tokens twice
			if (token.fTokenHasBeenUsed)
			{
				return;
			}
			token.fTokenHasBeenUsed = true;
			toRelease = token.fNumAcquired;
		}
		release(toRelease);
	}

	/**
	 * Release tokens. This is an implementation detail, clients should always
	 * call <code>release(SemaphoreToken)</code>. This will add the given number
	 * of tokens and wake up any waiting threads.
	 *
	 * @param toRelease Number of tokens to release.
	 */
	private void release(int toRelease)
	{
		// Uninterruptible, so returned tokens are never lost to an interrupt.
		DataLock data = acquireDataLockUninterruptibly();
		try
		{
			fAvailableTokens += toRelease;

			//Just to make sure we can never register having too many
			//tokens
			fAvailableTokens = Math.min(fTotalTokens, fAvailableTokens);

			//Wake up all threads that now have enough tokens
			while (!fWaitingTokens.isEmpty())
			{
				// Only the head is considered: if it needs 3 and 2 are available, a later waiter
				// needing 1 keeps waiting too.
				WaitingToken waiter = fWaitingTokens.getFirst();

				if (waiter.fMinRequested > fTotalTokens)
				{
					// A waiter that can no longer be satisfied is woken with an error, and the
					// loop moves on to the next waiter.
					waiter.fException = new IllegalStateException("Too many licenses requested");
				}
				else if (waiter.fMinRequested > fAvailableTokens)
				{
					//Not done, no other threads will have their tokens requirements
					//met either
					return;
				}
				else
				{
					//Deduct the tokens that this token needs
					waiter.fNumAcquired = Math.min(waiter.fMaxRequested, fAvailableTokens);
					fAvailableTokens -= waiter.fNumAcquired;
				}

				//Wake up waiting thread and remove from list
				fWaitingTokens.removeFirst();
				waiter.signal();
			}
		}
		finally
		{
			data.release();
		}
	}

	/**
	 * Set the total number of tokens this token manager controls.
	 * The number of tokens here must be greater than 0.
	 *
	 * @param n The total number of tokens to be managed
	 */
	void setTotalNumberOfTokens(int n)
	{
		assert n > 0 : "Total number of licenses must be greater than zero";
		DataLock data = acquireDataLockUninterruptibly();
		try
		{
			// A negative difference lowers the available count: with 4 total and 1 available,
			// setting 2 leaves -1 until held tokens come back.
			int diff = n - fTotalTokens;
			fTotalTokens = n;
			// Called with the lock already held; the lock is reentrant and each DataLock unlocks
			// only its own hold.
			release(diff);
		}
		finally
		{
			data.release();
		}
	}

	/**
	 * Get the total number of tokens managed by this object. Note that this
	 * is not the same as the total number of available tokens, even if there
	 * are no tokens currently granted. Additionally, the total number
	 * of available tokens is highly volitile and may change value at any
	 * time. The total number of tokens managed should be stable and only changed
	 * by calling <code>setTotalNumberOfTokens</code>.
	 * @return The total number of tokens managed
	 */
	int getNumberOfTokens()
	{
		DataLock data = acquireDataLockUninterruptibly();
		try
		{
			return fTotalTokens;
		}
		finally
		{
			data.release();
		}
	}

	/**
	 * Get the number of tokens that could be granted at the current time.
	 *
	 * @return The number of available tokens
	 */
	int getNumberOfAvailableTokens()
	{
		DataLock data = acquireDataLockUninterruptibly();
		try
		{
			return fAvailableTokens;
		}
		finally
		{
			data.release();
		}
	}

	private class WaitingToken
	{
		int fMaxRequested;
		int fMinRequested;
		int fNumAcquired;
		IllegalStateException fException;

		private boolean fIsWaiting;
		private Condition fCondition;

		private WaitingToken(int min, int max)
		{
			fMaxRequested = max;
			fMinRequested = min;
			// -1 marks that no tokens have been granted yet.
			fNumAcquired = -1;
			fException = null;
			fIsWaiting = true;

			fCondition = fDataLock.newCondition();
		}

		void await() throws InterruptedException
		{
			// The flag keeps a spurious wakeup from ending the wait before signal() is called.
			while (fIsWaiting)
			{
				fCondition.await();
			}
		}

		void signalAll()
		{
			fIsWaiting = false;
			fCondition.signalAll();
		}

		void signal()
		{
			fIsWaiting = false;
			fCondition.signal();
		}
	}

	private DataLock acquireDataLock() throws InterruptedException
	{
		fDataLock.lockInterruptibly();
		return new DataLock();
	}

	private DataLock acquireDataLockUninterruptibly()
	{
		fDataLock.lock();
		return new DataLock();

	}

	private class DataLock
	{
		private boolean fLockInUse;

		private DataLock()
		{
			fLockInUse = true;
		}

		private synchronized void release()
		{
			// Makes release idempotent, so one DataLock never unlocks more than once.
			if (fLockInUse)
			{
				fLockInUse = false;
				fDataLock.unlock();
			}
		}
	}

	static class SemaphoreToken
	{
		private int fNumAcquired;
		private boolean fTokenHasBeenUsed;
		private TokenManager fTokenManager;

		private SemaphoreToken(int numAcquired, TokenManager manager)
		{
			fTokenHasBeenUsed = false;
			fNumAcquired = numAcquired;
			fTokenManager = manager;
		}

		public int getNumberAcquired()
		{
			return fNumAcquired;
		}

		public boolean hasBeenRelease()
		{
			return fTokenHasBeenUsed;
		}

		public void release()
		{
			// Calling this a second time returns nothing further; see release(SemaphoreToken).
			fTokenManager.release(this);
		}
	}
}
