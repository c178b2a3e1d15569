/*
 * Lists the image files of a folder whose names start with a prefix passed in the intent, sorts
 * them in reverse name order, and finds the index of the picture that was tapped. A ViewPager
 * adapter then inflates one page per file URI and hands that URI to the inherited imageLoader. A
 * spinner on the page shows until loading completes or fails.
 */
package com.valmefen.ipcmate.imgloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanvinia.securitywibell.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

/** Full screen pictures of a folder, one a page, opened at the picture tapped in a list. */
public class ImagePagerActivity extends BaseActivity {

	private DisplayImageOptions options;
	private ViewPager pager;
	private String[] imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagepager);

		// Sets placeholder images for empty URIs and failed loads, and clears the view before each
		// load so it shows no stale picture. Pictures are scaled exactly to the view, decoded as
		// RGB_565, and rotated according to their EXIF data.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();

		Bundle extras = getIntent().getExtras();
		String path = extras.getString("images_path");
		final String filter = extras.getString("images_filter");
		String current = extras.getString("current_imgpath");

		// the same files, in the same newest-first order, as the list that opened this screen
		String[] files = new File(path).list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Keeps only names that start with the filter and end in .jpg or .png; the match
				// is case-sensitive, so a name ending in .JPG is left out.
				return filename.startsWith(filter) && (filename.endsWith(".jpg") || filename.endsWith(".png"));
			}
		});
		// File.list returns null when the path is not a readable directory; the empty array then
		// gives a pager with no pages.
		if (files == null)
			files = new String[0];
		// Sorts by string order, descending. For example, a_3.jpg, a_10.jpg and a_2.jpg come out
		// as a_3.jpg, a_2.jpg, a_10.jpg, because names are compared character by character.
		Arrays.sort(files, Collections.reverseOrder());
		imageUrls = new String[files.length];
		int position = 0;
		for (int i = 0; i < files.length; i++) {
			imageUrls[i] = "file://" + path + "/" + files[i];
			if (imageUrls[i].equals(current))
				position = i;
		}

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setCurrentItem(position);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			imageLoader.displayImage(imageUrls[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned for this position.
			container.removeView((View) object);
		}
	}
}
