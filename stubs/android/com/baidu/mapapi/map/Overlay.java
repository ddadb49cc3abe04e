// Stand-in for the Baidu map SDK's Overlay: a layer of a MapView, which draws it.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

public class Overlay {

	void draw(Canvas canvas, MapView mapView) {
	}
}
