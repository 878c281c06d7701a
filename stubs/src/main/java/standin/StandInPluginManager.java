// Stand-in for a Paper server's plugin manager (org.bukkit.plugin.PluginManager): plug-in lookup and the event bus.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handlers are the {@code @EventHandler} methods of registered listeners; an event reaches every
 * handler whose parameter type it is an instance of, in priority order.
 */
final class StandInPluginManager implements PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type,
                           EventPriority priority, boolean ignoreCancelled) {}

    private final StandInServer server;
    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    /** Plug-ins that count as present and enabled without being loaded here. */
    private final Set<String> providedPlugins;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    StandInPluginManager(StandInServer server, Set<String> providedPlugins) {
        this.server = server;
        this.providedPlugins = providedPlugins;
    }

    void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // Vault and PlaceholderAPI report as enabled here even though getPlugin returns null for
        // them; on Paper a plug-in counts as enabled only if getPlugin finds it.
        if (providedPlugins.contains(name)) return true;
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Enables the plug-in; an exception from onEnable is logged and leaves it disabled. */
    void enablePlugin(JavaPlugin plugin) {
        try {
            // No PluginEnableEvent is fired here, unlike on Paper.
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.logPluginError("Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable t) {
            server.logPluginError("Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        server.getScheduler().cancelTasks(plugin);
        server.getServicesManager().unregisterAll(plugin);
        handlers.removeIf(h -> h.plugin() == plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register " + listener + " while not enabled");
        }
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            methods.addAll(List.of(c.getDeclaredMethods()));
        }
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                server.logPluginError(plugin.getName() + " attempted to register an invalid EventHandler method "
                        + method.toGenericString(), null);
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0],
                    annotation.priority(), annotation.ignoreCancelled()));
        }
        // Stable sort, so handlers of one priority keep their registration order.
        List<Handler> sorted = new ArrayList<>(handlers);
        sorted.sort(Comparator.comparing(Handler::priority));
        handlers.clear();
        handlers.addAll(sorted);
    }

    /**
     * Calls the handlers on the calling thread. As on Paper, an asynchronous event may not be
     * called from the main thread and a synchronous one only from it.
     */
    @Override
    public void callEvent(Event event) {
        if (event.isAsynchronous() && server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered asynchronously.");
        }
        if (!event.isAsynchronous() && !server.isPrimaryThread()) {
            throw new IllegalStateException(event.getEventName() + " may only be triggered synchronously.");
        }
        for (Handler handler : handlers) {
            // Handlers are matched by instanceof, so a handler for a parent event type also
            // receives its subclasses; Paper routes each event through the HandlerList of the
            // handler's parameter type, which a subclass with its own list does not share.
            if (!handler.type().isInstance(event) || !handler.plugin().isEnabled()) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                server.logPluginError("Could not pass event " + event.getEventName() + " to "
                        + handler.plugin().getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.logPluginError("Could not pass event " + event.getEventName(), e);
            }
        }
    }
}
