package com.mathworks.toolbox.compiler.model;

/**
 * This class maintains the help text to be displayed as part of the project.
 */
public class HelpText
{
    private String fName = "";
    private String args = "";
    /**
     * Rebuilt in full by updateString after every change. getText returns a new string each time.
     */
    private StringBuilder default_String;

    private String usage_line;
    private String options_line;
    private String version_line;
    private String help_line;
    private String example = "";
    private String description = "";

    public HelpText(){
        usage_line = " -?\n Usage:\n\t ";
        options_line = " [Options] ";

        version_line = "\n Options:\n \t -v        shows version information of ";
        help_line = "\n \t -h|?|help   print this message \n";
        default_String = new StringBuilder("");
        updateString();
    }

    /**
     * For example, fName "foo" and args "x" give "foo -?\n Usage:\n\t foo [Options] x", then the
     * options lines naming foo. The description and example sections are added only when they are
     * non-empty.
     */
    private void updateString()
    {
        default_String.setLength(0);
        default_String.append(fName);
        default_String.append(usage_line);
        default_String.append(fName);
        default_String.append(options_line);
        default_String.append(args);
        default_String.append(version_line);
        default_String.append(fName);
        default_String.append(help_line);

        if(!description.equals("")){
            default_String.append(" "+"Description: \n \t "+description + "\n");
        }
        if(!example.equals("")){
            default_String.append(" "+"Example:\n \t "+example + "\n");
        }


        
    }

    /**
     * fName appears three times in the text: before the usage line, in the usage line and in the
     * version line.
     */
    public void updateFunctionSignature(String fName, String args)
    {
        this.fName = fName;
        this.args = args;
        updateString();
    }

    /**
     * @return returns the default help text as a string
     */
    public String getText()
    {
        return default_String.toString();
    }
    
    /**
     * @param example the example to set
     */
    public void updateExample(String example) {
        this.example = example;
        updateString();
    }

    /**
     * @param description the description to set
     */
    public void updateDescription(String description) {
        this.description = description;
        updateString();
    }

    /**
     * Resets the default string so that it does not recognize the function name and arguments
     */
    public void resetDefaultString(){
        fName = "";
        args = "";
        example = "";
        description = "";
        updateString();
    }

}
