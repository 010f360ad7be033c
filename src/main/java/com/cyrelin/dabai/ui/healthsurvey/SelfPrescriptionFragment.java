package com.cyrelin.dabai.ui.healthsurvey;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.VolleyError;
import com.cyrelin.dabai.base.BaseFragment;
import com.cyrelin.dabai.http.volly.ICallBack;
import com.cyrelin.dabai.http.volly.task.GetSurveyTask;
import com.cyrelin.dabai.util.ToastUtils;

/**
 * 自主处方: the surveys the user can answer, a web page whose address GetSurveyTask asks for. A
 * submitted survey shows its score and advice, and joins the user's survey list.
 */
public class SelfPrescriptionFragment extends BaseFragment {

	private WebView webview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webview = new WebView(getActivity());
		// Links and the survey's form open inside the tab.
		webview.setWebViewClient(new WebViewClient());
		showProgreessDialog("获取数据中");
		GetSurveyTask task = new GetSurveyTask();
		task.setCallBack(new ICallBack() {
			@Override
			public <T> void onSuccess(T obj, String message) {
				dismissProgressDialog();
				webview.loadUrl((String) obj);
			}

			@Override
			public <T> void onDataError(T error) {
				dismissProgressDialog();
				if (!TextUtils.isEmpty((String) error)) {
					ToastUtils.showMessage(webview.getContext(), (String) error);
				}
			}

			@Override
			public void onNetError(VolleyError error) {
				dismissProgressDialog();
				ToastUtils.showMessage(webview.getContext(), "网络出现错误，请重试");
			}
		});
		task.doStringGet();
		return webview;
	}
}
