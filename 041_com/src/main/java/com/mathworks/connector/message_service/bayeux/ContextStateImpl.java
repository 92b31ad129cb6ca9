/*
 * Stores key-value pairs in up to three maps, one each for process, session and request scope.
 * Scoped calls touch only the named map. The unscoped get and has search request, then session,
 * then process, so the narrowest scope wins. The unscoped set writes to session scope.
 */
package com.mathworks.connector.message_service.bayeux;

import com.mathworks.messageservice.ContextState;

import java.util.HashMap;

/**
 * Transient context state storage.
 * Used to store data temporarily during a message publish/subscribe.
 */
public class ContextStateImpl implements ContextState {
    /**
     * Each map stays null until the first set for its scope, so every read checks for null before
     * use.
     */
    private HashMap<String, Object> process, session, request;
    
    @Override
    public void set(String key, Object val, Scope scope) {
        // A scope that matches none of these three branches is ignored and nothing is stored.
        if (scope == Scope.PROCESS) {
            getProcess().put(key, val);
        }
        else if (scope == Scope.SESSION) {
            getSession().put(key, val);
        } 
        else if (scope == Scope.REQUEST) {
            getRequest().put(key, val);
        }
    }
    
    @Override
    public void set(String key, Object val) {
        set(key, val, Scope.SESSION);
    }
    
    @Override
    public Object erase(String key, Scope scope) {
        // Returns the removed value, or null when that scope's map was never created or lacks the
        // key.
        if (scope == Scope.PROCESS && process != null) {
            return process.remove(key);
        }
        else if (scope == Scope.SESSION && session != null) {
            return session.remove(key);
        } 
        else if (scope == Scope.REQUEST && request != null) {
            return request.remove(key);
        }
        return null;
    }
    
    @Override
    public Object erase(String key) {
        // Removes the key from every scope that has a map, but always returns null rather than a
        // removed value.
        if (process != null)
            process.remove(key);
        if (session != null)
            session.remove(key);
        if (request != null)
            request.remove(key);
        return null;
    }
    
    @Override
    public Object get(String key, Scope scope) {
        if (scope == Scope.PROCESS && process != null) {
            return process.get(key);
        }
        else if (scope == Scope.SESSION && session != null) {
            return session.get(key);
        } 
        else if (scope == Scope.REQUEST && request != null) {
            return request.get(key);
        }
        return null;
    }
    
    @Override
    public Object get(String key) {
        // containsKey is used so a stored null is still found and returned. For example, if "x" is
        // set in both session and request, the request value is returned.
        if (request != null && request.containsKey(key))
            return request.get(key);
        else if (session != null && session.containsKey(key))
            return session.get(key);
        else if (process != null && process.containsKey(key))
            return process.get(key);
        // Unlike the scoped get, which returns null, a key missing from all scopes throws here.
        throw new IllegalArgumentException("No value for the specified key was found.");
    }
    
    @Override
    public boolean has(String key, Scope scope) {
        if (scope == Scope.PROCESS && process != null) {
            return process.containsKey(key);
        }
        else if (scope == Scope.SESSION && session != null) {
            return session.containsKey(key);
        } 
        else if (scope == Scope.REQUEST && request != null) {
            return request.containsKey(key);
        }
        return false;
    }
    
    @Override
    public boolean has(String key) {
        // Searches in the same request, session, process order as get, but returns false instead
        // of throwing.
        return (request != null && request.containsKey(key) ||
                session != null && session.containsKey(key) ||
                process != null && process.containsKey(key));
    }
    
    /**
     * Creates the map on first write so that set never puts into null.
     */
    private HashMap<String, Object> getProcess() {
        if (process == null) {
            process = new HashMap<String, Object>();
        }
        return process;
    }
    
    private HashMap<String, Object> getSession() {
        if (session == null) {
            session = new HashMap<String, Object>();
        }
        return session;
    }
    
    private HashMap<String, Object> getRequest() {
        if (request == null) {
            request = new HashMap<String, Object>();
        }
        return request;
    }
}
