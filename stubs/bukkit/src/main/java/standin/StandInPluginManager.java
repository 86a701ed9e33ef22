// Stand-in for a Bukkit server: the plug-in manager, which holds the loaded plug-ins and dispatches events.
package standin;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<String, JavaPlugin>();
    private final Map<EventPriority, List<Handler>> handlers = new EnumMap<EventPriority, List<Handler>>(EventPriority.class);

    private static final class Handler {
        final Listener listener;
        final Method method;
        final Class<?> eventType;

        Handler(Listener listener, Method method) {
            this.listener = listener;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
        }
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
        for (EventPriority priority : EventPriority.values()) {
            handlers.put(priority, new ArrayList<Handler>());
        }
    }

    void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    List<JavaPlugin> getPlugins() {
        return new ArrayList<JavaPlugin>(plugins.values());
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Every public method annotated @EventHandler whose one parameter is an Event becomes a handler. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned and the plugin argument is ignored; Bukkit also finds
        // non-public handlers and refuses a plug-in that is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                synchronized (handlers) {
                    handlers.get(annotation.priority()).add(new Handler(listener, method));
                }
            }
        }
    }

    /**
     * Calls the matching handlers from LOWEST to MONITOR, in registration order within a priority.
     * Cancelled events still reach every handler; a handler's exception is logged and the rest run.
     */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            List<Handler> list;
            synchronized (handlers) {
                list = new ArrayList<Handler>(handlers.get(priority));
            }
            for (Handler handler : list) {
                // The annotation's ignoreCancelled flag is never read, whereas Bukkit skips such
                // handlers for cancelled events.
                if (!handler.eventType.isInstance(event)) {
                    continue;
                }
                try {
                    handler.method.invoke(handler.listener, event);
                } catch (InvocationTargetException e) {
                    server.reportError("Could not pass event " + event.getClass().getSimpleName() + " to "
                            + handler.listener.getClass().getName(), e.getCause());
                } catch (IllegalAccessException e) {
                    server.reportError("Could not pass event " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }
}
