package com.mathworks.toolbox.distcomp.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

/** The local scheduler's worker limit: the token manager's rules that the task commands rest on. */
class TokenManagerTest {

    @Test
    void aRequestOverTheTotalIsRefusedAndWaitersAreServedInArrivalOrder() throws Exception {
        final TokenManager manager = new TokenManager(2);
        assertThrows(IllegalStateException.class, () -> manager.acquire(3));

        final TokenManager.SemaphoreToken held = manager.acquire(1);
        final ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            final Future<TokenManager.SemaphoreToken> big = pool.submit(() -> manager.acquire(2));
            Thread.sleep(200);
            // One token is free, but the earlier request for two is at the head of the queue.
            final Future<TokenManager.SemaphoreToken> small = pool.submit(() -> manager.acquire(1));
            Thread.sleep(200);
            assertFalse(big.isDone());
            assertFalse(small.isDone());

            held.release();
            assertEquals(2, big.get(5, TimeUnit.SECONDS).getNumberAcquired());
            assertFalse(small.isDone());
            big.get().release();
            assertEquals(1, small.get(5, TimeUnit.SECONDS).getNumberAcquired());
        } finally {
            pool.shutdownNow();
        }
    }

    @Test
    void loweringTheTotalFailsAWaiterThatCanNoLongerBeServed() throws Exception {
        final TokenManager manager = new TokenManager(3);
        final TokenManager.SemaphoreToken held = manager.acquire(1);
        final ExecutorService pool = Executors.newSingleThreadExecutor();
        try {
            final Future<TokenManager.SemaphoreToken> waiter = pool.submit(() -> manager.acquire(3));
            Thread.sleep(200);
            manager.setTotalNumberOfTokens(2);
            held.release();
            final ExecutionException e = assertThrows(ExecutionException.class, () -> waiter.get(5, TimeUnit.SECONDS));
            assertTrue(e.getCause() instanceof IllegalStateException);
            assertEquals(2, manager.getNumberOfAvailableTokens());
        } finally {
            pool.shutdownNow();
        }
    }
}
