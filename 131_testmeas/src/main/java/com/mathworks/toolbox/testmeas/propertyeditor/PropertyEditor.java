package com.mathworks.toolbox.testmeas.propertyeditor;

import com.mathworks.jmi.ComponentBridge;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.testmeas.tmswing.TMAbstractStyleGuideJPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Base class for all PropertyEditor. It provides interfaces for customizing
 * property constraints, widgets and filtering properties, as well as common
 * properties of a PropertyEditor such as displaying help, graying out editing
 * when running and make panel visual consistent to other panels.
 */
public class PropertyEditor implements ComponentBridge {
    /**
     * Name of the MATLAB function that returns the property list; only used by the asynchronous
     * load.
     */
    private String fParseMethod = "";
    /**
     * An empty filter means every property is shown.
     */
    private List<String> fPropertyFilter = new ArrayList<>();

    private PropertyContainer fEditorPanel;
    /**
     * Created at construction so getEditor can return it at once, before the asynchronous load
     * adds the property container to it.
     */
    private TMNoMarginPanel fEditorContainer = new TMNoMarginPanel();

    /**
     * constructor.
     * 
     * @param object
     *            the object to get propertys of.
     * @param parseMethod
     *            The method that describes the properties of the device to
     *            be displayed. The return value of the specified method should
     *            be a list of {@link Property}.
     * @param propertyWidgetMap
     */
    public PropertyEditor(Object object, 
                          final String parseMethod, 
                          PropertyWidgetMap propertyWidgetMap) {
        fParseMethod = parseMethod;
        getPropertyiesFromML(object, propertyWidgetMap);
    }

    /**
     * constructor.
     * 
     * @param object
     *            the object to get propertys of.
     * @param parseMethod
     *            The method that describes the properties of the device to
     *            be displayed. The return value of the specified method should
     *            be a list of {@link Property}.
     * @param propertyWidgetMap
     */
    public PropertyEditor(Object object,
                          final String parseMethod,
                          List<String> propertyFilter,
                          PropertyWidgetMap propertyWidgetMap) {
        fParseMethod = parseMethod;
        fPropertyFilter = propertyFilter;
        getPropertyiesFromML(object, propertyWidgetMap);
    }

    /**
     * constructor.
     * 
     * @param object
     *            the object the properties belong to.
     * @param properties
     *            the list of {@link Property} to be displayed.
     * @param propertyWidgetMap
     */
    public PropertyEditor(Object object, List<Property> properties,
            PropertyWidgetMap propertyWidgetMap) {
        createEditor(object, propertyWidgetMap, properties);
    }

    public void showHelp(boolean showHelp) {
        fEditorPanel.showHelp(showHelp);
    }

    /**
     * Running disables the properties that are enabled-while-running; stopping enables them again.
     */
    public void setRunning(boolean isRunning) {
        fEditorPanel.enableWhileRunningProperties(!isRunning);
    }

    public void showResetDefaultButton(boolean show) {
        fEditorPanel.showResetDefaultButton(show);
    }

    public TMAbstractStyleGuideJPanel getEditor() {
        return fEditorContainer;
    }

    public void destroy() {
        fEditorPanel.destroy();
    }

    /**
     * Gets the property list on the MATLAB thread, then builds the editor on the event dispatch
     * thread. The constructors that take a parse method therefore return before the editor panel
     * exists.
     */
    private void getPropertyiesFromML(final Object object,
            final PropertyWidgetMap propertyWidgetMap) {
        new MatlabWorker() {
            public Object runOnMatlabThread() throws Exception {
                return getProperties(object);
            }
            public void runOnAWTEventDispatchThread(Object properties) {
                createEditor(object, propertyWidgetMap, (List<Property>) properties);
            }
        }.start();
    }

    /**
     * Must run on the MATLAB thread. Calls the parse method with the object and casts its single
     * return value to a list of Property. If the call throws, the stack trace is printed and an
     * empty list is returned, so the editor is built with no properties.
     */
    private List<Property> getProperties(Object object) {
        assert NativeMatlab.nativeIsMatlabThread() : "Run must be called on ML thread.";
        List<Property> properties = new ArrayList<Property>();
        try {
            properties = (List<Property>) Matlab.mtFeval(fParseMethod,
                    new Object[] {object}, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }

    private void createEditor(Object object, PropertyWidgetMap propertyWidgetMap, List<Property> properties) {
        // The factory gets the full, unfiltered list; only setProperties sees the filtered one.
        fEditorPanel = PropertyContainerFactory.getPropertyContainer(object, 
                                                                     propertyWidgetMap, 
                                                                     properties);
        
        fEditorPanel.setProperties(filterProperties(properties));
        fEditorPanel.draw();
        
        fEditorContainer.addLine(new JComponent[][] {{fEditorPanel.getPropertyContainer(), null}}, 0, 1);
    }

    /**
     * With an empty filter the same list instance is returned, not a copy. Otherwise the result
     * keeps, in input order, the properties whose names appear in the filter.
     */
    private List<Property> filterProperties(List<Property> properties) {
        List<Property> result = new ArrayList<Property>();

        if (!fPropertyFilter.isEmpty()) {
            for (Property p : properties) {
                if (fPropertyFilter.contains(p.getName())) {
                    result.add(p);
                }
            }
        } else {
            result = properties;
        }
        return result;
    }
}
