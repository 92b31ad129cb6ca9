/*
 * Collects files, a command and options for a batch job and turns them into immutable definitions.
 * Every mutator and create synchronize on one private lock, so threads can share a builder.
 * Mutators return the builder so calls can be chained. Each created definition copies the state at
 * that moment, so later changes to the builder do not reach it.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob.batchjob;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;

/**
 * Mutable, thread-safe builder of batch job definitions.
 */
public class DefinitionBuilder implements Factory<BatchJobDefinition> {

    /**
     * LinkedList keeps insertion order and allows duplicates. Adding a file twice lists it twice
     * in the definition.
     */
    private final Collection<File> fFiles;

    private String fCommand;

    private final Map<BatchJobOption, String> fOptions;

    private final Object fLock;

    public DefinitionBuilder() {

        fFiles = new LinkedList<File>();
        // Starts empty rather than null, so a definition made before setCommand still has a
        // non-null command.
        fCommand = "";
        // EnumMap rejects null keys, so setOption with a null key throws.
        fOptions = new EnumMap<BatchJobOption, String>(BatchJobOption.class);
        fLock = new Object();
    }

    public DefinitionBuilder addFiles(Collection<File> files) {
        synchronized (fLock) {
            fFiles.addAll(files);
        }
        return this;
    }

    public DefinitionBuilder removeFiles(Collection<File> files) {
        synchronized (fLock) {
            // removeAll drops every occurrence of each given file, not just the first.
            fFiles.removeAll(files);
        }
        return this;
    }

    public DefinitionBuilder setFiles(Collection<File> files) {
        synchronized (fLock) {
            fFiles.clear();
            fFiles.addAll(files);
        }
        return this;
    }

    public DefinitionBuilder setCommand(String command) {
        synchronized (fLock) {
            fCommand = command;
        }
        return this;
    }

    public DefinitionBuilder setOption(BatchJobOption key, String value) {
        synchronized (fLock) {
            fOptions.put(key, value);
        }
        return this;
    }

    @Override
    public BatchJobDefinition create() {

        final ImmutableBatchJobDefinition result;
        synchronized (fLock) {
            // The copy is made while holding the lock, so a definition never mixes state from
            // before and after a concurrent change.
            result = new ImmutableBatchJobDefinition(fFiles, fCommand, fOptions);
        }
        return result;
    }

    private static class ImmutableBatchJobDefinition implements BatchJobDefinition {

        private final List<File> fFiles;

        private final String fCommand;

        private final Map<BatchJobOption, String> fOptions;

        ImmutableBatchJobDefinition(Collection<File> files, String command, Map<BatchJobOption, String> options) {

            // The constructor copies both collections. Getters then wrap these copies in
            // unmodifiable views, so neither the builder nor callers can change a created
            // definition.
            fFiles = new ArrayList<File>(files);
            fCommand = command;
            fOptions = new EnumMap<BatchJobOption, String>(options);
        }

        @Override
        public List<File> getFiles() {
            return Collections.unmodifiableList(fFiles);
        }

        @Override
        public String getCommand() {
            return fCommand;
        }

        @Override
        public Map<BatchJobOption, String> getOptions() {
            return Collections.unmodifiableMap(fOptions);
        }
    }
}
