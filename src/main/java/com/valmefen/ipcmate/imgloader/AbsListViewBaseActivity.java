package com.valmefen.ipcmate.imgloader;

import android.widget.AbsListView;

/** Base of the picture lists: the grid or list that shows the pictures. */
public abstract class AbsListViewBaseActivity extends BaseActivity {

	/**
	 * Never assigned in this class; a subclass sets it.
	 */
	protected AbsListView listView;
}
