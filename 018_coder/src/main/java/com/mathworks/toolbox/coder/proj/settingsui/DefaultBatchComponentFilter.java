/*
 * Decides how a flushed batch of settings is shown on the panel. Batches with more than four
 * settings, or any batch with a category name, become a two-column name/value property table
 * inside a TableWrapper. Smaller uncategorized batches are added one setting at a time, each
 * padded to the widest preferred width in the batch so the columns line up. The TableWrapper
 * listens for project property changes on its own param keys. After each such change it shows the
 * first matching validation message above the table. Its dispose detaches the listener and
 * disposes the table.
 */
package com.mathworks.toolbox.coder.proj.settingsui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.common.icons.DialogIcon;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.Severity;
import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.settingsui.SettingComponentDefinition;
import com.mathworks.project.impl.settingsui.SettingsPanelBuilder;
import com.mathworks.toolbox.coder.proj.settingsui.table.NameColumn;
import com.mathworks.toolbox.coder.proj.settingsui.table.SettingsTableUtils;
import com.mathworks.toolbox.coder.proj.settingsui.table.ValueColumn;
import com.mathworks.toolbox.coder.proj.table.AbstractPropertyTableColumn;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultBatchComponentFilter implements BatchComponentFilter
{
    private final Project fProject;

    DefaultBatchComponentFilter(final Project project)
    {
        fProject = project;
    }

    public void filter(final String category, final SettingsPanelBuilder builder, final ParameterRunnable<ProjectComponent> registry, final List<SettingComponentDefinition> batch)
    {
        // For example, three settings with a null category take the aligned path, five with a null
        // category become a table, and two with category "X" also become a table.
        if(batch.size() > 4 || category != null)
        {
            // A ParamSet is built only to carry the batch's params, in order, into createTable;
            // its maps and set start empty.
            final ParamSet paramSet = new ParamSet("__batch", "__batch", "", null, null, null, null, null,
                                                   BatchingSettingsPanelBuilder.getParams(batch), new HashMap(), new HashMap(),
                                                   new HashMap(), new HashSet());
            final AbstractPropertyTableColumn<Param> nameColumn = new NameColumn();
            final AbstractPropertyTableColumn<Param> valueColumn = new ValueColumn(fProject.getConfiguration());
            final PropertyTable<Param> propertyTable = SettingsTableUtils.createTable(fProject, Arrays.asList(paramSet), Arrays.asList(nameColumn, valueColumn));
            // The column header stays visible on Macintosh only.
            if(!PlatformInfo.isMacintosh())
            {
                propertyTable.setHeaderVisible(false);
            }
            propertyTable.setNoStretch(true);

            final TableWrapper wrapper = new TableWrapper(paramSet, propertyTable);
            // The wrapper is handed to the registry supplied with the builder before it is added
            // to the panel.
            registry.run(wrapper);
            builder.addComponent(wrapper, false);
        }
        else
        {
            // Small uncategorized batches: pad each component to the widest one so they line up
            final int maxWidth = getMaxPreferredWidth(batch);
            for(SettingComponentDefinition setting : batch)
            {
                final AlignmentHelper alignmentHelper = new AlignmentHelper(maxWidth, setting.getComponent());
                // Each new definition copies the original setting but swaps in the width-padded
                // wrapper as its component.
                builder.addComponent(new SettingComponentDefinition(setting, alignmentHelper));
            }
        }
    }

    /**
     * Stacks the error label above the table, with a 2dlu gap, and keeps the label in sync with
     * project validation.
     */
    private class TableWrapper extends MJPanel implements ProjectComponent
    {
        private final MJLabel fErrorLabel;
        private final PropertyTable<Param> fTable;
        private final PropertyChangeListener fProjectListener;
        private final Set<String> fParamKeys;
        private final RequestFilter fUpdateErrorLabel;

        TableWrapper(final ParamSet paramSet, final PropertyTable<Param> table)
        {
            fTable = table;

            fErrorLabel = new MJLabel();
            fErrorLabel.setForeground(new Color(0xaa, 0x00, 0x00));
            fErrorLabel.setOpaque(false);
            // updateErrorLabel is never called directly; every refresh goes through request() on
            // this filter, built with 200.
            fUpdateErrorLabel = new RequestFilter(new Runnable() {
                public void run()
                {
                    updateErrorLabel();
                }
            }, 200);
            setOpaque(false);

            if(PlatformInfo.isMacintosh())
            {
                // On Macintosh the label font is one point smaller than its default.
                fErrorLabel.setFont(fErrorLabel.getFont().deriveFont((fErrorLabel.getFont().getSize() - 1.0f)));
            }

            // Keys of the table's params, used to filter both property change events and
            // validation messages.
            fParamKeys = new HashSet<String>();
            for(Param param : paramSet.getParams())
            {
                fParamKeys.add(param.getKey());
            }

            setLayout(new FormLayout("fill:d:grow", "fill:d:grow, 2dlu, fill:p"));
            final CellConstraints cc = new CellConstraints();
            add(fErrorLabel, cc.xy(1, 1));
            add(fTable.getComponent(), cc.xy(1, 3));

            // Listen for project changes to update the error label as needed.
            fProjectListener = new PropertyChangeListener()
            {
                public void propertyChange(final PropertyChangeEvent e)
                {
                    // Only changes whose property name is one of this table's param keys trigger a
                    // refresh.
                    if(fParamKeys.contains(e.getPropertyName()))
                    {
                        fUpdateErrorLabel.request();
                    }
                }
            };
            fProject.addPropertyChangeListener(fProjectListener);
            // Initial request, so the label reflects validation state as soon as the wrapper is
            // created.
            fUpdateErrorLabel.request();
        }

        private void updateErrorLabel()
        {
            // Runs on the event dispatch thread because it updates Swing components.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run()
                {
                    // Validates the whole project, then shows only the first message tied to one
                    // of this table's keys. The error icon is used for ERROR, and the warning icon
                    // for every other severity.
                    final List<ValidationMessage> messages = fProject.getConfiguration().getTarget().validate(fProject);
                    if(messages != null)
                    {
                        for(ValidationMessage message : messages)
                        {
                            if(message.getParamKey() != null && fParamKeys.contains(message.getParamKey()))
                            {
                                fErrorLabel.setText(message.getText());
                                fErrorLabel.setIcon(message.getSeverity() == Severity.ERROR ? DialogIcon.ERROR_12x12.getIcon() : DialogIcon.WARNING_12x12.getIcon());
                                revalidate();
                                repaint();
                                return;
                            }
                        }
                    }

                    // Reached on a null message list or no matching message; the label is cleared.
                    fErrorLabel.setText("");
                    fErrorLabel.setIcon(null);
                    revalidate();
                    repaint();
                }
            });
        }

        public Component getComponent()
        {
            return this;
        }

        /**
         * Detaches the project listener so changes no longer reach this wrapper, then disposes the
         * table.
         */
        public void dispose()
        {
            fProject.removePropertyChangeListener(fProjectListener);
            fTable.dispose();
        }
    }

    /**
     * Returns 0 for an empty batch; each preferred width is truncated to int before comparing.
     */
    public static int getMaxPreferredWidth(final List<SettingComponentDefinition> batch)
    {
        int maxWidth = 0;
        for(SettingComponentDefinition setting : batch)
        {
            final int w = (int) setting.getComponent().getPreferredSize().getWidth();
            maxWidth = Math.max(w, maxWidth);
        }
        return maxWidth;
    }

    /**
     * Reports a fixed preferred width of the batch maximum plus one, whatever the child's own
     * width; the height still comes from the layout. For example, children 80 and 120 wide both
     * report 121.
     */
    public static class AlignmentHelper extends MJPanel
    {
        private final int fMaxPreferredWidth;

        AlignmentHelper(final int maxWidth, final Component component)
        {
            super(new BorderLayout(0, 0));
            fMaxPreferredWidth = maxWidth;

            setOpaque(false);
            add(component, BorderLayout.CENTER);
        }

        public Dimension getPreferredSize()
        {
            return new Dimension(fMaxPreferredWidth + 1, (int) super.getPreferredSize().getHeight());
        }
    }
}
