/*
 * Collects menu items grouped by explorer menu section and registers each one with an extension
 * registry as its own action provider. Builders are chained: changeSection and addItem return new
 * builders, and build walks sections and their items in insertion order. Each registered adapter
 * hides its item in MATLAB Online, defines an action from the item's key, section and title, lets
 * the item fill in the configuration, and sets the enabled and context-menu visibility predicates.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers.menu;

import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.MenuSection;
import com.mathworks.util.Predicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MenuBuilder {

  private final MenuSection fCurrentSection;
  private final Map<MenuSection, Collection<MenuItem>> fSectionMap;

  public MenuBuilder (MenuSection aCurrentSection) {
    this (aCurrentSection, new LinkedHashMap<MenuSection, Collection<MenuItem>>());
  }

  private MenuBuilder(MenuSection aCurrentSection, Map<MenuSection, Collection<MenuItem>> aSectionMap) {
    fCurrentSection = aCurrentSection;
    fSectionMap = aSectionMap;
  }

  public MenuBuilder changeSection (MenuSection aMenuSection) {

    return new MenuBuilder(aMenuSection, fSectionMap);
  }

  public MenuBuilder addItem (MenuItem aItem) {

    return addItem(fCurrentSection, aItem);
  }

  /**
   * Copies the map but not the sets inside it, so adding to a section that already exists also
   * changes that set as seen by this builder; a new section gets a fresh set. An item equal to one
   * already in the section is ignored.
   */
  public MenuBuilder addItem (MenuSection aSection, MenuItem aItem) {

    final Map<MenuSection, Collection<MenuItem>> lNewSectionMap = new LinkedHashMap<MenuSection, Collection<MenuItem>>();
    lNewSectionMap.putAll(fSectionMap);

    if (lNewSectionMap.containsKey(aSection)) {

      final Collection<MenuItem> lItems = lNewSectionMap.get(aSection);
      lItems.add(aItem);
      lNewSectionMap.put(aSection, lItems);
    }
    else {
      lNewSectionMap.put(aSection, new LinkedHashSet<MenuItem>(Arrays.asList(aItem)));
    }

    return new MenuBuilder(fCurrentSection, lNewSectionMap);
  }

  public void build (ExtensionRegistry aExtensionRegistry) {

    for (MenuSection lSection : fSectionMap.keySet()) {
      for (MenuItem lItem : fSectionMap.get(lSection)) {

        aExtensionRegistry.addActionProvider(new ActionProviderAdapter(lSection, lItem));
      }
    }
  }

  private static class ActionProviderAdapter implements ActionProvider {

    private final MenuSection fMenuSection;
    private final MenuItem fMenuItem;

    ActionProviderAdapter(MenuSection aSection, MenuItem aMenuItem) {
      fMenuSection = aSection;
      fMenuItem = aMenuItem;
    }

    @Override
    public boolean isApplicable (FileSystemEntry aFileSystemEntry) {

      // Never applicable when running in MATLAB Online, whatever the item answers.
      return MatlabPlatformUtil.isMatlabOnline() ? false : fMenuItem.isApplicable(aFileSystemEntry);
    }

    @Override
    public void configureActions (ActionRegistry aActionRegistry) {

      final ActionDefinition lDefinition = new ActionDefinition(fMenuItem.getKey (), fMenuSection, fMenuItem.getTitle(), null);
      final ActionConfiguration lActionConfiguration = aActionRegistry.defineAction(lDefinition);

      // The item adds its own wiring here, such as code to run or a submenu provider, before the
      // enabled and visibility predicates are set.
      fMenuItem.populateActionConfiguration(lActionConfiguration);

      Predicate<ActionInput> lEnabled = fMenuItem.createEnabledCondition();
      lActionConfiguration.setEnabled(lEnabled);

      if (! (lEnabled instanceof AlwaysTrue)) {
        lActionConfiguration.setVisibleOnContextMenu(new TrueIfApplicable (fMenuItem));
      }

      lActionConfiguration.setVisibleOnContextMenu(fMenuItem.createVisibleOnContextMenuCondition());
    }
  }

  /**
   * Accepts only when every selected entry is applicable to the item; with an empty selection the
   * item is asked about a null entry instead. Example: selecting a.m and b.txt for an item that
   * applies only to a.m yields false.
   */
  public static class TrueIfApplicable implements Predicate <ActionInput> {

    private final MenuItem fMenuItem;

    TrueIfApplicable(MenuItem aMenuItem) {
      fMenuItem = aMenuItem;
    }

    @Override
    public boolean accept (ActionInput aActionInput) {

      List<FileSystemEntry> lSelection = aActionInput.getSelection();
      if (lSelection.isEmpty()) {

        return fMenuItem.isApplicable(null);
      }

      for (FileSystemEntry lEntry : lSelection) {
        if (! fMenuItem.isApplicable(lEntry)) {
          return false;
        }
      }

      return true;
    }
  }

  /**
   * Constant predicate; configureActions checks for this type to tell an unconditional enabled
   * state from others.
   */
  public static class AlwaysTrue implements Predicate <ActionInput> {

    @Override
    public boolean accept (ActionInput aActionInput) {
      return true;
    }
  }
}
