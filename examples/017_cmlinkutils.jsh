// The host's part for the source-control file utilities (017_cmlinkutils), and no more: the
// project code calls them on a folder and a conflicted file; here a new folder stands in for both.
// Run: jshell --class-path target/classes:$(cat cp.txt) examples/017_cmlinkutils.jsh
import com.mathworks.toolbox.cmlinkutils.file.FileChangeDetector;
import com.mathworks.toolbox.cmlinkutils.file.watch.*;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.*;
import com.mathworks.toolbox.cmlinkutils.file.diffreader.fileextraction.ui.UserDefinedConflictExtractionParameters;
import com.mathworks.toolbox.cmlinkutils.tasks.MutableCancellationStatus;
import java.nio.file.*;

File dir = Files.createTempDirectory("cmlinkutils").toFile();
Files.writeString(new File(dir, "a.txt").toPath(), "alpha");
Files.writeString(new File(dir, "b.txt").toPath(), "beta");

// 1. File change detection: snapshot, then edit one file, add one and delete one.
FileChangeDetector detector = new FileChangeDetector(dir);
detector.snapshot();
FolderWatch watch = SingletonFileWatcherService.getInstance().watch(dir);
watch.add((file, type) -> System.out.println("watcher: " + file.getName() + " " + type));
Files.writeString(new File(dir, "b.txt").toPath(), "beta, edited");
Files.writeString(new File(dir, "c.txt").toPath(), "gamma");
Files.delete(new File(dir, "a.txt").toPath());
detector.getChanges().forEach((f, t) -> System.out.println("detector: " + f.getName() + " " + t));
Thread.sleep(1000);
watch.stop();

// 2. Conflict marker extraction: split a conflicted file into mine, theirs and base.
File conflicted = new File(dir, "model.m");
Files.writeString(conflicted.toPath(), "x = 1;\n<<<<<<< .mine\ny = 2;\n||||||| .base\ny = 0;\n=======\ny = 3;\n>>>>>>> .theirs\nz = 4;\n");
UserDefinedConflictExtractionParameters params = new UserDefinedConflictExtractionParameters(conflicted);
new ConflictMarkerExtractor(params, new MutableCancellationStatus()).extract();
File base = new File(dir, "model_base.m");
ConflictMarkerExtractor.extractToFile(conflicted, base, new ConflictMarkerExtractor.DefaultBaseInputStreamFactory(), new MutableCancellationStatus());
for (File f : new File[] {params.getMineFile(), params.getTheirsFile(), base})
    System.out.println(f.getName() + ":\n" + Files.readString(f.toPath()));
System.exit(0);
