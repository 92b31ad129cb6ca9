/*
 * Writes the diff-report summary for a shortcut (entry point) change. generateReport looks up a
 * message by change type and fills it with the active shortcut's name and location. For a CHANGED
 * entry it then appends an indented block listing the fields that differ between the before and
 * after shortcuts, worked out by getChange and addChangeToReport. The class is package-private,
 * and ShortcutNodeSummaryGenerator in the same package calls it.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.shortcut;

import com.mathworks.toolbox.cmlinkutils.string.Padder;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.toolstrip.entrypoint.EntryPointExecutionViewGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.managers.EntryPointManagerBase;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.shortcut.changetypes.ShortcutChange;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

class ShortcutChangeSummaryGenerator implements ProjectChangeSummaryGenerator<Unique> {
   @Override
   public boolean canHandle(ProjectChange projectChange) {
      return projectChange instanceof ShortcutChange;
   }

   @Override
   public String generateReport(ProjectChange projectChange, PathEntry<Unique> pathEntry) {
      // The key is the prefix plus the change type's string form; for example, CHANGED gives
      // "...diffTree.shortcuts.CHANGED".
      String relativeName = "view.references.snapshot.compare.diffTree.shortcuts." + projectChange.getChangeType();

      StringBuilder report = new StringBuilder();

      ShortcutChange shortcutChange = (ShortcutChange) projectChange;
      EntryPoint entryPoint = shortcutChange.getActiveShortcut();

      // The message takes two arguments: the shortcut name and its location from getFileLocation.
      report.append(SlProjectResources.getString(relativeName, entryPoint.getName(), getFileLocation(shortcutChange)));

      // Field differences are listed only for CHANGED entries, padded on the left with two spaces
      // so they sit under the main line.
      if (shortcutChange.getChangeType() == ChangeType.CHANGED) {
         report.append(Padder.padLeft(getChange(shortcutChange), "  "));
      }
      // Every summary ends with a newline, whatever the change type.
      report.append("\n");

      return report.toString();
   }

   /**
    * Shows the project-relative path with a "$/" prefix. If getPath throws ProjectException, it
    * falls back to the active shortcut's absolute file path, which has no prefix.
    */
   private String getFileLocation(ShortcutChange shortcutChange) {
      try {
         return "$/" + shortcutChange.getPath();
      } catch (ProjectException e) {
         // Fall back to the absolute file path.
         return shortcutChange.getActiveShortcut().getFile().getAbsolutePath();
      }
   }

   /**
    * Checks name, group display name and type display string in that order, then the icon. Values
    * that did not change add nothing, so a CHANGED shortcut with identical fields yields an empty
    * string. No separator is placed between the appended messages; only the icon note is preceded
    * by a newline.
    */
   private static String getChange(ShortcutChange change) {
      StringBuilder report = new StringBuilder();
      EntryPoint before = change.getBefore();
      EntryPoint after = change.getAfter();

      addChangeToReport(report, "view.references.snapshot.compare.diffTree.shortcuts.name", before.getName(), after.getName());
      addChangeToReport(report, "view.references.snapshot.compare.diffTree.shortcuts.group", EntryPointExecutionViewGenerator.getGroupDisplayName(before), EntryPointExecutionViewGenerator.getGroupDisplayName(after));
      addChangeToReport(report, "view.references.snapshot.compare.diffTree.shortcuts.type", before.getType().getDisplayString(), after.getType().getDisplayString());

      // Two icons count as the same when their encoded forms match. A changed icon is reported as
      // a fixed message, without before or after values.
      if (!EntryPointManagerBase.encode(before.getIcon()).equals(EntryPointManagerBase.encode(after.getIcon()))) {
         report.append("\n").append(SlProjectResources.getString("view.references.snapshot.compare.diffTree.shortcuts.icon"));
      }

      return report.toString();
   }

   /**
    * Appends the before/after message only when the two strings differ; for example, names "Run"
    * and "Run" add nothing, while "Run" and "Build" add the formatted name message.
    */
   private static void addChangeToReport(StringBuilder report, String resourceKey, String before, String after) {
      if (before.equals(after)) {
         return;
      }

      report.append(SlProjectResources.getString(resourceKey, before, after));
   }
}
