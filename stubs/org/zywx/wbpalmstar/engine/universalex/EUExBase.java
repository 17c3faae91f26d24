// Stand-in of the hybrid-app engine's plug-in base class (the engine is not rebuilt here).
package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

	private final Context context;
	public EBrowserView mBrwView;

	public EUExBase(Context context, EBrowserView view) {
		this.context = context;
		mBrwView = view;
	}

	public void onCallback(String js) {
		// Unlike the engine's web view, which would run this script, the stub's view only appends
		// it to its scripts list.
		mBrwView.loadUrl(js);
	}

	public void startActivity(Intent intent) {
		context.startActivity(intent);
	}

	public void addViewToCurrentWindow(View child, RelativeLayout.LayoutParams parms) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parms.width, parms.height);
		lp.leftMargin = parms.leftMargin;
		lp.topMargin = parms.topMargin;
		mBrwView.addViewToCurrentWindow(child, lp);
	}

	public void removeViewFromCurrentWindow(View child) {
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
	}

	protected abstract boolean clean();

	public void destroy() {
		clean();
	}
}
