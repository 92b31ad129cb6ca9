package com.mathworks.toolbox.distcomp.mjs.storage;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.toolbox.distcomp.mjs.workunit.TaskImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import net.jini.id.UuidFactory;
import org.junit.jupiter.api.Test;

/** The work unit cache in front of the job manager's database serves only what the database holds. */
class DatabaseStorageWithWorkUnitCacheTest {

    /** A database that cannot write tasks and holds none. */
    private static DatabaseStorage databaseThatFailsToWriteTasks() {
        return (DatabaseStorage) Proxy.newProxyInstance(DatabaseStorage.class.getClassLoader(),
            new Class<?>[] {DatabaseStorage.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "putTask":
                        throw new StorageException(StorageErrorCode.WriteTaskError) {};
                    case "readTask":
                        throw new StorageException(StorageErrorCode.WorkUnitNotFound) {};
                    default:
                        final Class<?> type = method.getReturnType();
                        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                }
            });
    }

    @Test
    void aTaskTheDatabaseFailedToWriteIsNotReadBackFromTheCache() throws Exception {
        final DatabaseStorageWithWorkUnitCache storage = new DatabaseStorageWithWorkUnitCache(databaseThatFailsToWriteTasks(), 10);
        final TaskImpl task = new TaskImpl(UuidFactory.generate(), 1, 1024);

        assertThrows(StorageException.class, () -> storage.putTask(task));
        assertThrows(StorageException.class, () -> storage.readTask(task.getID()));
    }
}
