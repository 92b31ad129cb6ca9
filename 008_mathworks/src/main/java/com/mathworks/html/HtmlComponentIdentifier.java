package com.mathworks.html;

/**
 * Identify an Html Component.
 */
public interface HtmlComponentIdentifier {

    /**
     * Return a UniqueId string.
     * No-one else can set this!
     * @return unique string.
     */
    public String getUniqueId();

    /**
     * Has this been tested?
     * @return true if tests cover it across the board.
     */
    public boolean isSupported();

    /**
     * Some things might need to do before this can be set as default.
     * Executed after this id is supported.
     *
     * @return return true if changes made, perhaps to trigger a new registry map?
     */
    public boolean beforeSetAsDefault();
}
