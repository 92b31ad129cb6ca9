package com.mathworks.mlwidgets.explorer.model;

import com.mathworks.matlab.api.explorer.ExtensionRegistry;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The decorations of one entry: each applicable {@link FileInfoProvider} of the registry says how
 * a decoration is computed, a later provider over an earlier one; a value is computed on first
 * request and kept.
 */
public final class EntryDecorations implements FileDecorators, FileDecorations {
    private static final long RETRIEVER_WAIT_MS = 5000;

    private interface Source {
        Object compute();
    }

    private final Map<FileDecoration<?>, Source> fSources = new HashMap<FileDecoration<?>, Source>();
    private final Map<FileDecoration<?>, Object> fPreliminary = new HashMap<FileDecoration<?>, Object>();
    private final Map<FileDecoration<?>, Object> fValues = new HashMap<FileDecoration<?>, Object>();

    public EntryDecorations(FileSystemEntry entry, ExtensionRegistry registry) {
        List<FileInfoProvider> providers;
        try {
            providers = registry.getInfoProviders();
        } catch (IllegalStateException x) {
            return; // no provider registered: every decoration has its default value
        }
        for (FileInfoProvider provider : providers) {
            if (provider.isApplicable(entry)) {
                provider.configureDecorations(entry, this, this);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(FileDecoration<T> decoration) {
        if (fValues.containsKey(decoration)) {
            return (T) fValues.get(decoration);
        }
        Source source = fSources.get(decoration);
        if (source == null) {
            return fPreliminary.containsKey(decoration) ? (T) fPreliminary.get(decoration)
                    : decoration.getDefaultValue();
        }
        Object value = source.compute();
        fValues.put(decoration, value);
        return (T) value;
    }

    @Override
    public synchronized <T> void set(FileDecoration<T> decoration, final T value) {
        fValues.remove(decoration);
        fSources.put(decoration, new Source() {
            @Override
            public Object compute() {
                return value;
            }
        });
    }

    @Override
    public synchronized <T> void setPreliminary(FileDecoration<T> decoration, T value) {
        fPreliminary.put(decoration, value);
    }

    /** Waits for the retriever's value; a cancelled or late one gives the preliminary value. */
    @Override
    public synchronized <T> void set(final FileDecoration<T> decoration, final DeferrableRetriever<T> retriever) {
        fValues.remove(decoration);
        fSources.put(decoration, new Source() {
            @Override
            public Object compute() {
                final Object[] result = {fPreliminary.containsKey(decoration)
                        ? fPreliminary.get(decoration) : decoration.getDefaultValue()};
                final CountDownLatch done = new CountDownLatch(1);
                retriever.run(new ParameterRunnable<T>() {
                    @Override
                    public void run(T value) {
                        result[0] = value;
                        done.countDown();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                });
                try {
                    done.await(RETRIEVER_WAIT_MS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException x) {
                    Thread.currentThread().interrupt();
                }
                return result[0];
            }
        });
    }

    @Override
    public <T> void set(FileDecoration<T> decoration, Class<? extends T> type, Object... arguments) {
        set(decoration, FileDecorationThreadingMode.SYNCHRONOUS_WITH_REQUEST, type, arguments);
    }

    /** The instance is built when first requested, on the requesting thread, whatever the mode. */
    @Override
    public synchronized <T> void set(final FileDecoration<T> decoration, FileDecorationThreadingMode mode,
                                     final Class<? extends T> type, final Object... arguments) {
        fValues.remove(decoration);
        fSources.put(decoration, new Source() {
            @Override
            public Object compute() {
                Object[] values = new Object[arguments.length];
                for (int i = 0; i < arguments.length; i++) {
                    values[i] = arguments[i] instanceof FileDecoration
                            ? get((FileDecoration<?>) arguments[i]) : arguments[i];
                }
                try {
                    for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                        if (fits(constructor.getParameterTypes(), values)) {
                            constructor.setAccessible(true);
                            return constructor.newInstance(values);
                        }
                    }
                } catch (Exception x) {
                    Log.logException(x);
                }
                return decoration.getDefaultValue();
            }
        });
    }

    private static boolean fits(Class<?>[] types, Object[] values) {
        if (types.length != values.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (values[i] != null && !box(types[i]).isInstance(values[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        return type == byte.class ? Byte.class : Short.class;
    }

    @Override
    public synchronized <S, T> void set(final FileDecoration<T> decoration, final FileDecoration<S> source,
                                        final Converter<S, T> converter) {
        fValues.remove(decoration);
        fSources.put(decoration, new Source() {
            @Override
            public Object compute() {
                S value = get(source);
                return value == null ? decoration.getDefaultValue() : converter.convert(value);
            }
        });
    }
}
