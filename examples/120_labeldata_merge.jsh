// Two-way merge of a project's label data: a project (distributed format) with a file labelled
// Cost/Price = 2.5 is loaded; another version of the file's label data says 4.0. The comparison tool shows the two in
// the label data report; select "Label: Price" and click "Merge Node": the project's label takes 4.0. Undo stays off.
// Run: xvfb-run -a jshell -R-Djava.library.path=target/native --class-path "target/classes:$(cat cp.txt)" examples/120_labeldata_merge.jsh
import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataManagerFactory;
import com.mathworks.toolbox.slproject.project.metadata.label.*;
import com.mathworks.toolbox.slprojectcomparison.slproject.project.CurrentProjectProvider;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

var dir = Files.createTempDirectory("labeldata").toFile();
System.setProperty("prefdir", new File(dir, "prefs").getPath());
Prefs.load();
File root = new File(dir, "project");
root.mkdirs();
File script = Files.writeString(root.toPath().resolve("run.m"), "disp(1)").toFile();
new ProjectCreator().setProjectDirectory(root).setProjectName("P").setMetadataManagerFactory(new DistributedMetadataManagerFactory()).create(false).dispose();
SingletonProjectStore.getInstance().addTopLevelProject(root);
var manager = new CurrentProjectProvider().getProject();
manager.add(List.of(script));
var price = manager.getCategoryManager().createCategory(new CategoryDefinitionSet("Cost").setLabelDataHandler("Double")).createLabel(new LabelDefinitionSet("Price"));
manager.addLabels(List.of(script), List.of(price));
for (var label : manager.getLabels(script)) if (label.getName().equals("Price")) label.setData(2.5);
File right = new File(root, "resources/project/Root.type.Files/run.m.type.File/Data.type.LabelData.xml");
File left = new File(new File(dir, "theirs"), right.getName());
left.getParentFile().mkdirs();
Files.writeString(left.toPath(), Files.readString(right.toPath()).replace("Value=\"2.5\"", "Value=\"4.0\""));
var sources = ComparisonUtilities.convertFilesToComparisonSources(List.of(left, right));
var builder = new ComparisonDefinitionBuilder();
builder.addComparisonSources(sources);
builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
var driver = new ComparisonDriver(builder.build());
var closed = new CountDownLatch(1);
driver.getComparison().addComparisonEventListener(event -> closed.countDown());
driver.compareAndDisplay(null, null);
closed.await();
for (var label : manager.getLabels(script)) if (label.getName().equals("Price")) System.out.println("Price in the project: " + label.getData());
/exit
