package com.mathworks.toolbox.dastudio.diagView;

/**
 * The contents of a diagnostic message: its kind, its one-line summary and its full details.
 */
public interface DiagnosticMsgContentsInterface
{
    String getType();
    String getSummary();
    String getDetails();
}
