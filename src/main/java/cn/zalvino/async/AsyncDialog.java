/*
 * Runs a Callable on an AsyncTask thread and hands its result to a CallBack on the UI thread,
 * optionally behind a modal spinner. runAsync builds a ModalDialogAsyncTask whose constructor
 * prepares the shared ProgressDialog. onPreExecute schedules mShowProgressDialogRunnable through
 * mHandler, and doInBackground and onCancelled both remove that pending show. The dialog object is
 * kept across runs until clearPendingProgressDialog drops it.
 */
package cn.zalvino.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.Callable;

public class AsyncDialog<T> {

    /**
     * Latest task started by runAsync; each call replaces it, so cancle reaches only that one.
     */
    private AsyncDialog<T>.ModalDialogAsyncTask mAsyncTask;
    private ProgressDialog mProgressDialog;
    private final Activity mActivity;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's Looper; build
     * AsyncDialog on the UI thread.
     */
    private final Handler mHandler;

    public AsyncDialog(Activity activity) {
        this.mActivity = activity;
        this.mHandler = new Handler();
    }

    /**
     * A dialogStringId of 0 runs with no dialog. The empty Void array is non-null, which lets
     * doInBackground pass its params check. Returns this for chaining.
     */
    public AsyncDialog<T> runAsync(Callable<T> backgroundTask,
                                   CallBack<T> postExecuteTask, int dialogStringId) {
        mAsyncTask = new ModalDialogAsyncTask(dialogStringId,
                backgroundTask, postExecuteTask);
        this.mAsyncTask.execute(new Void[0]);
        return this;
    }

    /**
     * Call only after runAsync; cancel(true) may interrupt the running Callable, and onCancelled
     * then dismisses the dialog without running the callback.
     */
    public void cancle() {
        this.mAsyncTask.cancel(true);
    }

    /**
     * Cancels a dialog not yet shown and forgets it, so the next run with a message creates a new
     * one; a dialog already showing is not dismissed here.
     */
    public void clearPendingProgressDialog() {
        this.mHandler.removeCallbacks(this.mShowProgressDialogRunnable);
        this.mProgressDialog = null;
    }

    private Runnable mShowProgressDialogRunnable = new Runnable() {
        public void run() {
            // Skips the show when there is no dialog or activity, the activity is finishing, or
            // the dialog is already visible.
            if ((AsyncDialog.this.mProgressDialog != null)
                    && (AsyncDialog.this.mActivity != null)
                    && (!AsyncDialog.this.mActivity.isFinishing())
                    && (!AsyncDialog.this.mProgressDialog.isShowing()))
                AsyncDialog.this.mProgressDialog.show();
        }
    };

    private class ModalDialogAsyncTask extends AsyncTask<Void, Void, T> {

        final CallBack<T> mPostExecuteTask;
        final Callable<T> mBackgroundTask;
        final int mDialogStringId;

        public ModalDialogAsyncTask(int dialogStringId,
                                    Callable<T> backgroundTask,
                                    CallBack<T> postExecuteTask) {
            this.mPostExecuteTask = postExecuteTask;
            this.mBackgroundTask = backgroundTask;
            this.mDialogStringId = dialogStringId;

            // Runs on the thread calling runAsync; one dialog is reused across runs and only its
            // message text is replaced.
            if (dialogStringId != 0) {
                if (AsyncDialog.this.mProgressDialog == null)
                    AsyncDialog.this.mProgressDialog = createProgressDialog();
                AsyncDialog.this.mProgressDialog
                        .setMessage(AsyncDialog.this.mActivity.getText(dialogStringId));
            }
        }

        private ProgressDialog createProgressDialog() {
            ProgressDialog dialog = new ProgressDialog(
                    AsyncDialog.this.mActivity);
            dialog.setIndeterminate(true);
            dialog
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Neither outside touches nor the back key close it, so it stays up until
            // onPostExecute dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }

        protected void onPreExecute() {
            // The 500 ms delay keeps the dialog from flashing for short tasks; a run with no
            // dialog leaves one kept from an earlier run unshown.
            if (this.mDialogStringId != 0)
                AsyncDialog.this.mHandler.postDelayed(
                        AsyncDialog.this.mShowProgressDialogRunnable, 500L);
        }

        protected T doInBackground(Void[] params) {
            if (params != null) {
                try {
                    return this.mBackgroundTask.call();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // Removing the pending show here means a task that finishes within the 500 ms
                    // never shows the dialog.
                    AsyncDialog.this.mHandler
                            .removeCallbacks(AsyncDialog.this.mShowProgressDialogRunnable);
                }
            }
            return null;
        }

        protected void onPostExecute(T result) {
            // When the activity is finishing, the dialog is not dismissed and the callback is not
            // run.
            if (!AsyncDialog.this.mActivity.isFinishing()) {
                if (AsyncDialog.this.mProgressDialog != null
                        && AsyncDialog.this.mProgressDialog.isShowing())
                    AsyncDialog.this.mProgressDialog.dismiss();
                // A cancelled task (see onCancelled) still dismisses the dialog but never
                // delivers its result.
                if (this.mPostExecuteTask != null && !isCancelled())
                    this.mPostExecuteTask.run(result);
            }
        }

        protected void onCancelled(T result) {
            // AsyncTask calls this instead of onPostExecute for a cancelled task; the pending show
            // is dropped and the dialog dismissed as after any other run.
            AsyncDialog.this.mHandler.removeCallbacks(AsyncDialog.this.mShowProgressDialogRunnable);
            onPostExecute(result);
        }
    }
}
