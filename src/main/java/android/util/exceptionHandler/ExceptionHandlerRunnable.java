package android.util.exceptionHandler;

/**
 * This run() does nothing. Pass a subclass to act on a crash. The handler sets throwable before
 * calling run().
 */
public class ExceptionHandlerRunnable implements Runnable {
    public Throwable throwable;

    @Override
    public void run() {
    }
}
