/*
 * Manages one project canvas as a stack of children, creating the MProjectCanvas lazily on the
 * first show or setChild and tearing it down in close. The top of the stack is the child on
 * display: setChild pushes and removeCurrentChild pops, moving the canvas child listener so only
 * the shown child notifies the canvas. The id names the canvas and lets the factory find or reuse
 * controllers, and close runs the onDispose callback, through which the factory drops the
 * controller.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.multiclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.cmlinkutils.util.NoOpRunnable;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.canvas.EmptyProjectCanvas;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasChild;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JComponent;

public class MProjectCanvasController implements ProjectCanvasController
{
    /**
     * Marks a controller with no id assigned; it is also the canvas name when the id is empty, and
     * the factory treats controllers carrying it as reusable.
     */
    public static String NULL_NAME = "MProjectCanvasController_NO_ID";

    private volatile MProjectCanvas fProjectCanvas = null;
    private final Deque<ProjectCanvasChild> fChildren = new ArrayDeque<ProjectCanvasChild>();
    private volatile String fId = NULL_NAME;
    private final MProjectGroup fProjectGroup;
    private volatile Runnable fOnDispose = new NoOpRunnable();

    /**
     * The close hook makes a desktop close end in this controller's close; the EmptyProjectCanvas
     * seeds the stack with a bottom entry that clearChildren and removeCurrentChild never pop, and
     * the canvas is then named from the current id.
     */
    @ThreadCheck(access = OnlyEDT.class)
    private void createCanvasIfNecessary() {
        if(fProjectCanvas == null)
        {
            fProjectCanvas = MProjectCanvas.newInstance(fProjectGroup);
            fProjectCanvas.setClosedHook(new Runnable() {
                @Override
                public void run() {
                    setVisible(false); // Deregister whenever the canvas is closed
                }
            });
            setChild(new EmptyProjectCanvas());

            setCanvasName(fId);
        }
    }

    public MProjectCanvasController(MProjectGroup projectGroup)
    {
        fProjectGroup = projectGroup;
    }

    public void setOnDispose(Runnable onDispose)
    {
        fOnDispose = onDispose;
    }

    public String getID()
    {
        return fId;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void setID(String ID) {
        fId = ID;
        setCanvasName(fId);
    }

    private void setCanvasName(String id)
    {
        if(fProjectCanvas != null)
        {
            // For example setID("") names the canvas NULL_NAME while getID still returns "".
            String name = id.isEmpty() ? NULL_NAME : id;
            fProjectCanvas.setName(name);
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void setVisible(boolean visible)
    {
        if(visible)
        {
            createCanvasIfNecessary();
            giveCanvasFocus();
        }
        else {
            if(fProjectCanvas != null)
            {
                close();
            }
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public ProjectCanvasChild getChild()
    {
        return fChildren.peek();
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public int getChildCount()
    {
        return fChildren.size();
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void clearChildren()
    {
        // Pops down to the bottom entry; with zero or one child nothing happens.
        while(fChildren.size() > 1)
        {
            removeCurrentChild();
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void close()
    {
        // The canvas is dropped so the next show builds a fresh one, and the stack is emptied,
        // bottom entry included, to be reseeded on that rebuild; onDispose runs even when no
        // canvas existed.
        clearChildren();
        
        if(fProjectCanvas != null)
        {
            fProjectCanvas.dispose();
            fProjectCanvas = null;
        }

        fChildren.clear();
        fOnDispose.run();
    }

    private void giveCanvasFocus()
    {
        if(fProjectCanvas != null)
        {
            MatlabDesktopServices.getDesktop().setClientSelected(fProjectCanvas, true);
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void setChild(ProjectCanvasChild child)
    {
        createCanvasIfNecessary();
        giveCanvasFocus();

        // The same instance is ignored, and a child of the same class as the top is disposed
        // without being shown; for example a second EmptyProjectCanvas set over the first is
        // disposed.
        if(!fChildren.isEmpty())
        {
            ProjectCanvasChild existingChild = fChildren.peek();
            if(existingChild == child)
            {
                return;
            }

            if(existingChild.getClass().equals(child.getClass()))
            {
                child.dispose();
                return;
            }

            // The listener leaves the old top before being attached to the new child, so title and
            // toolstrip events come only from the displayed child.
            existingChild.removeListener(fProjectCanvas.getCanvasChildListener());
        }

        fChildren.push(child);
        fProjectCanvas.setChild(child);
        child.addListener(fProjectCanvas.getCanvasChildListener());
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void removeCurrentChild()
    {
        // The bottom entry is never popped; the replacement is shown and listening before the
        // removed child is disposed.
        if(fChildren.size() > 1)
        {
            ProjectCanvasChild childToRemove = fChildren.pop();
            childToRemove.removeListener(fProjectCanvas.getCanvasChildListener());
            ProjectCanvasChild replacement = fChildren.peek();
            fProjectCanvas.setChild(replacement);
            replacement.addListener(fProjectCanvas.getCanvasChildListener());
            childToRemove.dispose();
        }
    }

    @Override
    public JComponent getComponent()
    {
        // Null until the canvas is first created and again after close.
        return fProjectCanvas;
    }

}
