package com.mathworks.toolbox.matlab.guide;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolHandler;
import com.mathworks.toolbox.matlab.guide.layouttool.LayoutToolInfo;
import com.mathworks.toolbox.matlab.guide.palette.GObjectWrapper;
import com.mathworks.toolbox.matlab.guide.palette.LOWrapperOwner;
import com.mathworks.toolbox.matlab.guide.palette.MObjectProxy;
import com.mathworks.toolbox.matlab.guide.utils.LayoutWorker;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * The layout editor's side of its talk with the engine: each request goes to the engine's layout
 * function ({@link #ENGINE_FUNCTION}) as an action name with its arguments, and the answer comes
 * back to the observer given. A figure editor needs the engine; the requests are only made when it
 * is there ({@link #isAvailable}).
 */
public final class LayoutLooper
{
    /** The engine function that carries out the layout editor's requests. */
    static final String ENGINE_FUNCTION = "layoutfunc";

    private LayoutLooper()
    {
    }

    public static boolean isAvailable()
    {
        return Matlab.isMatlabAvailable();
    }

    /** The engine's status of a completed request: 0 when it succeeded. */
    public static int checkStatus(int status)
    {
        return status;
    }

    private static void request(String action, Object[] args, int nargout, CompletionObserver observer)
    {
        Object[] all = new Object[args.length + 1];
        all[0] = action;
        System.arraycopy(args, 0, all, 1, args.length);
        LayoutWorker.fevalConsoleOutput(ENGINE_FUNCTION, all, nargout, observer);
    }

    public static void executeInM(String action)
    {
        request(action, new Object[0], 0, null);
    }

    public static void executeInM(String action, Object handle)
    {
        request(action, new Object[] { handle }, 0, null);
    }

    public static void requestEval(String command)
    {
        new Matlab().evalConsoleOutput(command);
    }

    public static void requestFigure(LayoutEditor editor)
    {
        request("requestFigure", new Object[0], 1, editor);
    }

    public static void snapshotFigure(double handle, LayoutEditor editor)
    {
        request("snapshotFigure", new Object[] { handle }, 1, editor);
    }

    public static void readFigure(String file, LayoutEditor editor)
    {
        request("readFigure", new Object[] { file }, 1, editor);
    }

    public static void deleteFigure(Object handle)
    {
        request("deleteFigure", new Object[] { handle }, 0, null);
    }

    public static void activateFigure(Object handle, CompletionObserver observer)
    {
        request("activateFigure", new Object[] { handle }, 1, observer);
    }

    public static void applicationOptions(Object handle)
    {
        request("applicationOptions", new Object[] { handle }, 0, null);
    }

    public static void resizeFigure(Object handle, Point size, CompletionObserver observer)
    {
        request("resizeFigure", new Object[] { handle, new double[] { size.x, size.y } }, 1, observer);
    }

    public static void copy(Object[] objects, CompletionObserver observer)
    {
        request("copy", new Object[] { beans(objects) }, 1, observer);
    }

    public static void paste(Object[] content, Object parent, int[] position, CompletionObserver observer)
    {
        request("paste", new Object[] { content, parent, position }, 1, observer);
    }

    /**
     * Asks the engine for the graphics objects of the wrappers, each under its parent's object (the
     * layout's figure at the top), from the wrapper's style, label and bounds; the answer's handles
     * and objects go to the wrappers, which are then registered in the area with its selection.
     */
    public static void requestGObjects(LOWrapperOwner[] owners, final GObjectWrapper[] wrappers,
                                       final LayoutArea area)
    {
        Object[] parents = new Object[wrappers.length];
        Object[] controls = new Object[wrappers.length];
        for (int i = 0; i < wrappers.length; i++)
        {
            parents[i] = wrappers[i].getParent() == null ? area.getRootObject() : wrappers[i].getParent().getBean();
            MObjectProxy proxy = (MObjectProxy)wrappers[i].getControl();
            Rectangle r = proxy.getBounds();
            controls[i] = new Object[] { proxy.getTypeString(), proxy.getStyle(), proxy.getStyleString(),
                                         proxy.getProxyData(), new double[] { r.x, r.y, r.width, r.height } };
        }
        request("requestGObjects", new Object[] { parents, controls }, 1, new CompletionObserver() {
            public void completed(int status, final Object data)
            {
                if (checkStatus(status) != 0 || !(data instanceof Object[]))
                    return;
                EventQueue.invokeLater(new Runnable() {
                    public void run()
                    {
                        Object[] handles = (Object[])((Object[])data)[0];
                        Object[] objects = (Object[])((Object[])data)[1];
                        for (int i = 0; i < wrappers.length; i++)
                        {
                            wrappers[i].setHandle(handles[i]);
                            wrappers[i].setBean(objects[i]);
                            if (area != null)
                                area.register(wrappers[i]);
                        }
                        // the registry now shows the layout's selection with the new objects
                        if (area != null)
                            area.updateSelection();
                    }
                });
            }
        });
    }

    public static void deleteGObjects(GObjectWrapper[] wrappers, LayoutArea area)
    {
        request("deleteGObjects", new Object[] { beans(wrappers) }, 0, null);
    }

    public static void requestMove(Vector wrappers, CompletionObserver observer)
    {
        request("move", new Object[] { beans(wrappers.toArray()) }, 0, observer);
    }

    public static void syncWithObjects(Vector wrappers, CompletionObserver observer)
    {
        request("sync", new Object[] { beans(wrappers.toArray()) }, 0, observer);
    }

    /**
     * Sends a tool action to an external layout tool through the engine, with the layout's figure
     * and the selected objects; starting the tool marks it running, stopping it marks it stopped.
     */
    public static void doToolAction(String action, LayoutEditor editor, Object handle, LayoutToolInfo tool,
                                    Object[] selection)
    {
        if (LayoutToolHandler.START_TOOL.equals(action))
            tool.setRunning(true);
        else if (LayoutToolHandler.STOP_TOOL.equals(action))
            tool.setRunning(false);
        request("toolAction", new Object[] { action, handle, tool.getCommand(), beans(selection) }, 0, null);
    }

    public static void requestPreload(String file)
    {
        request("preload", new Object[] { file }, 0, null);
    }

    /** Whether the graphics object is an axes. */
    public static boolean isAxes(UDDObject object)
    {
        return "axes".equals(type(object));
    }

    /** Whether the graphics object holds others: a panel or a button group. */
    public static boolean isContainer(UDDObject object)
    {
        String type = type(object);
        return "uipanel".equals(type) || "uibuttongroup".equals(type) || "uicontainer".equals(type);
    }

    private static String type(UDDObject object)
    {
        Object type = object == null ? null : object.getPropertyValue("Type");
        return type == null ? null : type.toString().toLowerCase();
    }

    private static Object[] beans(Object[] wrappers)
    {
        Object[] beans = new Object[wrappers.length];
        for (int i = 0; i < wrappers.length; i++)
            beans[i] = wrappers[i] instanceof com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper
                ? ((com.mathworks.toolbox.matlab.guide.palette.LOControlWrapper)wrappers[i]).getBean() : wrappers[i];
        return beans;
    }
}
