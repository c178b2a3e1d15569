/*
 * Shows a grid of snapshot files from the folder passed as images_path, newest first and grouped
 * by date. setImagesPath fills IMAGE_FILES, and the inner adapter reads that list live for counts,
 * view types and image URIs. A tap opens ImagePagerActivity on the file. A long press asks before
 * deleting it. On Android M and later, granting storage access triggers a rescan, and refusing it
 * closes the activity.
 */
package com.valmefen.ipcmate.imgloader;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvinia.securitywibell.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Grid view of the snapshot images stored in a folder, grouped by date */
public class ImageGridActivity extends AbsListViewBaseActivity {

	
	/**
	 * Built once: stub, empty and error drawables, memory caching, EXIF orientation, and RGB_565
	 * bitmaps at 2 bytes per pixel instead of 4.
	 */
	private DisplayImageOptions options;

	/**
	 * setImagesPath gives every item this type, and the adapter disables only rows of type 0.
	 */
	private final int VIEW_IMAGE_ITEM = 1;
	
	private final List<ImageItem> IMAGE_FILES = new ArrayList<ImageItem>(); 
	/**
	 * Each distinct date appears once here, in the order first seen in the sorted names, and this
	 * order fixes the grouping in IMAGE_FILES.
	 */
	private final List<String>		IMAGE_FILES_TAG = new ArrayList<String>();
	
	private TextView tv_toptitle;
	private ImageButton btn_back;
	private ImageAdapter adapter;
	
	private String imagesPath;
	
