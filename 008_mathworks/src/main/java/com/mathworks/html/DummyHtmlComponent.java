package com.mathworks.html;

/**
 * The mock HTML component kind used in testing (HtmlComponentFactory's DUMMY kind): its identifier.
 */
public final class DummyHtmlComponent
{
    public static final HtmlComponentIdentifier ID = new HtmlComponentIdentifier() {
        public String getUniqueId()
        {
            return "DummyHtmlComponent";
        }

        public boolean isSupported()
        {
            return true;
        }

        public boolean beforeSetAsDefault()
        {
            return true;
        }
    };

    private DummyHtmlComponent()
    {
    }
}
