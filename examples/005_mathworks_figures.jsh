// Figure windows (005_mathworks, hosted code): plays the host, which starts its engine and desktop,
// then makes a docked figure with a tool bar, a uicontrol of each style and a titled uipanel through its graphics
// layer (the stand-in host.Graphics). Run under a display; the window stays up for -R-Dseconds (60).
import host.Graphics;
host.HostLauncher.startEngine();
com.mathworks.mde.desk.MLDesktop.getInstance().initMainFrame(false, false, false);
Graphics.Handle fig = Graphics.figure("Name", "Controls", "WindowStyle", "docked");
Graphics.Handle tb = Graphics.uitoolbar(fig);
int[][] icon = new int[16][16];
for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) icon[y][x] = (x > 2 && x < 13 && y > 2 && y < 13) ? 0xff3070c0 : 0;
Graphics.uipushtool(tb, "TooltipString", "Say hello", "CData", icon, "ClickedCallback", "disp('hello')");
Graphics.uicontrol(fig, "Style", "pushbutton", "String", "Push", "Position", new double[] {20, 300, 90, 25}, "Callback", "disp('pushed')");
Graphics.uicontrol(fig, "Style", "togglebutton", "String", "Toggle", "Position", new double[] {20, 260, 90, 25});
Graphics.uicontrol(fig, "Style", "radiobutton", "String", "Radio", "Position", new double[] {20, 220, 90, 25});
Graphics.uicontrol(fig, "Style", "checkbox", "String", "Check", "Position", new double[] {20, 180, 90, 25});
Graphics.uicontrol(fig, "Style", "edit", "String", "Edit me", "Position", new double[] {130, 300, 100, 25});
Graphics.uicontrol(fig, "Style", "popupmenu", "String", "red|green|blue", "Position", new double[] {130, 260, 100, 25});
Graphics.uicontrol(fig, "Style", "listbox", "String", "one|two|three", "Position", new double[] {130, 160, 100, 80});
Graphics.uipanel(fig, "Title", "Options", "BorderType", "etchedin", "Position", new double[] {260, 160, 200, 165});
Thread.sleep(1000L * Integer.getInteger("seconds", 60));
System.exit(0);
