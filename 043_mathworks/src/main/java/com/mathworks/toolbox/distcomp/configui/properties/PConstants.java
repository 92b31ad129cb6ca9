package com.mathworks.toolbox.distcomp.configui.properties;

import com.jgoodies.forms.factories.Borders;

import java.awt.Dimension;

import javax.swing.border.Border;

/**
 * Constant values used by the properties classes.
 */
public class PConstants {
  /** Name of the MATLAB callback property type */
  public static final String MATLAB_CALLBACK = "MATLAB callback";
  
  // -----------------------------------------------------
  //
  // Important properties of the various scheduler types.
  //
  // -----------------------------------------------------
  public static final String[] sCCS_IMPORTANT_PROPS = new String[] {
      "ClusterSize",
      "ClusterMatlabRoot",
      "DataLocation",
      "SchedulerHostname"
  };
  
  public static final String[] sGENERIC_IMPORTANT_PROPS = new String[] {
    "ClusterSize",
    "ClusterMatlabRoot",
    "DataLocation",
    "SubmitFcn",
    "ParallelSubmitFcn"
  };

  public static final String[] sLSF_IMPORTANT_PROPS = new String[] {
    "ClusterSize",
    "ClusterMatlabRoot",
    "DataLocation",
    "SubmitArguments"
  };
  
  public static final String[] sMPIEXEC_IMPORTANT_PROPS = new String[] {
    "ClusterSize",
    "ClusterMatlabRoot",
    "DataLocation",
    "SubmitArguments"
  };
  
  public static final String[] sPBSPRO_IMPORTANT_PROPS = new String[] {
    "ClusterSize",
    "ClusterMatlabRoot",
    "DataLocation",
    "SubmitArguments",
    "ResourceTemplate"
  };
  
  public static final String[] sTORQUE_IMPORTANT_PROPS = new String[] {
    "ClusterSize",
    "ClusterMatlabRoot",
    "DataLocation",
    "SubmitArguments",
    "ResourceTemplate"
  };

  // -----------------------------------------------------
  //
  // Common properties in the job and parallel.job sections.
  //
  // -----------------------------------------------------
  
  /**
   * The file and path dependencies properties.
   */
  public static final String[] sFILE_PATH_PROPS = new String[]{"FileDependencies",
                                                               "PathDependencies"};
  /**
   * JobPanel groups these separately only when both names are common to job and parallel.job, and
   * asserts that never just one of them is.
   */
  public static final String[] sMINMAXWORKER_PROPS = new String[] {
      "MinimumNumberOfWorkers",
      "MaximumNumberOfWorkers"
  };
  
  /**
   * The ClusterMatlabRoot and SubmitArguments properties are
   * explicit strings.
   */
  public static final String[] sEXPLICIT_STRING_PROPS =
    new String[]{"ClusterMatlabRoot", "SubmitArguments"};

  /**
   * String properties that should never be trimmed.
   */
  public static final String[] sSTRING_PROPS_NEVER_TRIM = new String[]{"SubmitArguments"};

  /**
   * Whether implicit strings are trimmed.
   */
  public static boolean sTRIM_STRINGS = true;
  
  // -----------------------------------------------------
  //
  // Variables for properties
  //
  // -----------------------------------------------------
  
  /**
   * Resource key prefixes for the property sections.
   */
  public static final String sFINDRESOURCE_RES_KEY_PREF = "property.findResource";
  public static final String sSCHEDULER_RES_KEY_PREF = "property.scheduler";
  /**
   * JobPanel passes this prefix for every one of its property groups.
   */
  public static final String sJOBS_RES_KEY_PREF = "property.job";
  public static final String sTASKS_RES_KEY_PREF = "property.task";
  
  /**
   * Name of the type argument.
   */
  public static final String sTYPE_ARGUMENT = "Type";
  
  // -----------------------------------------------------
  //
  // Constants for GenPropTextArea
  //
  // -----------------------------------------------------
  public static final Dimension sMINIMUM_SIZE_TEXTAREA = new Dimension(50, 50);
  
  // -----------------------------------------------------
  //
  // Layout constants for the PPanelBuilder
  //
  // -----------------------------------------------------
  
  /**
   * Whitespace on both sides of a properties panel.
   */
  public static final String sTABPANEL_LEFT_SPACE = " 5dlu ";
  /**
   * The surrounding spaces let layout strings be joined with + into a FormLayout spec without
   * their tokens running together.
   */
  public static final String sTABPANEL_RIGHT_SPACE = " 5dlu ";
  
  /**
   * Applied once to the whole built panel, not to each group.
   */
  public static final Border sPROPPANEL_BORDER = Borders.DLU4_BORDER;
  
  /**
   * Layout of the property description column.
   */
  public static final String sPROP_DESCRIPTION_COLUMN_LAYOUT = " fill:pref ";

  /**
   * This forms column 2, the gap. PPanelBuilder puts labels in column 1 and values in column 3,
   * and separators span all three.
   */
  public static final String sSPACE_BETWEEN_PROP_DESCRIPTION_AND_EDITFIELD = " 10dlu ";
  
  /**
   * Layout of the growing property value column.
   */
  public static final String sGENPROPVALUE_COLUMN_GROW_LAYOUT = " fill:100dlu:grow ";
  
  /**
   * Layout of a wrapper column, at least 40dlu wide.
   */
  public static final String sWRAPPER_COLUMN_LAYOUT = " fill:max(40dlu;default) ";
  
  /**
   * Row layouts for a wrapper, growable or not.
   */
  public static final String sWRAPPER_ROW_GROW_LAYOUT = " fill:default:grow ";
  public static final String sWRAPPER_ROW_LAYOUT = " fill:default ";
  
  public static final String sPROP_ROW_NOGROWCENTER_LAYOUT = " center:pref ";
  /**
   * Growable rows start at 50dlu and take extra height. Other rows keep their preferred height and
   * are centered.
   */
  public static final String sPROP_ROW_FILLGROW_LAYOUT = " fill:50dlu:grow ";
  
  /**
   * Spacing between property rows.
   */
  public static final String sPROP_ROW_SPACING = " 6dlu ";
  
  /**
   * Rows for a separator with text describing the group
   * properties, with space to the previous group, or without
   * it for the first group.
   */
  public static final String sPROP_SEPARATOR_ROW_LAYOUT = " 15dlu top:pref 5dlu ";
  /**
   * The first separator has no 15dlu gap row above it. Either way the separator is followed by a
   * 5dlu row, so the builder skips two rows past it.
   */
  public static final String sPROP_FIRST_SEPARATOR_ROW_LAYOUT = " top:pref 5dlu ";
  
  /**
   * Extra spacing between groups without separator.
   */
  public static final String sPROP_GROUP_THICK_SPACING = " 30dlu ";
  
  // -----------------------------------------------------
  //
  // MATLAB commands
  //
  // -----------------------------------------------------
  public static final String sCMD_GETCONFIGNAMES = "distcomp.configserializer.getAllNames";
  public static final String sCMD_VERIFYCALLBACK = "distcomp.typechecker.string2callback";
  public static final String sGET_CONFIG_REFERENCE = "distcomp.configuration.getJavaReference";
  /**
   * Matches a leading line that starts with "Error using", up to and including its newline.
   */
  public static final String sERROR_USING_REGEXP = "^Error using[^\n]*\n";
  
  /** The "Name" property's name in the SafeConfigSection */
  public static final String sNAME_PROPERTY = "Name";
  
  /** The "Description" property's name in the SafeConfigSection */
  public static final String sDESCRIPTION_PROPERTY = "Description";
}
