/*
 * Provides the same dialog-backed selection list as MySpinner, except that setData selects nothing
 * and there is no setSelected, so selected stays null until the user taps an item. Binding a
 * TextView with setContentView makes taps on it open the dialog. A choice stores the item, writes
 * its toString into the TextView, notifies the listener and closes the dialog. The context must be
 * an Activity for show to work.
 */
package com.dd.dds.android.doctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

import java.util.List;

public class MySpinner1<T> {

    private static final String LOG_TAG = "MySpinner";
    Dialog dialog = null;


    Context context;
    ListView listView;
    List<T> items;

    T selected;
    TextView mTvContent, mTvHeader;

    OnItemSelectedListener itemSelectedListener;

    public MySpinner1(Context ctx) {
        context = ctx;

        dialog = new Dialog(context, R.style.CustomDialogTheme);

        View content = LayoutInflater.from(context).inflate(R.layout.my_spinner, null);
        listView = (ListView) content.findViewById(R.id.list);

        mTvHeader = (TextView) content.findViewById(R.id.tv_spinner_head);
        dialog.setContentView(content);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, so items must match the list the adapter
                // received in setData.
                selected = items.get(position);
                if (null != mTvContent)
                    mTvContent.setText(selected.toString());
                if (null != itemSelectedListener)
                    itemSelectedListener.onItemSelected(parent, view, position, id);
                dismiss();
            }
        });
    }

    /**
     * Replaces items and the adapter but keeps any previous selection.
     */
    public void setData(List<T> data) {
        items = data;
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.measure_select_person_dialog_content, R.id.person_name_item, data));

    }


    public void clearSpinner() {
        // Only the adapter is emptied; items and selected are kept.
        listView.setAdapter(new ArrayAdapter(context, R.layout.measure_select_person_dialog_content, R.id.person_name_item, new String[]{}));
    }

    public void setContentView(TextView tvTextView) {
        mTvContent = tvTextView;
        mTvContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    public void setTitle(int rid) {
        mTvHeader.setText(rid);
    }

    public void setTitle(String rid) {
        mTvHeader.setText(rid);
    }

    public void show() {
        // Throws ClassCastException if the context is not an Activity.
        if (!((Activity) context).isFinishing()) {

            dialog.show();
        }

    }

    public void setOnItemSelected(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }


    /**
     * Null until the first item tap after construction.
     */
    public T getSelected() {
        return selected;
    }

    public static interface OnItemSelectedListener {

        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    public void dismiss() {
        dialog.dismiss();

    }
}
