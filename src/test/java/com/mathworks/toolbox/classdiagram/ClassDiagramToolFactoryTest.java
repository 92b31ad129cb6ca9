package com.mathworks.toolbox.classdiagram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.slproject.project.extensions.customization.ProjectToolFactory;
import com.mathworks.util.ImplementorsCacheFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

import org.junit.jupiter.api.Test;

/** The project tool finds the class diagram button among its tool factories; the feature flag hides it. */
class ClassDiagramToolFactoryTest {

    @Test
    void projectToolGetsTheClassDiagramButtonUnlessSwitchedOff() {
        List<ProjectToolFactory> found = new ArrayList<>();
        for (ProjectToolFactory f : ImplementorsCacheFactory.getInstance().getImplementors(ProjectToolFactory.class)) {
            if (f instanceof ClassDiagramToolFactory) {
                found.add(f);
            }
        }
        assertEquals(1, found.size(), "registered as the project tool's tool factory");
        ProjectToolFactory factory = found.get(0);

        Collection<Action> actions = factory.create(null);
        assertEquals(1, actions.size());
        Action button = actions.iterator().next();
        assertEquals("Class Diagram", button.getValue(Action.NAME));
        assertEquals(3.0, button.getValue("Priority"));
        assertEquals("Apps", button.getValue("Category"));

        try {
            ClassDiagramToolFactory.setFeatureEnabled(false);
            assertTrue(factory.create(null).isEmpty());
        } finally {
            ClassDiagramToolFactory.setFeatureEnabled(true);
        }
    }
}
