package com.torlevex.LSA_College.system.common;

import android.app.Activity;

/**
 * The sign-in task: the login screens show their own progress, so no action-bar loader is involved.
 */
public class LoginAsyncTask extends LSAsyncTask<Object, Object, Object> {

    /**
     * Behaves exactly as LSAsyncTask, with Object for all three type parameters.
     */
    public LoginAsyncTask(Activity activity, DoAsASyncTask<Object, Object, Object> task) {
        super(activity, task);
    }
}
