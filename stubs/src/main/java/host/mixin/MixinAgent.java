// Stand-in for the host loader's mixin start-up: a Java agent that boots the real Mixin library, adds
// the mod's mixin config and passes every application class through Mixin's transformer as it loads.
package host.mixin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.transformer.ClassInfo;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** The mod's config; an agent argument (comma-separated config names) replaces it. */
    public static final String CONFIG = "last_one_core.mixins.json";
    /** Packages of the JDK and of libraries, which no mixin targets. */
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "org/slf4j/", "it/unimi/", "org/jetbrains/", "com/electronwill/",
            "host/mixin/"};
    private static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    /** The configs added, kept here since Mixin empties Mixins.getConfigs() once it has taken them. */
    private static final List<IMixinConfig> CONFIGS = new ArrayList<>();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        MixinBootstrap.init();
        for (String config : (args == null || args.isBlank() ? CONFIG : args).split(",")) {
            Mixins.addConfiguration(config.trim());
        }
        for (Config config : Mixins.getConfigs()) {
            CONFIGS.add(config.getConfig());
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = MixinService.factory().createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (loader == null || loader == ClassLoader.getPlatformClassLoader() || name == null
                        || redefined != null || skipped(name)) {
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] result = transformer.transformClassBytes(className, className, bytes);
                    return result == bytes ? null : result;
                } catch (Throwable t) {
                    fail("Mixin failed on " + className, t);
                    return null;
                }
            }
        });
    }

    /** Every mixin failure so far (the JVM drops exceptions thrown by a ClassFileTransformer). */
    public static List<String> failures() {
        synchronized (FAILURES) {
            return List.copyOf(FAILURES);
        }
    }

    /**
     * Loads every target class of the configs (so their mixins apply) and returns the failures plus a line
     * for each mixin the configs list for this side that has not been applied; empty when all applied.
     */
    public static List<String> check() {
        List<String> notApplied = new ArrayList<>();
        for (IMixinConfig config : CONFIGS) {
            for (String target : config.getTargets()) {
                try {
                    Class.forName(target.replace('/', '.'), false, ClassLoader.getSystemClassLoader());
                } catch (Throwable t) {
                    fail("Cannot load mixin target " + target, t);
                }
            }
            for (String mixin : declaredMixins(config)) {
                // Mixin marks a mixin's own ClassInfo once it has been applied to its target
                if (ClassInfo.forName(mixin).getAppliedMixins().isEmpty()) {
                    notApplied.add(mixin + " (" + config.getName() + ") was not applied");
                }
            }
        }
        List<String> problems = new ArrayList<>(failures());
        problems.addAll(notApplied);
        return problems;
    }

    /** The mixin class names a config file lists under "mixins", and under "client" on the client side. */
    private static List<String> declaredMixins(IMixinConfig config) {
        List<String> names = new ArrayList<>();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(config.getName())) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            boolean client = MixinEnvironment.getCurrentEnvironment().getSide() == MixinEnvironment.Side.CLIENT;
            for (String list : client ? new String[] {"mixins", "client"} : new String[] {"mixins"}) {
                if (json.has(list)) {
                    for (JsonElement name : json.getAsJsonArray(list)) {
                        names.add(config.getMixinPackage() + name.getAsString());
                    }
                }
            }
        } catch (Exception e) {
            fail("Cannot read mixin config " + config.getName(), e);
        }
        return names;
    }

    private static boolean skipped(String name) {
        for (String prefix : SKIP) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void fail(String message, Throwable t) {
        System.err.println("[mixin] " + message);
        t.printStackTrace();
        StringBuilder line = new StringBuilder(message);
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            line.append(cause == t ? ": " : " <- ").append(cause);
        }
        FAILURES.add(line.toString());
    }
}
