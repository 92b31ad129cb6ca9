package com.mathworks.toolbox.distcomp.mjs.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * {@link JiniAccessor} composed of a list of constituent {@link JiniAccessor}s that provides
 * their combined {@link ServiceRegistrar}s and passes any {@link ServiceRegistrar} to be
 * thrown away on to each of the constituent members.
 * 
 */
public class CompositeAccessor extends JiniAccessor {

    /**
     * The list of constituent {@link JiniAccessor}s.
     */
    private final List<JiniAccessor> fAccessors = new ArrayList<JiniAccessor>();
    
    /**
     * Constructor.
     * 
     * Note that we assume ordering of the {@link ServiceRegistrar}s from each of the
     * constituent {@link JiniAccessor}s is guaranteed (i.e. that the ordering of the list
     * passed into the constructor is respected).
     * 
     * @param accessors
     */
    public CompositeAccessor(final List<JiniAccessor> accessors) {
        // Copies the list, so later changes to the caller's list do not alter this accessor; the
        // order is kept.
        fAccessors.addAll(accessors);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Return {@link ServiceRegistrar}s from all constituent {@link JiniAccessor}s.
     * 
     */
    @Override
    net.jini.core.lookup.ServiceRegistrar[] getRegistrars() {
        final List<net.jini.core.lookup.ServiceRegistrar> registrars = new ArrayList<net.jini.core.lookup.ServiceRegistrar>();
        // Registrars come out grouped by accessor, in constructor list order. A registrar
        // reachable through two accessors appears twice.
        for (final JiniAccessor accessor : fAccessors) {
            registrars.addAll(Arrays.asList(accessor.getRegistrars()));
        }
        return registrars.toArray(new net.jini.core.lookup.ServiceRegistrar[registrars.size()]);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Do nothing locally. Leave it to each of the constituent {@link JiniAccessor}s's to
     * manage their own {@link ServiceRegistrar}.
     */
    @Override
    void discardServiceRegistrar(
                                 final net.jini.core.lookup.ServiceRegistrar registrarToThrowAway) {
        // Every constituent is told, including ones that never supplied this registrar.
        for (final JiniAccessor accessor : fAccessors) {
            accessor.discardServiceRegistrar(registrarToThrowAway);
        }
    }
}
