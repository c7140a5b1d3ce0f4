// Stand-in for com.yancy.imageselector (an image picker library that is not served): the picker
// screen, built in code. It lists the .jpg/.jpeg/.png files in the configured folder of external
// storage; a tap returns RESULT_OK with that file's path in "select_result"; back returns RESULT_CANCELED.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageSelectorActivity extends Activity {

    public static final String EXTRA_CONFIG = "image_config";

    private ImageConfig config;
    private final List<File> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ImageConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        File folder = new File(Environment.getExternalStorageDirectory() + config.getFilePath());
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file);
                }
            }
        }

        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        TextView title = new TextView(this);
        title.setText(images.isEmpty() ? "No images in " + folder : "Select an image");
        title.setBackgroundColor(config.getTitleBgColor());
        title.setTextColor(config.getTitleTextColor());
        title.setTextSize(18);
        title.setPadding(padding, padding, padding, padding);

        ListView list = new ListView(this);
        list.setAdapter(new ImagesAdapter(padding));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(images.get(position).getAbsolutePath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, result));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** One row per image: the picture through the config's ImageLoader, and the file name. */
    private class ImagesAdapter extends BaseAdapter {
        private final int padding;

        ImagesAdapter(int padding) {
            this.padding = padding;
        }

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
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(ImageSelectorActivity.this);
                row.setPadding(padding, padding / 2, padding, padding / 2);
                ImageView image = new ImageView(ImageSelectorActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(image, new LinearLayout.LayoutParams(padding * 6, padding * 6));
                TextView name = new TextView(ImageSelectorActivity.this);
                name.setPadding(padding, 0, 0, 0);
                row.addView(name);
            }
            File file = images.get(position);
            if (config.getImageLoader() != null) {
                config.getImageLoader().displayImage(ImageSelectorActivity.this, file.getAbsolutePath(),
                        (ImageView) row.getChildAt(0));
            }
            ((TextView) row.getChildAt(1)).setText(file.getName());
            return row;
        }
    }
}
