package com.runtop.ui.fileui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the camera module SDK's media lists (the SDK is not available): the names of the
 * files in one folder, newest first. A null folder lists nothing.
 */
public abstract class RtFileListActivity extends ListActivity {

    protected abstract File getFolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        File folder = getFolder();
        String[] files = folder == null ? null : folder.list();
        if (files != null) {
            names.addAll(Arrays.asList(files));
            Collections.sort(names, Collections.<String>reverseOrder());
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }
}
