/*
 * Draws one line per option across every registered handler's tabs, 12 px apart, showing boolean
 * values or "(hotkey)"; closing returns to the parent screen.
 */
package fi.dy.masa.malilib.gui;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.config.IConfigHandler;
import fi.dy.masa.malilib.config.options.ConfigBooleanHotkeyed;
import fi.dy.masa.malilib.hotkeys.IHotkey;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Stand-in for malilib's config screen (malilib is not served here): lists its options; Esc returns to the parent. */
public class ConfigScreen extends Screen {

    private final Screen parent;

    public ConfigScreen(Screen parent) {
        super(Component.literal("malilib config"));
        this.parent = parent;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.text(font, "malilib config", 20, 12, 0xFFFFFFFF, true);
        int y = 36;
        for (IConfigHandler handler : ConfigManager.getInstance().getConfigHandlers()) {
            for (ConfigTab tab : handler.getConfigTabs()) {
                for (IHotkey option : tab.getConfigOptions()) {
                    String value = option instanceof ConfigBooleanHotkeyed b ? " = " + b.getBooleanValue() : " (hotkey)";
                    ctx.text(font, tab.getName() + " / " + option.getName() + value, 20, y, 0xFFE0E0E0, false);
                    y += 12;
                }
            }
        }
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() { minecraft.setScreenAndShow(parent); }
}
