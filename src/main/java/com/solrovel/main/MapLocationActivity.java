/*
 * Lets the user pick an address, either near the last known location or found by a typed keyword,
 * and returns it to the caller as result extras. Both paths go through search, which geocodes on a
 * worker thread and hands the list to the UI thread for the adapter. Tapping a row builds the
 * result intent and finishes the activity. The returned address text comes from getAddressLine,
 * which also supplies each row's second line.
 */
package com.solrovel.main;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrovel.R;
import com.solrovel.adapter.CommonAdapter;
import com.solrovel.adapter.CommonViewHolder;
import com.solrovel.presenter.BasePresenterActivity;
import com.solrovel.view.SimpleToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置：列出当前位置附近或按关键字查到的地址，选中后返回latitude、longitude、address。
 */
public class MapLocationActivity extends BasePresenterActivity {

	private EditText mKeyView = null;
	/**
	 * Created together with the activity so initView can attach it before any search fills it.
	 */
	private AddressAdapter mAdapter = new AddressAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_location);
		// initView runs first so the list already has its adapter when results arrive.
		initView();
		searchNearby();
	}

	@Override
	protected void initView() {
		mKeyView = (EditText) findViewById(R.id.edTitleKey);
		findViewById(R.id.llTitleSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is trimmed, so surrounding spaces never reach the geocoder.
				search(mKeyView.getText().toString().trim(), null);
			}
		});
		ListView listView = (ListView) findViewById(R.id.locationList);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Address address = mAdapter.getItem(position);
				Intent data = new Intent();
				// Coordinates are put as String extras, so the caller must read them with
				// getStringExtra.
				data.putExtra("latitude", String.valueOf(address.getLatitude()));
				data.putExtra("longitude", String.valueOf(address.getLongitude()));
				data.putExtra("address", getAddressLine(address));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	// 当前位置附近的地址
	private void searchNearby() {
		try {
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPS is preferred, and the network fix is used only when GPS has none. With neither,
			// no search runs and the list stays empty.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				search(null, location);
			}
		} catch (SecurityException e) {
			SimpleToast.showToast(mActivity, e.getMessage());
		}
	}

	// 按关键字或坐标查询地址（耗时，在线程中进行）
	private void search(final String key, final Location location) {
		new Thread() {
			public void run() {
				List<Address> list = new ArrayList<Address>();
				try {
					// Asks for up to 10 results. Any failure, such as no geocoder service, leaves
					// the list empty and leads to the not-found toast.
					Geocoder geocoder = new Geocoder(mActivity, Locale.getDefault());
					list = location != null
							? geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 10)
							: geocoder.getFromLocationName(key, 10);
				} catch (Exception e) {
				}
				// Copied into a final variable so the UI-thread runnable can read it.
				final List<Address> result = list;
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.setDatas(result);
						if (result.isEmpty()) {
							SimpleToast.showToast(mActivity, "没有找到相关地址");
						}
					}
				});
			}
		}.start();
	}

	private static String getAddressLine(Address address) {
		StringBuilder sb = new StringBuilder();
		// getMaxAddressLineIndex is -1 when the address has no lines, so the loop is skipped and
		// the feature name is used. Lines are joined with no separator.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			sb.append(address.getAddressLine(i));
		}
		return sb.length() > 0 ? sb.toString() : address.getFeatureName();
	}

	private class AddressAdapter extends CommonAdapter<Address> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Views are looked up on the reused row through CommonViewHolder.
				convertView = mInflater.inflate(R.layout.adapter_layout_location_item, parent, false);
			}
			Address address = getItem(position);
			TextView nameView = CommonViewHolder.getView(convertView, R.id.tvAddress);
			TextView descView = CommonViewHolder.getView(convertView, R.id.tvAddressDesc);
			nameView.setText(address.getFeatureName());
			descView.setText(getAddressLine(address));
			return convertView;
		}
	}
}
