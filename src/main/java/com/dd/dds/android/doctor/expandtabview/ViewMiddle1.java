/*
 * Builds a two-list region picker from a list of Province objects: the left list shows province
 * names, and tapping one refills the right list with that province's city names. provincePosition
 * records which province the right list is showing. The city click handler uses it to find the
 * tapped city, then passes the city name, that province index and the city id to the
 * OnSelectListener if one is set. The first province's cities are shown at construction when the
 * list is not empty.
 */
package com.dd.dds.android.doctor.expandtabview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dd.dds.android.doctor.R;
import com.dd.dds.android.doctor.dto.Province;

import java.util.ArrayList;
import java.util.List;

/**
 * The city picker: provinces on the left, the chosen province's cities on the right. Tapping a
 * city reports its name, the province's index and the city's id.
 */
public class ViewMiddle1 extends LinearLayout {

	public interface OnSelectListener {
		void getValue(String showText, int i, long id);
	}

	/**
	 * Kept so the city click handler can look cities up by row position, since the lists
	 * themselves hold only names.
	 */
	private List<Province> provinces;
	/**
	 * Index of the province whose cities the right list shows; only showCities writes it, and the
	 * city click handler reads it.
	 */
	private int provincePosition;
	private ListView cityListView;
	private OnSelectListener mOnSelectListener;

	public ViewMiddle1(Context context, List<Province> provinces) {
		super(context);
		this.provinces = provinces;

		// The layout is attached to this view, so the findViewById calls below find the two lists
		// of view_region.
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		ListView provinceListView = (ListView) findViewById(R.id.listView);
		cityListView = (ListView) findViewById(R.id.listView2);

		List<String> provinceNames = new ArrayList<String>();
		for (Province province : provinces) {
			provinceNames.add(province.getName());
		}
		provinceListView.setAdapter(new ArrayAdapter<String>(context, R.layout.spiner_item, provinceNames));
		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}
		});
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes the cities of provincePosition, which matches the right
				// list because showCities sets both together; e.g. after tapping province 2,
				// tapping city row 0 reports city 0 of province 2 with index 2.
				Province.City city = ViewMiddle1.this.provinces.get(provincePosition).getCities().get(position);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(city.getName(), provincePosition, city.getId());
				}
			}
		});
		// Without this the right list starts empty until a province is tapped; an empty provinces
		// list is skipped because showCities(0) would fail on get(0).
		if (!provinces.isEmpty()) {
			showCities(0);
		}
	}

	private void showCities(int position) {
		provincePosition = position;
		List<String> names = new ArrayList<String>();
		List<Province.City> cities = provinces.get(position).getCities();
		// A province with null cities gets an empty right list, so no city click can reach
		// get(position) for it.
		if (cities != null) {
			for (Province.City city : cities) {
				names.add(city.getName());
			}
		}
		cityListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spiner_item, names));
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
