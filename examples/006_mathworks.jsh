// Block-diagram editor (hosted code): the host opens a diagram client with two blocks joined by a
// line; keys move, rotate, delete, undo; F zooms to fit; the layout places the blocks; the diagram
// is exported to PNG, SVG and PDF files in the folder given as -R-Dout=... (default: the current one).
import com.mathworks.bde.actions.*;
import com.mathworks.bde.clients.DiagramViewDTClient;
import com.mathworks.bde.components.export.*;
import com.mathworks.bde.diagram.GraphDiagram;
import com.mathworks.bde.elements.blocks.Block;
import com.mathworks.bde.elements.lines.Line;
import java.awt.*;
import javax.swing.*;

String out = System.getProperty("out", ".");
GraphDiagram diagram = new GraphDiagram();
Block a = new Block(); a.setName("Source"); a.setBounds(40, 40, 80, 40);
Block b = new Block(); b.setName("Sink"); b.setBounds(260, 160, 80, 40);
diagram.add(a); diagram.add(b);
diagram.add(new Line(a, b));
DiagramViewDTClient[] client = new DiagramViewDTClient[1];
JFrame frame = new JFrame("Diagram");
SwingUtilities.invokeAndWait(() -> {
    client[0] = new DiagramViewDTClient("Diagram", diagram);
    frame.getContentPane().add(client[0]);
    frame.setSize(640, 480);
    frame.setVisible(true);
});
var view = client[0].getDiagramPane().getDiagramView();
var ctx = view.getAppContext();
System.out.println("blocks at " + a.getBounds() + " and " + b.getBounds());
Thread.sleep(Long.getLong("pause", 0));
java.util.List<com.mathworks.bde.undo.BDEUndoEdit> edits = new java.util.ArrayList<>();
diagram.addBlockListener(new com.mathworks.bde.diagram.BlockListener() {
    public void blockPinned(Block k) { }
    public void blockHidden(Block k) { }
    public void overBlock(Block k) { }
    public void exitedBlock(Block k) { }
    public void blockUndoAction(com.mathworks.bde.undo.BDEUndoEdit edit) { edits.add(edit); }
});
SwingUtilities.invokeAndWait(() -> {
    diagram.getSelectionManager().add(a);
    new MoveAction(ctx, 20, 0).actionPerformed(null);
    System.out.println("moved: " + a.getBounds());
    new RotateAction(ctx, Math.PI / 2).actionPerformed(null);
    System.out.println("rotated: " + a.getBounds());
    a.setBackground(Color.red);
    edits.get(edits.size() - 1).undo();
    System.out.println("background after undo: " + a.getBackground());
    new FitAction(ctx).actionPerformed(null);
    System.out.println("zoomed to fit, scale " + view.getScale());
});
LayoutAction layout = new LayoutAction(ctx);
layout.setEdgeLength(200);
SwingUtilities.invokeAndWait(() -> diagram.getSelectionManager().clear());
layout.actionPerformed(null);
Thread.sleep(3000);
System.out.println("after layout: " + a.getBounds() + " and " + b.getBounds());
SwingUtilities.invokeAndWait(() -> {
    Rectangle r = new Rectangle(0, 0, view.getWidth(), view.getHeight());
    System.out.println("svg " + new SVGExporter(view).exportToFile(view, out + "/diagram.svg", 1, 1, r));
    System.out.println("pdf " + new PDFExporter(view).exportToFile(view, out + "/diagram.pdf", 1, 1, r));
    new ExportPNGAction(ctx).actionPerformed(null);
});
Thread.sleep(Long.getLong("pause", 0));
SwingUtilities.invokeAndWait(() -> {
    diagram.getSelectionManager().clear();
    diagram.getSelectionManager().add(b);
    new DeleteAction(ctx).actionPerformed(null);
    System.out.println("elements after deleting Sink: " + diagram.getElements().getCollection().size());
});
/exit
