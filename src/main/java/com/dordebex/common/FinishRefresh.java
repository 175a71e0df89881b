/*
 * Waits about half a second on a background thread, then marks the given pull-to-refresh view done
 * on the main thread. Like any AsyncTask, an instance runs once.
 */
package com.dordebex.common;

import android.os.AsyncTask;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

//稍等片刻后在主线程结束下拉/上拉刷新状态
public class FinishRefresh extends AsyncTask<Void, Void, Void> {

    private PullToRefreshBase<?> mRefreshView;

    public FinishRefresh(PullToRefreshBase<?> refreshView) {
        mRefreshView = refreshView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // An interruption only ends the wait early, and onPostExecute still runs.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread, as UI changes to the refresh view require.
        mRefreshView.onRefreshComplete();
    }
}
