package com.mathworks.matlab.api.dataview;

/*
 * Stand-in for the host's interface com.mathworks.matlab.api.dataview.UiInfoProvider (in no part): the
 * names under which a document is shown. Called members only.
 */
public interface UiInfoProvider {
    String getShortName();

    String getLongName();

    String getUniqueKey();
}
