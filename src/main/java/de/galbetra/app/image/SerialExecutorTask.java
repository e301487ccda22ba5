package de.galbetra.app.image;

/**
 * Runnable forwarding command to its SerialExecutor; both fields are cast only when run.
 */
final class SerialExecutorTask implements Runnable {
	private final Object executor;
	private final Object command;

	private final void execute() {
		((AsyncTask.SerialExecutor) executor)
				._lambda$_de_galbetra_app_image_AsyncTask$SerialExecutor_lambda$1((Runnable) command);
	}

	public SerialExecutorTask(Object executor, Object command) {
		this.executor = executor;
		this.command = command;
	}

	public final void run() {
		execute();
	}
}
