/*
 * Base activity that hands subclasses the shared ImageLoader singleton as a field.
 */
package com.valmefen.ipcmate.imgloader;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
