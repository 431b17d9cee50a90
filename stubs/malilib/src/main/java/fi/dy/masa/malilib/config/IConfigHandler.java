package fi.dy.masa.malilib.config;

import java.util.List;

/** Stand-in for malilib's per-mod config handler (malilib is not served here): its tabs of options. */
public interface IConfigHandler {

    List<ConfigTab> getConfigTabs();
}
