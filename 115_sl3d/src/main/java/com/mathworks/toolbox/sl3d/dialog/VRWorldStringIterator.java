package com.mathworks.toolbox.sl3d.dialog;

/**
 * <p>An iterator to take apart "#"-separated world strings.  Each item begins
 * with an entity character, followed by its "#"-terminated substrings.</p>
 */
public class VRWorldStringIterator
{
    /**
     * Each item opens with one of these characters, and an item's children follow until a lone
     * TERMINAL_CHAR.
     */
    public final static char ENTITY_ROOT= 'R';
    public final static char ENTITY_NODE_SET= 'S';
    public final static char ENTITY_NODE= 'N';
    public final static char ENTITY_FIELD= 'F';
    public final static char ENTITY_EXPOSED_FIELD= 'E';
    public final static char ENTITY_EVENT_IN= 'I';
    public final static char ENTITY_EVENT_OUT= 'O';
    public final static char ENTITY_REF= 'U';
    public final static char ENTITY_ROUTE= 'T';
    public final static char ENTITY_PROTO= 'P';
    public final static char ENTITY_EXPROTO= 'X';
    public final static char ENTITY_FIELD_DEFAULT_VALUE= 'D';
    public final static char ENTITY_FIELD_NON_DEFAULT_VALUE= 'C';
    public final static char ERROR_MESSAGE= 'M'; //message string
    /**
     * Access value indicating this field is a sink. 
     */
    final static char FIELD_SINK = '1';
    /**
     * Access value indicating this is a source field.
     */
    final static char FIELD_SRC = '2';
    /**
     * Access value indicating that this is a source/sink field.
     */
    final static char FIELD_SINKSRC = '3';
    /**
     * Access value indicating that this is a source/sink field with a world coordinates version.
     */
    final static char FIELD_SINKSRC_SUPPORT_WORLD_COORDS = '4';
    /**
     * Access value indicating that this field is not accessible.
     */
    final static char FIELD_INACCESSIBLE = '0';
    /**
     * Appended to both the field name and the reference of the source-side twin, for example
     * "Box.translation_abs".
     */
    final static String WORLD_COORDS_SUFFIX = "_abs";

    /**
     * This character ends substrings and child lists alike, so names split at it.
     */
    public final static char TERMINAL_CHAR= '#';

    protected String worldString;
    protected int offset;

    /** Constructs a VRWorldStringIterator from the supplied world string.*/
    public VRWorldStringIterator(String field) { worldString= new String(field);  offset = 0;  }

    /**
     * Parsing starts at off instead of at the beginning.
     */
    public VRWorldStringIterator(String field, int off) { worldString= new String(field); offset= off; }

    /** Returns the substring up to the next terminal character, or an empty string if there is none.*/
    public String getString() {
        // For example, "Box#Transform#" at offset 0 returns "Box" and moves to offset 4. With no
        // '#', the offset stays put.
        int end = worldString.indexOf(TERMINAL_CHAR, offset);
        if (end == -1) return "";

        String result = worldString.substring(offset, end);
        offset = end + 1;

        return result;
    }

    /**
     * After this, stringProcessed() is true.
     */
    public String getWholeString() {
        String result = worldString.substring(offset, worldString.length());
        offset = worldString.length();
        return result;
    }

    /** Returns true if the whole string has been processed; otherwise returns false.*/
    public boolean stringProcessed() {
        if (offset >= worldString.length()) return true;
        return false;
    }

    /**Scans over the string and the terminating "#" character.
     Returns this VRWorldStringIterator. */
    public VRWorldStringIterator skipString() {
        offset = worldString.indexOf(TERMINAL_CHAR, offset) + 1;
        return this;
    }

    /**
     * Returns the access descriptor string for the given entity character.
     */
    public static String getAccessString(char access) {
        // Any other character falls back to "field".
        String eventOrFieldString;
        switch (access) {
            case VRWorldStringIterator.ENTITY_EXPOSED_FIELD: eventOrFieldString= "exposedField";  break;
            case VRWorldStringIterator.ENTITY_FIELD: eventOrFieldString= "field";  break;
            case VRWorldStringIterator.ENTITY_EVENT_IN: eventOrFieldString= "eventIn";  break;
            case VRWorldStringIterator.ENTITY_EVENT_OUT: eventOrFieldString= "eventOut";  break;
            default: eventOrFieldString= "field";
        }
        return eventOrFieldString;
    }

    public int getOffset() { return offset; }

    /** Skips over a character in the worldString.*/
    public void skipChar() { offset++; }

    /** Returns True if the current character is the terminal character and False if it is not.*/
    public boolean isTerminal() { return worldString.charAt(offset) == TERMINAL_CHAR; }

    /**Returns the entity id at the current position and advances past it.*/
    public char getEntity() { return worldString.charAt(offset++); }

    /**
     * Assumes isSource is whether or not coming from source (otherwise
     * it assumes coming from sink).  Returns true if accessToken indicates
     * a field accessible on the appropriate side, false otherwise.
     */
    public boolean getCheckable(boolean isSource, char accessToken) {
        // A sink is checkable only on the sink side and a source only on the source side; tokens
        // '3' and '4' are checkable on both sides. Unknown tokens give false.
        boolean suppliesFields= false;
        switch (accessToken) {
            case FIELD_SINK: if (!isSource) suppliesFields= true; break;
            case FIELD_SRC: if (isSource) suppliesFields= true; break;
            case FIELD_SINKSRC_SUPPORT_WORLD_COORDS: //fall through, same as just FIELD_SINKSRC
            case FIELD_SINKSRC: suppliesFields= true; break;
            case FIELD_INACCESSIBLE: break;
        }
        return suppliesFields;
    }

}
