/*
 * Declares AsyncTask's stage callbacks as an interface, so a class can supply background work,
 * progress, result and cancellation handling.
 */
package com.torlevex.LSA_College.system.common;

public interface DoAsASyncTask<Params,Progress,Result> {
    public void onProgressUpdate(Progress... values);
    public void onPreExecute();
    public void onCancelled();
    public void onPostExecute(Result result);
    public Result doInBackground(Params... params);
    void onCancelled(Result result);

}
