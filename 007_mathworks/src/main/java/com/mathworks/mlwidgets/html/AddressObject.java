package com.mathworks.mlwidgets.html;

/**
 * Data type to hold url and title information for an address menu item
 */
public class AddressObject {

    protected String fTitle; // Title to display in menu
    protected String fUrl; // Hidden url

    /**
     * Create a new AddressObject with a given title and hidden url
     *
     * @param title Displayed title for menu
     * @param url Hidden url associated with menu item
     */
    public AddressObject(String title, String url) {
        // A text: entry whose title equals its url gets the localized untitled label instead. url
        // must be non-null. title may be null only when it differs from url.
        if ( (url.equals(title)) && (title.startsWith("text:")) ) {
            fTitle = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
        } else {
            fTitle = title;
        }
        fUrl = url;
    }

    /**
     * Returns the title of the url
     *
     * @return the url's title
     */
    public String getTitle() {
        return fTitle;
    }

    /**
     * Returns the url
     *
     * @return the url
     */
    public String getUrl() {
        return fUrl;
    }

    /**
     * Returns the string representation of the address
     *
     * @return either the title or the url depending on the contents of the url
     */
    public String toString() {
        // text: addresses show their title and all others show their url. equals and hashCode use
        // this same string, so the two stay consistent.
        if (fUrl.startsWith("text:")) {
            return fTitle;
        } else {
            return fUrl;
        }
    }

    /**
     * Equality compares displayed strings, so two different text: urls with the same title are
     * equal.
     */
    public boolean equals(Object obj) {
      return (obj instanceof AddressObject) && obj.toString().equals(toString());
    }

    public int hashCode() {
      return toString().hashCode();
    }
}
