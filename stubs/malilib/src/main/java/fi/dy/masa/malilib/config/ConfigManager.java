package fi.dy.masa.malilib.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for malilib's config registry (malilib is not served here): one handler per mod id. */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final Map<String, IConfigHandler> handlers = new LinkedHashMap<>();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() { return INSTANCE; }

    public void registerConfigHandler(String modId, IConfigHandler handler) { handlers.put(modId, handler); }

    public List<IConfigHandler> getConfigHandlers() { return new ArrayList<>(handlers.values()); }
}
