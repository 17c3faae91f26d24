/*
 * Keeps settings in the private preferences file IMHXSDKModel; setSettingMsgSpeaker stores the
 * flag as the text true or false under the key speaker.
 */
package com.cyvotec.qyxt.im;

import android.content.Context;

import com.cyvotec.qyxt.im.utils.PreferenceHelper;

// IMHXSDKhelper 的设置，存在偏好设置里
public class IMHXSDKModel {

	private final Context context;

	public IMHXSDKModel(Context context) {
		this.context = context;
	}

	public void setSettingMsgSpeaker(boolean speaker) {
		PreferenceHelper.write(context, "IMHXSDKModel", "speaker", String.valueOf(speaker));
	}
}
