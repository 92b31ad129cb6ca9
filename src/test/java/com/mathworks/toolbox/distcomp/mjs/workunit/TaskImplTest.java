package com.mathworks.toolbox.distcomp.mjs.workunit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitJobManager;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.WorkUnitTimeoutChecker;
import com.mathworks.toolbox.distcomp.mjs.storage.DataStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.TaskStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.WorkUnitStorage;
import com.mathworks.toolbox.distcomp.mjs.workunit.messages.SimpleCancelMessage;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

/** A task whose attempt failed, copied as a communicating job copies its leading task. */
class TaskImplTest {

    /** Answers every call with the given value, or with the zero value of the return type. */
    private static <T> T proxy(final Class<T> type, final Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            if (answers.containsKey(method.getName())) {
                return answers.get(method.getName());
            }
            final Class<?> returned = method.getReturnType();
            return returned.isPrimitive() && returned != void.class ? Array.get(Array.newInstance(returned, 1), 0) : null;
        }));
    }

    /** Large data kept in a map by data ID. */
    private static DataStorage dataStorage(final Map<Uuid, byte[]> data) {
        return (DataStorage) Proxy.newProxyInstance(DataStorage.class.getClassLoader(), new Class<?>[] {DataStorage.class},
            (p, method, args) -> {
                switch (method.getName()) {
                    case "putTaskData":
                        data.put((Uuid) args[2], IOUtils.toByteArray((InputStream) args[3]));
                        return (long) data.get(args[2]).length;
                    case "copyData":
                        final Uuid copy = UuidFactory.generate();
                        data.put(copy, data.get(args[0]).clone());
                        return copy;
                    case "readData":
                        return data.get(args[0]);
                    case "removeData":
                        data.remove(args[0]);
                        return 0L;
                    default:
                        final Class<?> returned = method.getReturnType();
                        return returned.isPrimitive() && returned != void.class ? Array.get(Array.newInstance(returned, 1), 0) : null;
                }
            });
    }

    @Test
    void destroyingACopyKeepsTheFailedAttemptOutputOfTheOriginal() throws Exception {
        final Map<Uuid, byte[]> data = new HashMap<>();
        final Map<String, Object> answers = new HashMap<>();
        answers.put("getInMemoryLargeDataLimitBytes", 0);
        final WorkUnitJobManager jobManager = proxy(WorkUnitJobManager.class, answers);
        final Map<String, Object> tasks = new HashMap<>();
        final TaskStorage taskStorage = proxy(TaskStorage.class, tasks);
        // A rerun stops the timeout of the failed attempt, so the job manager's checker must run.
        final boolean startChecker = WorkUnitTimeoutChecker.instance() == null;
        if (startChecker) {
            checkerMethod("init", WorkUnitStorage.class).invoke(null, taskStorage);
        }
        try {
            rerunThenDestroyACopy(jobManager, taskStorage, tasks, data);
        } finally {
            if (startChecker) {
                checkerMethod("clear").invoke(null);
            }
        }
    }

    private static Method checkerMethod(final String name, final Class<?>... parameters) throws Exception {
        final Method method = WorkUnitTimeoutChecker.class.getDeclaredMethod(name, parameters);
        method.setAccessible(true);
        return method;
    }

    private static void rerunThenDestroyACopy(final WorkUnitJobManager jobManager, final TaskStorage taskStorage,
                                              final Map<String, Object> tasks, final Map<Uuid, byte[]> data)
        throws Exception {
        final Uuid jobID = UuidFactory.generate();
        final TaskImpl task = new TaskImpl("user", jobID, 1, 0);
        tasks.put("readTask", task);
        task.resetLock();
        task.setTaskStorage(taskStorage);
        task.setLargeDataStorage(dataStorage(data));
        task.setWorkUnitJobManager(jobManager);
        task.setTaskAttemptStore(new TaskAttemptStore());
        final byte[] diary = "diary".getBytes(StandardCharsets.UTF_8);
        task.writeCommandWindowOutput(diary);
        task.tryPrepareToRerun(null, new SimpleCancelMessage(new mjs.TaskDestroyed()) {
            @Override
            public String getLocalizedMessage() {
                return "Worker lost";
            }
        }, true, FinishedState.FAILED);

        task.copy(jobID, 2, "user").safeDelete();

        final byte[][] read = new byte[1][];
        task.getFailedAttemptInformation()[0].getCommandWindowOutput(item -> {
            read[0] = item.readData();
            return null;
        });
        assertArrayEquals(diary, read[0]);
    }
}
