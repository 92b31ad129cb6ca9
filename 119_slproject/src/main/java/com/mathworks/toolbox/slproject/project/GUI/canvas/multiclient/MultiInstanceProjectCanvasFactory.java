/*
 * Creates and tracks several MProjectCanvasController instances that share one lazily created
 * MProjectGroup. Each controller is added when made and removes itself through its onDispose
 * callback when closed. create reuses a controller without a real id before making a new one,
 * provideFor looks up by id first, and show either opens the first canvas or brings the group
 * forward.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.multiclient;

import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.project.GUI.canvas.ProjectCanvasController;
import com.mathworks.toolbox.slproject.project.GUI.canvas.factory.ProjectCanvasFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MultiInstanceProjectCanvasFactory implements ProjectCanvasFactory {

    private MProjectGroup fProjectGroup;
    /**
     * Copy-on-write, so dispose can keep iterating while each closed controller removes itself
     * through onDispose.
     */
    private final Collection<MProjectCanvasController> fCanvasControllers = new CopyOnWriteArrayList<MProjectCanvasController>();

    @Override
    public boolean isMultiInstance() {
        return true;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public void show()
    {
        // With no controllers a new one is created and shown; otherwise only the group is brought
        // up.
        if(fCanvasControllers.isEmpty()) {
            newControllerInstance().setVisible(true);
        }
        else {
            MatlabDesktopServices.getDesktop().showGroup(MProjectGroup.TITLE, true);
        }
    }

    public List<MProjectCanvasController> listControllers()
    {
        return new ArrayList<MProjectCanvasController>(fCanvasControllers);
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public ProjectCanvasController create()
    {
        for(MProjectCanvasController controller : fCanvasControllers)
        {
            String id = controller.getID();
            // Null, empty and NULL_NAME all count as unassigned, and the first such controller in
            // insertion order is reused.
            if(id == null || id.isEmpty() || id.equals(MProjectCanvasController.NULL_NAME))
            {
                return controller;
            }
        }

        return newControllerInstance(); //No unused canvas available
    }

    @ThreadCheck(access = OnlyEDT.class)
    private ProjectCanvasController newControllerInstance() {
        final MProjectCanvasController projectCanvasController = new MProjectCanvasController(getProjectGroup());
        fCanvasControllers.add(projectCanvasController);

        projectCanvasController.setOnDispose(new Runnable() {
            public void run() {
                fCanvasControllers.remove(projectCanvasController);
            }
        });
        return projectCanvasController;
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public ProjectCanvasController provideFor(String id)
    {
        // A null id skips the lookup; a null or empty id returns a reused or new controller
        // without changing its id, so provideFor("") leaves the id as it was.
        if(id != null)
        {
            for(MProjectCanvasController controller : fCanvasControllers)
            {
                if(controller.getID().equals(id)){
                    return controller;
                }
            }
        }
        // No canvas with the ID exists, so use a generic one (if available) or create a new one
        MProjectCanvasController controller = (MProjectCanvasController)create();
        if(id != null && !id.isEmpty())
        {
            controller.setID(id);
        }

        return controller;
    }

    private MProjectGroup getProjectGroup()
    {
        // The group is created and registered once, when the first controller is made.
        if(fProjectGroup == null)
        {
            fProjectGroup = new MProjectGroup();
            fProjectGroup.registerIntoMATLABDesktop();
        }
        return fProjectGroup;
    }

    @Override
    public void dispose()
    {
        // Each close runs the controller's onDispose, which removes it from the list during this
        // loop.
        for(ProjectCanvasController controller : fCanvasControllers)
        {
            controller.close();
        }
    }
}
