package com.mathworks.toolbox.slproject.project.sourcecontrol;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.RootSearchingCmStatusCacheFactory;
import com.mathworks.cmlink.management.pool.shared.CMProcessTerminator;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * The revision the project shows for a file of a Git sandbox: read once from the history, kept,
 * and read again after the status cache refreshes (a new commit gives the new revision).
 */
class RevisionCacheTest {

    private static final class Interactor extends NullApplicationInteractor implements MonitoringApplicationInteractor {
        @Override
        public TriggerableTerminator getTerminator() {
            return new CMProcessTerminator();
        }
    }

    @Test
    void theRevisionIsTheLatestCommitOfTheFileOnceTheStatusCacheRefreshes(@TempDir Path sandbox) throws Exception {
        File file = sandbox.resolve("a.m").toFile();
        Files.writeString(file.toPath(), "disp(1)\n");
        String first;
        String second;
        try (Git git = Git.init().setDirectory(sandbox.toFile()).call()) {
            git.add().addFilepattern("a.m").call();
            first = git.commit().setMessage("first").call().getName();

            CmStatusCache cache = new RootSearchingCmStatusCacheFactory(
                    SingletonPooledCmStatusCacheProvider.getInstance(), new Interactor()).provideCacheFor(sandbox.toFile());
            RevisionCache revisions = RevisionCache.createActiveInstance(cache);
            try {
                assertNull(revisions.getRevision(sandbox.resolve("unknown.m").toFile()),
                        "a file the repository does not know has no revision");
                assertEquals(first, revisions.getRevision(file).getStringRepresentation());

                Files.writeString(file.toPath(), "disp(2)\n");
                git.add().addFilepattern("a.m").call();
                second = git.commit().setMessage("second").call().getName();
                Revision kept = revisions.getRevision(file);
                assertEquals(first, kept.getStringRepresentation(), "the listed revision is kept until the cache refreshes");

                cache.refresh();
                assertEquals(second, revisions.getRevision(file).getStringRepresentation());
            } finally {
                revisions.dispose();
                cache.dispose();
            }
        }
    }
}
