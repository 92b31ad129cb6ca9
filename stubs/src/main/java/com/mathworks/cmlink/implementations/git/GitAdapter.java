package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;

/* Stand-in for the host's Git integration of its source-control link (not in any part), on JGit:
   the states of a sandbox's files from the repository's status and index, and add, remove, move,
   revert, commit, pull, history and a file's text at a revision. Git needs no check-out, so checkout does nothing. */
class GitAdapter implements InternalCMAdapter {

    private final File fRoot;
    private volatile Git fGit;

    GitAdapter(File root) {
        fRoot = root.getAbsoluteFile();
    }

    private Git git() throws ConfigurationManagementException {
        if (fGit == null) {
            connect();
        }
        return fGit;
    }

    private String relative(File file) {
        Path path = fRoot.toPath().relativize(file.getAbsoluteFile().toPath());
        return path.toString().replace(File.separatorChar, '/');
    }

    private boolean isInside(File file) {
        return file.getAbsoluteFile().toPath().startsWith(fRoot.toPath());
    }

    @Override
    public synchronized void connect() throws ConfigurationManagementException {
        if (fGit == null) {
            try {
                fGit = Git.open(fRoot);
            } catch (IOException e) {
                throw new ConfigurationManagementException(e);
            }
        }
    }

    @Override
    public synchronized void disconnect() {
        if (fGit != null) {
            fGit.close();
            fGit = null;
        }
    }

    @Override
    public boolean isReady() {
        return fGit != null;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
    }

    @Override
    public void buildCustomFileActions(InternalCustomizationFileActionFactory factory) {
    }

    @Override
    public String getSystemName() {
        return "Git";
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature feature) {
        return feature == AdapterSupportedFeature.FOLDERS_NOT_STORED || feature == AdapterSupportedFeature.LIST_REVISIONS
                || feature == AdapterSupportedFeature.EXPORT;
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        return Collections.singletonList(".git");
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        Set<String> tracked = trackedPaths();
        Map<File, Boolean> stored = new HashMap<>();
        for (File file : files) {
            stored.put(file, isInside(file) && tracked.contains(relative(file)));
        }
        return stored;
    }

    @Override
    public boolean canCommitEmpty() {
        return false;
    }

    @Override
    public String getRepositorySpecifier(File file) throws ConfigurationManagementException {
        String url = git().getRepository().getConfig().getString("remote", "origin", "url");
        return url == null ? fRoot.getAbsolutePath() : url;
    }

