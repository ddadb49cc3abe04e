// Stand-in for the Baidu map SDK's ItemizedOverlay: keeps its items, draws their markers; MapView calls onTap(index) for a tapped marker, onTap(point, map) otherwise.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	protected MapView mMapView;
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
		this.mMapView = mapView;
	}

	public void addItem(Item item) {
		items.add(item);
		mMapView.postInvalidate();
	}

	public boolean removeItem(Item item) {
		boolean removed = items.remove(item);
		mMapView.postInvalidate();
		return removed;
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** Called when the marker of item index is tapped; true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Called when the map is tapped outside the markers; true if handled. */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker != null) {
				marker.setBounds(bounds(mapView, item, marker));
				marker.draw(canvas);
			}
		}
	}

	/** The index of the topmost item whose marker covers (x, y), or -1. */
	int hit(MapView mapView, float x, float y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(items.get(i));
			if (bounds(mapView, items.get(i), marker).contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}

	/** The marker stands on its point, centred: 32 pixels square when it has no size of its own. */
	private static Rect bounds(MapView mapView, OverlayItem item, Drawable marker) {
		Point p = mapView.toPixels(item.getPoint());
		int width = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
		int height = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
		return new Rect(p.x - width / 2, p.y - height, p.x + width / 2, p.y);
	}
}
