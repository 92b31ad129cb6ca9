package com.mathworks.toolbox.distcomp.configui.properties;

import java.awt.EventQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Panel containing the job and parallel job properties.
 *
 * Compares the non-callback properties of the job and parallel job
 * sections to group them into the following property groups:
 * <file-path>
 * FileDependencies
 * PathDependencies
 *
 * <min-max>
 * Min/MaximumNumberOfWorkers, if they are common properties
 *
 * <other-common>
 * all the common properties that are neither "Min/Max" nor
 * in the <file-path> group
 *
 * <parallel.job-only>
 * properties only found in the parallel job
 *
 * Common properties are committed to both job and parallel job.
 */
public class JobPanel extends PropertyPanel {
  
  /** File and path dependency properties in the "job" and "parallel.job" sections */
  private PropertyGroup fFilePathProps;
  
  /** Min/max worker properties in the "job" and "parallel.job" sections */
  private PropertyGroup fMinMaxCommonProps;
  
  /** Other common properties that are not file/path or min/max worker properties */
  private PropertyGroup fOtherCommonProps;
  
  /** SafeConfigSection properties in the "parallel.job" only */
  private PropertyGroup fParallelOnlyProps;

  /** This field represents the entire content pane */
  private JPanel fPanel;
  
  /**
   * Create a new JobPanel, filling in all its fields' values from
   * the passed in SafeConfiguration
   * @param pConfiguration Configuration to fetch values for job and parallel.job.
   * @param pTypeChecker Safe type checker.
   */
  public JobPanel(final SafeConfiguration pConfiguration,
                  final SafeTypeChecker pTypeChecker) {
    // Every property group is built here, and buildPanelFromGroups reads the fields assigned
    // below, so it must run last.
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    final SafeConfigSection job = pConfiguration.getJob();
    final SafeConfigSection pjob = pConfiguration.getParalleljob();

    // All properties used by the SafeConfigSection from which we create
    // property groups.
    final SafeConfigSection mSections[] = new SafeConfigSection[] {job, pjob}; 
    
    // Get the "common" and "parallel.job-only" properties
    String[] jobNames = job.getNonCallbackNames();
    String[] pjobNames = pjob.getNonCallbackNames();
    // Both name lists come back from getSortedIntersection in sorted order. The assertion below
    // requires every job property to exist in parallel.job as well, so the common set equals the
    // job set.
    String[] commonPropertyNames = StringUtils.getSortedIntersection(jobNames, pjobNames);
    assert commonPropertyNames.length  == jobNames.length :
      "Some job properties are not found in the parallel job.";

    // Construct an array with the file and path props
    String[] jobOnlyNames = StringUtils.getSortedIntersection(commonPropertyNames,
                                                              PConstants.sFILE_PATH_PROPS);
    // Despite its name, this holds the file and path properties shared by both sections. Both must
    // be present, since that group is always built.
    assert jobOnlyNames.length == PConstants.sFILE_PATH_PROPS.length :
      "File and path dependencies were not properties of jobs and pjobs.";

    // Remove the file and path dependencies from commonPropertyNames, so that
    // we don't add those to the common property group.
    commonPropertyNames = StringUtils.getSortedDifference(commonPropertyNames, jobOnlyNames);

    // These two arrays describe the properties in the common group,
    // min/max nbr-of-worker properties in one group, and the others properties in the other group.
    String[] minMaxIntersectionNames =
      StringUtils.getSortedIntersection(commonPropertyNames, PConstants.sMINMAXWORKER_PROPS);
    // Min/max worker properties are all or nothing: either both are common, or neither is.
    assert (minMaxIntersectionNames == null) || (minMaxIntersectionNames.length == 0) ||
      minMaxIntersectionNames.length == PConstants.sMINMAXWORKER_PROPS.length :
      "Found some, but not all of Min max worker properties in the common properties.";

    // Find the remaining "common" properties (if we found Min/Max)
    String[] otherCommonIntersectionNames;
    if ((minMaxIntersectionNames != null) && (minMaxIntersectionNames.length > 0)) {
      otherCommonIntersectionNames =
        StringUtils.getSortedDifference(commonPropertyNames, minMaxIntersectionNames);
    } else {
      otherCommonIntersectionNames = commonPropertyNames;
      // Set to null so that the min/max group is skipped below when nothing matched.
      minMaxIntersectionNames = null;
    }

    // This group is always created, because buildPanelFromGroups adds it with add, which asserts
    // non-null.
    fFilePathProps = new PropertyGroup(mSections, jobOnlyNames,
      pTypeChecker, PConstants.sJOBS_RES_KEY_PREF);

    if (minMaxIntersectionNames != null && minMaxIntersectionNames.length > 0) {
      fMinMaxCommonProps = new PropertyGroup(mSections, minMaxIntersectionNames,
        pTypeChecker, PConstants.sJOBS_RES_KEY_PREF);
    } else {
      fMinMaxCommonProps = null;
    }

    if (otherCommonIntersectionNames != null && otherCommonIntersectionNames.length > 0) {
      fOtherCommonProps = new PropertyGroup(mSections,
                                            otherCommonIntersectionNames, pTypeChecker,
                                            PConstants.sJOBS_RES_KEY_PREF);
    } else {
      fOtherCommonProps = null;
    }

    // Find all properties unique to the parallel.job
    final String[] pjOnlyNames = StringUtils.getSortedDifference(pjobNames, jobNames);
    if (pjOnlyNames != null && pjOnlyNames.length > 0) {
      fParallelOnlyProps = new PropertyGroup(pjob, pjOnlyNames, pTypeChecker,
                                             PConstants.sJOBS_RES_KEY_PREF);
    } else {
      fParallelOnlyProps = null; 
    }
    
    fPanel = buildPanelFromGroups();
  }