    private Set<String> trackedPaths() throws ConfigurationManagementException {
        try {
            DirCache index = git().getRepository().readDirCache();
            Set<String> paths = new HashSet<>();
            for (int i = 0; i < index.getEntryCount(); i++) {
                paths.add(index.getEntry(i).getPathString());
            }
            return paths;
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private Map<String, LocalStatus> statuses() throws ConfigurationManagementException {
        Status status;
        try {
            status = git().status().call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
        Map<String, LocalStatus> statuses = new HashMap<>();
        for (String path : trackedPaths()) {
            statuses.put(path, LocalStatus.UNMODIFIED);
        }
        put(statuses, status.getIgnoredNotInIndex(), LocalStatus.IGNORED);
        put(statuses, status.getUntracked(), LocalStatus.NOT_UNDER_CM);
        put(statuses, status.getModified(), LocalStatus.MODIFIED);
        put(statuses, status.getChanged(), LocalStatus.MODIFIED);
        put(statuses, status.getAdded(), LocalStatus.ADDED);
        put(statuses, status.getMissing(), LocalStatus.MISSING);
        put(statuses, status.getRemoved(), LocalStatus.DELETED);
        put(statuses, status.getConflicting(), LocalStatus.CONFLICTED);
        return statuses;
    }

    private static void put(Map<String, LocalStatus> statuses, Set<String> paths, LocalStatus status) {
        for (String path : paths) {
            statuses.put(path, status);
        }
    }

    @Override
    public Map<File, InternalFileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        Map<String, LocalStatus> statuses = statuses();
        Map<File, InternalFileState> states = new HashMap<>();
        for (File file : files) {
            if (!isInside(file)) {
                continue;
            }
            LocalStatus status = statuses.get(relative(file));
            states.put(file, new GitFileState(status == null ? LocalStatus.NOT_UNDER_CM : status));
        }
        return states;
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File root) throws ConfigurationManagementException {
        Map<File, InternalFileState> states = new HashMap<>();
        for (Map.Entry<String, LocalStatus> entry : statuses().entrySet()) {
            File file = new File(fRoot, entry.getKey().replace('/', File.separatorChar));
            if (file.getAbsoluteFile().toPath().startsWith(root.getAbsoluteFile().toPath())) {
                states.put(file, new GitFileState(entry.getValue()));
            }
        }
        return states;
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        try {
            for (File file : files) {
                if (isInside(file) && file.isFile()) {
                    git().add().addFilepattern(relative(file)).call();
                }
            }
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        Set<String> tracked = trackedPaths();
        try {
            for (File file : files) {
                if (isInside(file) && tracked.contains(relative(file))) {
                    git().rm().setCached(true).addFilepattern(relative(file)).call();
                }
            }
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void moveFile(File source, File destination) throws ConfigurationManagementException {
        boolean tracked = trackedPaths().contains(relative(source));
        try {
            Files.createDirectories(destination.getAbsoluteFile().getParentFile().toPath());
            Files.move(source.toPath(), destination.toPath());
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
        if (tracked) {
            remove(Collections.singleton(source));
            add(Collections.singleton(destination));
        }
    }

    @Override
    public void checkout(Collection<File> files) {
    }

    @Override
    public void uncheckout(Collection<File> files, Attribute[] attributes) throws ConfigurationManagementException {
        Set<String> tracked = trackedPaths();
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            if (isInside(file) && tracked.contains(relative(file))) {
                paths.add(relative(file));
            }
        }
        if (paths.isEmpty()) {
            return;
        }
        try {
            git().checkout().setStartPoint("HEAD").addPaths(paths).call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException {
        try {
            git().commit().setAll(true).setMessage(comment).call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException {
        try {
            CommitCommand commit = git().commit().setMessage(comment);
            for (File file : files) {
                if (isInside(file) && !file.isDirectory()) {
                    commit.setOnly(relative(file));
                }
            }
            commit.call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        try {
            git().add().addFilepattern(relative(file)).call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public String getShortSystemName() {
        return getSystemName();
    }

    @Override
    public void update(File root) throws ConfigurationManagementException {
        if (git().getRepository().getConfig().getString("remote", "origin", "url") == null) {
            return;
        }
        try {
            git().pull().call();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        update(fRoot);
    }

    @Override
    public String getInitialCheckinMessage() {
        return "";
    }

    @Override
    public Collection<File> writeAuxFiles() {
        return Collections.emptyList();
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        Collection<Revision> revisions = new ArrayList<>();
        try {
            if (git().getRepository().resolve("HEAD") == null) {
                return revisions;
            }
            for (RevCommit commit : git().log().addPath(relative(file)).call()) {
                final String id = commit.getName();
                revisions.add(() -> id);
            }
        } catch (IOException | GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
        return revisions;
    }

    @Override
    public void export(File file, Revision revision, File target) throws ConfigurationManagementException {
        Repository repository = git().getRepository();
        try (RevWalk walk = new RevWalk(repository);
             TreeWalk entry = TreeWalk.forPath(repository, relative(file),
                     walk.parseCommit(repository.resolve(revision.getStringRepresentation())).getTree())) {
            if (entry == null) {
                throw new ConfigurationManagementException(file.getName() + " is not in revision " + revision.getStringRepresentation());
            }
            Files.write(target.toPath(), repository.open(entry.getObjectId(0)).getBytes());
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private static final class GitFileState implements InternalFileState {
        private final LocalStatus fStatus;

        GitFileState(LocalStatus status) {
            fStatus = status;
        }

        @Override
        public LocalStatus getLocalStatus() {
            return fStatus;
        }

        @Override
        public Revision getRevision() {
            return null;
        }

        @Override
        public Collection<FileProperty> getProperties() {
            return Collections.emptyList();
        }

        @Override
        public boolean hasLock() {
            return false;
        }
    }
}
