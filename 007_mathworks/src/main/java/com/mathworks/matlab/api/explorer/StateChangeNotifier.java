package com.mathworks.matlab.api.explorer;

import javax.swing.event.ChangeListener;

/** Tells an action when its enabled state or label may have changed. */
public interface StateChangeNotifier {

    void install(ChangeListener listener);

    void uninstall();
}
