// Stand-in helper of the Baidu map and location stand-ins: one entry of places.txt, the place list they answer from.
package com.baidu.mapapi.search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public final class Place {

	public final String name;
	public final double latitude;
	public final double longitude;
	public final String city;
	public final String street;
	public final String address;

	private static List<Place> places;

	private Place(String[] fields) {
		name = fields[0];
		latitude = Double.parseDouble(fields[1]);
		longitude = Double.parseDouble(fields[2]);
		city = fields[3];
		street = fields[4];
		address = fields[5];
	}

	public GeoPoint getPoint() {
		return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
	}

	/** The first place whose name or address holds text, or whose name text holds; null if none. */
	public static Place find(String text) {
		if (text == null || text.trim().isEmpty()) {
			return null;
		}
		for (Place place : all()) {
			if (place.name.contains(text) || place.address.contains(text) || text.contains(place.name)) {
				return place;
			}
		}
		return null;
	}

	/** The place nearest to point if it lies within maxMetres, else null. */
	public static Place nearest(GeoPoint point, double maxMetres) {
		Place nearest = null;
		double best = maxMetres;
		for (Place place : all()) {
			double distance = DistanceUtil.getDistance(point, place.getPoint());
			if (distance <= best) {
				best = distance;
				nearest = place;
			}
		}
		return nearest;
	}

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			InputStream in = Place.class.getClassLoader().getResourceAsStream("com/baidu/mapapi/search/places.txt");
			if (in != null) {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
					for (String line; (line = reader.readLine()) != null;) {
						String[] fields = line.trim().split("\\|");
						if (!line.startsWith("#") && fields.length == 6) {
							list.add(new Place(fields));
						}
					}
				} catch (IOException e) {
					throw new IllegalStateException("cannot read places.txt", e);
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}
}
