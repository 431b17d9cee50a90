package com.lorvonor;

import com.lorvonor.core.ConfigStore;
import com.lorvonor.core.Lorvonor;
import com.lorvonor.model.RootConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;

/**
 * Test helper: starts the stand-in game with the mod loaded, as the launcher does, and drives it
 * through the game's own keyboard and mouse handlers. Physical holds (a key or button whose state
 * the mod polls) go through the X server with xdotool.
 */
public final class Game {

    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /** Keys held in the X server, let go when the next game starts if a test ended early. */
    private static final java.util.Set<String> HELD = new java.util.HashSet<>();

    static {
        System.setOut(new PrintStream(OUT, true));
    }

    public final Path dir;
    public final Minecraft mc;

    private Game(Path dir) {
        this.dir = dir;
        // A new process would start without the mod's loaded config.
        Lorvonor.INSTANCE.config = null;
        OUT.reset();
        mc = new Minecraft(dir);
        for (String key : new java.util.ArrayList<>(HELD)) xdotool("keyup", key);
        HELD.clear();
        frame();
    }

    /** A fresh game in a new, empty game directory. */
    public static Game start() {
        try {
            return new Game(Files.createTempDirectory("lorvonor-game"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The game started again in the same directory. */
    public Game restart() { return new Game(dir); }

    /** Starts playing: the title screen's Singleplayer button, then the first tick. */
    public Game play() {
        click("Singleplayer");
        tick();
        return this;
    }

    /** A game in play with the tutorial done, and B pressed: the manager is open. */
    public static Game manager() {
        Game game = start().play();
        Lorvonor.INSTANCE.config.tutorialDone = true;
        game.key(GLFW.GLFW_KEY_B);
        game.tick();
        return game;
    }

    /** A panel's open key held over a tick, then let go. */
    public void tapHeld(String name, int glfwKey) {
        holdKey(name, glfwKey);
        tick();
        releaseKey(name, glfwKey);
    }

    public void frame() {
        GLFW.glfwPollEvents();
        mc.render();
    }

    public void tick() {
        mc.tick();
        frame();
    }

    public Screen screen() { return mc.gui.screen(); }

    /** What was printed since the game started. */
    public String output() { return OUT.toString(); }

    /** The config as saved on disk. */
    public RootConfig saved() { return ConfigStore.load(); }

    public KeyMapping mapping(String name) {
        return Arrays.stream(mc.options.keyMappings).filter(k -> k.getName().equals(name)).findFirst().orElseThrow();
    }

    public boolean shows(String text) {
        return mc.frameText().stream().anyMatch(d -> d.text().equals(text));
    }

    /** Where the text was drawn, waiting a few frames for animations to bring it in. */
    public Drawn find(String text) {
        for (int i = 0; i < 20; i++) {
            for (Drawn d : mc.frameText()) if (d.text().equals(text)) return d;
            sleep(25);
            frame();
        }
        throw new AssertionError("\"" + text + "\" is not on screen; shown: " + mc.frameText().stream().map(Drawn::text).toList());
    }

    public void click(String text) { click(text, GLFW.GLFW_MOUSE_BUTTON_LEFT); }

    public void rightClick(String text) { click(text, GLFW.GLFW_MOUSE_BUTTON_RIGHT); }

    public void click(String text, int button) {
        Drawn d = find(text);
        clickAt(d.x() + Math.max(1, d.width() / 2), d.y() + 4, button);
    }

    /** Clicks the {@code text} drawn on the same row as {@code row}, e.g. a row's button. */
    public void clickBeside(String row, String text) {
        Drawn r = find(row);
        find(text);
        Drawn d = mc.frameText().stream().filter(t -> t.text().equals(text))
                .min(java.util.Comparator.comparingInt(t -> Math.abs(t.y() - r.y()))).orElseThrow();
        clickAt(d.x() + Math.max(1, d.width() / 2), d.y() + 4, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    public void clickAt(double x, double y, int button) {
        press(x, y, button);
        mc.mouseHandler.onButton(button, GLFW.GLFW_RELEASE);
        frame();
    }

    /** Moves the mouse and presses a button without letting go. */
    public void press(double x, double y, int button) {
        moveTo(x, y);
        mc.mouseHandler.onButton(button, GLFW.GLFW_PRESS);
        frame();
    }

    public void moveTo(double x, double y) {
        // The pointer is warped and read back (a round trip to the X server), so every pointer
        // event from earlier warps has arrived and is handled before the move is set.
        long window = mc.getWindow().handle();
        GLFW.glfwSetCursorPos(window, x, y);
        GLFW.glfwGetCursorPos(window, new double[1], new double[1]);
        GLFW.glfwPollEvents();
        mc.mouseHandler.onMove(x, y);
        mc.render();
    }

    /** A key pressed and released. */
    public void key(int glfwKey) {
        mc.keyboardHandler.keyPress(glfwKey, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(glfwKey, 0, GLFW.GLFW_RELEASE, 0);
        frame();
    }

    public void backspace(int times) {
        for (int i = 0; i < times; i++) key(GLFW.GLFW_KEY_BACKSPACE);
    }

    public void type(String text) {
        for (char c : text.toCharArray()) mc.keyboardHandler.charTyped(c);
        frame();
    }

    /** Holds a key down in the X server (xdotool name, e.g. "r"), until the window sees it. */
    public void holdKey(String name, int glfwKey) {
        xdotool("keydown", name);
        HELD.add(name);
        awaitState(() -> GLFW.glfwGetKey(mc.getWindow().handle(), glfwKey), GLFW.GLFW_PRESS);
    }

    /** Lets go of a held key, then runs a tick, as the running game would soon after. */
    public void releaseKey(String name, int glfwKey) {
        xdotool("keyup", name);
        HELD.remove(name);
        awaitState(() -> GLFW.glfwGetKey(mc.getWindow().handle(), glfwKey), GLFW.GLFW_RELEASE);
        tick();
    }

    /** Holds a mouse button down over a window point in the X server (1 left, 2 middle, 3 right). */
    public void holdButton(int x, int y, int xButton, int glfwButton) {
        String window = Long.toString(GLFWNativeX11.glfwGetX11Window(mc.getWindow().handle()));
        xdotool("mousemove", "--window", window, Integer.toString(x), Integer.toString(y), "mousedown", Integer.toString(xButton));
        awaitState(() -> GLFW.glfwGetMouseButton(mc.getWindow().handle(), glfwButton), GLFW.GLFW_PRESS);
    }

    public void releaseButton(int xButton, int glfwButton) {
        xdotool("mouseup", Integer.toString(xButton));
        awaitState(() -> GLFW.glfwGetMouseButton(mc.getWindow().handle(), glfwButton), GLFW.GLFW_RELEASE);
    }

    private void awaitState(java.util.function.IntSupplier state, int wanted) {
        for (int i = 0; i < 300; i++) {
            GLFW.glfwPollEvents();
            if (state.getAsInt() == wanted) {
                frame();
                return;
            }
            sleep(10);
        }
        throw new AssertionError("the window never saw the input");
    }

    private void xdotool(String... args) {
        GLFW.glfwFocusWindow(mc.getWindow().handle());
        String[] cmd = new String[args.length + 1];
        cmd[0] = "xdotool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        try {
            if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new AssertionError("xdotool failed");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("xdotool is needed for held keys", e);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
