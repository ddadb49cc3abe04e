/*
 * Map marker overlay: tapping an existing item builds a popup with an empty click listener before
 * passing the tap to the base class. Tapping a map point hides that popup, if one has been made,
 * then passes the tap on too. Both tap handlers always return false.
 */
package com.dalredex.location;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class OverItem extends ItemizedOverlay<OverlayItem> {

	private final static String TAG = OverItem.class.getSimpleName();
	private List<OverlayItem> geoList = new ArrayList<OverlayItem>();
	PopupOverlay pop = null;

	public OverItem(Drawable marker, MapView mapView) {
		super(marker, mapView);
	}

	public int size() {
		return super.size();
	}

	protected boolean onTap(int i) {

		// Indexes beyond the added items are ignored.
		if (i < size()) {
			// Each item tap replaces the previous popup, so only the latest one can be hidden
			// later.
			pop = new PopupOverlay(mMapView, new PopupClickListener() {
				public void onClickedPopup(int index) {
				}
			});
			super.onTap(i);
		}
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mMapView) {
		if (pop != null) {
			pop.hidePop();
		}
		super.onTap(pt, mMapView);
		return false;
	}

}
