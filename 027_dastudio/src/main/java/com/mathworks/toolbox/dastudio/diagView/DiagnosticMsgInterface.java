package com.mathworks.toolbox.dastudio.diagView;

/**
 * One message of the engine's diagnostic viewer: its type (error, warning, info...), where it
 * comes from, and its contents.
 */
public interface DiagnosticMsgInterface
{
    String getType();
    String getSourceName();
    String getSourceFullName();
    String getComponent();
    Object getContents();
}
