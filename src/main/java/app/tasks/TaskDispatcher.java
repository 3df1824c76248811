package app.tasks;

/**
 * A task dispatcher handles the execution of a task.
 */
public interface TaskDispatcher {

	<T> T dispatch(Task<T> task);

	/**
	 * A unit of work to be performed.
	 * @param <T> Return type
	 */
	interface Task<T> {
		/**
		 * T is the same type that dispatch is declared to return.
		 */
		T execute();
	}

}
