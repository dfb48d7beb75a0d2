package taskpoll.execute.process;

/**
 * Stand-in for the taskpoll library (not served): a job run in the background, then its result
 * or its error delivered on that same thread. A job overrides process/onSuccess/onError or their
 * other names runInBackground/onPostExecute. Once cancelled, a run delivers nothing.
 */
public abstract class BaseProcessable {
    private volatile boolean canceled;

    public final void run(ProcessParam param) {
        Object result;
        try {
            result = process(param);
        } catch (Exception e) {
            if (!canceled)
                onError(e);
            return;
        }
        if (!canceled)
            onSuccess(param, result);
    }

    protected Object process(ProcessParam param) throws Exception {
        return runInBackground(param);
    }

    protected void onSuccess(ProcessParam param, Object result) {
        onPostExecute(param, result);
    }

    protected void onError(Exception e) {
        e.printStackTrace();
    }

    protected Object runInBackground(ProcessParam param) throws Exception {
        return null;
    }

    protected void onPostExecute(ProcessParam param, Object result) {
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
