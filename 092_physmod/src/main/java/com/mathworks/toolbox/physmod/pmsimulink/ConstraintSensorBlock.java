/*
 * Holds the dialog data for a constraint sensor block and opens ConstraintSensorBlockBPP as its
 * parameter panel, creating the panel only when none exists yet. The constructor, create and
 * pushDataToBlock pass straight through to BlockDialogData.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class ConstraintSensorBlock extends BlockDialogData {

  public ConstraintSensorBlock(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values) {

    super(handle, name, group, description, variableNames, values);
  }

  public void createDialog() {
    // Reopening the dialog reuses the existing panel instead of building another.
    if (getParamDialog() == null){
      createParamDialog(new ConstraintSensorBlockBPP(this));
    }
  }

  public static BlockDialogData create(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values)
  {
    return new ConstraintSensorBlock(handle, name, group, description,
                          variableNames, values);
  }

  public synchronized void pushDataToBlock() {
    super.pushDataToBlock();
  }
}
