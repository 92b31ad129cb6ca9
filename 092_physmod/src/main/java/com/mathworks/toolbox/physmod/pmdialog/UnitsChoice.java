package com.mathworks.toolbox.physmod.pmdialog;

import com.mathworks.mwt.MWChoice;

/**
 * A component which allows the user to select a standard unit
 * value for particular data type. The data type is selectable
 * from a predefined set. Typical usage is as a support for the 
 * parameter dialog.
 */

public class UnitsChoice extends MWChoice {
    
    // Unit categories and the units supported for each.
    /** Constant representing no specific units */
    public static final int MISC         = 0;
    /** Constant representing the units category  mass */
    public static final int MASS         = 1;
    /** Constant representing the units category  time */
    public static final int TIME         = 2;
    /** Constant representing the units category  length */
    public static final int LENGTH       = 3;
    /** Constant representing the units category  velocity */
    public static final int VELOCITY     = 4;
    /** Constant representing the units category  acceleration */
    public static final int ACCELERATION = 5;
    /** Constant representing the units category  force */
    public static final int FORCE        = 6;
    /** Constant representing the units category  angle */
    public static final int ANGLE_LENGTH = 7;
    /** Constant representing the units category  angular velocity */
    public static final int ANGLE_VELOCITY     = 8;
    /** Constant representing the units category  angular acceleration */
    public static final int ANGLE_ACCELERATION = 9;
    /** Constant representing the units category  torque */
    public static final int TORQUE       = 10;
    /** Constant representing the units category  inertia */
    public static final int INERTIA      = 11;

    /** Specific units for the Mass metric */
    public static final String[] MASS_UNITS = { "kg", "g", "mg", 
                                                "slug", "lbm" };
    /** Specific units for the Time metric */
    public static final String[] TIME_UNITS = { "hr", "min", "sec"};
    /** Specific units for the Length metric */
    public static final String[] LENGTH_UNITS = { "km", "m", "cm", "mm", 
                                                  "mi", "ft", "in" };
    /** Specific units for the Angle metric */
    public static final String[] ANGLE_LENGTH_UNITS = { "deg", "rad" };
    /** Specific units for the Moment of Inertia metric */
    public static final String[] INERTIA_UNITS = {"kg*m^2", "g*cm^2", "slug*ft^2", 
                                          "slug*in^2", "lbm*ft^2", "lbm*in^2"};
    /** Specific units for the Force metric */
    public static final String[] FORCE_UNITS = { "N", "lb" };
    /** Specific units for the torque metric */
    public static final String[] TORQUE_UNITS = { "N-m", "ft-lb" };

    /** Specific units for the velocity, a combination of LENGTH_UNITS. */
    public static final String[] VELOCITY_UNITS = 
                     new String[UnitsChoice.LENGTH_UNITS.length];

    /** Specific units for the angular velocity, a combination of ANGLE_LENGTH_UNITS. */
    public static final String[] ANGLE_VELOCITY_UNITS = 
                     new String[UnitsChoice.ANGLE_LENGTH_UNITS.length];

    
    /** Specific units for the acceleration, a combination of LENGTH_UNITS. */
    public static final String[] ACCELERATION_UNITS =
                     new String[UnitsChoice.LENGTH_UNITS.length];

    /** Specific units for the angular acceleration, a combination of ANGLE_LENGTH_UNITS. */
    public static final String[] ANGLE_ACCELERATION_UNITS =
                     new String[UnitsChoice.ANGLE_LENGTH_UNITS.length];

    // The DEFAULT units are the first element of each of the above lists.
    
    static {
        // Fill the velocity and acceleration units from the length units.
        for (int i = 0; i < LENGTH_UNITS.length; i++) {
          // Derived arrays are sized from their source arrays, so the entries stay index-aligned.
          // For example, LENGTH_UNITS[1] "m" gives "m/s" and "m/s^2".
          VELOCITY_UNITS[i] = new String(LENGTH_UNITS[i] + "/s");
          ACCELERATION_UNITS[i] = new String(LENGTH_UNITS[i] + "/s^2");
        }

        // Fill the angular velocity and acceleration units from the angle units.
        for (int i = 0; i < ANGLE_LENGTH_UNITS.length; i++) {
          // For example, "deg" gives "deg/s" and "deg/s^2".
          ANGLE_VELOCITY_UNITS[i] = new String(ANGLE_LENGTH_UNITS[i] + "/s");
          ANGLE_ACCELERATION_UNITS[i] = new String(ANGLE_LENGTH_UNITS[i] + "/s^2");
        }
    }
    
