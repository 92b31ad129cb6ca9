/*
 * An eagerly created singleton that holds one Color for the compensator rows of the parameter
 * table. The constructor reads three integer components from the SISOTOOLGUITask resource bundle
 * for the default locale. A missing key, a non-numeric value or a component outside 0 to 255 makes
 * class initialization fail.
 */
package com.mathworks.toolbox.sloptim.SISOTOOLGUI;

import java.awt.Color;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implementation of a singleton class for providing colors to the rows in the parameter table.
 * Primarily used to color the compensator rows
 */
public class CompensatorRowColor 
{
	private static CompensatorRowColor instance = new CompensatorRowColor(); 
	private Color RowColor;



	private CompensatorRowColor()
	{
      ResourceBundle resources = ResourceBundle.getBundle("com.mathworks.toolbox.sloptim.resources.SISOTOOLGUITask", Locale.getDefault());
	   String[] colors = new String[3];
	   
		  colors[0] = resources.getString("tunedparameters.compensatorrowcolor.red");
        colors[1] = resources.getString("tunedparameters.compensatorrowcolor.blue");
        colors[2] = resources.getString("tunedparameters.compensatorrowcolor.green");
        
        // The three resource values are passed in array order as the red, green and blue arguments
        // of Color.
        RowColor = new Color(Integer.parseInt(colors[0]),Integer.parseInt(colors[1]),Integer.parseInt(colors[2]));

	}
	
  public synchronized static CompensatorRowColor getInstance()
  {
     return(instance);
  }
  
  public Color getColor()
  {
	  return(RowColor);
  }
  
  public Object clone() throws CloneNotSupportedException {  
     throw new CloneNotSupportedException();   
  }

}
