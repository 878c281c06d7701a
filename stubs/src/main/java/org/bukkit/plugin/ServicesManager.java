// Stand-in for the Bukkit API (org.bukkit.plugin.ServicesManager): only what this project calls.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** Services that plug-ins offer each other, e.g. an economy. */
public class ServicesManager {

    private final List<RegisteredServiceProvider<?>> providers = new ArrayList<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is fired here, unlike Bukkit's services manager.
        providers.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    /** The registration with the highest priority for the service, or null. */
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.stream()
                .filter(p -> p.getService() == service)
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority))
                .orElse(null);
    }

    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> registration = getRegistration(service);
        return registration == null ? null : registration.getProvider();
    }

    public synchronized void unregisterAll(Plugin plugin) {
        providers.removeIf(p -> p.getPlugin() == plugin);
    }
}
