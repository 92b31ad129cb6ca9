/*
 * Presents several accessors as one: a registrar lookup concatenates each member's registrars in
 * list order, and a discard is forwarded to every member.
 */
package com.mathworks.toolbox.distcomp.mjs.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jini.core.lookup.ServiceRegistrar;

/**
 * A JiniAccessor that combines the registrars of several JiniAccessors.
 *  
 *
 */
public class CompositeAccessor extends JiniAccessor {
    
    private final List<JiniAccessor> fAccessors = new ArrayList<JiniAccessor>();
    
    public CompositeAccessor(final List<JiniAccessor> accessors) {
        // Copies the entries, so later changes to the caller's list do not affect this accessor.
        fAccessors.addAll(accessors);
    }

    @Override
    ServiceRegistrar[] getRegistrars() {
        List<ServiceRegistrar> toReturn = new ArrayList<ServiceRegistrar>();
        for (JiniAccessor accessor : fAccessors) {
            // A registrar known to several members appears once per member.
            toReturn.addAll(Arrays.asList(accessor.getRegistrars()));
        }
        
        return toReturn.toArray(new ServiceRegistrar[toReturn.size()]);
    }
    @Override
    void discardServiceRegistrar(ServiceRegistrar registrar) {
        for (JiniAccessor accessor : fAccessors) {
            accessor.discardServiceRegistrar(registrar);
        }
    }
}
