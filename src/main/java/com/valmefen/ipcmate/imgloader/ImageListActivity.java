/*
 * Shows the pictures in one folder as a list grouped under date headers, ordered by descending
 * file name. onCreate reads the folder path from the launching intent. setImagesPath turns the
 * matching file names into a flat IMAGE_FILES list of header and picture rows, which ImageAdapter
 * renders with two row layouts, loading thumbnails through the image loader. IMAGE_FILES is the
 * shared state: a tap opens the pager on the chosen picture, a confirmed long press deletes the
 * file and its row, and a granted storage permission clears and rebuilds the list.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

public class ImageListActivity extends AbsListViewBaseActivity{

    /**
     * Row kinds stored in each ImageItem; they double as ListView view types, so they must stay 0
     * and 1 to fit the view type count of 2.
     */
    private final int VIEW_TITLE_ITEM = 0;
    private final int VIEW_IMAGE_ITEM = 1;
    private TextView tv_toptitle;
    private ImageButton btn_back;

    /**
     * Accepts only names that start with VST and end in .jpg or .png; setImagesPath also reads
     * fixed character positions up to index 18, so a matching name shorter than 19 characters
     * throws StringIndexOutOfBoundsException there.
     */
    private static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            if (filename.startsWith("VST") && (filename.endsWith(".jpg")||filename.endsWith(".png"))){
                return true;
            }
            return false;
        }
    };

    /**
     * Flat row list that the adapter indexes directly: each date header is followed by its
     * pictures, e.g. [header A, pic, pic, header B, pic].
     */
    private final List<ImageItem> IMAGE_FILES = new ArrayList<>();
    /**
     * Distinct date strings in first-seen order, used only while building IMAGE_FILES.
     */
    private final List<String> IMAGE_FILES_TAG = new ArrayList<>();
    private ImageAdapter adapter;
    DisplayImageOptions options;
    public static DisplayImageOptions mNormalImageOptions;

    /**
     * Folder from the intent, kept so the list can be rebuilt and the path passed on to the pager.
     */
    private String imagesPath;

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagelist);

        // The permission request is asynchronous, so the folder is still read below without it;
        // the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Get WRITE_EXTERNAL_STORAGE Permission.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }

        initImageLoader(this);

        tv_toptitle = (TextView)findViewById(R.id.top_title_name);
        tv_toptitle.setText(getText(R.string.txt_visitorhistory).toString());

        btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The intent must carry extras with images_path; with no extras, getExtras returns null
        // and this line throws.
        imagesPath = getIntent().getExtras().getString("images_path");
        setImagesPath(imagesPath);

        // Stub, empty and error drawables cover loading, a null URI and failure; RGB_565 uses 2
        // bytes per pixel instead of 4 for ARGB_8888, halving the memory of cached thumbnails.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        listView = ((ListView) findViewById(R.id.imglist));
        adapter = new ImageAdapter();
        ((ListView) listView).setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows are disabled in the adapter, so positions reaching here are picture
                // rows that have a path.
                startImagePagerActivity(IMAGE_FILES.get(position).getImgPath());
            }
        });
        listView.setOnItemLongClickListener(listViewOnItemLongClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {

                // An empty grantResults means the request was interrupted; it is treated as a
                // denial and closes the screen.
                if ((grantResults.length <= 0)
                        || (grantResults[0] != PackageManager.PERMISSION_GRANTED)){

                    // Permission Denied
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The folder was read before access was granted, so it is read again.
                    IMAGE_FILES.clear();
                    IMAGE_FILES_TAG.clear();
                    // setImagesPath only appends, so both lists must be emptied first or every row
                    // would appear twice.
                    setImagesPath(imagesPath);
                    adapter.notifyDataSetChanged();
                }

                return;
            }
        }
    }

    private void initImageLoader(Context context){
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(config);
    }

    /**
     * Appends header and picture rows for every matching file in path and never clears the lists,
     * so a caller that rebuilds must clear them first. A missing or unreadable folder makes list
     * return null, which leaves the lists unchanged.
     */
    public final synchronized void setImagesPath(String path) {

        File folder = new File(path);
        String[] imageFiles = folder.list(IMAGE_FILTER);
        if (imageFiles != null && imageFiles.length > 0) {

            // Descending name order, so headers and the pictures under each header come out in
            // reverse lexical order.
            Arrays.sort(imageFiles, Collections.reverseOrder());
            for(String imageFile : imageFiles){
                // Characters 4–7, 8–9 and 10–11 are joined with dashes into the date key; e.g. if
                // the eight characters after the 4-character prefix are AAAABBCC, the key is
                // AAAA-BB-CC.
                String itemDate = imageFile.substring(4,8) + "-" +
                        imageFile.substring(8,10) + "-" +
                        imageFile.substring(10 ,12);
                // Either branch adds the date only if it is unseen, so the tags hold each date
                // once, in the order the sorted names first show it.
                if (IMAGE_FILES_TAG.size() <= 0){
                    // The list is empty, add the first date tag.
                    IMAGE_FILES_TAG.add(itemDate);
                }else{
                    // The list not empty.
                    if (!IMAGE_FILES_TAG.contains(itemDate)){
                        IMAGE_FILES_TAG.add(itemDate);
                    }
                }
            }

            // Each date gets a header row, then a scan of all names adds the pictures with that
            // date, so the cost grows with dates times files.
            for (int i = 0; i < IMAGE_FILES_TAG.size(); i++){
                ImageItem item = new ImageItem();
                item.setImgDatetype(VIEW_TITLE_ITEM);
                item.setImgDate(IMAGE_FILES_TAG.get(i));
                IMAGE_FILES.add(item);
                for(String imageFile : imageFiles){
                    String itemDate = imageFile.substring(4,8) + "-" +
                            imageFile.substring(8,10) + "-" +
                            imageFile.substring(10 ,12);
                    // Characters 13–14, 15–16 and 17–18 are joined with colons into the time text
                    // shown on the row.
                    String itemTime = imageFile.substring(13,15) + ":" +
                            imageFile.substring(15,17) + ":" +
                            imageFile.substring(17 ,19);
                    if (itemDate.equalsIgnoreCase(IMAGE_FILES_TAG.get(i))){
                        ImageItem mitem = new ImageItem();
                        mitem.setImgDatetype(VIEW_IMAGE_ITEM);
                        mitem.setImgTime(itemTime);
                        mitem.setImgDate(itemDate);
                        mitem.setImgPath("file://" + path + "/" + imageFile);
                        IMAGE_FILES.add(mitem);
                    }
                }
            }
        }
    }

    private void startImagePagerActivity(String mCurrentImg) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("images_path", imagesPath);
        intent.putExtra("current_imgpath", mCurrentImg);
        // VST matches the prefix that IMAGE_FILTER uses, so the pager can select the same files.
        intent.putExtra("images_filter", "VST");
        startActivity(intent);
    }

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
            // Returns 0 or 1 from the row; ListView uses it to pass only views of the same layout
            // back as convertView.
            return IMAGE_FILES.get(position).getImgDatetype();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows report disabled, so taps on them do not reach the click listeners.
            if (IMAGE_FILES.get(position).getImgDatetype() == VIEW_TITLE_ITEM){
                return false;
            }else{
                return super.isEnabled(position);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View view = convertView;
            final ViewHolder holder;

            // Holder fields are filled only for the row's own layout; reuse works because
            // convertView always comes from the same view type.
            if (view == null) {
                if(type == VIEW_TITLE_ITEM){
                    view = getLayoutInflater().inflate(R.layout.item_list_tag, parent, false);
                }else{
                    view = getLayoutInflater().inflate(R.layout.item_list_image, parent, false);
                }

                holder = new ViewHolder();
                assert view != null;
                if(type == VIEW_TITLE_ITEM){
                    holder.imgDate = (TextView) view.findViewById(R.id.itemTitle);
                }else{
                    holder.imageView = (ImageView) view.findViewById(R.id.image);
                    holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                    holder.imageChecked = (ToggleButton) view.findViewById(R.id.tgbtn_checked);
                    holder.imgTime = (TextView)view.findViewById(R.id.textDate);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if(type == VIEW_TITLE_ITEM){
                holder.imgDate.setText(IMAGE_FILES.get(position).getImgDate());
            }else{
                holder.imgTime.setText(IMAGE_FILES.get(position).getImgTime());
                // The listeners show the progress bar from zero when loading starts and hide it
                // again on success or failure.
                imageLoader.displayImage(IMAGE_FILES.get(position).getImgPath(), holder.imageView, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Scales bytes read to a percentage, e.g. 512 of 2048 gives round(25.0) =
                        // 25.
                        holder.progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });
            }
            return view;
        }

        class ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;
            ToggleButton imageChecked;
            TextView imgDate;
            TextView imgTime;
        }
    }
    /**
     * Asks for confirmation, then deletes the picture's file and removes its row; returning true
     * consumes the long press, so no click follows.
     */
    private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialog.Builder(ImageListActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getText(R.string.tips_warning))
                    .setMessage(getText(R.string.txtConfirmDelete))
                    .setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Strip the "file://" prefix to get the local file path.
                            File file = new File(IMAGE_FILES.get(position).getImgPath().substring(7,IMAGE_FILES.get(position).getImgPath().length()));
                            file.delete();
                            // Removing shifts later rows down by one, so position now points at
                            // the row that followed the deleted one.
                            IMAGE_FILES.remove(position);
                            // A date row left with no picture under it goes too.
                            if (IMAGE_FILES.get(position - 1).getImgDatetype() == VIEW_TITLE_ITEM
                                    && (position == IMAGE_FILES.size() || IMAGE_FILES.get(position).getImgDatetype() == VIEW_TITLE_ITEM)) {
                                // With [header X, pic A, header Y, pic B], deleting B at 3 leaves
                                // size 3; position equals size and row 2 is a header, so header Y
                                // at index 2 is removed.
                                IMAGE_FILES.remove(position - 1);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
            return true;
        }
    };

}
