package com.lorvovik.virtuino;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

/**
 * Picture files to choose from: a small thumbnail and the file name. The callers load the
 * full-size bitmap themselves after the click.
 */

public class ListAdapterImagesFileList extends BaseAdapter {

    private ArrayList<File> listData;
    private LayoutInflater layoutInflater;
    // Longest side of a thumbnail, in pixels, as the 64 px samples used elsewhere.
    private static final int THUMBNAIL_SIZE = 64;


    public ListAdapterImagesFileList(Context context, ArrayList<File> listData) {
        this.listData = listData;
        layoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final File file = listData.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_row_image_file, null);
            holder.IV_image = (ImageView) convertView.findViewById(R.id.IV_image);
            holder.TV_filename = (TextView) convertView.findViewById(R.id.TV_filename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.TV_filename.setText(file.getName());
        // A file that cannot be decoded gives null, which clears a recycled row's old thumbnail.
        holder.IV_image.setImageBitmap(getThumbnail(file.getAbsolutePath()));
        return convertView;
    }

    /**
     * Decodes the file sampled down to about THUMBNAIL_SIZE, so a folder of large photos does not
     * load them at full size. Returns null when the file is not an image.
     */
    private static Bitmap getThumbnail(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            int sampleSize = 1;
            while (options.outWidth / (sampleSize * 2) >= THUMBNAIL_SIZE && options.outHeight / (sampleSize * 2) >= THUMBNAIL_SIZE)
                sampleSize *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            return null;
        }
    }


    static class ViewHolder {
        ImageView IV_image;
        TextView TV_filename;
    }

}
