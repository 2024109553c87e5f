/*
 * Base class that, while being constructed, scans its subclass hierarchy for fields and methods
 * marked with SinkBinding and turns each one into a Sink. For each member it creates the factory
 * class named in the annotation by reflection, passing the derived sink name and the annotation's
 * parameter flag, then asks that factory for a sink. The sinks are kept in binding order.
 * updateSinks later hands this object to every sink, beforeProcess and stop reset the registered
 * resettables, and onStart and stop drive the registered lifecycles.
 */
package app.sinks;

import app.signal.SignalException;
import app.sinks.api.Resettable;
import app.sinks.api.Sink;
import app.sinks.api.SinkBinding;
import app.sinks.api.SinkFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * Abstraction layer to bind state to consumers. Fields and methods of subclasses annotated with
 * {@literal @}SinkBinding are bound to sinks on construction.
 */
public class SinkBinder implements Lifecycle {

    /**
     * Keyed by name; HashMap iteration gives no fixed order for starting or stopping.
     */
    private Map<String, Lifecycle> lifecycles = new HashMap<>();

    /**
     * Holds one factory per derived sink name; a second member mapping to the same name replaces
     * the earlier entry, though both sinks stay in the list.
     */
    private Map<String, SinkFactory<?>> sinkFactories = new HashMap<>();

    /**
     * Sinks are kept in the order they were bound, which is the order in which updateSinks visits
     * them.
     */
    private Vector<Sink> sinks = new Vector<>();

    private Map<String, Resettable<?>> resettables = new HashMap<>();

    protected String name;

    protected Logger logger;

    protected SinkBinder(String name) {
        super();

        // A null name fails here with NullPointerException, and an empty one fails below with
        // IllegalArgumentException.
        Objects.requireNonNull(name);

        if (name.isEmpty()) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        // Uses the runtime subclass, so log output is attributed to the concrete binder.
        this.logger = LoggerFactory.getLogger(getClass());

        // Runs inside the constructor, after this class's field initializers have created the maps
        // but before any subclass field initializer or constructor body has run.
        bindAnnotations();
    }

    private void bindField(Field field) {
        SinkBinding annotation = field.getAnnotation(SinkBinding.class);
        if (annotation == null) {
            return;
        }

        // Capitalizes the first letter, so a field named speed yields the sink name Speed.
        String sinkName = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);

        SinkFactory<?> sinkFactory;
        try {
            sinkFactory = newSinkFactory(annotation.sinkClass(), sinkName, annotation.parameter());
            sinkFactories.put(sinkName, sinkFactory);
        }
        catch (Exception ex) {
            // Any reflection failure while creating the factory surfaces as a SignalException
            // naming the field, which aborts construction.
            throw new SignalException("Failed to create sink for field " + field.getName(), ex);
        }

        try {
            Sink sink = sinkFactory.forField(field);
            sinks.add(sink);
        }
        catch (Exception ex) {
            throw new SignalException("Failed to map sink to field " + field.getName(), ex);
        }
    }

    private void bindMethod(Method method) {
        SinkBinding annotation = method.getAnnotation(SinkBinding.class);
        if (annotation == null) {
            return;
        }

        String sinkName = method.getName();
        // A set prefix is dropped, so setSpeed gives Speed, the same name a field speed would get;
        // other method names are kept unchanged.
        if (sinkName.startsWith("set")) {
            sinkName = sinkName.substring(3);
        }

        // Only a method named exactly set leaves an empty name here.
        if (sinkName.isEmpty()) {
            throw new SignalException("Failed to map method to sink: 'set()' is not allowed as method name!");
        }

        SinkFactory<?> sinkFactory;
        try {
            sinkFactory = newSinkFactory(annotation.sinkClass(), sinkName, annotation.parameter());
            sinkFactories.put(sinkName, sinkFactory);
        }
        catch (Exception ex) {
            throw new SignalException("Failed to create sink for method " + method.getName(), ex);
        }

        try {
            Sink sink = sinkFactory.forMethod(method);
            sinks.add(sink);
        }
        catch (Exception ex) {
            throw new SignalException("Failed to map method to field " + method.getName(), ex);
        }
    }

    @SuppressWarnings("unchecked")
    private SinkFactory<?> newSinkFactory(
            Class<? extends SinkFactory<?>> sinkFactoryClass,
            String name, boolean isParameter
    )
            throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
    {
        // getConstructor finds only a public constructor taking (String, boolean); without one,
        // NoSuchMethodException is thrown and the caller wraps it. Exceptions thrown inside that
        // constructor arrive as InvocationTargetException.
        Constructor<? extends SinkFactory> constructor = sinkFactoryClass.getConstructor(String.class, boolean.class);
        return constructor.newInstance(name, isParameter);
    }

    private void stopLifecycles() {
        for (Lifecycle lifecycle : lifecycles.values()) {
            lifecycle.stop();
        }
    }

    private void resetSinks() {
        for (Resettable<?> resettable : resettables.values()) {
            resettable.reset();
        }
    }

    private boolean startLifecycles() {
        for (Lifecycle lifecycle : lifecycles.values()) {
            // Stops at the first lifecycle that reports failure; the remaining ones are not
            // started, and the ones already started are not stopped here.
            boolean success = lifecycle.onStart();
            if (!success) {
                return false;
            }
        }

        return true;
    }

    /**
     * Clears the sinks' state before a new pass over the data.
     */
    protected void beforeProcess() {
        resetSinks();
    }

    @Override
    public void stop() {
        // Lifecycles are stopped before the resettables are cleared.
        stopLifecycles();
        resetSinks();
    }

    protected void bindAnnotations() {
        Class<?> clazz = getClass();
        // walk up the class hierarchy until SinkBinder itself is reached
        while (clazz != null
                && !clazz.equals(Object.class)
                && !clazz.equals(SinkBinder.class)
        ) {
            // Within a class, fields are bound before methods, and subclasses are bound before
            // their superclasses; getDeclaredFields and getDeclaredMethods return members in no
            // guaranteed order.
            for (Field field : clazz.getDeclaredFields()) {
                bindField(field);
            }
            for (Method method : clazz.getDeclaredMethods()) {
                bindMethod(method);
            }

            // The loop ends at SinkBinder, so annotations on SinkBinder's own members are never
            // scanned.
            clazz = clazz.getSuperclass();
        }
    }

    protected void updateSinks() {
        for (Sink sink : sinks) {
            // Each sink receives this binder as its argument.
            sink.update(this);
        }
    }

    @Override
    public boolean onStart() {
        boolean success;

        // The result is exactly that of startLifecycles, which is false as soon as one lifecycle
        // fails.
        success = startLifecycles();
        if (!success) {
            return false;
        }

        return true;
    }

}
