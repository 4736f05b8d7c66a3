/*
 * Shows a one-button notice dialog on behalf of a fragment. The dialog tells the user that the app
 * named by the app_name resource needs a mobile user. The fragment supplies the strings, the host
 * activity and the FragmentManager.
 */
package cn.a8.android.mz.utils;

import android.content.DialogInterface;

import cn.a8.android.mz.R;
import cn.a8.android.mz.view.fragment.BaseFragment;
import cn.a8.android.mz.widget.CustomDialogFragment;

public class RemindUtils {
    /**
     * The fragment must be attached when noMobileUserRemind runs, because getActivity() is used
     * both for the builder and for the FragmentManager.
     */
    private BaseFragment context;

    public RemindUtils(BaseFragment context) {
        this.context = context;
    }


    public void noMobileUserRemind() {
        final CustomDialogFragment dialog = new CustomDialogFragment(
                new CustomDialogFragment.Builder(context.getActivity())
                        .setTitle(context.getString(R.string.nice_tip))
                        .setMessage(
                                String.format(
                                        context.getString(R.string.no_mobile_remind),
                                        context.getString(R.string.app_name)))
                        .setPositiveButton(context.getString(R.string.submit),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // The positive button only closes the dialog and runs no
                                        // other action.
                                        dialog.dismiss();
                                    }
                                }));
        // The dialog is shown under the tag "noMobileRemind". Calling this method again adds
        // another instance rather than reusing the first one.
        dialog.show(context.getActivity().getSupportFragmentManager(),
                "noMobileRemind");
    }
}
