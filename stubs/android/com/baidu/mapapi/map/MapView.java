// Stand-in for the Baidu map SDK's MapView: a plain View that keeps centre, zoom and overlays, draws them on a blank ground and turns touches into taps.
package com.baidu.mapapi.map;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapView extends View {

	private final MapController controller = new MapController(this);
	// Activities change the overlays from background threads too.
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final GestureDetector gestureDetector;
	private MKMapTouchListener touchListener;
	volatile PopupOverlay popup;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapDoubleClick(fromPixels(e.getX(), e.getY()));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (touchListener != null) {
					touchListener.onMapLongClick(fromPixels(e.getX(), e.getY()));
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				controller.setCenter(fromPixels(getWidth() / 2f + distanceX, getHeight() / 2f + distanceY));
				return true;
			}
		});
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		postInvalidate();
	}

	public void regMapTouchListner(MKMapTouchListener listener) {
		touchListener = listener;
	}

	/**
	 * Does nothing here; the real view pauses and resumes its map engine with the activity.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		overlays.clear();
		popup = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/** A tap goes to the shown popup, else to the topmost tapped marker, else to every ItemizedOverlay. */
	private void tap(float x, float y) {
		PopupOverlay shown = popup;
		if (shown != null && shown.bounds(this).contains((int) x, (int) y)) {
			// Always reports part 0; the real map passes the index of the tapped part of a
			// multi-part popup.
			shown.listener.onClickedPopup(0);
			return;
		}
		GeoPoint point = fromPixels(x, y);
		Overlay[] layers = overlays.toArray(new Overlay[0]);
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] instanceof ItemizedOverlay) {
				ItemizedOverlay<?> itemizedOverlay = (ItemizedOverlay<?>) layers[i];
				int index = itemizedOverlay.hit(this, x, y);
				if (index >= 0 ? itemizedOverlay.onTap(index) : itemizedOverlay.onTap(point, this)) {
					return;
				}
			}
		}
		if (touchListener != null) {
			touchListener.onMapClick(point);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEAE6DF);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this);
		}
		PopupOverlay shown = popup;
		if (shown != null) {
			shown.draw(canvas, this);
		}
	}

	// Flat projection around the centre: 256 pixels span 360 degrees of longitude at zoom 0, latitude
	// degrees shrink by the cosine of the centre's latitude as on a Mercator map.
	private double degreesPerPixel() {
		return 360 / 256.0 / Math.pow(2, controller.zoom);
	}

	private double latitudeScale() {
		return Math.cos(Math.toRadians(controller.center.getLatitudeE6() / 1e6));
	}

	Point toPixels(GeoPoint point) {
		GeoPoint center = controller.center;
		double d = degreesPerPixel();
		return new Point((int) Math.round(getWidth() / 2.0 + (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6 / d),
				(int) Math.round(getHeight() / 2.0 - (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6 / (d * latitudeScale())));
	}

	GeoPoint fromPixels(float x, float y) {
		GeoPoint center = controller.center;
		double d = degreesPerPixel();
		return new GeoPoint((int) Math.round(center.getLatitudeE6() + (getHeight() / 2.0 - y) * d * latitudeScale() * 1e6),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) * d * 1e6));
	}
}
