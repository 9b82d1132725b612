// Stand-in for Forge's MinecraftForge and its event bus: @SubscribeEvent methods found by reflection.
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    public static class EventBus {
        private record Listener(Object target, Method method) {}

        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        /** A class registers its static listeners, an object its instance ones. */
        public void register(Object target) {
            Class<?> type = target instanceof Class<?> c ? c : target.getClass();
            for (Method method : type.getMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == (target instanceof Class)) {
                    listeners.add(new Listener(target instanceof Class ? null : target, method));
                }
            }
        }

        public void post(Object event) {
            for (Listener listener : listeners) {
                if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    listener.method.invoke(listener.target, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e.getCause());
                }
            }
        }

        /** Forgets every listener, as a restarted game starts with none. */
        public void clear() { listeners.clear(); }
    }
}
