// Stand-in for Forge's EventBus (net.minecraftforge.eventbus.EventBus): a working bus honouring priorities,
// receiveCanceled and canceling, for @SubscribeEvent classes/objects and addListener consumers.
package net.minecraftforge.eventbus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> consumer) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method method : type.getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || Modifier.isStatic(method.getModifiers()) != isClass) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            }
            method.setAccessible(true);
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(subscribe.priority(), subscribe.receiveCanceled(), params[0], event -> invoke(method, receiver, event)));
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(type.getName() + " has no " + (isClass ? "static" : "instance") + " @SubscribeEvent methods");
        }
    }

    /**
     * Forge resolves the event type from the consumer object itself, but this stub reads the
     * calling method's class file and takes the type from the lambda or method reference created
     * before the addListener call on the caller's source line, so it depends on that call site, on
     * the class file being readable through the caller's class loader and on its line-number
     * table.
     */
    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(frames -> frames.filter(f -> f.getDeclaringClass() != EventBus.class).findFirst().orElseThrow());
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) lambdaEventType(caller);
        addListener(EventPriority.NORMAL, false, type, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        @SuppressWarnings("unchecked")
        Consumer<Event> raw = (Consumer<Event>) consumer;
        listeners.add(new Listener(priority, receiveCanceled, eventType, raw));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) {
                matching.add(listener);
            }
        }
        // Stable sort: same-priority listeners keep their registration order.
        matching.sort(Comparator.comparing(Listener::priority));
        for (Listener listener : matching) {
            if (!event.isCanceled() || listener.receiveCanceled) {
                listener.consumer.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) throw runtime;
            if (e.getCause() instanceof Error error) throw error;
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The event type of a lambda or method reference passed to addListener(Consumer): the caller's
     * bytecode is read and, on the calling line, the last LambdaMetafactory call site before the
     * addListener call gives the lambda's instantiated parameter type.
     */
    private static Class<?> lambdaEventType(StackWalker.StackFrame caller) {
        Class<?> owner = caller.getDeclaringClass();
        String resource = owner.getName().replace('.', '/') + ".class";
        ClassLoader loader = owner.getClassLoader() != null ? owner.getClassLoader() : ClassLoader.getSystemClassLoader();
        String[] found = new String[1];
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Cannot read " + resource);
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
                    if (!name.equals(caller.getMethodName()) || !descriptor.equals(caller.getDescriptor())) return null;
                    return new MethodVisitor(Opcodes.ASM9) {
                        private int line;
                        private String lastLambdaType;

                        @Override
                        public void visitLineNumber(int lineNumber, Label start) {
                            line = lineNumber;
                        }

                        @Override
                        public void visitInvokeDynamicInsn(String indyName, String indyDescriptor, Handle bsm, Object... bsmArgs) {
                            if (bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory") && bsmArgs.length >= 3) {
                                Type[] args = ((Type) bsmArgs[2]).getArgumentTypes();
                                lastLambdaType = args.length == 1 ? args[0].getClassName() : null;
                            }
                        }

                        @Override
                        public void visitMethodInsn(int opcode, String insnOwner, String insnName, String insnDescriptor, boolean isInterface) {
                            if (found[0] == null && line == caller.getLineNumber() && insnName.equals("addListener")
                                    && insnDescriptor.equals("(Ljava/util/function/Consumer;)V")) {
                                found[0] = lastLambdaType;
                            }
                        }
                    };
                }
            }, 0);
            if (found[0] == null) {
                throw new IllegalArgumentException("Cannot resolve the event type of the listener passed at " + caller);
            }
            return Class.forName(found[0], false, loader);
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot resolve the event type of the listener passed at " + caller, e);
        }
    }
}
