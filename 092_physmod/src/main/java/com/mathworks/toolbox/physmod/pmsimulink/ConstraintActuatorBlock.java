/*
 * Holds the dialog data for a constraint actuator block and records which driver class it
 * actuates, a name that ConstraintActuatorBlockBPP uses to choose which units choices to build and
 * save. createDialog builds that panel at most once, and pushDataToBlock adds nothing to the base
 * behaviour.
 */
package com.mathworks.toolbox.physmod.pmsimulink;

public class ConstraintActuatorBlock extends BlockDialogData {
	
  /**
   * Starts empty, so the panel takes its position/velocity/acceleration branch until a driver name
   * is set.
   */
  private String fDriverClassName ="";

  public ConstraintActuatorBlock(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values) {

    super(handle, name, group, description, variableNames, values);
  }

  public void createDialog() {
    if (getParamDialog() == null){
      createParamDialog(new ConstraintActuatorBlockBPP(this));
    }
  }

  public static BlockDialogData create(double handle,
                          String name,
                          String group,
                          String description,
                          String[] variableNames,
                          String[] values)
  {
    return new ConstraintActuatorBlock(handle, name, group, description,
                          variableNames, values);
  }

  public void setDriverClassName(String driverClass){
	  fDriverClassName = driverClass;
  }
  
  public String getDriverClassName(){
	  return fDriverClassName;
  }
  
  public synchronized void pushDataToBlock() {
    super.pushDataToBlock();
  }
}
