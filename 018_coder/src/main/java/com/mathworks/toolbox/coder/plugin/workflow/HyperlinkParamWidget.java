/*
 * Parameter widget that shows a hyperlink which, when clicked, evaluates a MATLAB command taken
 * from the param's "_link" extra attribute. Its label text comes from the project configuration's
 * resources for the param key, falling back to CoderResources. It holds no data and ignores
 * enabling, change listeners and validation.
 */
package com.mathworks.toolbox.coder.plugin.workflow;

import com.mathworks.jmi.Matlab;
import com.mathworks.project.api.ParamWidget;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.widgets.HyperlinkTextLabel;

import java.awt.Component;
import java.util.Map;

import javax.swing.event.ChangeListener;

/**
 * A simple custom widget that allows us an additional way to provide hyperlinks
 * on our tab.
 */
public class HyperlinkParamWidget implements ParamWidget<String>
{
    /**
     * One MATLAB interface is shared by every instance and used only from the link's callback.
     */
    private static final Matlab MATLAB = new Matlab();

    private HyperlinkTextLabel fComponent;
    
    
    public HyperlinkParamWidget(Param param, Project project)
    {
        Map<String, String> extraAttributes = param.getExtraAttributes();
        final String key = param.getKey();
        String label = project.getConfiguration().getResourceString(key);
        // A key missing from the project configuration falls back to the toolbox's own resource
        // strings.
        if (label == null)
        {
            label = CoderResources.getString(key);
        }

        // Actual Callback logic
        final String link  = extraAttributes.get("_link");
        final String outputToConsole  = extraAttributes.get("_outputToConsole");
        final Runnable runnable = new Runnable(){
            public void run() 
            {
                if(link != null)
                {
                    // Output reaches the console only when "_outputToConsole" parses as true,
                    // which Boolean.parseBoolean accepts case-insensitively; any other value or
                    // absence evaluates silently.
                    if((outputToConsole != null) && 
                       Boolean.parseBoolean(outputToConsole))
                    {
                        MATLAB.evalConsoleOutput(link);
                    }
                    else
                    {
                        MATLAB.evalNoOutput(link);
                    }
                }
            }
        };
        
        // Create it!
        fComponent = Utilities.createLink(label, key, runnable);
    }

    
    @Override
    public void setEnabled(boolean enabled)
    {
        // No-op, this widget has no notion of an enabled state
        // and requires no input.
    }

    /**
     * Returns false because the link itself already shows the resolved label text.
     */
    public boolean isExternalLabelRequired()
    {
        return false;
    }

    @Override
    public void setData(String data)
    {
        // No-op
    }

    @Override
    public String getData()
    {
        // Always null, matching setData ignoring its input.
        return null;
    }

    @Override
    public void addChangeListener(ChangeListener listener)
    {
        // Do nothing
    }

    @Override
    public void removeChangeListener(ChangeListener listener)
    {
        // Do nothing
    }

    @Override
    public boolean showValidationMessage(ValidationMessage message)
    {
        // Returns false, so validation messages are never shown by this widget.
        return false;
    }

    @Override
    public void clearValidationMessage()
    {
        // no-op
    }

    @Override
    public Component getComponent()
    {
        // Hands out the underlying Swing component held by the hyperlink label.
        return fComponent.getComponent();
    }

    public void dispose()
    {
        // no-op
    }
}
