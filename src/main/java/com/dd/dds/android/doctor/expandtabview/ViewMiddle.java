package com.dd.dds.android.doctor.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.dto.type.BaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * The health record filter: the filter groups on the left (time, disease, hospital, department,
 * doctor, in the order the screen gives their choice lists), the chosen group's choices on the
 * right. Tapping a choice reports its text, the group's index and the choice's id.
 */
public class ViewMiddle extends LinearLayout {

	public interface OnSelectListener {
		void getValue(String showText, int i, long id);
	}

	/** The names of the groups, in the order of the choice lists. */
	private static final String[] GROUP_NAMES = { "时间", "疾病", "医院", "科室", "医生" };

	private List<BaseType> groups = new ArrayList<BaseType>();
	private List<List<BaseType>> children;
	private int groupPosition;
	private ListView childListView;
	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context, List<List<BaseType>> children) {
		super(context);
		this.children = children;
		for (int i = 0; i < children.size() && i < GROUP_NAMES.length; i++) {
			groups.add(new BaseType(i, GROUP_NAMES[i]));
		}

		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView groupListView = (ListView) findViewById(R.id.listView);
		childListView = (ListView) findViewById(R.id.listView2);

		List<String> groupNames = new ArrayList<String>();
		for (BaseType group : groups) {
			groupNames.add(group.getName());
		}
		groupListView.setAdapter(new ArrayAdapter<String>(context, R.layout.spiner_item, groupNames));
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showChildren(position);
			}
		});
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseType choice = ViewMiddle.this.children.get(groupPosition).get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(choice.getName(), groupPosition, choice.getId());
				}
			}
		});
		if (!groups.isEmpty()) {
			showChildren(0);
		}
	}

	private void showChildren(int position) {
		groupPosition = position;
		List<String> names = new ArrayList<String>();
		for (BaseType choice : children.get(position)) {
			names.add(choice.getName());
		}
		childListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, names));
	}

	/** The groups; a group's id is its index. */
	public List<BaseType> getGroups() {
		return groups;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
