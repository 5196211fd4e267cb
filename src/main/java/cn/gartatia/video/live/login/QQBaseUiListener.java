/*
 * Implements IUiListener with empty callbacks, so subclasses override only the events they need
 * and the rest are ignored.
 */
package cn.gartatia.video.live.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

class QQBaseUiListener implements IUiListener {

	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object response) {

	}

	@Override
	public void onError(UiError e) {
	}

}
