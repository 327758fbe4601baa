package app.messaging;

/**
 * Dispatches messages; its tasks run through a TaskRunner.
 */
public interface MessageDispatcher {
    /**
     * When and on which thread the command runs is up to the implementation.
     */
    interface TaskRunner {
        void execute(Runnable command);
    }
}
