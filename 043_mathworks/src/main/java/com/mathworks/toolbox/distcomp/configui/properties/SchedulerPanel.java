/*
 * Builds the Swing panel for the findresource and scheduler sections of a configuration. It splits
 * their properties into up to four groups: the find-resource Type, the other find-resource
 * properties, the scheduler properties marked important for that Type, and the remaining scheduler
 * properties. The constructor derives these groups with sorted set differences and lays them out
 * in that order. setFocus and commitIntoSafeConfiguration walk the same group fields and skip any
 * group left null. Construction, commit and component access assert that they run on the event
 * dispatch thread.
 */
package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.toolbox.distcomp.configurations.FindResourceType;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Specialized panel (control) for viewing and editing
 * configuration. This panel consists of
 *    - special (priority) properties for find resource, and scheduler
 *    - all other properties for find resource and scheduler.
 */
public class SchedulerPanel extends PropertyPanel
{
    //
    // Members - Graphical
    //

    /** Find resource type. */
    private PropertyGroup fFRType;

    /** Other find resource properties. */
    private PropertyGroup fFROtherProps;

    /** Scheduler props (1). */
    private PropertyGroup fSchedulerProps1;

    /** Scheduler props (2). */
    private PropertyGroup fSchedulerProps2;

    /** Master panel. */
    private JPanel fPanel;

    /**
     * Constructs the scheduler panel and initializes all configuration
     * into a specialized layout.
     * @param config Configuration objects and source data.
     * @param typeChecker Type checking delegate.
     */
    public SchedulerPanel(SafeConfiguration config,
                          SafeTypeChecker   typeChecker)
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";

        // Obtain findresource section and set findresource objects.
        SafeConfigSection findResource = config.getFindresource();
        String findResourceFullPropList [] = findResource.getNames();
        String knownResourceProps [] = new String [] {
            "Type" };
        // The result is every findresource name except "Type", sorted and without duplicates; for
        // example, names {"Type","B","A"} give {"A","B"}.
        String otherResourceProps [] = StringUtils.getSortedDifference(findResourceFullPropList,
                                                                       knownResourceProps);

        // This holds only when the names contain "Type" exactly once and have no repeats, because
        // the TreeSet-based difference collapses duplicate names and the lengths would then
        // differ.
        assert otherResourceProps.length == findResourceFullPropList.length - 1:
            "Could not find the type argument as a configurable property for findResource.";
        // The Type value is read as a String because getCat1Props uses it to choose which
        // scheduler properties are shown first.
        String findResourceType =
            (String) config.getFindresource().getPropertyState("Type").getValue();

        fFRType = new PropertyGroup (findResource,
                                     knownResourceProps,
                                     typeChecker,
                                     "property.findResource");

        // This group is created only when at least one non-Type property exists; a null group is
        // skipped by addIfNotNull, setFocus and commit.
        fFROtherProps = (otherResourceProps.length>0)
                        ? new PropertyGroup (findResource, otherResourceProps,
                                             typeChecker, "property.findResource")
                        : null;

        // Obtain scheduler section and set scheduler objects.
        SafeConfigSection scheduler = config.getScheduler();
        String scheduleableProps [] = scheduler.getNames();
        String [] schedulerProps1 = null;
        String [] schedulerProps2 = null;
        // When the scheduler section has no names, both arrays stay null, so neither scheduler
        // group is created.
        if ((scheduleableProps != null) && (scheduleableProps.length>0))
        {
            schedulerProps1 = getCat1Props (findResourceType, scheduleableProps);
            // This holds the scheduler names outside category 1. When getCat1Props returns every
            // name, as in its default case, this array is empty and the second group stays null.
            schedulerProps2 = StringUtils.getSortedDifference(scheduleableProps, schedulerProps1);
        }

        fSchedulerProps1 = (schedulerProps1 != null) && (schedulerProps1.length>0)
                          ? new PropertyGroup(scheduler, schedulerProps1,
                                              typeChecker, "property.scheduler")
                          : null;

        fSchedulerProps2 = (schedulerProps2 != null) && (schedulerProps2.length>0)
                          ? new PropertyGroup(scheduler, schedulerProps2,
                                              typeChecker, "property.scheduler")
                          : null;

