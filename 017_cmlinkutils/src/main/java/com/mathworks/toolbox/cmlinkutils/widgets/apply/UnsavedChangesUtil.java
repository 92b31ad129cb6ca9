/*
 * Asks the user, through a warning dialog with OK and Cancel, whether to discard pending changes
 * and close.
 */
package com.mathworks.toolbox.cmlinkutils.widgets.apply;

import com.google.common.collect.ImmutableMap;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.Component;
import java.util.Map;

public class UnsavedChangesUtil
{
  public static boolean doesUserWantToCloseWithChanges(Component context)
  {
    // Each button label maps to the answer the dialog returns: OK gives true (close) and Cancel
    // gives false. ImmutableMap keeps this insertion order.
    Map<String, Boolean> buttons = ImmutableMap.<String, Boolean>of(
      CompUtilWidgetResources.getString("ok"), true,
      CompUtilWidgetResources.getString("cancel"), false);
    return HTMLMessageDialog.showDialog(
      CompUtilWidgetResources.getString("apply.discardChanges.title"),
      CompUtilWidgetResources.getString("apply.discardChanges.question"),
      HTMLMessageDialog.Type.WARNING, buttons, false, context);
  }
}
