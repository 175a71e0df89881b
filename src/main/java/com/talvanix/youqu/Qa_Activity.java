/*
 * Shows a title-less screen that lists the strings of the qa_list array resource, one per row,
 * with a back button that only closes the screen.
 */
package com.talvanix.youqu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hongdiangame.youqu.R;

/**
 * 常见问题
 */
public class Qa_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qa_activity);
        findViewById(R.id.btngoback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView id_qa_list = (ListView) findViewById(R.id.id_qa_list);
        // simple_list_item_1 shows each array entry as one plain text row, and no item click
        // listener is set, so the rows are display only.
        id_qa_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.qa_list)));
    }
}
