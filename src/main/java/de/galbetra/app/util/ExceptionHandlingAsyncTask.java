package de.galbetra.app.util;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

/**
 * Abstract class that runs tasks in background and shows
 * a notification if they fail.
 *
 */
public abstract class ExceptionHandlingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, AsyncTaskResult<Result>> {

	private final ContextWrapper context;


	public ExceptionHandlingAsyncTask(ContextWrapper context) {
		super();
		this.context = context;
	}


	/**
	 * Final, so subclasses cannot skip the exception wrapping; they implement doInBackground2
	 * instead.
	 */
	@Override
	@SafeVarargs
	@Nullable
	protected final AsyncTaskResult<Result> doInBackground(Params... params) {
		try {
			// Any exception from the worker thread is carried in the result, so it can be reported
			// later on the UI thread.
			return new AsyncTaskResult<>(doInBackground2(params));
		} catch (Exception e) {
			return new AsyncTaskResult<>(e);
		}
	}

	/**
	 * Override this method rather than {@link #doInBackground(Object...)}
	 * because this class handles the result of doInBackground()
	 * in order to find out if there was an error.
	 */
	@Nullable
	protected abstract Result doInBackground2(Params... params) throws Exception;


	/**
	 * Handle error if there was one.
	 */
	private void onPostException(Exception e) {
		// Needs the activity context from the wrapper to show the notification.
		ExceptionHandler.showNotification(e, getContext().getActivityContext());
	}


	/**
	 * Override this method instead of {@link #onPostExecute(Object)}
	 * because this class handles the result of onPostExecute()
	 * in order to find out if there was an error.
	 */
	protected abstract void onPostExecute2(@Nullable Result result);


	@Override
	protected final void onPostExecute(AsyncTaskResult<Result> result) {
		// An error takes precedence. onPostExecute2 runs only for successful tasks and may receive
		// a null result.
		if (result.getError() != null) {
			this.onPostException(result.getError());
		} else {
			this.onPostExecute2(result.getResult());
		}
		super.onPostExecute(result);
	}


	protected ContextWrapper getContext() {
		return context;
	}

}
