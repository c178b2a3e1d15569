/*
 * Lists the recordings found in a folder named by the launching intent, grouping them under one
 * date header per day, and lets the user play or delete them. setRecordPath scans the folder and
 * fills two shared lists: RECORD_FILES, the flat run of header and recording items that the list
 * shows, and RECORD_FILES_TAG, the distinct dates. RecordAdapter reads RECORD_FILES directly, so
 * every change to it must be followed by notifyDataSetChanged. A tap opens LocalPlaybackActivity
 * with the recording's path. A long press asks for confirmation, then deletes the file and its
 * item, plus the date header if that day is left empty.
 */
package com.valmefen.ipcmate.smartv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lanvinia.securitywibell.R;
import com.tutk.IOTC.LogTools;
import com.valmefen.ipcmate.imgloader.ImageItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RecordList extends Activity {
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private TextView tv_toptitle;
    private ImageButton btn_back;
    private ListView listView;
    private RecordAdapter adapter;
    /**
     * Item kinds stored in each ImageItem and returned by getItemViewType, so both must stay
     * within 0 to getViewTypeCount() minus one.
     */
    private final int VIEW_TITLE_ITEM = 0;
    private final int VIEW_RECORD_ITEM = 1;
    private String recordPath;
    /**
     * Each header is followed by the recordings of its date; only recording items carry a path.
     */
    private final List<ImageItem> RECORD_FILES = new ArrayList<>();
    /**
     * Distinct dates in the order setRecordPath first meets them; it drives the order of the
     * headers.
     */
    private final List<String> RECORD_FILES_TAG = new ArrayList<>();
    /**
     * Accepts names that start with "REC" and end in ".264" or ".mp4"; setRecordPath then reads
     * the date and time from fixed character positions in these names.
     */
    private static final FilenameFilter RECORD_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith("REC") && (filename.endsWith(".264") || filename.endsWith(".mp4"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordlist);

        // On Android 6.0 and later, storage access is asked for at run time, and the answer
        // arrives later in onRequestPermissionsResult, so the folder is read below either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }

        // The extras must hold "record_path"; the lists are filled before the adapter is attached,
        // so the first layout already shows them.
        Bundle bundle = this.getIntent().getExtras();
        recordPath = bundle.getString("record_path");
        setRecordPath(recordPath);

        tv_toptitle = (TextView) findViewById(R.id.top_title_name);
        tv_toptitle.setText(getText(R.string.txt_videorecord).toString());
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecordList.this.finish();
            }
        });

        listView = (ListView) this.findViewById(R.id.LocalRecordList);
        adapter = new RecordAdapter();
        listView.setAdapter(adapter);

        // position indexes RECORD_FILES; headers are disabled by isEnabled, so taps reach only
        // recording items, which are the only ones with a path.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                it.putExtra("file_path", RECORD_FILES.get(position).getImgPath());
                it.setClass(RecordList.this, LocalPlaybackActivity.class);
                startActivity(it);
            }
        });
        listView.setOnItemLongClickListener(listViewOnItemLongClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result is treated like a denial, and the activity closes.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // The folder was read before access was granted, so it is read again.
                RECORD_FILES.clear();
                // Both lists must be emptied because setRecordPath only appends; without this
                // every date and recording would show twice.
                RECORD_FILES_TAG.clear();
                setRecordPath(recordPath);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Builds the list: one title item per date, followed by that date's recordings
    public final synchronized void setRecordPath(String recordPath) {
        File file = new File(recordPath);
        // list returns null when the path is not a readable folder; null or no matches leave both
        // lists as they were.
        String[] list = file.list(RECORD_FILTER);

        if (list != null && list.length > 0) {
            // Descending text order: with the date and time at fixed positions, headers and each
            // day's recordings come out in descending date and time.
            Arrays.sort(list, Collections.<String>reverseOrder());
            for (String aList : list) {
                // Characters 4 to 7, 8 to 9 and 10 to 11 are joined with dashes, so characters
                // "aaaabbcc" at 4 to 11 give "aaaa-bb-cc".
                String itemDate = aList.substring(4, 8) + "-" + aList.substring(8, 10) + "-" + aList.substring(10, 12);
                // A date is added only if it is not already present, so each day gets one header.
                if(RECORD_FILES_TAG.size() <= 0){
                    RECORD_FILES_TAG.add(itemDate);
                }else{
                    if(!RECORD_FILES_TAG.contains(itemDate))
                        RECORD_FILES_TAG.add(itemDate);
                }
            }

            // For each date, the header item is added first, then every name with that date, found
            // by one pass over all names per date.
            for(int i = 0; i < RECORD_FILES_TAG.size(); i++){
                ImageItem item = new ImageItem();
                item.setImgDatetype(VIEW_TITLE_ITEM);
                item.setImgDate(RECORD_FILES_TAG.get(i));
                RECORD_FILES.add(item);
                for (String aList : list) {
                    String itemDate = aList.substring(4, 8) + "-" + aList.substring(8, 10) + "-" + aList.substring(10, 12);
                    // Characters 13 to 14, 15 to 16 and 17 to 18 are joined with colons, giving
                    // "hh:mm:ss" from six digits; character 12 is skipped.
                    String itemTime = aList.substring(13, 15) + ":" + aList.substring(15, 17) + ":" + aList.substring(17, 19);
                    if (itemDate.equalsIgnoreCase(RECORD_FILES_TAG.get(i))) {
                        ImageItem mitem = new ImageItem();
                        mitem.setImgDatetype(VIEW_RECORD_ITEM);
                        mitem.setImgTime(itemTime);
                        mitem.setImgDate(itemDate);
                        // The full path is what playback and deletion later use.
                        mitem.setImgPath(recordPath + "/" + aList);
                        RECORD_FILES.add(mitem);
                    }
                }
            }
        }
    }

    public class RecordAdapter extends BaseAdapter {
        /**
         * A holder fills only the fields for its row kind: itemTitle for headers, recordChecked
         * and reordName for recordings.
         */
        class ViewHolder {
            TextView itemTitle;
            TextView reordName;
            ToggleButton recordChecked;
        }

        @Override
        public int getCount() {
            return RECORD_FILES.size();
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
            return RECORD_FILES.get(position).getImgDatetype();
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let ListView recycle header rows and recording rows separately, so a
            // convertView passed to getView always has the layout that matches its position's
            // type.
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            if(RECORD_FILES.get(position).getImgDatetype() == VIEW_TITLE_ITEM)
                return false;
            return super.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            int type = getItemViewType(position);

            // A new row is inflated only when there is none to reuse; the holder saved as its tag
            // skips later findViewById calls.
            if(row == null){
                if(type == VIEW_TITLE_ITEM){
                    LayoutInflater vi = getLayoutInflater();
                    row = vi.inflate(R.layout.item_list_tag, parent, false);
                    holder = new ViewHolder();
                    assert row != null;
                    holder.itemTitle = (TextView) row.findViewById(R.id.itemTitle);
                }else{
                    LayoutInflater vi = getLayoutInflater();
                    row = vi.inflate(R.layout.item_list_record, parent, false);
                    holder = new ViewHolder();
                    assert row != null;
                    holder.recordChecked = (ToggleButton) row.findViewById(R.id.tgbtn_checked);
                    holder.reordName = (TextView) row.findViewById(R.id.text_recordname);
                }
                row.setTag(holder);
            }else{
                holder = (ViewHolder) row.getTag();
            }

            // Headers show the date; recording rows show only the time, since the date appears in
            // the header above.
            if(type == VIEW_TITLE_ITEM){
                holder.itemTitle.setText(RECORD_FILES.get(position).getImgDate());
            }else{
                holder.reordName.setText(RECORD_FILES.get(position).getImgTime());
            }

            return row;
        }
    }

    private AdapterView.OnItemLongClickListener listViewOnItemLongClickListener = new AdapterView.OnItemLongClickListener(){
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialog.Builder(RecordList.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(RecordList.this.getText(R.string.tips_warning))
                    .setMessage(RecordList.this.getText(R.string.txtConfirmDelete))
                    .setPositiveButton(RecordList.this.getText(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    LogTools.myLogv("== Debug ==", "position=" + position);
                                    File file = new File(RECORD_FILES.get(position).getImgPath());
                                    file.delete();
                                    // A header left with no recording under it goes too.
                                    RECORD_FILES.remove(position);
                                    // Example: [header, rec, header, rec]; deleting position 1
                                    // gives [header, header, rec], entry 0 is a header and entry 1
                                    // is a header, so entry 0 is removed too, leaving [header,
                                    // rec].
                                    if (RECORD_FILES.get(position - 1).getImgDatetype() == VIEW_TITLE_ITEM
                                            && (position == RECORD_FILES.size() || RECORD_FILES.get(position).getImgDatetype() == VIEW_TITLE_ITEM)) {
                                        RECORD_FILES.remove(position - 1);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }).setNegativeButton(RecordList.this.getText(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

                }).show();
            // Returning true consumes the long press, so no ordinary item click follows it.
            return true;
        }
    };
}
