// Stand-in for Forge's Event (net.minecraftforge.eventbus.api.Event): base of every event, with cancel support.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** True when the event class (or a superclass) carries @Cancelable. */
    public boolean isCancelable() {
        return getClass().isAnnotationPresent(Cancelable.class);
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to cancel a non-cancelable event " + getClass().getName());
        }
        canceled = cancel;
    }
}
