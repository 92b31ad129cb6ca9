// The host's part for the XML comparison engine (104_rptgenxmlcomp), and no more: hand two XML files
// to main.ComparisonDriver as the comparison client does (it drops the class-path argument first),
// then print each element of both trees with its partner and edits.
// Run: jshell --class-path "target/classes:$(cat cp.txt)" -R-Dleft=a.xml -R-Dright=b.xml examples/104_rptgenxmlcomp.jsh
import com.mathworks.toolbox.rptgenxmlcomp.comparison.arguments.*;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.util.ComparisonSourceFileWrapper;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.main.ComparisonDriver;
import org.w3c.dom.*;

void dump(Node n, String indent) {
    if (n instanceof Element) {
        ComparisonNode c = (ComparisonNode) n;
        StringBuilder edits = new StringBuilder();
        for (ComparisonNode.EditType t : ComparisonNode.EditType.values())
            if (c.hasEditType(t)) edits.append(' ').append(t);
        System.out.println(indent + n.getNodeName() + (c.hasPartner() ? "" : " (no partner)") + edits);
    }
    for (Node k = n.getFirstChild(); k != null; k = k.getNextSibling()) dump(k, indent + "  ");
}

ComparisonArguments arguments = new ComparisonArguments(
        new ComparisonSourceFileWrapper(System.getProperty("left")),
        new ComparisonSourceFileWrapper(System.getProperty("right")));
arguments.removeArgumentsByType(ComparisonArgumentType.PATHS);
ComparisonDriver driver = ComparisonDriver.createDriver(arguments);
driver.analyzeNodeTypes(true);
driver.markEdits(false);
System.out.println("left:");
dump(driver.getLeftComparisonDocument().getDocumentElement(), "  ");
System.out.println("right:");
dump(driver.getRightComparisonDocument().getDocumentElement(), "  ");
/exit
