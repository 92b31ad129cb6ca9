package com.mathworks.mde.cmdwin;

import javax.swing.Icon;

/**
 * <p>Represents a prompt for determining what is in the current prompt. The
 * current prompts are:<ul>
 * <li> {@link #MORE_PROMPT} A prompt indicating to the user that they need to hit
 * a key to continue
 * <li> {@link #PAUSE_PROMPT} A prompt used while paused
 * <li> {@link #DEFAULT_PROMPT}  The command line prompt ">> "
 * <li> {@link #EDU_PROMPT}  The command line prompt "EDU>> "
 * <li> {@link #KEYBOARD_PROMPT}  The keyboard prompt "K>> "
 * <li> {@link #INPUT_PROMPT}  An prompt for command like input     
 * <li> {@link #TYPEAHEAD_PROMPT}  A prompt for command typeahead processing 
 * <li> {@link #NULL_PROMPT}  A prompt which is of no length
 * <li> {@link #INCOMPLETE_BLOCK_PROMPT} Used for prompting for more input
 * when you have entered an incomplete block of code.
 * </ul></p>
 */

public class Prompt {
    /**
     * Matched by identity in isCommandPrompt, so each prompt must stay a single shared instance.
     */
    static final Prompt DEFAULT_PROMPT = new Prompt(">> ");
    static final Prompt KEYBOARD_PROMPT = new Prompt("K>> ");
    static final Prompt EDU_PROMPT = new Prompt("EDU>> ");

    /**
     * These four have no text and no icon, so each holds the empty string and has length 0. They
     * differ only by identity.
     */
    static final Prompt INCOMPLETE_BLOCK_PROMPT = new Prompt(null);
    static final Prompt INPUT_PROMPT = new Prompt(null);
    static final Prompt NULL_PROMPT = new Prompt(null);
    static final Prompt PAUSE_PROMPT = new Prompt(null);
    static final Prompt TYPEAHEAD_PROMPT = new Prompt("\n");
    static final Prompt MORE_PROMPT = new Prompt("--more--");

    private final String fPromptStr;
    private final Icon fIcon;

    private Prompt(final String text) {
        this(text,null);
    }
    
    private Prompt(final String text, final Icon icon) {
        String thisText = text;
        // Null text without an icon becomes the empty string, so length() is 0 and toString() is
        // never null. Null text with an icon becomes three spaces, which reserves three columns
        // for the icon.
        if (thisText == null && icon == null) {
            thisText = new String();
        }
        else if (text == null) {
            thisText = new String("   ");
        }
        fPromptStr = thisText;
        fIcon = icon;
    }

    /**
     * Get all of the prompt strings supported.  See class header for all possible prompts.
     * @return prompt strings
     */
    public static String[] getAllPromptStrings() {
        // Only these three base prompts are stripped by stripPrompts. Their order here is also the
        // order in which each line's prefix is tried.
        return new String[] { DEFAULT_PROMPT.toString(),  KEYBOARD_PROMPT.toString(), 
                              EDU_PROMPT.toString() };
    }

    /**
     * Given a flag indicating whether the application is in EDU mode or not, return
     * the appropriate Prompt object instance.  This method should be used by all callers
     * which want to get the base prompt object (for instance, getting the prompt
     * length, retrieving the prompt object instance of a particular region, etc).
     *  
     * @param eduMode flag indicating edu mode or not
     * @return Prompt instance
     */
    public static Prompt getBasePrompt(final boolean eduMode) {
        final Prompt result;
        if (eduMode) {
            result = EDU_PROMPT;
        }
        else {
            result = DEFAULT_PROMPT;
        }
        return result;
    }

    /**
     * Utility to help indicate whether the prompt object instance passed in is one of the
     * known prompts that counts as a "command window containing a command".  Examples of
     * command prompt regions are the "Default >>" and "EDU>>" prompts as well as various
     * "continuation" prompts, all of which we don't care which exact instance is passed in.
     * @param promptInstance A prompt object instance
     * @return true if the prompt instance passed in is one of the types which counts as a
     * "command window containing a command"
     */
    static boolean isCommandPrompt(final Prompt promptInstance) {
        final boolean result;
        // Compares by identity, not by text. INPUT_PROMPT counts, but NULL_PROMPT and PAUSE_PROMPT
        // do not, although all three hold the empty string.
        if (promptInstance == DEFAULT_PROMPT ||
            promptInstance == EDU_PROMPT ||
            promptInstance == INPUT_PROMPT ||
            promptInstance == KEYBOARD_PROMPT ||
            promptInstance == INCOMPLETE_BLOCK_PROMPT) {
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Returns the number of chars in the prompt string.  ({@link #DEFAULT_PROMPT} = 3).
     * @return the length of the string in this prompt.
     */
    public int length() {
        return fPromptStr.length();
    }

    /**
     * Utility to strip out all of the prompts from a string.
     * @param string the string to delete the prompts from
     * @return a new string with all of the prompts deleted
     */
    public static String stripPrompts(final String string) {
        if (string == null) {
            return null;
        }
        final String[] promptStrings = Prompt.getAllPromptStrings();
        // Stops looking after the first prompt found. A prompt anywhere in the string, not only at
        // a line start, sends it to the line-by-line path.
        int idx = -1;
        for (int i = 0; i < promptStrings.length; i++) {
            if (idx == -1) {
                idx = string.indexOf(promptStrings[i]);
            }
        }
        if (idx == -1) { // short-circuit if no prompts present
            return string;
        }
        
        String newString = "";

        // Each line may either
        // have the default prompt at the front of it or not, so
        // loop through all of the lines and remove the individual prompts.
        String[] lines = string.split("\r\n|\r|\n", -1);
        boolean multiLine = false;

        String hold = "";
        if (string.indexOf("\n") != -1 || string.indexOf("\r") != -1) {
            multiLine = true;
        }
        
        for (int k = 0; k < lines.length; k++) {
            String str = lines[k];
            
            // At most one prompt is removed, and only from the start of the line: ">> >> x"
            // becomes ">> x".
            for (int i = 0; i < promptStrings.length; i++) {
                if (str.startsWith(promptStrings[i])) {
                    str = str.substring(promptStrings[i].length());
                    break;
                }
            }
            newString += str;

            // Every line break comes out as "\n", blank lines included: ">> a\r\n\n>> b" becomes
            // "a\n\nb". An input that ends with a break has an empty last line, so it keeps it.
            if (multiLine) {
                if (k < lines.length - 1) {
                    newString += "\n";
                }
            }
        }

        return newString;
    }
    
    /**
     * Returns a string representation of this object
     */
    public String toString() {
        return fPromptStr;
    }

    /**
     * Returns the icon used at the start of this prompt
     */
    public Icon toIcon() {
        return fIcon;
    }
}
