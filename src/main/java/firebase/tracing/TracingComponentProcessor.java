/*
 * Rewrites a registrar's component list so that creating each named component runs inside a trace
 * labelled with its name. Unnamed components pass through unchanged, and the list keeps the
 * registrar's order.
 */
package firebase.tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentProcessor implements ComponentRegistrarProcessor {
    private static Object traceComponent(String traceLabel, Component component, ComponentContainer container) {
        try {
            FirebaseTrace.pushTrace(traceLabel);
            return component.getFactory().create(container);
        } finally {
            // In finally, so the trace is popped even when the factory throws, keeping each push
            // paired with a pop.
            FirebaseTrace.popTrace();
        }
    }

    public TracingComponentProcessor() {}

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        List list = new ArrayList();
        for (Component component : registrar.getComponents()) {
            String traceLabel = component.getName();
            if (traceLabel != null) {
                // The loop variable is reassigned on the next line, so the lambda must capture
                // this separate reference to the unwrapped component.
                Component original = component;
                component = component.withFactory(container -> traceComponent(traceLabel, original, container));
            }
            list.add(component);
        }
        return list;
    }
}
