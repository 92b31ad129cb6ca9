/*
 * Stand-in for the host comparison tool's file item that is also a collection
 * (com.mathworks.comparisons.source.impl.FileSourceCollection): it answers every property as the
 * file's source does, and the collection property with a collection of the given class made
 * from the file.
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.collection.ComparisonCollection;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.property.CSPropertyComparisonCollection;
import com.mathworks.comparisons.source.property.CSPropertyReadableLocation;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

public class FileSourceCollection implements ComparisonSource {
    private final ComparisonSource fSource;
    private final Class<? extends ComparisonCollection> fCollectionClass;
    private ComparisonCollection fCollection;

    public FileSourceCollection(ComparisonSource source, Class<? extends ComparisonCollection> collectionClass) {
        fSource = source;
        fCollectionClass = collectionClass;
    }

    @Override
    public Object getPropertyValue(Object property) {
        return getPropertyValue(property, new ComparisonSourcePropertyInfo[0]);
    }

    @Override
    public Object getPropertyValue(Object property, ComparisonSourcePropertyInfo[] info) {
        if (property == CSPropertyComparisonCollection.getInstance()) {
            return getCollection();
        }
        return fSource.getPropertyValue(property, info);
    }

    private synchronized ComparisonCollection getCollection() {
        if (fCollection == null) {
            File file = (File) fSource.getPropertyValue(CSPropertyReadableLocation.getInstance());
            try {
                fCollection = fCollectionClass.getConstructor(File.class).newInstance(file);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return fCollection;
    }
}
