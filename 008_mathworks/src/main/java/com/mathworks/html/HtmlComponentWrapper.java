/*
 * Forwards each HtmlComponent call to a single wrapped component, adding no behavior of its own. A
 * subclass passes the delegate to the constructor and overrides only the calls it wants to change.
 * It reaches the delegate through getWrappedComponent. The delegate reference is the only state.
 * getId is final, so every wrapper reports the identifier of the component it wraps.
 */
package com.mathworks.html;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import javax.swing.Action;

/**
 * The type parameter lets subclasses get the concrete delegate type back from getWrappedComponent
 * without casting.
 */
public class HtmlComponentWrapper<T extends HtmlComponent> implements HtmlComponent
{
    /**
     * Assigned once and never replaced, so the wrapper is bound to one delegate for its lifetime;
     * a null argument is not checked and surfaces only when a delegated call runs.
     */
    private final T fWrappedComponent;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected HtmlComponentWrapper(T wrappedComponent)
    {
        fWrappedComponent = wrappedComponent;
    }

    /**
     * Gives subclasses direct access to the delegate, for example to call a method the wrapper
     * overrides and then add to its result.
     */
    protected T getWrappedComponent()
    {
        return fWrappedComponent;
    }

    @Override
    public Component getComponent()
    {
        return fWrappedComponent.getComponent();
    }

    @Override
    public String getTitle()
    {
        return fWrappedComponent.getTitle();
    }

    /**
     * The text is delivered through the listener whenever the delegate supplies it, not as a
     * return value, and is passed through with no whitespace or other processing here.
     */
    @Override
    public void getSelectedText(HtmlDataListener<String> listener)
    {
        fWrappedComponent.getSelectedText(listener);
    }

    @Override
    public boolean canGoBack()
    {
        return fWrappedComponent.canGoBack();
    }

    @Override
    public void goBack()
    {
        fWrappedComponent.goBack();
    }

    @Override
    public boolean canGoForward()
    {
        return fWrappedComponent.canGoForward();
    }

    @Override
    public void goForward()
    {
        fWrappedComponent.goForward();
    }

    @Override
    public void reload()
    {
        fWrappedComponent.reload();
    }

    @Override
    public String getHomeUrl()
    {
        return fWrappedComponent.getHomeUrl();
    }

    @Override
    public boolean isPrintingSupported()
    {
        return fWrappedComponent.isPrintingSupported();
    }

    /**
     * The print outcome arrives asynchronously through the listener, exactly as the delegate
     * reports it.
     */
    @Override
    public void print(HtmlDataListener<Boolean> listener)
    {
        fWrappedComponent.print(listener);
    }

    /**
     * Any IOException from the delegate propagates unchanged to the caller.
     */
    @Override
    public void saveAs(File f) throws IOException
    {
        fWrappedComponent.saveAs(f);
    }

    /**
     * Disposal goes straight to the delegate; the wrapper holds no resources of its own to
     * release.
     */
    @Override
    public void dispose()
    {
        fWrappedComponent.dispose();
    }

    /**
     * Options and the completion callback are handed over untouched, so the search semantics are
     * entirely the delegate's.
     */
    @Override
    public void findInPage(String find, Collection<FindOption> options, HtmlDataListener<Boolean> listener)
    {
        fWrappedComponent.findInPage(find, options, listener);
    }

    /**
     * Listeners are registered on the delegate itself; the wrapper keeps no list, so removal
     * through this wrapper or through the delegate affects the same registration.
     */
    @Override
    public void addPageChangedListener(PageChangedListener listener)
    {
        fWrappedComponent.addPageChangedListener(listener);
    }

    @Override
    public void removePageChangedListener(PageChangedListener listener)
    {
        fWrappedComponent.removePageChangedListener(listener);
    }

    @Override
    public void addStatusTextListener(StatusTextListener listener)
    {
        fWrappedComponent.addStatusTextListener(listener);
    }

    @Override
    public void removeStatusTextListener(StatusTextListener listener)
    {
        fWrappedComponent.removeStatusTextListener(listener);
    }

    @Override
    public void addTitleChangedListener(HtmlDataListener<String> listener)
    {
        fWrappedComponent.addTitleChangedListener(listener);
    }

    @Override
    public void removeTitleChangedListener(HtmlDataListener<String> listener)
    {
        fWrappedComponent.removeTitleChangedListener(listener);
    }

    /**
     * Navigation is disabled on the delegate, so later back, forward and reload calls through the
     * wrapper follow the delegate's disabled state.
     */
    @Override
    public void disableNavigation()
    {
        fWrappedComponent.disableNavigation();
    }

    @Override
    public HtmlActions getActions()
    {
        return fWrappedComponent.getActions();
    }

    @Override
    public HtmlActionGroups getBrowserSuppliedActions()
    {
        return fWrappedComponent.getBrowserSuppliedActions();
    }

    @Override
    public Map<StandardHtmlActionId, Action> getBrowserSuppliedStandardActions()
    {
        return fWrappedComponent.getBrowserSuppliedStandardActions();
    }

    @Override
    public boolean isInitialized()
    {
        return fWrappedComponent.isInitialized();
    }

    @Override
    public void setCurrentLocation(String location)
    {
        fWrappedComponent.setCurrentLocation(location);
    }

    @Override
    public void setCurrentLocation(Url url)
    {
        fWrappedComponent.setCurrentLocation(url);
    }

    @Override
    public String getCurrentLocation()
    {
        return fWrappedComponent.getCurrentLocation();
    }

    @Override
    public void setHtmlText(String html)
    {
        fWrappedComponent.setHtmlText(html);
    }

    @Override
    public String getHtmlText()
    {
        return fWrappedComponent.getHtmlText();
    }

    @Override
    public void executeScript(String javaScript)
    {
        fWrappedComponent.executeScript(javaScript);
    }

    @Override
    public void executeScript(String javaScript, HtmlDataListener<String> listener)
    {
        fWrappedComponent.executeScript(javaScript, listener);
    }

    @Override
    public void addLoadFailureHandlers(LoadFailureHandlerMap l)
    {
        fWrappedComponent.addLoadFailureHandlers(l);
    }

    /**
     * Final, so no subclass can give the wrapper an identity different from the component it
     * wraps.
     */
    @Override
    public final HtmlComponentIdentifier getId()
    {
        return fWrappedComponent.getId();
    }
}
