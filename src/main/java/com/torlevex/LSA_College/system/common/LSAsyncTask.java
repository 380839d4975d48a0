/*
 * Forwards each AsyncTask callback to a DoAsASyncTask and wraps the UI-thread steps with a shared
 * loader. The start step raises the static CustomLoader.count, and completion or cancellation
 * lowers it, so overlapping tasks keep one loader visible until the last finishes. This applies
 * only when the activity is a ParentBaseActivity with a non-null customLoader.
 */
package com.torlevex.LSA_College.system.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.torlevex.LSA_College.activities.parent.ParentBaseActivity;
import com.torlevex.LSA_College.components.CustomLoader;

/**
 * An AsyncTask that hands each step to a DoAsASyncTask and shows the screen's loader while it runs.
 */
public class LSAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Activity activity;
    private final DoAsASyncTask<Params, Progress, Result> task;

    public LSAsyncTask(Activity activity, DoAsASyncTask<Params, Progress, Result> task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    protected void onPreExecute() {
        showLoader(true);
        task.onPreExecute();
    }

    @Override
    protected Result doInBackground(Params... params) {
        return task.doInBackground(params);
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        task.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Result result) {
        showLoader(false);
        task.onPostExecute(result);
    }

    @Override
    protected void onCancelled(Result result) {
        // Cancellation also lowers the count, then runs both delegate callbacks, the result-taking
        // one first.
        showLoader(false);
        task.onCancelled(result);
        task.onCancelled();
    }

    /** Counts the running tasks in CustomLoader.count; the loader shows while any runs. */
    private void showLoader(boolean start) {
        if (!(activity instanceof ParentBaseActivity)) return;
        CustomLoader loader = ((ParentBaseActivity) activity).customLoader;
        if (loader == null) return;
        // Math.max floors the count at 0. Example: two tasks start (count 2), one ends (1), and
        // the loader stays up.
        CustomLoader.count = Math.max(0, CustomLoader.count + (start ? 1 : -1));
        // isShowing makes animateLoader run only on the change from 0 to a positive count.
        if (CustomLoader.count > 0 && !loader.isShowing) {
            loader.isShowing = true;
            CustomLoader.continueAnim = true;
            loader.setVisibility(View.VISIBLE);
            loader.animateLoader();
        } else if (CustomLoader.count == 0 && loader.isShowing) {
            loader.isShowing = false;
            CustomLoader.continueAnim = false;
            loader.setVisibility(View.INVISIBLE);
        }
    }
}
