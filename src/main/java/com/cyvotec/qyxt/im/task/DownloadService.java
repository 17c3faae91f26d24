/*
 * Downloads avatars on one new thread: every user id from userUrl plus the id, then every group id
 * from groupUrl plus the id, each saved in dir with the id as file name. The listener is told
 * onFinish after all succeed, or onFailed at the first IOException, both on that thread.
 */
package com.cyvotec.qyxt.im.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// 在后台线程下载头像到 dir，文件名为 id
public class DownloadService {

	public interface DownloadStateListener {
		public void onFinish();

		public void onFailed();
	}

	private final String dir;
	private final String[] userIds;
	private final String[] groupIds;
	private final String userUrl;
	private final String groupUrl;
	private final DownloadStateListener listener;

	public DownloadService(String dir, String[] userIds, String[] groupIds, String userUrl, String groupUrl,
			DownloadStateListener listener) {
		this.dir = dir;
		this.userIds = userIds;
		this.groupIds = groupIds;
		this.userUrl = userUrl;
		this.groupUrl = groupUrl;
		this.listener = listener;
	}

	public void startDownload() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					new File(dir).mkdirs();
					download(userUrl, userIds);
					download(groupUrl, groupIds);
					listener.onFinish();
				} catch (IOException e) {
					e.printStackTrace();
					listener.onFailed();
				}
			}
		}).start();
	}

	private void download(String url, String[] ids) throws IOException {
		// A null array skips that batch.
		if (ids == null) {
			return;
		}
		for (String id : ids) {
			HttpURLConnection connection = (HttpURLConnection) new URL(url + id).openConnection();
			// Resources open in order, so an error status makes getInputStream throw before the
			// output file exists. The streams close and the connection drops either way, and later
			// ids are not fetched.
			try (InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(new File(dir, id))) {
				in.transferTo(out);
			} finally {
				connection.disconnect();
			}
		}
	}
}
