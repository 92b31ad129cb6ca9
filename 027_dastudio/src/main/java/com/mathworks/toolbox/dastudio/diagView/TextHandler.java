package com.mathworks.toolbox.dastudio.diagView;

/**
 * The link handler of the viewer's text, on its window (HypergateWorker asks the engine's viewer
 * object to follow the link).
 */
class TextHandler
{
    final DiagnosticViewerWindow window;

    TextHandler(DiagnosticViewerWindow window)
    {
        this.window = window;
    }
}
