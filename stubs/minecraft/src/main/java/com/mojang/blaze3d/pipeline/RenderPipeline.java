package com.mojang.blaze3d.pipeline;

/** Stand-in for the game's render pipeline handle (Minecraft is not served here): only a name. */
public record RenderPipeline(String name) {
}
