// Stand-in of the chat SDK and its server (com.easemob), working in memory in this process.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
