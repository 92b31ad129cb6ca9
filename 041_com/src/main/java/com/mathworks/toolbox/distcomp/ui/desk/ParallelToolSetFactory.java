/*
 * Builds the toolstrip tool set behind the Parallel drop-down button, but only when the toolbox's
 * Contents.m exists under the MATLAB root. createToolSet creates a factory and calls init. init
 * registers the drop-down, lets MLDesktopParallelMenu fill it through the add and remove methods
 * here, and adds a decorator that keeps the button disabled until MATLAB is ready. Each menu entry
 * has a dotted id made of its parent tool's name and a suffix. It is registered in fContents with
 * a dependency on that parent for layout, and in fToolSet for its action, under the same id.
 */
package com.mathworks.toolbox.distcomp.ui.desk;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLDesktop.MatlabReadyListener;
import com.mathworks.mwswing.IconSet;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.distcomp.ui.resources.icons.ParallelIcon;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSet.ListDecorator;
import com.mathworks.toolstrip.factory.TSToolSet.ToolDecorator;
import com.mathworks.toolstrip.factory.TSToolSet.ToolLocation;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.Dependency;
import com.mathworks.toolstrip.factory.TSToolSetContents.Tool;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolParameters;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolType;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;

public class ParallelToolSetFactory {
  private static final ResourceBundle RESOURCE_BUNDLE =
      ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_desk_localized");
  private static final String CONTENTS_FILE = "toolbox/parallel/parallel/Contents.m";
  private static final String PARALLEL_TOOLSET_NAME = "parallel_toolset";
  private static final String PARALLEL_TOOL_NAME = "parallel";

  /**
   * Each factory owns its own contents, and the tool set below is built from them, so tools added
   * here show up in that tool set.
   */
  private final TSToolSetContents fContents =
      new TSToolSetContents(PARALLEL_TOOLSET_NAME, RESOURCE_BUNDLE);
  private final TSToolSet fToolSet = new TSToolSet(fContents);
  /**
   * Assigned in init before MLDesktopParallelMenu.build runs; the overloads that default to this
   * button depend on that order and would otherwise hit a null.
   */
  private volatile Tool fParallelButton;

  private ParallelToolSetFactory() {}

  private void init() {
    // Add the toolbox toolbar menu
    final IconSet parallelIcons = new IconSet(ParallelIcon.DESKTOP_PARALLEL_SMALL.getIcon(),
        ParallelIcon.DESKTOP_PARALLEL_LARGE.getIcon());
    fParallelButton = fContents.addTool(
        new ToolParameters(PARALLEL_TOOL_NAME).setType(ToolType.DROP_DOWN)
            .setIcon(parallelIcons));
    // Populate the Parallel menu
    MLDesktopParallelMenu.build(this);
    // Disable the Parallel button until MATLAB is ready
    fToolSet.addDecorator(PARALLEL_TOOL_NAME, new ToolDecorator() {
      // Runs for each component built for the tool; each one starts disabled and registers its own
      // listener to enable it when MATLAB reports ready.
      public void decorateTool(final JComponent aToolComponent, final ToolLocation aToolLocation) {
        final JComponent component = aToolComponent;
        component.setEnabled(false);
        MLDesktop.getInstance().addReadyListener(new MatlabReadyListener() {
          public void matlabReady() {
            component.setEnabled(true);
          }
        });
      }
    });
  }

  public static TSToolSet createToolSet() {
    // Returns null when the toolbox is absent, so callers must handle a missing tool set.
    if (!isToolboxInstalled()) {
      return null;
    }

    final ParallelToolSetFactory factory = new ParallelToolSetFactory();
    factory.init();
    return factory.fToolSet;
  }

  public void addSeparator() {
    addSeparator(fParallelButton);
  }

  public void addSeparator(final Tool aTypeToolSet) {
    // The separator is tied to the given tool through a dependency on its name.
    fContents.addSeparator(new Dependency(aTypeToolSet.getName()));
  }

  public Tool addGroup(final Tool aParallelTool, final String aToolStartHere) {
    // The group id is the parent's name, a dot and the suffix, and the group is attached under
    // that parent.
    final String toolId = aParallelTool.getName() + "." + aToolStartHere;
    ToolParameters toolParameters =
        new ToolParameters(toolId).setType(ToolType.GROUP);
    // Items inside the group are listed alphabetically.
    toolParameters.setAlphabetizeChildrein(true);
    return fContents.addTool(toolParameters, new Dependency(aParallelTool.getName()));
  }

