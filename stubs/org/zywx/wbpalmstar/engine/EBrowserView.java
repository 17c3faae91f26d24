// Stand-in of the hybrid-app engine's browser view (the engine is not rebuilt here):
// it keeps each script a plug-in hands it, in order, and shows the plug-ins' views in the window.
package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EBrowserView extends FrameLayout {

	public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

	public EBrowserView(Context context) {
		super(context);
	}

	public void loadUrl(String url) {
		scripts.add(url);
	}

	public void addViewToCurrentWindow(View child, FrameLayout.LayoutParams parms) {
		addView(child, parms);
	}
}
