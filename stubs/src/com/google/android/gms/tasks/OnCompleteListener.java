// Stand-in for the Google Play services tasks API: called when a task completes. Not the vendor's code.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
