/*
 * Offers a dialog-backed list that works like a spinner. setContentView binds a TextView that
 * opens the dialog when tapped, and setData fills the list, rendering each item with toString,
 * then selects index 0. A list click, whether from the user or simulated by setSelected, stores
 * the item in selected and writes its text to the bound TextView. It then notifies the listener
 * and dismisses the dialog. The context must be an Activity, because show casts it in order to
 * check isFinishing.
 */
package com.dd.dds.android.doctor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.dds.android.doctor.R;

import java.util.List;

public class MySpinner<T> {

    private static final String LOG_TAG = "MySpinner";
    Dialog dialog = null;

    Context context;
    ListView listView;
    List<T> items;

    T selected;
    TextView mTvContent, mTvHeader;

    OnItemSelectedListener itemSelectedListener;

    public MySpinner(Context ctx) {
        context = ctx;

        dialog = new Dialog(context, R.style.CustomDialogTheme);

        View content = LayoutInflater.from(context).inflate(R.layout.my_spinner, null);
        listView = (ListView) content.findViewById(R.id.list);

        mTvHeader = (TextView) content.findViewById(R.id.tv_spinner_head);
        dialog.setContentView(content);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, so items must be the same list the adapter
                // was given.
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
     * Bind the TextView and listener beforehand if the automatic selection of index 0 should fill
     * the text and reach the listener.
     */
    public void setData(List<T> data) {
        items = data;
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.measure_select_person_dialog_content, R.id.person_name_item, data));
        // Runs the full click path for index 0; with an empty list it only logs.
        setSelected(0);
    }

    // 不默认选中数据
    public void setData1(List<T> data) {
        // Leaves selected and the bound text unchanged.
        items = data;
        listView.setAdapter(new ArrayAdapter<T>(context, R.layout.measure_select_person_dialog_content, R.id.person_name_item, data));
    }

    public void clearSpinner() {
        // Only the adapter is emptied; items and selected keep their old values, so getSelected
        // still returns the previous choice.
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

    public void setSelected(int pos) {
        // Out-of-range positions only log; for example, pos 3 with 3 items does nothing.
        if (pos >= 0 && pos < listView.getAdapter().getCount()) {
            listView.setSelection(pos);
            // Invokes the list's click listener with a freshly built row view, which also calls
            // dialog.dismiss even when the dialog is not showing.
            listView.performItemClick(listView.getAdapter().getView(pos, null, null), pos, listView.getAdapter().getItemId(pos));
        } else {
            Log.d(LOG_TAG, "setSelected out of bound [" + pos + "]");
        }
    }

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
