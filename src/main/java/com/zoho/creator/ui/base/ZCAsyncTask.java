/*
 * Each instance runs one pass of an invoker in a numbered state. onPreExecute hides the reload
 * layout and may show the progress bar; doInBackground calls the invoker and returns a checked
 * failure instead of throwing; onPostExecute routes that result. The constructor consumes the
 * static ZCBaseUtil.showLoading flag and resets it to true, so setting it false just before
 * construction makes only that task skip the progress bar. Retries and the link-name fallback
 * build new tasks, because an AsyncTask instance executes only once.
 */
package com.zoho.creator.ui.base;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zoho.creator.framework.exception.ZCException;
import com.zoho.creator.ui.page.HTMLPageFragment;

import java.util.concurrent.Executor;

/**
 * Runs the invoker's doInBackground off the main thread and its onPostExecute on it, showing the
 * invoker's progress layout meanwhile and its reload layout (with a retry) when the server could not
 * be reached (NETWORK_ERROR); any other error shows its own message.
 */
public class ZCAsyncTask<T> extends AsyncTask<T, Void, Exception> implements ZCAsyncTaskHelper {

    private final ZCTaskInvoker invoker;
    /**
     * -1 when built without a state. It is passed to extended invokers and chooses the
     * LINK_NAME_ERROR fallback (state 2).
     */
    private final int state;
    private boolean showLoading;
    /**
     * True unless set; a retry from the reload layout copies it.
     */
    private boolean dismissLoading = true;

    public ZCAsyncTask(ZCTaskInvoker invoker) {
        this(invoker, -1);
    }

    public ZCAsyncTask(ZCTaskInvoker invoker, int state) {
        this.invoker = invoker;
        this.state = state;
        this.showLoading = ZCBaseUtil.showLoading;
        ZCBaseUtil.showLoading = true;
    }

    /**
     * The shared thread pool, also used by FileDownloader. The execute() calls in this class use
     * AsyncTask's default serial executor instead.
     */
    public static Executor getZcAsyncExecutor() {
        return AsyncTask.THREAD_POOL_EXECUTOR;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public void setDismissLoading(boolean dismissLoading) {
        this.dismissLoading = dismissLoading;
    }

    /**
     * cancel(true) may interrupt the background work. onCancelled then runs instead of
     * onPostExecute, and it only hides the progress bar.
     */
    public void cancelAsyncTask() {
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        // Hidden at the start of every run, so a retry clears the reload layout the failed run
        // showed.
        setVisibility(invoker.getReloadPageId(), View.GONE);
        if (showLoading) {
            setVisibility(invoker.getProgressBarId(), View.VISIBLE);
        }
    }

    @SafeVarargs
    @Override
    protected final Exception doInBackground(T... params) {
        // Only ZCException and CloneNotSupportedException are turned into a result here; other
        // exceptions are not caught.
        try {
            if (invoker instanceof ZCTaskInvokerExtended) {
                ((ZCTaskInvokerExtended) invoker).doInBackground(state, this);
            } else {
                invoker.doInBackground();
            }
            return null;
        } catch (ZCException | CloneNotSupportedException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception exception) {
        // With dismissLoading false, the progress bar stays visible after the task ends.
        if (dismissLoading) {
            setVisibility(invoker.getProgressBarId(), View.GONE);
        }
        // Null both on success and for CloneNotSupportedException, so onAsyncTaskFinished gets
        // null in either case.
        ZCException zcException = exception instanceof ZCException ? (ZCException) exception : null;
        if (exception == null) {
            if (invoker instanceof ZCTaskInvokerExtended) {
                ((ZCTaskInvokerExtended) invoker).onPostExecute(state);
            } else {
                invoker.onPostExecute();
            }
        } else if (zcException != null && zcException.getType() == ZCException.LINK_NAME_ERROR && invoker instanceof HTMLPageFragment && state == 2) {
            // The server knows no page by the link name fetched (state 2): state 1 looks the page up by its name.
            ((HTMLPageFragment) invoker).setState("LINK_NAME_ERROR");
            // This task's onAsyncTaskFinished still runs below with the error, before the new task
            // finishes.
            new ZCAsyncTask<>(invoker, 1).execute();
        } else {
            // Logged with the state; showError then chooses a toast or the reload layout.
            Log.e("ZCAsyncTask", "task failed in state " + state, exception);
            showError(exception);
        }
        // Runs after every outcome, success, fallback or error, with the ZCException or null.
        if (invoker instanceof ZCTaskInvokerExtended) {
            ((ZCTaskInvokerExtended) invoker).onAsyncTaskFinished(state, zcException);
        }
    }

    @Override
    protected void onCancelled(Exception exception) {
        setVisibility(invoker.getProgressBarId(), View.GONE);
    }

    /**
     * The reload layout is used only for NETWORK_ERROR, when getShowCrouton is false and the
     * layout exists. Otherwise a long toast shows the message ("null" if there is none), and
     * nothing appears when the invoker has no context.
     */
    private void showError(Exception exception) {
        View reloadLayout = findView(invoker.getReloadPageId());
        boolean isNetworkError = exception instanceof ZCException && ((ZCException) exception).getType() == ZCException.NETWORK_ERROR;
        if (invoker.getShowCrouton() || reloadLayout == null || !isNetworkError) {
            if (invoker.getContext() != null) {
                ZCToast.makeText(invoker.getContext(), String.valueOf(exception.getMessage()), Toast.LENGTH_LONG).show();
            }
            return;
        }
        reloadLayout.setVisibility(View.VISIBLE);
        // Each click starts a fresh task in the same state that keeps dismissLoading; its
        // onPreExecute hides the layout again.
        reloadLayout.setOnClickListener(view -> {
            ZCAsyncTask<T> retryTask = new ZCAsyncTask<>(invoker, state);
            retryTask.setDismissLoading(dismissLoading);
            retryTask.execute();
        });
    }

    private void setVisibility(int viewId, int visibility) {
        View view = findView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    private View findView(int viewId) {
        View fragmentView = invoker.getFragmentView();
        // An id of 0 or a fragment without a view gives null, so the visibility changes then do
        // nothing.
        return viewId == 0 || fragmentView == null ? null : fragmentView.findViewById(viewId);
    }
}
