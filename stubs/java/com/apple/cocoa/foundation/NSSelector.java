// Stand-in for the Cocoa Java bridge's com.apple.cocoa.foundation.NSSelector: a method name and exact parameter types, invoked by reflection.
package com.apple.cocoa.foundation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NSSelector {
    private final String name;
    private final Class<?>[] parameterTypes;

    public NSSelector(String name, Class<?>[] parameterTypes) {
        this.name = name;
        this.parameterTypes = parameterTypes == null ? new Class<?>[0] : parameterTypes.clone();
    }

    public String name() {
        return name;
    }

    // The target's public method with exactly these parameter types.
    private Method methodFor(Object target) throws NoSuchMethodException {
        if (target == null) {
            throw new NoSuchMethodException(name + " on a null target");
        }
        Method m = target.getClass().getMethod(name, parameterTypes);
        try {
            m.setAccessible(true); // the target's class need not be public
        } catch (RuntimeException e) {
            // a JDK class that will not open; a public method of it can still be called
        }
        return m;
    }

    public boolean implementedByObject(Object target) {
        try {
            methodFor(target);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public Object invoke(Object target, Object[] args)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return methodFor(target).invoke(target, args);
    }

    public Object invoke(Object target, Object arg)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return invoke(target, new Object[]{arg});
    }

    public static Object invoke(String name, Class<?> type, Object target, Object arg)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return new NSSelector(name, new Class<?>[]{type}).invoke(target, new Object[]{arg});
    }

    public static Object invoke(String name, Class<?>[] types, Object target, Object[] args)
            throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        return new NSSelector(name, types).invoke(target, args);
    }
}
