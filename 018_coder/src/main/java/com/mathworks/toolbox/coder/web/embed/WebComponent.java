/*
 * Contract for a client shown in a Swing component: setHtmlComponent binds an HTML component, or
 * releases it when given null, and the widget can be enabled and focused.
 */
package com.mathworks.toolbox.coder.web.embed;

import com.mathworks.html.HtmlComponent;
import com.mathworks.toolbox.coder.web.WebClient;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WebComponent extends WebClient {
    void setHtmlComponent(@Nullable HtmlComponent htmlComponent, @Nullable Runnable whenProcessed);

    void setEnabled(boolean enabled);

    void focus();

    @NotNull
    JComponent getComponent();
}
