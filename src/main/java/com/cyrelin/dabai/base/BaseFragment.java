package com.cyrelin.dabai.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * BaseFragmentActivity's progress dialog for the fragments the screens hold. The dialog keeps the
 * activity it was made with, so a reply that comes after the fragment left still closes it.
 */
public class BaseFragment extends Fragment {

	private ProgressDialog pDialog;

	/**
	 * One dialog is reused; Back closes it, a touch outside does not.
	 */
	public void showProgreessDialog(String hint) {
		if (pDialog == null) {
			pDialog = new ProgressDialog(getActivity());
			pDialog.setCanceledOnTouchOutside(false);
		}
		if (!pDialog.isShowing()) {
			pDialog.setMessage(hint);
			pDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}
}
