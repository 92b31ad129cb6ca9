package com.mathworks.toolbox.slproject.project.retrieval;

import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A project's sandbox retrieved from a Git repository the test made: the files of the repository's
 * commit appear in the new folder, and the repository path is remembered for the next retrieval;
 * a missing repository path is refused before any retrieval.
 */
class RemoteSandboxRetrievalTest {

    private static InternalCMRepository gitRepository() {
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.getName().equals("Git")) {
                return factory.getRepository(new NullApplicationInteractor());
            }
        }
        throw new AssertionError("no Git adapter installed");
    }

    @Test
    void theSandboxHoldsTheRepositorysFilesAndItsPathIsRemembered(@TempDir Path dir) throws Exception {
        Path origin = dir.resolve("origin");
        try (Git git = Git.init().setDirectory(origin.toFile()).call()) {
            Files.writeString(origin.resolve("startup.m"), "disp('hello')\n");
            git.add().addFilepattern("startup.m").call();
            git.commit().setMessage("first").call();
        }
        InternalCMRepository repository = gitRepository();
        RemoteRepositoryBasedSandboxCreationStrategy strategy = new RemoteRepositoryBasedSandboxCreationStrategy(repository);
        String path = origin.toUri().toString();
        strategy.validateRepositoryPath(path);

        File sandbox = dir.resolve("sandbox").toFile();
        strategy.create(sandbox, path);

        assertEquals("disp('hello')\n", Files.readString(sandbox.toPath().resolve("startup.m")));
        assertNull(strategy.reportNonFatalIssues());
        assertEquals(path, RepositoryPathHistoryProvider.getInstance()
                .getHistory(repository.getShortSystemName()).getPaths().get(0));
    }

    @Test
    void anEmptyRepositoryPathIsRefused() {
        RemoteRepositoryBasedSandboxCreationStrategy strategy = new RemoteRepositoryBasedSandboxCreationStrategy(gitRepository());
        assertThrows(ProjectException.class, () -> strategy.validateRepositoryPath(""));
    }
}
