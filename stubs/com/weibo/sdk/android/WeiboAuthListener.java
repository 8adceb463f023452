// Stand-in for the Weibo Android SDK (sign-in and social service), which no registry serves. It makes
// the extension run here: no login page and no network, answers made from the token it is given.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
