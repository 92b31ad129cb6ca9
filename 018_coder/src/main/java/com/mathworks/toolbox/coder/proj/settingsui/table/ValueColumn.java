/*
 * A table column that shows each parameter's value as display text and builds clickable "more
 * info" labels for parameters that have link text. The text comes from the configuration: enum
 * values are mapped to their option labels, lists are joined, booleans are localized, and only the
 * first line of multi-line text is shown. Labels are cached per parameter key, and a listener
 * registered in the constructor keeps their visibility in step with the configuration. dispose
 * removes that listener and clears the cache; the table cleanup in SettingsTableUtils calls it for
 * each ValueColumn.
 */
package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A special column showing the value of a parameter, with an optional "more info" link.
 */
public final class ValueColumn extends AbstractPropertyTableColumn<Param>
{
    //
    // Members
    //
    
    private final Configuration fConfiguration;
    /**
     * Reacts only to events that change "more info" visibility; all other configuration changes
     * are ignored.
     */
    private final PropertyChangeListener fConfigurationListener;
    /**
     * One link per parameter key, so each createLink call after the first returns the same label.
     */
    private final Map<String, JComponent> fLinks; 
    
    //
    // Constructor
    //
    
    /**
     * Create a new column.
     *
     * @param configuration     Configuration containing parameter data.
     */
    public ValueColumn(final Configuration configuration)
    {
        this(configuration, BuiltInResources.getString("settings.header.value"));
    }

    /**
     * Create a new column.
     *
     * @param configuration     Configuration containing parameter data.
     * @param headerText        Column header text.
     */
    public ValueColumn(final Configuration configuration, final String headerText)
    {
        super(headerText);
        fConfiguration = configuration;
        fLinks = new HashMap<String, JComponent>();
        
        fConfigurationListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                if (Configuration.isMoreInfoVisibilityChange(event)) {
                    updateLinkVisibility(fConfiguration.getParamWithAffectedState(event));
                }
            }
        };
        fConfiguration.addPropertyChangeListener(fConfigurationListener);
    }


    @Override
    public boolean isEditable(final Param element)
    {
        // Every parameter, including null, is reported as editable.
        return true;
    }
    
    @Override
    public String getText(final Param element)
    {
        if (element == null) {
            return "";
        }
        
        Object paramValue = fConfiguration.getParamAsObject(element.getKey());

        // While an enum's options are still loading, the loading text is shown instead of the
        // value.
        if (element.getType() == ParamType.ENUM
            && !fConfiguration.areOptionsReallyLoaded(element.getKey())) {
            return BuiltInResources.getString("enum.loading");
        }

        if (paramValue != null && element.getType() == ParamType.ENUM) {
            // An enum with an option expression looks its label up in the options the
            // configuration loads; otherwise the parameter's own options are used.
            if (element.getOptionExpression() != null) {
                paramValue = fConfiguration.getParamOptions(element.getKey()).getOptions().get(paramValue);
            } else {
                paramValue = element.getOptions().get(paramValue);
            }
        }
        
        if (paramValue instanceof List<?>) {
            paramValue = StringUtils.listToDelimitedString((List<?>)paramValue);
        }
        
        // Concatenation turns a null value into "null", so the check below blanks both null and a
        // value whose text is "null".
        String text = "" + paramValue;
        //
        // Null values and empty lists are shown as blank
        //
        if (text.equals("null") || text.equals("[]")) {
            return "";
        }
        // Boolean values are shown with the localized true and false strings.
        if (text.equals("true")) {
            text = BuiltInResources.getString("param.boolean.true");
        }
        if (text.equals("false")) {
            text = BuiltInResources.getString("param.boolean.false");
        }

        // Only the first line is shown; for example "a\nb" becomes "a [...]".
        final int eolIndex = text.indexOf('\n');
        if (eolIndex > -1) {
            text = text.substring(0, eolIndex) + " [...]";
        }
        return text;
    }
    
    // Helper
    private void updateLinkVisibility(final Param param) {
        // The label is changed on the Swing event dispatch thread.
        MJUtilities.runOnEventDispatchThread(new Runnable() { 
            public void run() {
                // Only labels already made by createLink are updated; other keys are ignored.
                final JComponent link = fLinks.get(param.getKey());
                if (link != null) {
                    final boolean visible = fConfiguration.isMoreInfoVisible(param.getKey());
                    link.setVisible(visible);
                    // Through the LinkLabel overrides, each of these calls also sets the cursor.
                    link.setEnabled(visible);
                }
            }
        });
    }

    @Override
    public JComponent createLink(final Param element)
    {
        JComponent link = fLinks.get(element.getKey());
        if (link != null) {
            return link;
            
        } else if (element.getMoreInfoLinkText() != null) {
            // The label's starting visibility comes from the configuration.
            final MJLabel moreInfoLabel = new LinkLabel(
                "<html><u>" + element.getMoreInfoLinkText() + "</u></html>",
                fConfiguration.isMoreInfoVisible(element.getKey()));
            
            moreInfoLabel.setForeground(ColorUtils.getContrastingHyperlinkColor(Color.WHITE));
            moreInfoLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(final MouseEvent e) {
                    // Clicking evaluates the parameter's callback in MATLAB and sends its output
                    // to the console.
                    new Matlab().evalConsoleOutput(element.getMoreInfoLinkCallback());
                }
            });

            fLinks.put(element.getKey(), moreInfoLabel);
            return moreInfoLabel;
        
        } else {
            // A null result is not cached, so the link text is checked again on the next call.
            return null;
        }
    }
    
    /**
     * Frees up event listeners and other resources.
     */
    public void dispose()
    {
        fConfiguration.removePropertyChangeListener(fConfigurationListener);
        // After the cache is cleared, createLink builds new labels.
        fLinks.clear();
    }
    
    //
    // Label with special state logic
    //
    
    private class LinkLabel extends MJLabel
    {
        LinkLabel(final String text, final boolean visible) {
            super(text);
            updateLinkStatus(visible);
        }

        /**
         * Visible and enabled are always set to the same value, and the hand cursor is shown only
         * while the link is visible.
         */
        private void updateLinkStatus(final boolean visible) {
            super.setVisible(visible);
            super.setEnabled(visible);
            super.setCursor((visible ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor()));
        }
        
        @Override
        public void setVisible(final boolean visible) {
            // setVisible(false) also disables the label, and setEnabled(true) also shows it.
            updateLinkStatus(visible);
        }
        
        @Override
        public void setEnabled(final boolean enabled) {
            updateLinkStatus(enabled);
        }
    }
}