	/**
	 * Checks only the SNP prefix and the .jpg or .png extension, while setImagesPath assumes names
	 * of at least 19 characters.
	 */
	private static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return (filename.startsWith("SNP") && (filename.endsWith(".jpg") || (filename.endsWith(".png"))));
		}
	};
	
	private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagegrid);

		// Runtime permission requests exist only from Android M; earlier versions grant storage
		// access at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
		{ 
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
			{ 
				// requestPermissions returns at once, and the user's answer arrives later in
				// onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE); 
			} 
		}
		  
		initImageLoader(this);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		tv_toptitle = (TextView) findViewById(R.id.top_title_name);
		tv_toptitle.setText(getText(R.string.txt_snaprecord).toString());
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The launching intent must carry extras with images_path; if there are no extras,
		// getExtras() returns null and this line throws.
		imagesPath =  getIntent().getExtras().getString("images_path");
		setImagesPath(imagesPath);

		listView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageAdapter();
		((GridView) listView).setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(IMAGE_FILES.get(position).getImgPath());
			}
		});
		listView.setOnItemLongClickListener(listViewOnItemLongClickListener);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode) { 
		case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
			// An empty grantResults means the request was interrupted, and it is handled like a
			// refusal.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{ 
				// The folder was read before access was granted, so it is read again.
				IMAGE_FILES.clear();
				// Both lists must be cleared because setImagesPath only appends; without this,
				// every file would be listed twice.
				IMAGE_FILES_TAG.clear();
				setImagesPath(imagesPath);
				adapter.notifyDataSetChanged();
			}
			else 
			{
				Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show(); 
				finish();
			}
			break;
		}
	}
	
	/**
	 * Appends to both lists in two passes over the names sorted in descending order. The first
	 * pass collects distinct date tags, and the second adds each date's files, so items stay
	 * grouped by day. The method is synchronized so two scans on this instance cannot interleave.
	 */
	public final synchronized void setImagesPath(String path) {
		File folder = new File(path);
		String[] files = folder.list(IMAGE_FILTER);
		// File.list returns null when the folder is missing or unreadable, so nothing is added and
		// the grid stays empty.
		if (files != null && files.length > 0) //sort the file
		{
			// With the fixed SNP name layout, descending name order puts later date and time
			// digits first.
			Arrays.sort(files, Collections.reverseOrder());
			
			for (String file : files)
			{
				// Characters 4–7, 8–9 and 10–11 become a YYYY-MM-DD tag; character 3 is skipped.
				String tag_strDate = file.substring(4, 8) + "-" +file.substring(8, 10) + "-" +file.substring(10, 12);
				if (IMAGE_FILES_TAG.size() <= 0)
				{
					IMAGE_FILES_TAG.add(tag_strDate);
				}
				else
				{
					if (!IMAGE_FILES_TAG.contains(tag_strDate))
						IMAGE_FILES_TAG.add(tag_strDate);						
				}
			}
			
			// Outer loop over dates and inner loop over all files: cost is dates × files, and each
			// date's files keep the descending order.
			for (int i = 0; i < IMAGE_FILES_TAG.size(); i++) 
			{
				for (String file : files) 
				{
					String strDate = file.substring(4, 8) + "-" +file.substring(8, 10) + "-" +file.substring(10, 12);
					// Characters 13–14, 15–16 and 17–18 become HH:MM:SS; character 12 is skipped.
					String strTime = file.substring(13, 15) + ":" +file.substring(15, 17) + ":" + file.substring(17, 19);

					if (strDate.equalsIgnoreCase(IMAGE_FILES_TAG.get(i))) 
					{
						ImageItem mitem = new ImageItem();
						mitem.setImgDatetype(VIEW_IMAGE_ITEM);
						mitem.setImgTime(strTime);
						mitem.setImgDate(strDate);
						mitem.setImgPath("file://" + path + "/" + file);
						IMAGE_FILES.add(mitem);
					}
				}
			}
		}
	}
	
	/**
	 * Hands ImagePagerActivity the folder, the tapped file's URI and the SNP prefix filter.
	 */
	private void startImagePagerActivity(String mCurrentImg) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("images_path", imagesPath);
		intent.putExtra("current_imgpath", mCurrentImg);
		intent.putExtra("images_filter", "SNP");
		startActivity(intent);
	}
	
	/**
	 * Reads IMAGE_FILES directly, so calling notifyDataSetChanged after any list change refreshes
	 * the grid.
	 */
	public class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return IMAGE_FILES.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return IMAGE_FILES.get(position).getImgDatetype();
		}

		@Override
		public int getViewTypeCount() {
			// Android requires each value from getItemViewType to lie in 0 to count − 1, so types
			// 0 and 1 fit.
			return 2;
		}
		
		@Override
		public boolean isEnabled(int position) {
			return IMAGE_FILES.get(position).getImgDatetype() == 0 ? false : super.isEnabled(position);
		}
			
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) 
			{
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert convertView != null;
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
				holder.imageChecked = (ToggleButton) convertView.findViewById(R.id.tgbtn_checked);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
				
			imageLoader.displayImage(IMAGE_FILES.get(position).getImgPath(), holder.imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) 
						{
							holder.progressBar.setProgress(0);
							holder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
						{
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
						{
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) 
						{
							// Float math keeps the fraction: current 30 of total 120 gives
							// round(25.0) = 25, where integer division would give 0.
							holder.progressBar.setProgress(Math.round(100.0f * current / total));
						}
					});

			return convertView;
		}

		public class ViewHolder {
			ImageView imageView;
			ProgressBar progressBar;
			ToggleButton imageChecked;
		}

	}
	
	private void initImageLoader(Context context) {
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);

		ImageLoader.getInstance().init(config);
	}

	/**
	 * On OK, the file is removed from disk and its item from IMAGE_FILES, while its date stays in
	 * IMAGE_FILES_TAG.
	 */
	private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {

			new AlertDialog.Builder(ImageGridActivity.this).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(ImageGridActivity.this.getText(R.string.tips_warning))
					.setMessage(ImageGridActivity.this.getText(R.string.txtConfirmDelete))
					.setPositiveButton(ImageGridActivity.this.getText(R.string.ok), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							File file = new File(IMAGE_FILES.get(position).getImgPath().substring(7, IMAGE_FILES.get(position).getImgPath().length()));

							file.delete();

							IMAGE_FILES.remove(position);

							adapter.notifyDataSetChanged();
						}
					}).setNegativeButton(ImageGridActivity.this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
				}
			}).show();

            return true;  // return true if we consumed the long click, false if not
        }
    };
}
