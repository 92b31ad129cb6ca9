package com.mathworks.project.impl.settingsui;

import com.mathworks.project.api.*;
import com.mathworks.project.impl.*;
import com.mathworks.project.impl.desktop.*;
import com.mathworks.project.impl.engine.*;
import com.mathworks.project.impl.filesetui.*;
import com.mathworks.project.impl.logui.*;
import com.mathworks.project.impl.model.*;
import com.mathworks.project.impl.plaf.*;
import com.mathworks.project.impl.plugin.*;
import com.mathworks.project.impl.settingsui.table.*;
import com.mathworks.project.impl.settingsui.validation.*;
import com.mathworks.project.impl.table.*;
import com.mathworks.project.impl.util.*;
import com.mathworks.project.impl.workflowui.*;

/** Stand-in for the host's deployment project framework (ParamWidgetBinder): called members only. */
public class ParamWidgetBinder {
    private final com.mathworks.project.impl.model.Project fProject;

    /** The widgets of the project's settings (editable or not). */
    public ParamWidgetBinder(Object a0, Object a1) {
        fProject = (com.mathworks.project.impl.model.Project) a0;
    }
    public ParamWidgetBinder() {
        fProject = null;
    }
    /** Makes the setting's widget (a list's: one button a choice; else a text field, a number's kept to a number of
     * its range as the settings table keeps it), which edits the setting of the project's configuration from now on,
     * and answers its component. */
    @SuppressWarnings("unchecked")
    public <R> R createAndRegister(Object a0) {
        final Param param = (Param) a0;
        final com.mathworks.project.impl.model.Configuration configuration = fProject.getConfiguration();
        final String key = param.getKey();
        if (param.getType() != null ? param.getType() == com.mathworks.project.impl.model.ParamType.STRING_LIST
                : configuration.getParamType(key) == com.mathworks.project.api.ParamType.STRING_LIST) {
            final CustomRadioListWidget widget = new CustomRadioListWidget(configuration.getParamAsStringList(key));
            widget.setData(configuration.getParamAsStringList(key));
            widget.addChangeListener(e -> configuration.setParamAsStringList(key, widget.getData()));
            register(param, widget);
            return (R) widget.getComponent();
        }
        final StringWidget widget = new StringWidget(param, fProject);
        widget.setData(configuration.getParamAsString(key));
        final boolean decimal = param.getType() == com.mathworks.project.impl.model.ParamType.DECIMAL;
        final NumericRule rule = decimal || param.getType() == com.mathworks.project.impl.model.ParamType.INT
                ? new NumericRule(ParamUtils.getIntParamMin(param), ParamUtils.getIntParamMax(param), decimal, null) : null;
        if (rule != null) { new BasicTextValidator(widget.getField(), rule); }
        widget.addChangeListener(e -> { if (rule == null || rule.validateCommit(widget.getData())) { configuration.setParamAsString(key, widget.getData()); } });
        register(param, widget);
        return (R) widget.getComponent();
    }
    /** The setting's widget made before, else a new one (a yes/no setting's: a check box; a choice's: a list of its
     * options' names) that edits the setting. */
    public java.awt.Component createOrGet(Object a0) {
        if (fWidgets.get(a0) instanceof ParamWidget) { return ((ParamWidget<?>) fWidgets.get(a0)).getComponent(); }
        if (fWidgets.get(a0) instanceof java.awt.Component) { return (java.awt.Component) fWidgets.get(a0); }
        final String key = ((Param) a0).getKey();
        final java.util.Map<String, String> options = ((Param) a0).getOptions();
        if (((Param) a0).getType() == com.mathworks.project.impl.model.ParamType.ENUM && options != null) {
            final java.util.List<String> keys = new java.util.ArrayList<String>(options.keySet());
            final javax.swing.JComboBox<String> box = new javax.swing.JComboBox<String>(options.values().toArray(new String[0]));
            box.setName(key);
            box.setAlignmentX(java.awt.Component.LEFT_ALIGNMENT);
            box.setSelectedIndex(keys.indexOf(fProject.getConfiguration().getParamAsString(key)));
            box.addActionListener(e -> fProject.getConfiguration().setParamAsString(key, keys.get(box.getSelectedIndex())));
            fWidgets.put(a0, box);
            return box;
        }
        if (((Param) a0).getType() != com.mathworks.project.impl.model.ParamType.BOOLEAN) { return createAndRegister(a0); }
        BooleanWidget widget = new BooleanWidget((Param) a0, fProject, false);
        widget.setData(fProject.getConfiguration().getParamAsBoolean(((Param) a0).getKey()));
        register(a0, widget);
        return widget.getComponent();
    }
    public <R> R createWithLabelAboveAndRegister(Object a0) { return null; }
    public <R> R createWithLabelAndRegister(Object a0) { return null; }
    public void dispose() { }
    public void disposeWidgets() {
        for (Object widget : fWidgets.values()) {
            if (widget instanceof ParamWidget) { ((ParamWidget) widget).dispose(); }
        }
        fWidgets.clear();
    }
    private final java.util.Map<Object, Object> fWidgets = new java.util.HashMap<Object, Object>();
    /** The widget registered for the setting, or null. */
    public ParamWidget get(Object a0) {
        Object widget = fWidgets.get(a0);
        return widget instanceof ParamWidget ? (ParamWidget) widget : null;
    }
    /** The widget edits the setting from now on (its text, flag or file on each change), and (a text widget) shows
     * it as it is set (a number as its text). */
    public void register(Object a0, Object a1) {
        fWidgets.put(a0, a1);
        if (fProject != null && a0 instanceof Param && a1 instanceof ParamWidget && !(a1 instanceof StringWidget)) {
            final ParamWidget<?> widget = (ParamWidget<?>) a1;
            final String key = ((Param) a0).getKey();
            widget.addChangeListener(e -> {
                Object data = widget.getData();
                if (data instanceof String) {
                    fProject.getConfiguration().setParamAsString(key, data);
                } else if (data instanceof Boolean) {
                    fProject.getConfiguration().setParamAsBoolean(key, data);
                } else if (data instanceof java.io.File) {
                    fProject.getConfiguration().setParamAsFile(key, data);
                }
            });
        }
        if (fProject != null && a0 instanceof Param && a1 instanceof StringWidget) {
            final StringWidget widget = (StringWidget) a1;
            fProject.getConfiguration().addPropertyChangeListener(((Param) a0).getKey(), (java.beans.PropertyChangeListener) e -> {
                if (e.getNewValue() != null && !e.getNewValue().toString().equals(widget.getData())) {
                    javax.swing.SwingUtilities.invokeLater(() -> widget.setData(e.getNewValue().toString()));
                }
            });
        }
    }
    /** As {@link #register(Object, Object)}; the widget shows its own label or not. */
    public void register(Param param, ParamWidget widget, boolean ownLabel) { register(param, widget); }
}
