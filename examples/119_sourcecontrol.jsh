// The host's part for the project tool's source control (119_slproject, sourcecontrol), and no more:
// the host hands the project a folder and an interactor; here a new Git sandbox stands in for a
// project folder, and the project's revision cache reads it through the source-control link.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/119_sourcecontrol.jsh
import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.management.cache.*;
import com.mathworks.cmlink.management.pool.shared.*;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.interactor.*;
import com.mathworks.toolbox.slproject.project.sourcecontrol.RevisionCache;
import java.nio.file.*;

class HostInteractor extends NullApplicationInteractor implements MonitoringApplicationInteractor {
    public com.mathworks.cmlink.util.adapter.TriggerableTerminator getTerminator() { return new CMProcessTerminator(); }
}
File root = Files.createTempDirectory("project").toFile();
GitRepository.createRepository(root, false);
File file = new File(root, "a.m");
Files.writeString(file.toPath(), "disp(1)\n");

CmStatusCache cache = new RootSearchingCmStatusCacheFactory(SingletonPooledCmStatusCacheProvider.getInstance(),
        new HostInteractor()).provideCacheFor(root);
RevisionCache revisions = RevisionCache.createActiveInstance(cache);
System.out.println("under source control: " + cache.usingCM() + ", a.m " + CMStatusCacheUtil.getLocalStatusForFile(file, cache));
new BasicCMActionManager(cache.getAdapter()).add(List.of(file), root);
cache.getAdapter().checkin(root, "first");
System.out.println("after add and commit: a.m " + CMStatusCacheUtil.getLocalStatusForFile(file, cache)
        + " at " + revisions.getRevision(file).getStringRepresentation());
Files.writeString(file.toPath(), "disp(2)\n");
cache.refresh();
System.out.println("after an edit: a.m " + CMStatusCacheUtil.getLocalStatusForFile(file, cache) + ", change set " + cache.getChangeset());
cache.getAdapter().checkin(root, "second");
System.out.println("after the second commit: a.m " + CMStatusCacheUtil.getLocalStatusForFile(file, cache)
        + " at " + revisions.getRevision(file).getStringRepresentation());
revisions.dispose();
cache.dispose();
/exit
