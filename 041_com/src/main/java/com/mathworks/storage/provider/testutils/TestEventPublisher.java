/*
 * Test double that records every published event and lets a test block until an expected number of
 * events has arrived. publish appends each argument to its own list at the same index and counts
 * events. When the count reaches the number given to the constructor, a one-shot latch opens. A
 * test calls waitOnAllEvents, then reads event n's fields by index through the getters.
 */
package com.mathworks.storage.provider.testutils;

import com.mathworks.storage.provider.EventEntryType;
import com.mathworks.storage.provider.EventKind;
import com.mathworks.storage.provider.EventPublisher;
import com.mathworks.storage.provider.StorageURI;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TestEventPublisher implements EventPublisher
{
    private int fExpectedEvents;
    private AtomicInteger fEventsSoFar;
    private CountDownLatch fLatch;
    private ArrayList<EventKind> fKinds;
    private ArrayList<StorageURI> fEventURIs;
    private ArrayList<StorageURI> fChangeURIs;
    private ArrayList<EventEntryType> fEntryTypes;
    private ArrayList<String> fOriginIds;

    /**
     * The expected count sizes the lists and sets the latch threshold. With 0 the latch never
     * opens, because the count starts at 1, so waitOnAllEvents waits the full timeout.
     */
    public TestEventPublisher(int expectedEvents)
    {
        fExpectedEvents = expectedEvents;
        fEventsSoFar = new AtomicInteger(0);
        fLatch = new CountDownLatch(1);

        fKinds = new ArrayList<EventKind>(fExpectedEvents);
        fEventURIs = new ArrayList<StorageURI>(fExpectedEvents);
        fChangeURIs = new ArrayList<StorageURI>(fExpectedEvents);
        fEntryTypes = new ArrayList<EventEntryType>(fExpectedEvents);
        fOriginIds = new ArrayList<String>(fExpectedEvents);
    }

    public void publish(EventKind kind, StorageURI target, StorageURI childTarget, EventEntryType entryType, String originId)
    {

        fKinds.add(kind);
        fEventURIs.add(target);
        fChangeURIs.add(childTarget);
        fEntryTypes.add(entryType);
        fOriginIds.add(originId);

        // Only the exact expected count opens the latch; extra events are still recorded but count
        // down nothing. Example: when expecting 5, the fifth publish returns 5 and releases any
        // waiter.
        if (fEventsSoFar.addAndGet(1) == fExpectedEvents)
        {
            fLatch.countDown();
        }
    }

    /**
     * The index is the publish order, starting at 0; an index at or beyond the number of recorded
     * events throws IndexOutOfBoundsException.
     */
    public EventKind getKind(int event)
    {
        return fKinds.get(event);
    }

    public StorageURI getEventURI(int event)
    {
        return fEventURIs.get(event);
    }

    public StorageURI getChangeURI(int event)
    {
        return fChangeURIs.get(event);
    }

    public EventEntryType getEntryType(int event)
    {
        return fEntryTypes.get(event);
    }

    public String getOriginId(int event)
    {
        return fOriginIds.get(event);
    }

    public int getEventsSoFar()
    {
        return fEventsSoFar.get();
    }

    /**
     * Returns when the latch opens or after 10 seconds, whichever comes first, without saying
     * which; callers compare getEventsSoFar to tell. An interrupt also ends the wait early.
     */
    public void waitOnAllEvents()
    {
        try
        {
            fLatch.await(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException e)
        {
            // Do Nothing
        }
    }
}
