/*
 * Wraps a plain untitled Dialog whose only content is a ProgressBar. The setters return the same
 * instance, so calls chain from create, and show and dismiss act on that one dialog.
 */
package com.galvorix.crush.priyaprakashvarrier.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small dialog holding an indeterminate spinner.
 */
public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog dialog;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        // This call must come before setContentView, because Android rejects window features
        // requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE is the only style, and the spinner already shows it.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        // Dismissing only a showing dialog makes repeated calls harmless, such as one from each
        // finished page load.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
