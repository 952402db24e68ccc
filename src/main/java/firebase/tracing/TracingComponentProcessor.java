package firebase.tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import s3.Component;
import s3.ComponentContainer;
import s3.ComponentProcessor;

public class TracingComponentProcessor implements ComponentProcessor {
    /**
     * The factory call runs inside a trace section, and finally closes it even when create throws,
     * so sections stay balanced.
     */
    private static Object traceComponent(String traceLabel, Component component, ComponentContainer container) {
        try {
            ComponentTrace.begin(traceLabel);
            return component.getFactory().create(container);
        } finally {
            ComponentTrace.end();
        }
    }

    public TracingComponentProcessor() {}

    /**
     * Components with a null name pass through unwrapped; the result keeps the registrar's order
     * and count.
     */
    @Override
    public List process(ComponentRegistrar registrar) {
        List list = new ArrayList();
        for (Component component : registrar.getComponents()) {
            String traceLabel = component.getName();
            if (traceLabel != null) {
                // The loop variable is reassigned below, so the lambda captures this separate copy
                // of the unwrapped component.
                Component original = component;
                component = component.wrap(container -> traceComponent(traceLabel, original, container));
            }
            list.add(component);
        }
        return list;
    }
}