  Tool addMenuItem(final String aToolStartHere, final Action aAction) {
    return addMenuItem(aToolStartHere, fParallelButton, aAction);
  }

  Tool addMenuItem(final String aToolStartHere, final Tool aRealtionTool, final Action aAction) {
    // Defaults to no label and a plain, unchecked button.
    return addMenuItem(aToolStartHere, null, false, aRealtionTool, aAction);
  }

  Tool addMenuItem(final String aToolStartHere, final String aText, final boolean isCheckbox,
      final Tool aRealtionTool, final Action aAction) {
    final ToolType toolType =
        isCheckbox ? ToolType.CHECK_BOX : ToolType.BUTTON;
    // Text-only style, with no description or icon.
    return addMenuItem(aToolStartHere, ListStyle.TEXT_ONLY, toolType, aText, null, null,
        aRealtionTool, aAction);
  }

  Tool addMenuItem(final String aToolStartHere, final String aText, final String aDescription,
      final boolean isCheckbox, final Tool aRealtionTool, final Action aAction) {
    final ToolType toolType =
        isCheckbox ? ToolType.CHECK_BOX : ToolType.BUTTON;
    // This style shows an icon, text and description, though no icon is passed here.
    return addMenuItem(aToolStartHere, ListStyle.ICON_TEXT_DESCRIPTION, toolType, aText,
        aDescription, null, aRealtionTool, aAction);
  }

  Tool addMenuItem(final String aToolStartHere, final ListStyle aStyle,
      final ToolType aToolType, final String aText, final String aDescription, final Icon aIcon,
      final Tool aRealtionTool, final Action aAction) {
    // The same id names the layout entry and the action, which lets removeMenuItem find both from
    // the parent and suffix.
    final String toolId = aRealtionTool.getName() + "." + aToolStartHere;
    ToolParameters toolParameters = new ToolParameters(toolId);
    toolParameters.setStyle(aStyle);
    toolParameters.setType(aToolType);
    if (aText != null) {
      toolParameters.setLabel(aText);
    }
    if (aIcon != null) {
      toolParameters.setIcon(aIcon);
    }
    if (aDescription != null) {
      toolParameters.setDescription(aDescription);
    }
    Tool newTool = fContents.addTool(toolParameters, new Dependency(aRealtionTool.getName()));
    // Binds the action to the id just registered, so the entry triggers aAction.
    fToolSet.configureAndAdd(toolId, aAction);
    return newTool;
  }

  Tool addDropDownMenuItem(final String aToolStartHere) {
    // Always attached under the top-level Parallel button, whatever tool is current.
    final String toolId = PARALLEL_TOOL_NAME + '.' + aToolStartHere;
    ToolParameters toolParameters =
        new ToolParameters(toolId).setStyle(ListStyle.TEXT_ONLY).setType(ToolType.DROP_DOWN);
    return fContents.addTool(toolParameters, new Dependency(PARALLEL_TOOL_NAME));
  }

  void addDynamicDropDownMenuItemProvider(final Tool aToolStartHere,
      final ListDecorator aListDecorator) {
    // The decorator supplies the drop-down's entries when its list is built, rather than fixed
    // entries.
    fToolSet.addListDecorator(aToolStartHere.getName(), aListDecorator);
  }

  void removeMenuItem(final Tool aTool, final String aToolEndsHere) {
    // The action and the layout entry are removed by the same composed id; the suffix must be the
    // one used when the item was added.
    fToolSet.removeAction(aTool.getName() + '.' + aToolEndsHere);
    fContents.removeTool(aTool.getName() + '.' + aToolEndsHere);
  }

  /**
   * The cast assumes the action is an MJAbstractAction; any other action throws
   * ClassCastException.
   */
  void selectMenuItem(final Tool aTool, final boolean aEnable) {
    ((MJAbstractAction) getAction(aTool)).setSelected(aEnable);
  }

  Action getAction(final Tool aAddButton) {
    return fToolSet.getAction(aAddButton.getName());
  }

  private static boolean isToolboxInstalled() {
    // Installation is judged only by whether that file exists under the MATLAB root.
    final File matlabRoot = new File(Matlab.matlabRoot());
    return new File(matlabRoot, CONTENTS_FILE).exists();
  }

}
