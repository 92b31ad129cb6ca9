package com.mathworks.toolbox.distcomp.admincenter.services.view.wizard;

/**
 * A page of the start wizard that names its help page: the wizard's Help button browses to the
 * shortcut of the page shown.
 */
public interface HelpSupport {

    String getHelpPageShortCut();
}
