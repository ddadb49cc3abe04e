// Stand-in for the Baidu map SDK's PopupOverlay: a bitmap shown above a point of the MapView; a tap on it goes to its PopupClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class PopupOverlay extends Overlay {

	private final MapView mapView;
	final PopupClickListener listener;
	private Bitmap bitmap;
	private GeoPoint point;
	private int yOffset;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		this.bitmap = bitmap;
		this.point = point;
		this.yOffset = yOffset;
		mapView.popup = this;
		mapView.postInvalidate();
	}

	public void hidePop() {
		if (mapView.popup == this) {
			mapView.popup = null;
			mapView.postInvalidate();
		}
	}

	/** Where the bitmap stands: centred above the point, yOffset pixels up. */
	Rect bounds(MapView mapView) {
		Point p = mapView.toPixels(point);
		int width = bitmap != null ? bitmap.getWidth() : 0;
		int height = bitmap != null ? bitmap.getHeight() : 0;
		return new Rect(p.x - width / 2, p.y - yOffset - height, p.x + width / 2 + width % 2, p.y - yOffset);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (bitmap != null) {
			Rect r = bounds(mapView);
			canvas.drawBitmap(bitmap, r.left, r.top, null);
		}
	}
}
