/*
 * Keeps at most one progress dialog in a singleton. showProgress closes any dialog that is showing
 * and opens a fresh one built by getDialog. dismissProgress closes it and clears the reference.
 */
package pelvitia.torrolix.constantes;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import pelvitia.torrolix.R;

public class DialogUtil {
    public static DialogUtil mDialogUtil;

    public static DialogUtil getInstance() {

        if (mDialogUtil == null) {
            mDialogUtil = new DialogUtil();
        }
        return mDialogUtil;
    }

    private Dialog wsProgress;

    public void showProgress(Context context) {

        if (wsProgress != null && wsProgress.isShowing()) {
            try {
                wsProgress.dismiss();
            }catch (IllegalArgumentException e){}
            wsProgress = null;
        }
        wsProgress = getDialog(context);
        if (context != null) {
            wsProgress.show();
        }

    }
    public void dismissProgress( ) {
        if (wsProgress != null && wsProgress.isShowing()) {

            wsProgress.dismiss();
        }
        // Cleared even when nothing was showing, so the next showProgress starts clean.
        wsProgress = null;
    }

    public static Dialog getDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        // Android requires window features to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        // Transparent background, so only the custom layout's content is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }
}
