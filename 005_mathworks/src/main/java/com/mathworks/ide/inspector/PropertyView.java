package com.mathworks.ide.inspector;

import com.mathworks.ide.filtermgr.PropertyFilter;
import com.mathworks.mlwidgets.inspector.PropertyTarget;
import com.mathworks.mwt.MWPanel;
import com.mathworks.mwt.MWScrollPanel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.services.ObjectRegistryEvent;
import com.mathworks.services.ObjectRegistryListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintStream;

/**
 * The property list of the objects selected in a registry: it follows the registry's selection
 * and shows their common properties, those of the active filter, with or without the read-only
 * ones. An edit in a row is written to every selected object.
 */
public class PropertyView extends MWPanel {

    private ObjectRegistry fRegistry;
    private final RegistryHandler fRegistryHandler = new RegistryHandler();
    private final PropertyViewList fList = new PropertyViewList();
    private Object[] fObjects = new Object[0];
    private PropertyFilter fFilter;
    private boolean fShowReadOnly = true;

    public PropertyView() {
        this(ObjectRegistry.getRegistry());
    }

    public PropertyView(ObjectRegistry registry) {
        super(new BorderLayout());
        add(new MWScrollPanel(fList), BorderLayout.CENTER);
        setRegistry(registry);
    }

    public ObjectRegistry getRegistry() {
        return fRegistry;
    }

    public void setRegistry(ObjectRegistry registry) {
        if (registry == null || registry == fRegistry)
            return;
        removeRegistryListener();
        fRegistry = registry;
        fRegistry.addItemListener(fRegistryHandler);
        fRegistry.addObjectRegistryListener(fRegistryHandler);
        setObjects(fRegistry.getSelectedObjects());
    }

    private void removeRegistryListener() {
        if (fRegistry != null) {
            fRegistry.removeItemListener(fRegistryHandler);
            fRegistry.removeObjectRegistryListener(fRegistryHandler);
        }
    }

    public Object[] getObjects() {
        return fObjects;
    }

    /** Shows the properties of the objects, read from them now. */
    public void setObjects(Object[] objects) {
        fObjects = objects == null ? new Object[0] : objects;
        rebuild();
    }

    private void rebuild() {
        PropertyTarget target = fObjects.length == 0 ? null
                : new PropertyTarget(fObjects, fList, fRegistry, true);
        fList.setTarget(target, fFilter, fShowReadOnly);
    }

    public void setFilter(PropertyFilter filter) {
        fFilter = filter;
        rebuild();
    }

    public void setShowReadOnly(boolean showReadOnly) {
        if (showReadOnly != fShowReadOnly) {
            fShowReadOnly = showReadOnly;
            rebuild();
        }
    }

    /** Selects the row of the named property, if shown. */
    public void selectProperty(String name) {
        for (int i = 0; i < fList.getItemCount(); i++)
            if (fList.getCell(i).getName().equals(name))
                fList.selectItem(i);
    }

    /** Reads the objects' values again, keeping the rows. */
    public void triggerRefresh() {
        if (fList.getTarget() != null) {
            fList.getTarget().pullInPropertyValuesFromMatlab_MatlabThread();
            fList.repaint();
        }
    }

    /** Writes each shown property as "name = value", one a line. */
    public void dumpProperties(PrintStream out) {
        for (int i = 0; i < fList.getItemCount(); i++) {
            PropertyCell cell = fList.getCell(i);
            out.println(cell.getName() + " = " + cell.getValueText());
        }
    }

    public void dispose() {
        removeRegistryListener();
        fList.disposeCells();
    }

    public Dimension getPreferredSize() {
        return new Dimension(320, 360);
    }

    public boolean requestFocusInWindow() {
        return fList.requestFocusInWindow();
    }

    private void setObjectsLater(final Object[] objects) {
        if (EventQueue.isDispatchThread())
            setObjects(objects);
        else
            EventQueue.invokeLater(() -> setObjects(objects));
    }

    private class RegistryHandler implements ItemListener, ObjectRegistryListener {

        public void itemStateChanged(ItemEvent e) {
            Object[] objects = fRegistry.getSelectedObjects();
            if (e.getStateChange() == ItemEvent.SELECTED || objects.length == 0)
                setObjectsLater(objects);
        }

        public void objectChanged(ObjectRegistryEvent event) {
            Object[] objects = fRegistry.getSelectedObjects();
            if (objects.length > 0)
                setObjectsLater(objects);
        }

        public void objectRegistered(ObjectRegistryEvent event) {
        }

        public void objectUnregistered(ObjectRegistryEvent event) {
        }

        public void objectMoved(ObjectRegistryEvent event) {
        }

        public void transactionStarted(ObjectRegistryEvent event) {
        }

        public void transactionEnded(ObjectRegistryEvent event) {
        }
    }
}
