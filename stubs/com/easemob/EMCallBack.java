// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String message);
}
