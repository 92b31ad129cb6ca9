/*
 * Compares the startup and shutdown files of the project before and after. Each project's
 * entry-point commands of a given type become UniqueInitializationFile values, which carry a
 * relative file path and the relative path of the entry that runs before them. The two sides are
 * compared with CollectionComparator, using the file path as key and StartupComparator to compare
 * entries. The resulting differences are stored in one shared PropertyRegistry as InitFileDiffPath
 * keys and InitFileChange values. Startup entries are compared before shutdown entries.
 */
package com.mathworks.toolbox.slproject.project.snapshot.comparison.providers;

import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionComparator;
import com.mathworks.toolbox.cmlinkutils.collections.change.CollectionDifference;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.CommandSet;
import com.mathworks.toolbox.slproject.project.entrypoint.specializations.InitializationFileQuery;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectDiff;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.InitFileDiffPath;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.UniqueInitializationFile;
import com.mathworks.toolbox.slproject.project.snapshot.iniitialization.changetypes.InitFileChange;
import com.mathworks.util.Pair;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class InitializationFileDifferences implements ProjectDifferenceProvider<Unique> {

    private final ProjectDiff fProjectDiff;

    public InitializationFileDifferences(ProjectDiff projectDiff) {
        fProjectDiff = projectDiff;
    }

    @Override
    public PropertyRegistry<ProjectChange, Unique> compare() throws ProjectException {
        PropertyRegistry<ProjectChange, Unique> registry = new PropertyRegistry<ProjectChange, Unique>();
        // Both managers are fetched once and reused for both entry point types, since ProjectDiff
        // builds a new manager on every call.
        ProjectManager projectBefore = fProjectDiff.getProjectBefore();
        ProjectManager projectAfter = fProjectDiff.getProjectAfter();
        // Startup and shutdown differences go into the same registry, so a caller sees both kinds
        // through one section.
        addDifferencesToRegistry(registry, getInitializationDiff(EntryPointType.STARTUP, projectBefore, projectAfter));
        addDifferencesToRegistry(registry, getInitializationDiff(EntryPointType.SHUTDOWN, projectBefore, projectAfter));
        return registry;
    }

    private void addDifferencesToRegistry(PropertyRegistry<ProjectChange, Unique> registry,
                                          CollectionDifference<UniqueInitializationFile> diff) {
        // The first transformer gives each added, deleted or paired file its tree path. The second
        // builds the change value for a modified pair from its before and after entries.
        registry.updateRegistry(diff, new SafeTransformer<UniqueInitializationFile, PathEntry<Unique>>() {
                    @Override
                    public PathEntry<Unique> transform(UniqueInitializationFile file) {
                        return new InitFileDiffPath(file);
                    }
                }, new SafeTransformer<Pair<UniqueInitializationFile, UniqueInitializationFile>, ProjectChange>() {
                    @Override
                    public ProjectChange transform(Pair<UniqueInitializationFile, UniqueInitializationFile> pair) {
                        return new InitFileChange(pair.getFirst(), pair.getSecond());
                    }
                }
        );
    }

    private CollectionDifference<UniqueInitializationFile> getInitializationDiff(final EntryPointType type, ProjectManager before,
                                                                                 ProjectManager after) throws ProjectException {
        Collection<UniqueInitializationFile> beforeStartup = getStartupFiles(before, type);
        Collection<UniqueInitializationFile> afterStartup = getStartupFiles(after, type);

        // The file path is the key passed to the comparison, and StartupComparator compares file
        // path together with run-after path. A file that keeps its path but changes what it runs
        // after therefore differs under that comparator.
        return CollectionComparator.compare(
                beforeStartup,
                afterStartup,
                new SafeTransformer<UniqueInitializationFile, String>() {
                    @Override
                    public String transform(UniqueInitializationFile file) {
                        return file.getFilePath();
                    }
                },
                new StartupComparator()
        );
    }

    private static class StartupComparator implements Comparator<UniqueInitializationFile> {
        @Override
        public int compare(UniqueInitializationFile o1, UniqueInitializationFile o2) {
            return stringified(o1).compareTo(stringified(o2));
        }

        /**
         * Produces "path: runAfter" and writes a missing run-after path as the text null. Example:
         * a.m running after b.m gives "a.m: b.m", while a.m with no predecessor gives "a.m: null".
         * Comparing the two, 'b' sorts before 'n', so the first is less.
         */
        private static String stringified(UniqueInitializationFile initializationFile) {
            String after = initializationFile.getRunAfterPath();
            return initializationFile.getFilePath() + ": " + (after == null ? "null" : after);
        }

    }

    private Collection<UniqueInitializationFile> getStartupFiles(ProjectManager projectManager,
                                                                 final EntryPointType type) throws ProjectException {
        // Despite the method's name, type can be STARTUP or SHUTDOWN. The commands come from the
        // CommandSet built for that type.
        Collection<EntryPointCommand> entryPointCommands =
                CommandSet.newInstance(type, projectManager.getEntryPointManager()).getCommands();
        File root = projectManager.getProjectRoot();
        // Maps each entry point's UUID to its file path relative to the project root. The final
        // loop uses this map to turn a query's UUID and previous UUID into paths.
        final Map<Object, String> uuidToPathLut = new HashMap<Object, String>();
        for (EntryPointCommand entryPointCommand : entryPointCommands) {
            EntryPoint entryPoint = entryPointCommand.getEntryPoint();
            try {
                uuidToPathLut.put(entryPoint.getUUID(), FileUtil.getRelativePath(root, entryPoint.getFile()));
            } catch (IOException e) {
                // A file whose relative path cannot be worked out is logged and left out of the
                // map. Its later lookups then return null instead of failing the comparison.
                ProjectExceptionHandler.logException(e);
            }
        }

        // Builds one query per command, in command order, so the queries match the commands one to
        // one.
        Collection<InitializationFileQuery> previousCorrespondence = ListTransformer.transform(entryPointCommands,
                new SafeTransformer<EntryPointCommand, InitializationFileQuery>() {
                    @Override
                    public InitializationFileQuery transform(EntryPointCommand entryPointCommand) {
                        return new InitializationFileQuery(entryPointCommand.getEntryPoint());
                    }
                });

        return ListTransformer.transform(previousCorrespondence,
                new SafeTransformer<InitializationFileQuery, UniqueInitializationFile>() {
                    @Override
                    public UniqueInitializationFile transform(InitializationFileQuery query) {
                        // Both lookups return null when the UUID is not in the map, for example
                        // when there is no previous entry or the path failed above. The null then
                        // reaches UniqueInitializationFile unchanged.
                        String previousUuid = uuidToPathLut.get(query.getPrevious());
                        String uuid = uuidToPathLut.get(query.getUUID());
                        return new UniqueInitializationFile(uuid, previousUuid, type);
                    }
                });
    }
}
