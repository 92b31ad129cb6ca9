// Storage provider API, as its callers use it: a folder tree is published to the provider's
// listing cache, listed, a file of it read through a provider channel; then the API's test provider
// publishes its five fixed change events for the folder's URI (test.m, folder, self.txt). No
// provider in the program watches a folder, so these are not changes of the published folder.
//   jshell --class-path target/classes:$(cat cp.txt) examples/041_storage.jsh
import com.mathworks.storage.provider.*;
import com.mathworks.storage.provider.testutils.*;
import java.nio.*;
import java.nio.file.*;
import java.util.*;

StorageURI root = new StorageURI("test:/data");
Cache<Folder> listings = new ConcurrentHashMapCacheImpl<Folder>();
Folder data = new Folder("data", new Date(), true);
Path file = Files.createTempFile("a", ".txt");
Files.writeString(file, System.getProperty("text", "hello storage"));
data.addFile(new FileMetadata(file.getFileName().toString(), Files.size(file), Files.getLastModifiedTime(file).toMillis(), true));
data.addFolder(new FolderMetadata("sub", new Date(), true));
listings.put(root, data);
List<FolderListEntry> entries = new ArrayList<>(listings.get(root).getFiles());
entries.addAll(listings.get(root).getFolders());
Collections.sort(entries);
for (FolderListEntry e : entries) System.out.println("list: " + new StorageURI(root, e.getName()) + (e.isFolder() ? " (folder)" : ""));
ProviderChannel channel = new ProviderChannelAdapter(Files.newByteChannel(file), new StorageURI(root, file.getFileName().toString()), false, () -> System.out.println("closed"));
ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
channel.read(buffer);
System.out.println("read: " + new String(buffer.array()));
channel.close();
EventPublisher watcher = (kind, folder, child, type, origin) -> System.out.println("event: " + kind + " " + child + " (" + type + ")");
new TestProvider().publishEventsFor(root, watcher);
Files.delete(file);
/exit
