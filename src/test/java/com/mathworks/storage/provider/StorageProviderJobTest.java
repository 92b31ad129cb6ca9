package com.mathworks.storage.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.storage.provider.testutils.TestEventPublisher;
import com.mathworks.storage.provider.testutils.TestProvider;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A folder tree published to the provider cache, listed, read through a channel; then the test
 * provider's fixed change events for its URI (no provider watches a folder).
 */
class StorageProviderJobTest {
    @Test
    void publishListReadAFolderTreeAndTheTestProvidersEvents(@TempDir Path dir) throws Exception {
        StorageURI root = new StorageURI("test:/data");
        StorageURI sub = new StorageURI(root, "sub/");
        Cache<Folder> listings = new ConcurrentHashMapCacheImpl<Folder>();
        Folder data = new Folder("data", new Date(), true);
        data.addFile(new FileMetadata("b.txt", 5, 1000L, true));
        data.addFile(new FileMetadata("a.txt", 3, 2000L, false));
        data.addFolder(new FolderMetadata("sub", new Date(), true));
        listings.put(root, data);
        listings.put(sub, new Folder("sub", new Date(), true));

        // list
        assertEquals("test:/data/sub", sub.toString());
        assertEquals(root, sub.getParent());
        Folder listed = listings.get(root);
        List<FolderListEntry> entries = new ArrayList<FolderListEntry>(listed.getFiles());
        entries.addAll(listed.getFolders());
        Collections.sort(entries);
        List<String> names = new ArrayList<String>();
        for (FolderListEntry e : entries) {
            names.add(e.getName() + (e.isFolder() ? "/" : ""));
        }
        assertTrue(names.containsAll(List.of("a.txt", "b.txt", "sub/")) && names.size() == 3);
        assertTrue(listed.hasFolder("sub"));
        assertTrue(listings.get(sub).isEmpty());
        listings.removeIf(sub, Folder::isEmpty);
        assertNull(listings.get(sub));

        // read
        Path file = dir.resolve("a.txt");
        Files.write(file, "abc".getBytes(StandardCharsets.UTF_8));
        SeekableByteChannel channel = Files.newByteChannel(file, StandardOpenOption.READ);
        boolean[] closed = new boolean[1];
        ProviderChannel read = new ProviderChannelAdapter(channel, new StorageURI(root, "a.txt"), false, () -> closed[0] = true);
        ByteBuffer buffer = ByteBuffer.allocate(10);
        assertEquals(3, read.size());
        assertEquals(3, read.read(buffer));
        assertArrayEquals("abc".getBytes(StandardCharsets.UTF_8), java.util.Arrays.copyOf(buffer.array(), 3));
        read.close();
        assertTrue(closed[0]);
        assertThrows(ProviderException.class, () -> read.read(ByteBuffer.allocate(1)));

        // the test provider's five fixed events
        TestEventPublisher publisher = new TestEventPublisher(5);
        new TestProvider().publishEventsFor(root, publisher);
        publisher.waitOnAllEvents();
        assertEquals(5, publisher.getEventsSoFar());
        assertEquals(EventKind.ChildAdded, publisher.getKind(0));
        assertEquals(new StorageURI(root, "test.m"), publisher.getChangeURI(0));
        assertEquals(EventEntryType.Folder, publisher.getEntryType(2));
        assertEquals(EventKind.SelfRemoved, publisher.getKind(4));
    }
}