        PPanelBuilder layoutBuilder = new PPanelBuilder();

        // Add findresource and scheduler properties.
        layoutBuilder.add(fFRType, null);
        layoutBuilder.addIfNotNull(fFROtherProps, null);
        layoutBuilder.addIfNotNull(fSchedulerProps1, null);
        layoutBuilder.addIfNotNull(fSchedulerProps2, null);

        fPanel = layoutBuilder.buildPanel();
    }

    /**
     * @see PropertyPanel#setFocus(ConfigSectionName, String).
     */
    public boolean setFocus(ConfigSectionName section, String property)
    {
        // Focus requests for any other section return false without asking any group.
        if ((section != ConfigSectionName.FINDRESOURCE) &&
            (section != ConfigSectionName.SCHEDULER)) {
            return false;
        }

        // Groups are tried in display order, and the first one that accepts the property wins;
        // null groups are passed over.
        for (PropertyGroup props : new PropertyGroup [] {
            fFRType, fFROtherProps, fSchedulerProps1, fSchedulerProps2 })
        {
            if (props != null && props.setFocus(property))
            {
                return true;
            }
        }

        // Couldn't find the section and property to give focus too.
        return false;
    }

    /**
     * @see PropertyPanel#commitIntoSafeConfiguration(SafeConfiguration).
     */
    public void commitIntoSafeConfiguration(SafeConfiguration config)
                    throws PropertyCommitFailedException
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";

        // Type is committed first, then the other find-resource properties, then the scheduler
        // groups. If a commit throws, the groups after it are not committed.
        commitIntoSafeSection(fFRType, config.getFindresource());
        if (fFROtherProps != null)
        {
            commitIntoSafeSection (fFROtherProps, config.getFindresource());
        }

        for (PropertyGroup props2 : new PropertyGroup [] {
            fSchedulerProps1, fSchedulerProps2 })
        {
            if (props2 != null)
            {
                commitIntoSafeSection(props2, config.getScheduler());
            }
        }
    }

    /**
     * @return JComponent master panel.
     */
    public synchronized JComponent getJComponent()
    {
        assert EventQueue.isDispatchThread(): "Must be on dispatch thread";
        return fPanel;
    }

    /**
     * Get a list of category (1) properties given that the findresource type
     * is scheduleableType, and all of the properties which exist on the scheduler
     * are scheduleableProps.
     */
    private static String [] getCat1Props
    (
        String scheduleableType,
        String scheduleableProps[]
    )
    {
        assert (scheduleableType != null): "Scheduler type must be non-null.";
        assert (scheduleableProps!= null): "Property name array must be non-null.";

        // The type string is mapped to the enum. Types without a listed important-property array
        // fall to the default case, where every scheduler property counts as category 1.
        FindResourceType typeObj = FindResourceType.createFromResourceType(scheduleableType);
        assert (typeObj != null): "Couldn't find information about the scheduler type '" +
               scheduleableType + "'.";
        String [] cat1 = null;
        switch (typeObj)
        {
            case hpcserver: cat1 = PConstants.sCCS_IMPORTANT_PROPS;     break;
            case generic:   cat1 = PConstants.sGENERIC_IMPORTANT_PROPS; break;

            case lsf:       cat1 = PConstants.sLSF_IMPORTANT_PROPS;     break;
            case mpiexec:   cat1 = PConstants.sMPIEXEC_IMPORTANT_PROPS; break;
            case pbspro:    cat1 = PConstants.sPBSPRO_IMPORTANT_PROPS;  break;
            case torque:    cat1 = PConstants.sTORQUE_IMPORTANT_PROPS;  break;
            default:        cat1 = scheduleableProps;
        }

        // This checks that every important property exists on the scheduler. For example, if cat1
        // lists three names and only two are present, the intersection has length 2 and the
        // assertion fails.
        assert (cat1.length == StringUtils.getSortedIntersection(scheduleableProps, cat1).length):
                "Cat1Props contains properties not found on scheduler object.";
        return cat1;
    }
}
