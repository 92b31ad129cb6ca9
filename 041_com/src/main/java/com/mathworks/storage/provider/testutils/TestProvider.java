/*
 * Test provider that gives fixed answers: one supported feature, two fixed extended attributes,
 * and storage figures of 100 capacity with 42 occupied, except for one specific URI.
 * publishEventsFor stores the location and publisher, sleeps five seconds on the calling thread,
 * then publishes five events in a fixed order. stopPublishingEventsFor only prints the location. A
 * TestEventPublisher built to expect five events sees its latch open after one such call.
 */
package com.mathworks.storage.provider.testutils;

import com.mathworks.storage.provider.AbstractProvider;
import com.mathworks.storage.provider.EventEntryType;
import com.mathworks.storage.provider.EventKind;
import com.mathworks.storage.provider.EventPublisher;
import com.mathworks.storage.provider.ExtendedAttributes;
import com.mathworks.storage.provider.ExtendedFeature;
import com.mathworks.storage.provider.ProviderException;
import com.mathworks.storage.provider.ProviderStorageInfo;
import com.mathworks.storage.provider.StorageURI;

public class TestProvider extends AbstractProvider
{

    /**
     * Set by publishEventsFor and read by triggerMultipleChangeEvents; a later call replaces both.
     */
    private EventPublisher fPublisher;
    private StorageURI fLocation;

    public void publishEventsFor(StorageURI location, EventPublisher publisher) throws ProviderException
    {
        fLocation = location;
        fPublisher = publisher;

        // Blocks the caller for about five seconds before any event goes out. Any exception from
        // sleeping or publishing, interruption included, is dropped, and the method returns
        // normally.
        try
        {
            Thread.sleep(5000);
            triggerMultipleChangeEvents();
        }
        catch (Exception e)
        {
            //NOP
        }
    }

    public void stopPublishingEventsFor(StorageURI location) throws ProviderException
    {
        System.out.println("In TestProvider.java: stopPublishingEventsFor " + location.toString());
    }

    public boolean hasFeature(ExtendedFeature feature)
    {
        // Only RecursiveFolderRemoval is reported; every other feature, and null, yields false.
        if (feature == ExtendedFeature.RecursiveFolderRemoval)
        {
            return true;
        }
        return false;
    }

    public ExtendedAttributes getExtendedAttributes(StorageURI storageURI) throws ProviderException
    {
        // Builds a new object on each call with the same two pairs, whatever URI is passed.
        ExtendedAttributes extatt = new ExtendedAttributes();
        extatt.addAttribute("shared", "yes");
        extatt.addAttribute("hello", "world");
        return extatt;
    }

    public ProviderStorageInfo getProviderStorageInfo(StorageURI storageURI) throws ProviderException
    {
        ProviderStorageInfo info = new ProviderStorageInfo();
        info.setStorageCapacity(100);
        info.setSpaceOccupied(42);

        // Compares the URI's string form exactly, so that one path reports 24 of 100 occupied
        // instead of 42.
        if ( storageURI.toString().equals("test:/test/ideographic%E3%80%80space") )
        {
            info.setSpaceOccupied(24);
        }

        return info;
    }

    private void triggerMultipleChangeEvents()
    {

        // The children are built from the stored location, so publishEventsFor must have set it
        // first.
        StorageURI testChild1 = new StorageURI(fLocation, "test.m");
        StorageURI testChild2 = new StorageURI(fLocation, "folder");

        // Three child events on the location come first: test.m added and modified as File, then
        // folder removed as Folder. Two self events follow, with self.txt as both target and
        // child. The publisher sees them in this order as indices 0 to 4.
        fPublisher.publish(EventKind.ChildAdded, fLocation, testChild1, EventEntryType.File, "test_originId");
        fPublisher.publish(EventKind.ChildModified, fLocation, testChild1, EventEntryType.File, "test_originId");
        fPublisher.publish(EventKind.ChildRemoved, fLocation, testChild2, EventEntryType.Folder, "test_originId");
        StorageURI testSelf = new StorageURI(fLocation, "self.txt");
        fPublisher.publish(EventKind.SelfModified, testSelf, testSelf, EventEntryType.File, "test_originId");
        fPublisher.publish(EventKind.SelfRemoved, testSelf, testSelf, EventEntryType.File, "test_originId");
    }
}
