package com.mathworks.toolbox.javabuilder;

/**
 * Specifies options for starting the MATLAB Runtime.
 * 
 * The <code>MWMCROption</code> class provides a reference to the options to
 * use with the MATLAB Runtime.
 */
public abstract class MWMCROption {
    /**
     * The option <code>-nojvm</code>, specifies that the application will not be
     * using a JVM.
     */
    public static final MWMCROption NOJVM = new MWMCROption() {
        // Each call returns a new array, so callers can change it without affecting the option.
        public String[] toStringArray() {
            return new String[]{"-nojvm"};
        }
    };
	
    /**
     * The option <code>-nodisplay</code>, suppresses the display of MATLAB Figure windows.
     */
    public static final MWMCROption NODISPLAY = new MWMCROption() {
            public String[] toStringArray() {
                return new String[]{"-nodisplay"};
            }
    };

    /**
     * The option <code>-logfile &lt;fName&gt;</code>, specifies that the application will direct
     * MATLAB standard output to the given file. The environment variable
     * <code>MW_LOGFILE</code>, when set, takes precedence over <code>fName</code>.
     */
    public static MWMCROption logFile(final String fName) { 
    	// MW_LOGFILE is read each time toStringArray runs, not when logFile is called. When the
    	// variable is set, it replaces fName.
    	return new MWMCROption() {
            public String[] toStringArray() {
                String envLogfile = System.getenv("MW_LOGFILE");
                if (envLogfile != null) {
                    return new String[]{"-logfile", envLogfile};
                }
                else {
                    // fName is passed on as given, even when it is null.
                    return new String[]{"-logfile", fName};
                }
            }
        };
    }
    
    /**
     * The option <code>-outproc</code>, specifies that the application will run the MATLAB Runtime 
     * code inside a new process.
     */
    public static final MWMCROption OUTPROC = new MWMCROption() {
        public String[] toStringArray() {
            return new String[]{"-outproc"};
        }
    };
    
    /**
     * The option <code>-extrajarfiles &lt;fName&gt;</code>, specifies that the file should be added to the
     * java class path.
     */
    public static MWMCROption extraJARFiles(final String fName) {
        // Every call creates a new option. Since equals is identity, two options built from the
        // same file are never equal.
        return new MWMCROption() {
            public String[] toStringArray() {
                return new String[]{"-extrajarfiles", fName};
            }
        };
    }
    
    /**
     * Returns the command-line arguments for this option.
     */
    public abstract String[] toStringArray();
}
