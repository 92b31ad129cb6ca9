// The comparison tool's part for the XML comparison report (104_rptgenxmlcomp), and no more: find the kinds of
// comparison that fit the two files, take the XML kind (for two project archives, the archive kind), and show its
// report in the tool's window.
// Run: jshell -R-Djava.library.path=target/native --class-path "target/classes:$(cat cp.txt)" -R-Dleft=a.xml -R-Dright=b.xml examples/104_report.jsh
import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.util.XMLCompUtils;
import java.io.File;
import java.util.concurrent.CountDownLatch;

// One block: a file that cannot be read ends it with the error naming the file.
{
    var sources = ComparisonUtilities.convertFilesToComparisonSources(java.util.Arrays.asList(
            new File(System.getProperty("left")), new File(System.getProperty("right"))));
    var builder = new ComparisonDefinitionBuilder();
    builder.addComparisonSources(sources);
    builder.setComparisonType(XMLCompUtils.getXMLComparisonType(sources));
    var driver = new ComparisonDriver(builder.build());
    var closed = new CountDownLatch(1);
    driver.getComparison().addComparisonEventListener(event -> closed.countDown());
    driver.compareAndDisplay(null, null);
    closed.await();
}
/exit