    /** What items are allowed in this particular Choice */
    private int fStyle = MISC;

    
    /** Construct a new UnitsChoice of a specified Type */
    public UnitsChoice(int metric) {
        super();
        // setStyle clears the list first, so it holds only the units of this category.
        setStyle(metric);
    }
    
    
    /** Construct a new UnitsChoice of a specified Type */
    public UnitsChoice(int metric, String pickedUnits) {
        super();
        setStyle(metric);
        // Selects after the list is filled; the string goes through the superscript conversion in
        // select.
        select(pickedUnits);
    }
    
    
    /** Construct a new UnitsChoice by supplying a list */
    public UnitsChoice(String[] list) {
        super();

        setStyle(MISC);

        for (int i = 0; i < list.length; i++)
          addItem(list[i]);
    }
    
    
    /** Returns the style of the units choice element */
    public int getStyle() { 
        return fStyle; 
    }
    
    
    /** Display the appropriate units */
    public void select(String units) {

      // Rewrites a unicode superscript two as "^2" so the string matches the list entries, then
      // selects it. For example, "kg*m²" becomes "kg*m^2". A superscript at index 0 is left as it
      // is.
      String superUnits;
      int superLoc;

      // Replace a unicode superscript two with "^2".
      superLoc = units.indexOf('\u00b2');

      if ( superLoc > 0 ) {

        superUnits = units.substring(0,superLoc) + "^2";

        if ( superLoc+1 < units.length() )
          superUnits = superUnits + units.substring(superLoc+1);
        units = superUnits;

      }

      super.select(units);

    }
    
  /**
   * Returns the selected units with a unicode superscript two written as "^2".
   */
    public String getSelectedItemWithoutUnicode() {

      // "???" stands in when nothing is selected and is returned as it is.
      String units = super.getSelectedItem();

      String superUnits;
      int superLoc;

      // Nothing selected yet.
      if (units == null)
        units = "???";

      superLoc = units.indexOf('\u00b2',0);

      // For example, "m/s²" becomes "m/s^2"; a superscript at index 0 is not converted.
      if ( superLoc > 0 ) {
        superUnits = units.substring(0,superLoc) + "^2";

        if ( superLoc+1 < units.length() )
          superUnits = superUnits + units.substring(superLoc+1);

        units = superUnits;
      }

      return(units);
    }

    /**
    * Changes the style of the units choice element
    */
    public void setStyle( int type) {
        // The style is stored and the list cleared before filling. A code without a case,
        // including MISC, leaves the list empty and the name unchanged.
        fStyle = type;
        removeAll();
        switch (type) {
            case MASS: 
                setName("Label.Mass");
                for (int i = 0; i < MASS_UNITS.length; i++)
                    addItem(MASS_UNITS[i]); 
                break;
            case TIME: 
                setName("Label.Time");
                for (int i = 0; i < TIME_UNITS.length; i++)
                    addItem(TIME_UNITS[i]); 
                break;
            case LENGTH: 
                setName("Label.Time");
                for (int i = 0; i < LENGTH_UNITS.length; i++)
                    addItem(LENGTH_UNITS[i]); 
                break;
            case VELOCITY: 
                setName("Label.Velo");
                for (int i = 0; i < VELOCITY_UNITS.length; i++)
                    addItem(VELOCITY_UNITS[i]); 
                break;
            case ACCELERATION:
                setName("Label.Accel");
                for (int i = 0; i < ACCELERATION_UNITS.length; i++)
                    addItem(ACCELERATION_UNITS[i]); 
                break;
            case FORCE: 
                setName("Label.Force");
                for (int i = 0; i < FORCE_UNITS.length; i++)
                    addItem(FORCE_UNITS[i]); 
                break;
            case ANGLE_LENGTH: 
                setName("Label.Angel");
                for (int i = 0; i < ANGLE_LENGTH_UNITS.length; i++)
                    addItem(ANGLE_LENGTH_UNITS[i]); 
                break;
            case ANGLE_VELOCITY: 
                // Builds the same strings as ANGLE_VELOCITY_UNITS directly from
                // ANGLE_LENGTH_UNITS.
                setName("Label.AngleVelo");
                for (int i = 0; i < ANGLE_LENGTH_UNITS.length; i++)
                    addItem(ANGLE_LENGTH_UNITS[i] + "/s"); 
                break;
            case ANGLE_ACCELERATION: 
                setName("Label.AngleAccel");
                for (int i = 0; i < ANGLE_LENGTH_UNITS.length; i++)
                    addItem(ANGLE_LENGTH_UNITS[i] + "/s^2"); 
                break;
            case TORQUE: 
                setName("Label.Torque");
                for (int i = 0; i < TORQUE_UNITS.length; i++)
                    addItem(TORQUE_UNITS[i]);
                break;
            case INERTIA:
                setName("Label.Inertia");
                for (int i = 0; i < INERTIA_UNITS.length; i++)
                addItem(INERTIA_UNITS[i]);
                break;
        }
    }
}
