// Part of the stand-in host (Forge's mod discovery): finds @Mod and @Mod.EventBusSubscriber classes by reading
// class files with ASM, without loading them. Scanned are the stand-ins' root (their stand-in mods) and every
// class-path root holding a META-INF/mods.toml (the mod).
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class ModScanner {
    /** A class annotated with @Mod. */
    record ModClass(String className, String modId) {
    }

    /** A class annotated with @Mod.EventBusSubscriber; modId is the root's mod when the annotation names none. */
    record Subscriber(String className, String modId, Mod.EventBusSubscriber.Bus bus, Set<Dist> dists) {
    }

    final List<ModClass> mods = new ArrayList<>();
    final List<Subscriber> subscribers = new ArrayList<>();

    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    static ModScanner scan() {
        ModScanner scanner = new ModScanner();
        try {
            Set<Path> roots = new LinkedHashSet<>();
            roots.add(Path.of(ModList.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("META-INF/mods.toml"))) {
                roots.add(rootOf(url));
            }
            for (Path root : roots) {
                scanner.scanRoot(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return scanner;
    }

    private static Path rootOf(URL modsToml) throws URISyntaxException {
        String text = modsToml.toString();
        if (text.startsWith("jar:")) {
            return Path.of(new java.net.URI(text.substring(4, text.indexOf("!/"))));
        }
        return Path.of(modsToml.toURI()).getParent().getParent();
    }

    private void scanRoot(Path root) throws IOException {
        if (Files.isDirectory(root)) {
            scanTree(root);
        } else {
            try (FileSystem jar = FileSystems.newFileSystem(root)) {
                scanTree(jar.getPath("/"));
            }
        }
    }

    private void scanTree(Path top) throws IOException {
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(top)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).sorted().toList();
        }
        int firstMod = mods.size();
        List<Subscriber> found = new ArrayList<>();
        for (Path file : classFiles) {
            readClass(Files.readAllBytes(file), found);
        }
        String rootMod = mods.size() > firstMod ? mods.get(firstMod).modId() : "";
        for (Subscriber subscriber : found) {
            subscribers.add(subscriber.modId().isEmpty()
                    ? new Subscriber(subscriber.className(), rootMod, subscriber.bus(), subscriber.dists()) : subscriber);
        }
    }

    private void readClass(byte[] bytes, List<Subscriber> found) {
        ClassReader reader = new ClassReader(bytes);
        String className = reader.getClassName().replace('/', '.');
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(MOD)) {
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(String name, Object value) {
                            // Takes any string element of @Mod as the mod id without checking the
                            // element's name, whereas Forge reads the element named value.
                            mods.add(new ModClass(className, (String) value));
                        }
                    };
                }
                if (!descriptor.equals(SUBSCRIBER)) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    private String modId = "";
                    private Mod.EventBusSubscriber.Bus bus = Mod.EventBusSubscriber.Bus.FORGE;
                    private final Set<Dist> dists = new LinkedHashSet<>();

                    @Override
                    public void visit(String name, Object value) {
                        // Any string element becomes the mod id here, whereas Forge reads only the
                        // element named modid.
                        modId = (String) value;
                    }

                    @Override
                    public void visitEnum(String name, String enumDescriptor, String value) {
                        bus = Mod.EventBusSubscriber.Bus.valueOf(value);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String ignored, String enumDescriptor, String value) {
                                dists.add(Dist.valueOf(value));
                            }
                        };
                    }

                    @Override
                    public void visitEnd() {
                        found.add(new Subscriber(className, modId, bus, dists.isEmpty() ? Set.of(Dist.values()) : dists));
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }
}
