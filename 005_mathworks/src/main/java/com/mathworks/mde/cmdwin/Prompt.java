package com.mathworks.mde.cmdwin;

import javax.swing.Icon;

/** 
 * <b>Prompt</b> is a class used for maintaining information about Command Window
 * prompts.  A prompt consists of both a string and an associated icon. <p>
 * 
 * MATLAB has the following known prompts:
 * 
 * <ul>
 *   <li>&gt;&gt; : This is the default prompt for the Command Window.
 *   <li>K&gt;&gt; : The keyboard prompt string &quot;K&gt;&gt; &quot;
 *   <li>EDU&gt;&gt; : The base prompt &quot;EDU&gt;&gt; &quot; used in education mode.
 * </ul><p>
 */

public class Prompt {
	
	/**
	 * Order in getAllPromptStrings matters: stripPrompts removes the first one that matches.
	 */
	static final Prompt DEFAULT_PROMPT = new Prompt(">> ");
    static final Prompt KEYBOARD_PROMPT = new Prompt("K>> ");
    static final Prompt EDU_PROMPT = new Prompt("EDU>> ");
    
    // We need a null prompt so that when we turn off the prompt in 
    // the cmd or std. IO mode, we are setting the actual Prompt object,
    // and not just the string.
    static final Prompt NULL_PROMPT = new Prompt(null);
    
    // Special cases - These are for other things we want to treat as prompts
    // to not "see"
    static final Prompt TYPEAHEAD_PROMPT = new Prompt("\n");

    private final String fPromptStr;
    private final Icon fIcon;
    
    private Prompt(String ps) { this(ps, null); }

    /**
     * fPromptStr is never null. With no string and no icon it is empty, so NULL_PROMPT.length() is
     * 0. With only an icon it is three spaces, so length() is 3.
     */
    private Prompt(String ps, Icon ic) {
        if (ps == null && ic == null)
            ps = new String("");
        else if (ps == null)
            ps = new String("   ");

        fPromptStr = ps;
        fIcon = ic;
    }

    public String toString() { return fPromptStr; }

    public Icon toIcon() { return fIcon; }

    public int length() { return fPromptStr.length(); }
    
    public static String[] getAllPromptStrings() {
    	return new String[] {
		    DEFAULT_PROMPT.toString(), // >> 
		    KEYBOARD_PROMPT.toString(), // K>>
		    EDU_PROMPT.toString() // EDU>>
		};
    }
    
    /**
     * The base prompt in MATLAB is either the default, ">> ", or "EDU>> ",
     * if educational mode has been entered. Therefore, this is a public method
     * that callers outside of CmdWin should use.
     */
    public static Prompt getBasePrompt(boolean eduMode) {
    	return eduMode ? EDU_PROMPT : DEFAULT_PROMPT;
    }
    
    /**
     * Strips out all instances of prompts at the begining of lines in the
     * String s;
     */
    public static String stripPrompts(String s) {
    	if (s == null) return null;
    	
    	String[] prompts = getAllPromptStrings();
    	
    	// Search out the first prompt in the string. If we don't find 
    	// any prompt, just return the string s.
    	int i = -1;
    	for (int j=0; j < prompts.length; j++) {
    		// This only detects whether any prompt occurs anywhere in s, even mid-line; i is not
    		// used as a position.
    		if (i == -1) i = s.indexOf(prompts[j]);
    	}
    	if (i == -1) return s;
    	
        String s2 = ""; // Return string
    	// Strip out the prompts from the begining of each token delimited
    	// by linefeed characters.	
        String[] lines = s.split("\r\n|\r|\n", -1);
        String tok = "";
        boolean endWithCR = s.indexOf("\n") != -1 || s.indexOf("\r") != -1;
        for (int k = 0; k < lines.length; k++) {
            tok = lines[k];

            for (int j=0; j < prompts.length; j++) {
                // At most one prompt is removed per line, so ">> >> x" becomes ">> x".
                if (tok.startsWith(prompts[j])) {
                    tok = tok.substring(prompts[j].length());
                    break;
                }
            }
            s2 += tok;
            if (endWithCR && k < lines.length - 1) {
            	// Append an "\n" if we have more lines to process; a string that
            	// ends with a newline character yields an empty last line, so the
            	// trailing newline is kept as well
            	s2 += "\n";
            }
        }
        return s2;
    }
}