  /**
   * Set the focus to the value field that matches the passed in
   * pConfigSection and pPropertyName.
   * @param pConfigSection 'job' or 'parallel.job'
   * @param pPropertyName Name of property to get focus. 
   * @return true if the focus was moved, false if the section
   * or property didn't match this panel.
   */
  @Override
  public boolean setFocus(final ConfigSectionName pConfigSection,
                          final String pPropertyName) {
    
    // Other sections are rejected before any search. Groups are searched in panel order, and the
    // first group that accepts the focus wins.
    if ((pConfigSection != ConfigSectionName.JOB) &&
        (pConfigSection != ConfigSectionName.PARALLELJOB)) {
      return false;
    }
    
    // Try to set the focus on the property (if it is there)
    for (PropertyGroup group : new PropertyGroup[] {fFilePathProps,
                                                    fMinMaxCommonProps,
                                                    fOtherCommonProps,
                                                    fParallelOnlyProps}) {
      if (group != null) {
        if (group.setFocus(pPropertyName)) {
          return true;
        }
      }
    }
    
    return false;
  }
  
  /**
   * Commit all values in this panel into the passed in
   * pConfiguration.
   * Commit common props to both 'job' and 'parallel.job'.
   * @param pConfiguration Configuration to commit values into.
   * @throws PropertyCommitFailedException if the type checking,
   * or validator didn't accept a property value.
   */
  @Override
  public void commitIntoSafeConfiguration(final SafeConfiguration pConfiguration)
      throws PropertyCommitFailedException {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    // The parallel-only group is left out here; if it were included, its values would also be
    // written into the job section.
    PropertyGroup[] mPropertyGroups = new PropertyGroup[] {fFilePathProps,
                                                           fMinMaxCommonProps,
                                                           fOtherCommonProps};
    final SafeConfigSection safeSections[] =
      new SafeConfigSection[] {pConfiguration.getJob(), pConfiguration.getParalleljob()};
    
    // Commit all common properties into
    // both of the sections at the same time.
    for (PropertyGroup group : mPropertyGroups) {
      if (group != null) {
        // A PropertyCommitFailedException ends the loop, so the groups after the failing one are
        // not committed.
        commitIntoSafeSections(group, safeSections);
      }
    }

    // Commit all pjob-only props individually
    if (fParallelOnlyProps != null) {
      commitIntoSafeSection(fParallelOnlyProps, pConfiguration.getParalleljob());
    }
  }

  /**
   * Returns a cached component for this content pane.
   * @return this components
   */
  @Override
  public synchronized JComponent getJComponent() {
    assert EventQueue.isDispatchThread() : "Must be on dispatch thread";
    
    return fPanel;
  }

  /**
   * Build a panel from the private fields of this panel.
   * These property groups must have been constructed before
   * invoking this method.
   * @return JPanel with all the private property groups.
   */
  private JPanel buildPanelFromGroups() {
    // The order of the adds is the top-to-bottom order of the panel. The file/path group uses add
    // because it always exists.
    final PPanelBuilder builder = new PPanelBuilder();
    builder.add(fFilePathProps,
                Res.sRes.getString("panel.jobs.filesandpaths"));
    builder.addIfNotNull(fMinMaxCommonProps,
                         Res.sRes.getString("panel.jobs.minmaxseparator"));
    builder.addIfNotNull(fOtherCommonProps,
                         Res.sRes.getString("panel.jobs.otherpropsseparator"));
    builder.addIfNotNull(fParallelOnlyProps,
                         Res.sRes.getString("panel.jobs.paralleljobseparator"));
    return builder.buildPanel();
  }
}
