package com.mathworks.util.async;

/*
 * Stand-in for the host's util library (com.mathworks.util.async), not served by any registry:
 * the outcome of an operation, done (Success, Fail) or to come (Future).
 */
public abstract class Status<T> {
    public abstract boolean isDone();

    public static class Success<T> extends Status<T> {
        private final T fValue;

        public Success() {
            this(null);
        }

        public Success(T value) {
            fValue = value;
        }

        public T getValue() {
            return fValue;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    }

    public static class Fail<T> extends Status<T> {
        @Override
        public boolean isDone() {
            return true;
        }
    }

    public static class Future<T> extends Status<T> {
        private Status<T> fResult;

        public synchronized void set(Status<T> result) {
            fResult = result;
            notifyAll();
        }

        public void success(T value) {
            set(new Success<T>(value));
        }

        public synchronized Status<T> get() {
            return fResult;
        }

        @Override
        public synchronized boolean isDone() {
            return fResult != null;
        }
    }
}
