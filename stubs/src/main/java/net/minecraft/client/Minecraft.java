// Stand-in for Minecraft's Minecraft (net.minecraft.client.Minecraft): the client singleton, holding the
// local player, the game renderer, the language manager and the client resource manager (which sees
// the assets/ folders on the class path).
package net.minecraft.client;

import java.net.URL;
import java.util.Optional;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** player: the local player, null until a world is joined */
    @Nullable
    public LocalPlayer f_91074_;
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();

    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final ResourceManager resourceManager = id -> {
        URL url = Minecraft.class.getClassLoader().getResource("assets/" + id.m_135827_() + "/" + id.m_135815_());
        return Optional.ofNullable(url).map(Resource::new);
    };

    private Minecraft() {
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    /** getLanguageManager */
    public LanguageManager m_91102_() {
        return languageManager;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }
}
