/*
 * Runs ZCAsyncTask with a test invoker whose views carry the progress and reload ids. It checks
 * that the work runs off the main thread and that a link-name failure shows as a toast. It also
 * checks that a network failure shows a reload view whose click reruns the task. A second test
 * checks that a fragment's interceptBackPressed can take a back press before the activity handles
 * it.
 */
package com.zoho.creator.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.zoho.creator.framework.exception.ZCException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ZCAsyncTaskTest {

    private static class Invoker implements ZCTaskInvoker {
        final FrameLayout root;
        final View progress;
        final View reload;
        ZCException failure;
        Thread backgroundThread;
        boolean posted;

        Invoker(Context context) {
            root = new FrameLayout(context);
            progress = new View(context);
            // Ids 1 and 2 match getProgressBarId and getReloadPageId, so the task finds these
            // views by id inside root.
            progress.setId(1);
            reload = new View(context);
            reload.setId(2);
            reload.setVisibility(View.GONE);
            root.addView(progress);
            root.addView(reload);
        }

        @Override public void doInBackground() throws ZCException {
            backgroundThread = Thread.currentThread();
            if (failure != null) {
                ZCException e = failure;
                // The failure is cleared before it is thrown, so it happens once and a retry
                // succeeds.
                failure = null;
                throw e;
            }
        }
        @Override public void onPostExecute() { posted = true; }
        @Override public int getProgressBarId() { return 1; }
        @Override public int getReloadPageId() { return 2; }
        @Override public View getFragmentView() { return root; }
        @Override public Context getContext() { return root.getContext(); }
        @Override public boolean getShowCrouton() { return false; }
        @Override public void setShowCrouton(boolean showCrouton) { }
    }

    public static class InterceptingFragment extends ZCFragment {
        int backPresses;

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return new View(inflater.getContext()); }
        @Override public void reloadComponent() { }
        @Override public View getFragmentView() { return getView(); }
        /**
         * Only the first back press is intercepted; later ones reach the activity.
         */
        @Override public boolean interceptBackPressed() { return ++backPresses == 1; }
    }

    private static void runTask(ZCAsyncTask<?> task) throws Exception {
        task.execute();
        // get blocks up to five seconds for the background work, then idling runs what the task
        // posted to the main looper.
        task.get(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void runsOffTheMainThreadThenHidesProgressAndRetriesOnlyANetworkFailure() throws Exception {
        ZCBaseActivity activity = Robolectric.buildActivity(ZCBaseActivity.class).setup().get();
        Invoker invoker = new Invoker(activity);
        invoker.failure = new ZCException("No application brinerio/ghost", ZCException.LINK_NAME_ERROR, null);
        runTask(new ZCAsyncTask<>(invoker));
        // A link-name error shows its message as a toast and leaves the reload view hidden.
        assertEquals("No application brinerio/ghost", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, invoker.reload.getVisibility());

        invoker.failure = new ZCException("unreachable", ZCException.NETWORK_ERROR, null);
        runTask(new ZCAsyncTask<>(invoker));
        // A network error skips onPostExecute, shows the reload view and hides the progress view.
        assertFalse(invoker.posted);
        assertEquals(View.VISIBLE, invoker.reload.getVisibility());
        assertEquals(View.GONE, invoker.progress.getVisibility());

        // Clicking reload reruns the work; the loop waits up to 250 tries of 20 ms, five seconds,
        // for onPostExecute.
        invoker.reload.performClick();
        for (int i = 0; i < 250 && !invoker.posted; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(invoker.posted);
        // The recorded thread shows doInBackground ran off the main thread, and success hides the
        // reload view again.
        assertFalse(invoker.backgroundThread == Looper.getMainLooper().getThread());
        assertEquals(View.GONE, invoker.reload.getVisibility());
    }

    @Test
    public void fragmentsMayInterceptBack() {
        ZCBaseActivity activity = Robolectric.buildActivity(ZCBaseActivity.class).setup().get();
        InterceptingFragment fragment = new InterceptingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The intercepted first press leaves the activity running; the second passes through and
        // finishes it.
        assertFalse(activity.isFinishing());
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(2, fragment.backPresses);
        assertTrue(activity.isFinishing());
    }
}
