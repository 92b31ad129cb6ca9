package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlwidgets.help.HelpInfoItem;

/**
 * An installed product that a search engine cannot search, with the reason: 2 means its search
 * index is missing or cannot be read.
 */
public class UnavailableProduct {
    private final HelpInfoItem fHelpInfo;
    private final int fReason;

    public UnavailableProduct(HelpInfoItem helpInfo, int reason) {
        fHelpInfo = helpInfo;
        fReason = reason;
    }

    public HelpInfoItem getHelpInfo() {
        return fHelpInfo;
    }

    public int getReason() {
        return fReason;
    }
}
