/*
 * Reads and writes one named field of an object by reflection, with a getter and a setter for each
 * primitive type and for Object. Every accessor first calls getField, which searches the object's
 * runtime class and then its superclasses, and makes the first matching field accessible. The
 * accessor then reads or writes the value through the matching typed Field method. Checked access
 * failures and lookup failures both reach the caller as the unchecked IllegalArgumentException, so
 * callers need no throws clause.
 */
package com.mathworks.connector.native_bridge;

import java.lang.reflect.Field;

public class ReflectionUtils {

    /**
     * The getters share one shape: getField does the lookup, and IllegalAccessException is wrapped
     * with the field name and kept as the cause.
     */
    public static boolean getFieldAsBoolean(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getBoolean(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static byte getFieldAsByte(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getByte(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static char getFieldAsChar(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getChar(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static short getFieldAsShort(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getShort(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    /**
     * Field.getInt widens smaller types, so a short field holding 5 returns 5. A long or Object
     * field makes Field throw IllegalArgumentException, which is not caught here.
     */
    public static int getFieldAsInt(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getInt(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static long getFieldAsLong(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getLong(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static float getFieldAsFloat(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getFloat(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    public static double getFieldAsDouble(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.getDouble(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

    /**
     * Primitive values come back boxed, so an int field holding 7 returns an Integer of 7.
     */
    public static Object getFieldAsObject(Object obj, String fieldName) {
        try {
            Field field = getField(obj, fieldName);
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
        }
    }

	/**
	 * The setters mirror the getters. For a static field, obj still selects the class that
	 * getField searches.
	 */
	public static void setFieldAsBoolean(Object obj, String fieldName, boolean value) {
		try {
			Field field = getField(obj, fieldName);
			field.setBoolean(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsByte(Object obj, String fieldName, byte value) {
		try {
			Field field = getField(obj, fieldName);
			field.setByte(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsChar(Object obj, String fieldName, char value) {
		try {
			Field field = getField(obj, fieldName);
			field.setChar(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsShort(Object obj, String fieldName, short value) {
		try {
			Field field = getField(obj, fieldName);
			field.setShort(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	/**
	 * Field.setInt widens the value, so writing 3 into a long field stores 3L. A short or byte
	 * field rejects it with IllegalArgumentException from Field.
	 */
	public static void setFieldAsInt(Object obj, String fieldName, int value) {
		try {
			Field field = getField(obj, fieldName);
			field.setInt(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsLong(Object obj, String fieldName, long value) {
		try {
			Field field = getField(obj, fieldName);
			field.setLong(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsFloat(Object obj, String fieldName, float value) {
		try {
			Field field = getField(obj, fieldName);
			field.setFloat(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	public static void setFieldAsDouble(Object obj, String fieldName, double value) {
		try {
			Field field = getField(obj, fieldName);
			field.setDouble(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

	/**
	 * For a primitive field the value is unboxed, so an Integer works for an int field. A null
	 * value for a primitive field throws IllegalArgumentException.
	 */
	public static void setFieldAsObject(Object obj, String fieldName, Object value) {
		try {
			Field field = getField(obj, fieldName);
			field.set(obj, value);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException("Unable to access field: " + fieldName, e);
		}
	}

    /**
     * A null obj fails with NullPointerException at getClass, before the try block, so it is not
     * wrapped. The nearest declaring class wins, so a subclass field hides a superclass field of
     * the same name. Interfaces are never searched. For example, if B extends A and only A
     * declares x, the lookup fails on B and then succeeds on A.
     */
    private static Field getField(Object obj, String fieldName) {
        // Iterate through the class hierarchy to find fields in superclasses
        Class<?> clazz = obj.getClass();
        // The outer catch turns other lookup failures into IllegalArgumentException with the cause
        // attached. Examples are a SecurityException or a runtime exception thrown by
        // setAccessible.
        try {
            Field field;
            while (clazz != null) {
                try {
                    field = clazz.getDeclaredField(fieldName);
                    // Without this, private or protected fields would make the typed accessors
                    // throw IllegalAccessException.
                    field.setAccessible(true); // Ensure accessible
                    return field; // Return the field if found
                } catch (NoSuchFieldException e) {
                    // After Object, getSuperclass returns null, which ends the loop and falls
                    // through to the final throw.
                    clazz = clazz.getSuperclass(); // Move up the hierarchy
                }
            }
        } catch (Exception e) {
            // The message names the runtime class the search started from, not the class that
            // failed.
            IllegalArgumentException ex =  new IllegalArgumentException("Unable to find field: " + fieldName + " in class " + obj.getClass().getName());
            ex.initCause(e);
            throw ex;
        }
        // If the field is not found in any class in the hierarchy, throw an exception
        throw new IllegalArgumentException("Unable to find field: " + fieldName + " in class " + obj.getClass().getName());
    }
}
