package pool;

/**
 * Shares one closeable resource between holders. The creator holds it from construction; each
 * acquire adds a hold and each release gives one back. The last release closes the resource, and a
 * close failure goes to the factory's error callback.
 */
public class ResourcePool<T> {
    public interface Factory {
        void onError(Throwable error);
    }

    private final T resource;
    private final Factory factory;
    /**
     * The creator's hold, so the resource is open from construction.
     */
    private int holds = 1;

    public ResourcePool(T resource, Factory factory) {
        this.resource = resource;
        this.factory = factory;
    }

    public T get() {
        return resource;
    }

    public synchronized void acquire() {
        holds++;
    }

    /**
     * Same as acquire.
     */
    public void retain() {
        acquire();
    }

    public synchronized void release() {
        // Extra releases past zero do nothing, so the resource is closed at most once.
        if (holds == 0) {
            return;
        }
        holds--;
        // A resource that is not AutoCloseable is only counted. A close failure reaches onError
        // while the pool's lock is held.
        if (holds == 0 && resource instanceof AutoCloseable) {
            try {
                ((AutoCloseable) resource).close();
            } catch (Exception e) {
                factory.onError(e);
            }
        }
    }
}
