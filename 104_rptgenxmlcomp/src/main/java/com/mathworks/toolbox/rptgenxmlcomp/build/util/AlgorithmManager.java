package com.mathworks.toolbox.rptgenxmlcomp.build.util;

import com.mathworks.comparisons.algorithms.CompareFunction;
import com.mathworks.comparisons.algorithms.MatchingAlgorithm;
import com.mathworks.toolbox.rptgenxmlcomp.util.LocalFormatter;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Turns short algorithm and comparator names into instances by trying a built-in package first and
 * then the name exactly as given.
 */
public class AlgorithmManager {
    /** Cache of short and full class names so we don't have to
     * search the available packages every time */
    private static final ConcurrentHashMap<String, Future<String>> FULL_NAME_CACHE =
            new ConcurrentHashMap<>();

    private AlgorithmManager() {
    }

    /**
     * Get a MatchingAlgorithm from its specified class name.
     * <p>
     * The full path taken for the algorithms of the built-in library is
     * <code>localpackage + algorithmName.</code>
     * <p>
     * If the algorithm is not found within the library, then
     * the method attempts to create an instance of this algorithm from
     * the<code>algorithmName</code> directly. In this case
     * <code>algorithmName</code> must be a full path name of the algorithm
     * without any suffixes. For example: <tt>myPackage.myClass</tt>
     * <p>
     * 
     * @param algorithmName name of algorithm
     * 
     * @return an instance of the specified algorithm type
     */
    public static <U> MatchingAlgorithm<U> getMatchingAlgorithm(final String algorithmName) {
        // The class needs a public no-argument constructor, since getInstance gets no arguments. A
        // class that is not a MatchingAlgorithm fails here with ClassCastException, but the type
        // argument U is not checked.
        final String localpackage = "com.mathworks.comparisons.algorithms";
        return (MatchingAlgorithm)ObjectFactory.getInstance(resolveFullClassName(localpackage, algorithmName));
    }

    /**
     * Get a CompareFunction from its specified class name and prescribed arguments.
     * <p>
     * The full class name taken for the CompareFunction of the built-in library is the
     * <code>localpackage + comparatorName.</code>
     * 
     * @param comparatorName name of CompareFunction
     * @param prescribedArguments used to specify prescribed arguments of the function
     * 
     * @return an instance of the specified CompareFunction
     */
    public static <U> CompareFunction<U> getCompareFunction(final String comparatorName,
                                                                   final Object... prescribedArguments) {
        final String localpackage =
                "com.mathworks.toolbox.rptgenxmlcomp.algorithms.comparing.impl";
        // The class needs a public constructor taking one Object[]. All prescribed arguments
        // arrive in that single array, which is empty when none are given.
        return ObjectFactory.<CompareFunction<U>>getInstanceWithVarargs(
                resolveFullClassName(localpackage, comparatorName),
                prescribedArguments);
    }

    /** Resolve the full class name based on the shortened name.
     * First, looks for a class with the name packageName.className.
     * If that fails, tries to find a class with className.
     *
     * @param packageName local package in which to search for class first.
     * @param className Short name of class or full class name.
     * @return Full class name of built-in class or className.
     */
    public static String resolveFullClassName (final String packageName, final String className) {
        // Holding a Future instead of a String lets concurrent callers asking for the same name
        // share one lookup.
        final String cacheKey = packageName + ':' + className;
        Future<String> runningOrDoneTask = FULL_NAME_CACHE.get(cacheKey);
        if (runningOrDoneTask == null) {
            final Callable<String> callableClassResolver = new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // For "Foo" the first try is packageName + ".Foo". A full name like "a.b.C"
                    // first tries packageName + ".a.b.C", and only if that is missing falls back
                    // to "a.b.C".
                    if(doesClassExist(packageName + '.' + className)) {
                        return packageName + '.' + className;
                    } else if(doesClassExist(className)) {
                        return className;
                    } else {
                        // Thrown inside the task, so callers see it wrapped twice, in
                        // ExecutionException and then IllegalStateException. The failed task stays
                        // cached, so that name is never searched again.
                        throw new IllegalStateException(LocalFormatter.format("exception.non.existent.class.name",
                                                                                  className));
                    }
                }
            };

            final FutureTask<String> task = new FutureTask<>(callableClassResolver);
            // Only the thread whose task got stored runs it. A thread that loses the race drops
            // its own task and waits on the stored one.
            runningOrDoneTask = FULL_NAME_CACHE.putIfAbsent(cacheKey, task);
            if(runningOrDoneTask == null) {
                // We won the race, so we start the task on our thread.
                runningOrDoneTask = task;
                // Runs on the calling thread. The result or failure stays cached for every later
                // call with this packageName and className.
                task.run();
            }
        }

        try {
            // Blocks until the thread that won the race finishes the lookup.
            return runningOrDoneTask.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean doesClassExist(final String className) {
        boolean exists = true;
        try {
            // initialize=false only checks that the class loads, without running its static
            // initializers.
            Class.forName(className, false, AlgorithmManager.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            exists = false;
        }
        return exists;
    }
}
