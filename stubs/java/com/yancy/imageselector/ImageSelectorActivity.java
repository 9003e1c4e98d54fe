/*
 * The list named selected is the screen's only shared state: onCreate fills it from the config,
 * grid clicks change it, getView and refresh() read it, and the submit button copies it into the
 * result.
 */
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrolia.mgcommunity.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Stand-in for the yancy ImageSelector library's picker screen. It lists the device's images
 * (MediaStore) and the image files directly under the config's filePath folder, draws them with
 * the config's ImageLoader, lets the user tick up to the config's maximum (one in single mode; the
 * preselected pathList starts ticked) and returns the ticked paths under "select_result" with
 * RESULT_OK. There is no camera cell and no crop step: showCamera() and crop() are ignored.
 */
public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_CONFIG = "imageselector_config";

    private ImageConfig config;
    private final ArrayList<String> images = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private TextView submit;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageselector_activity);
        config = (ImageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config.isMutiSelect() && config.getPathList() != null) {
            selected.addAll(config.getPathList());
        }
        loadImages();

        getWindow().setStatusBarColor(config.getSteepToolBarColor());
        findViewById(R.id.imageselector_title_bar).setBackgroundColor(config.getTitleBgColor());
        TextView back = findViewById(R.id.imageselector_back);
        back.setTextColor(config.getTitleTextColor());
        ((TextView) findViewById(R.id.imageselector_title)).setTextColor(config.getTitleTextColor());
        submit = findViewById(R.id.imageselector_submit);
        submit.setTextColor(config.getTitleSubmitTextColor());
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, new ArrayList<>(selected));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        GridView grid = findViewById(R.id.imageselector_grid);
        grid.setEmptyView(findViewById(R.id.imageselector_empty));
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.imageselector_item, parent, false);
                }
                String path = images.get(position);
                config.getImageLoader().displayImage(ImageSelectorActivity.this, path,
                        (ImageView) convertView.findViewById(R.id.imageselector_item_img));
                ((CheckBox) convertView.findViewById(R.id.imageselector_item_check)).setChecked(selected.contains(path));
                return convertView;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (!config.isMutiSelect()) {
                    selected.clear();
                    selected.add(path);
                } else if (selected.size() >= config.getMaxSize()) {
                    Toast.makeText(ImageSelectorActivity.this, "最多只能选择" + config.getMaxSize() + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selected.add(path);
                }
                refresh();
            }
        });
        refresh();
    }

    /**
     * 系统相册的图片在前，然后是 filePath 文件夹里的图片；列表里没有的已选图片放在最前面
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        File[] files = config.getFilePath() == null ? null : new File(config.getFilePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && !images.contains(file.getPath()) && (name.endsWith(".jpg")
                        || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".webp"))) {
                    images.add(file.getPath());
                }
            }
        }
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (!images.contains(selected.get(i))) {
                images.add(0, selected.get(i));
            }
        }
    }

    private void refresh() {
        submit.setText("完成(" + selected.size() + "/" + config.getMaxSize() + ")");
        // 单选时至少要选一张，调用方直接取结果的第一张
        submit.setEnabled(config.isMutiSelect() || !selected.isEmpty());
        adapter.notifyDataSetChanged();
    }
}
