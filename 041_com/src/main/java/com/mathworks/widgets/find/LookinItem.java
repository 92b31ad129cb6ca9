package com.mathworks.widgets.find;

/**
 * Package-private class to act as an Item to use with a LookinCombo or a JList for display.
 *
 */
final class LookinItem implements Comparable<LookinItem>
{
    // State
    private final String fDisplayName;
    private final FindClientInterface fClient;
    private final boolean fReplaceAllowed;
    private boolean fLimitSearchToSelection;

    /**
     * @param displayName String to use for display
     * @param client FindClientInterface corresponding to this item
     * @param replaceAllowed boolean yes if this client supports replace operations
     */
    LookinItem(final String displayName,
               final FindClientInterface client,
               final boolean replaceAllowed)
    {
        this(displayName, client, replaceAllowed, false);
    }


    LookinItem(final String displayName,
               final FindClientInterface client,
               final boolean replaceAllowed,
               final boolean limitSearchToSelection)
    {
        fLimitSearchToSelection = false;

        fDisplayName = displayName;
        fClient = client;
        fReplaceAllowed = replaceAllowed;
        fLimitSearchToSelection = limitSearchToSelection;
    }

    /**
     * @return State
     */
    public boolean isReplaceAllowed()
    {
        return fReplaceAllowed;
    }

    public boolean isLimitSearchToSelection() 
    {
        return fLimitSearchToSelection;
    }
    
    /**
     * Provides a way to get the corresponding item out of the LookinCombo given its String
     * @return String that represents this item
     */
    public String toString()
    {
        // The display name is what list and combo renderers show, and compareTo sorts by it.
        return fDisplayName;
    }

    /**
     * @return FindClientInterface that is represented by this item
     */
    public FindClientInterface getClient()
    {
        return fClient;
    }

    /**
     * Supports equality based on the client referenced by this item and the name we will display
     * for this item.
     * @param item the Object to compare this instance to
     * @return boolean yes if they are the same as represented above
     */
    @Override
    public boolean equals(Object item)
    {
        // Two items are equal only if they hold the same client instance (identity, not equals)
        // and have the same display name.
        return item instanceof LookinItem &&
               fClient == ((LookinItem) item).fClient &&
               this.compareTo((LookinItem) item) == 0;
    }

    /**
     * Returns the hash code for this LookinItem.
     * @return int hash code
     */
    @Override
    public int hashCode()
    {
        // Only the name is hashed, which stays consistent with equals because equal items always
        // share a display name.
        return fDisplayName.hashCode();
    }

    /**
     * Compares the results of each item's toString, for alphabetical purposes
     * @param item the other LookinItem
     * @return int that is 0 if they have the same display name.
     */
    public int compareTo(LookinItem item)
    {
        // Ordering uses the display name alone, so items for different clients with the same name
        // compare as 0 even though equals returns false.
        return this.toString().compareTo(item.toString());
    }
}
