/*
 * Queries the media store for device images, newest first, and shows them in a three-column grid
 * of square thumbnails. The adapter owns the cursor, and each swap closes the cursor it replaces,
 * including the final swap to null in onDestroyView. Tapping an image sets RESULT_OK with its file
 * path under "path" and finishes the host activity.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;

import net.quanotec.app.yodoosaas.airline.BaseListFragment;

/** Grid of the images on the device; tapping one returns its path ("path") to the host. */
public class ImageGridFragment extends BaseListFragment implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 3;

    private SimpleCursorAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(COLUMNS);
        // Each thumbnail is a square one column wide: on a 1080 px wide screen, 1080 / 3 gives 360
        // px sides.
        final int size = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        // Created with no cursor, which refresh supplies. Only the DATA column is bound, to the
        // icon view of activity_list_item.
        adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.activity_list_item, null,
                new String[]{MediaStore.Images.Media.DATA}, new int[]{android.R.id.icon}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                ImageView imageView = (ImageView) view;
                imageView.setLayoutParams(new android.widget.LinearLayout.LayoutParams(size, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // DATA holds a file path, so it is turned into a file URI before loading.
                imageView.setImageURI(Uri.parse("file://" + cursor.getString(columnIndex)));
                return true;
            }
        });
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        refresh();
        return gridView;
    }

    @Override
    public void refresh() {
        if (adapter == null) {
            return;
        }
        Cursor cursor = null;
        try {
            cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            // Without the storage permission the grid stays empty.
        }
        // swapCursor hands back the previous cursor without closing it, so it is closed here; a
        // null cursor after a SecurityException empties the grid.
        Cursor old = adapter.swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem moves the adapter's cursor to the tapped row and returns it, so the DATA column
        // read next belongs to that image.
        Cursor cursor = (Cursor) adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("path", cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cursor as the view goes keeps it from staying open; onCreateView calls
        // refresh again if the view is rebuilt.
        Cursor old = adapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
    }
}
