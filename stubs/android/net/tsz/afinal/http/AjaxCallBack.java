// Stand-in for afinal's AjaxCallBack: receives the answer of FinalHttp.get on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/**
	 * No onStart or onFailure here, unlike afinal's.
	 */
	public void onSuccess(T t) {
	}
}
