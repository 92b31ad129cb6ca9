package com.mathworks.html;

/**
 * Interface that determines the labels used for the standard actions in a <code>HtmlActions</code>
 * instance.  For details on how to construct a complete <code>BasicHtmlActionLabels</code>
 * instance, see <code>DefaultHtmlActionLabels</code> and {@link BasicHtmlActions#BasicHtmlActions(HtmlComponent, BasicHtmlActionLabels)}.
 * @see HtmlActions
 * @see BasicHtmlActions#BasicHtmlActions(HtmlComponent, BasicHtmlActionLabels)
 * @see com.mathworks.html.DefaultHtmlActionLabels
 */
public interface BasicHtmlActionLabels {

    /**
     * Get the label to be used for the specified standard action.  Note that
     * not all actions defined in the <code>StandardHtmlActionId</code> enum
     * are used by all <code>HtmlActions</code> instances.
     * @param standardActionId the id of the action requested
     * @return the label to use for the associated action
     */
    String getLabel(StandardHtmlActionId standardActionId);

}
