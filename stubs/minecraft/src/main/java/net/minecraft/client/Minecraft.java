package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for the game client (Minecraft is not served here). It does the host's part and no more:
 * a GLFW window, the mods' client entrypoints, 20 ticks a second, key mappings fed by the keyboard
 * and mouse handlers, screens drawn each frame with Java2D onto an image (F2 saves it), sounds logged.
 */
public class Minecraft {

    public static final int WIDTH = 960, HEIGHT = 540;
    private static Minecraft instance;

    static {
        // Java2D draws into images only; the window is GLFW's.
        System.setProperty("java.awt.headless", "true");
    }

    public Options options;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final Path gameDir;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();
    private final BufferedImage frame = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    private List<GuiGraphicsExtractor.Drawn> frameText = List.of();

    /**
     * Starts a fresh game in gameDir: finds the mods, runs their client entrypoints, builds the
     * options, opens the window and shows the title screen. A game started earlier in this process
     * is closed first.
     */
    public Minecraft(Path gameDir) {
        if (instance != null) instance.window.close();
        instance = this;
        this.gameDir = gameDir;
        KeyMapping.clearAll();
        KeyMappingHelper.registered().clear();
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ScreenEvents.AFTER_INIT.listeners().clear();
        FabricLoader.start(gameDir);
        Language.load(FabricLoader.getInstance().getAllMods());
        for (EntrypointContainer<ClientModInitializer> c
                : FabricLoader.getInstance().getEntrypointContainers("client", ClientModInitializer.class)) {
            c.getEntrypoint().onInitializeClient();
        }
        options = new Options();
        window = new Window(WIDTH, HEIGHT, "Minecraft (stand-in)");
        keyboardHandler = new KeyboardHandler(this);
        mouseHandler = new MouseHandler(this);
        setScreenAndShow(new TitleScreen());
    }

    public static Minecraft getInstance() { return instance; }

    public Window getWindow() { return window; }

    public TextureManager getTextureManager() { return textureManager; }

    public SoundManager getSoundManager() { return soundManager; }

    /** Shows a screen (sized, widgets cleared, init run, then the AFTER_INIT listeners); null returns to the game. */
    public void setScreenAndShow(Screen screen) {
        boolean fromGame = gui.screen() == null;
        gui.setScreen(screen);
        if (screen != null) {
            // As when the game releases the mouse, the cursor starts at the centre.
            if (fromGame) mouseHandler.moveTo(WIDTH / 2.0, HEIGHT / 2.0);
            screen.init(this, WIDTH, HEIGHT);
            for (ScreenEvents.AfterInit l : ScreenEvents.AFTER_INIT.listeners()) l.afterInit(this, screen, WIDTH, HEIGHT);
        }
        System.out.println("[game] screen: " + (screen == null ? "(playing)" : screen.getTitle().getString()));
    }

    /** One game tick: with no screen open, the game handles the clicks of its own mappings; then END_CLIENT_TICK. */
    public void tick() {
        if (gui.screen() == null) {
            for (KeyMapping k : options.vanilla) {
                while (k.consumeClick()) System.out.println("[game] " + k.getName() + " pressed");
            }
        }
        for (ClientTickEvents.EndTick l : ClientTickEvents.END_CLIENT_TICK.listeners()) l.onEndTick(this);
    }

    /** Draws the world and the open screen onto the frame image. */
    public void render() {
        GuiGraphicsExtractor ctx = new GuiGraphicsExtractor(frame, textureManager);
        ctx.fill(0, 0, WIDTH, HEIGHT * 2 / 3, 0xFF7BA4E8);
        ctx.fill(0, HEIGHT * 2 / 3, WIDTH, HEIGHT, 0xFF5A8C3C);
        int mx = (int) mouseHandler.x(), my = (int) mouseHandler.y();
        Screen screen = gui.screen();
        if (screen == null) {
            ctx.text(font, "Playing - B: Lorvonor   hold R: radial   Esc: game menu   F2: screenshot", 8, 8, 0xFFFFFFFF, true);
        } else {
            screen.extractBackground(ctx, mx, my, 0);
            screen.extractRenderState(ctx, mx, my, 0);
        }
        frameText = ctx.finish();
    }

    /** The text drawn in the last frame, where it landed on screen. */
    public List<GuiGraphicsExtractor.Drawn> frameText() { return frameText; }

    /** Runs the game until its window is closed: input, 20 ticks a second, a frame each turn. */
    public void run() {
        long nextTick = System.nanoTime();
        while (!GLFW.glfwWindowShouldClose(window.handle())) {
            GLFW.glfwPollEvents();
            long now = System.nanoTime();
            if (now - nextTick > 1_000_000_000L) nextTick = now;
            while (now >= nextTick) {
                tick();
                nextTick += 50_000_000L;
            }
            render();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        window.close();
        GLFW.glfwTerminate();
    }

    /** F2: the last frame, saved as a PNG under screenshots/. */
    public void screenshot() {
        try {
            Path dir = Files.createDirectories(gameDir.resolve("screenshots"));
            String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd_HH.mm.ss"));
            Path file = dir.resolve(stamp + ".png");
            for (int i = 2; Files.exists(file); i++) file = dir.resolve(stamp + "_" + i + ".png");
            ImageIO.write(frame, "png", file.toFile());
            System.out.println("[game] Saved screenshot as " + gameDir.relativize(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
