/*
 * Lets fragments show and hide the progress dialog of their host, forwarding both calls to the
 * activity when it is a BaseActivity.
 */
package com.android.longzhiye.lib.fragment;

import android.support.v4.app.Fragment;

import com.android.longzhiye.lib.R;
import com.android.longzhiye.lib.activity.BaseActivity;
import com.android.longzhiye.lib.util.MyLog;

/**
*  
* @ClassName BaseFragment   
 */
public abstract class BaseFragment extends Fragment {

	private final String TAG = BaseFragment.class.getSimpleName();
	
	/**
	 * 展示dialog
	 */
	public void showProgressDialog(){
		showProgressDialog("正在拼命加载中,请稍候");
	}
	
	/**
	 * 展示dialog
	 * @param msg 展示的内容
	 */
	public void showProgressDialog(String msg){
		// If the host is some other type, nothing is shown; the error is logged only while the
		// fragment is added, because getString needs an attached context.
		if(getActivity() instanceof BaseActivity){
			((BaseActivity) getActivity()).showProgressDialog(msg);
		}else if(isAdded()){
			MyLog.e(TAG, getString(R.string.type_cannot_be_converted));
		}
	}
	
	public void dissmissProgress(){
		if(getActivity() instanceof BaseActivity){
			((BaseActivity) getActivity()).dissmissProgress();
		}else if(isAdded()){
			MyLog.e(TAG, getString(R.string.type_cannot_be_converted));
		}
	}

}
