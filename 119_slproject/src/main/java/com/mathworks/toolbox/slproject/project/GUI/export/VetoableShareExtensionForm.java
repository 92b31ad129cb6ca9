package com.mathworks.toolbox.slproject.project.GUI.export;

import com.mathworks.toolbox.slproject.project.GUI.projectui.Vetoable;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;

/**
 * Combines the share-extension form with Vetoable, so one object serves as overlay content and
 * close veto.
 */
interface VetoableShareExtensionForm extends ShareExtension.Form, Vetoable {
}
