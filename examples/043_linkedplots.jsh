// Linked plots and the brushing button (043_mathworks, hosted code): plays the host, which starts its
// engine and desktop, makes a docked figure with a tool bar, then, as its linkdata and brush code do,
// fills the linked plot banner (its height is fixed when it is put on the figure) and puts it on the figure (no data sources yet: its "fix it" link) and the brushing
// mode button after the tool bar's "Say hello" tool. Run under a display; it stays up -R-Dseconds (60).
import host.Graphics;
import com.mathworks.hg.peer.FigurePeer;
import com.mathworks.hg.peer.ToolbarPeer;
import com.mathworks.page.datamgr.brushing.ModeButton;
import com.mathworks.page.datamgr.linkedplots.LinkPlotPanel;
import com.mathworks.page.plottool.plotbrowser.ChartObjectProxyFactory;
host.HostLauncher.startEngine();
com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(false, false, false);
Graphics.Handle fig = Graphics.figure("Name", "Linked", "WindowStyle", "docked");
Graphics.Handle tb = Graphics.uitoolbar(fig);
int[][] icon = new int[16][16];
for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) icon[y][x] = (x > 2 && x < 13 && y > 2 && y < 13) ? 0xff3070c0 : 0;
Graphics.uipushtool(tb, "TooltipString", "Say hello", "CData", icon, "ClickedCallback", "disp('hello')");
ModeButton brush = new ModeButton();
ModeButton.moveButton((ToolbarPeer) tb.peer, brush, "Say hello");
LinkPlotPanel link = new LinkPlotPanel();
link.initialize(new ChartObjectProxyFactory.SeriesProxy[0], new boolean[0], true);
link.setNoLinkState(1);
link.addLinkPlotPanel((FigurePeer) fig.peer, fig);
link.open();
Thread.sleep(1000L * Integer.getInteger("seconds", 60));
System.exit(0);
