/*
 * Keeps the objects edited across several screens in static fields, so every screen reads and
 * writes the same instance until it is replaced.
 */
package com.dalredex.utils;

import com.dalredex.bean.RegisterBean;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.Route;

/**
 * 在多步填写的界面之间传递正在编辑的对象
 */
public class TempBeanHolder {

	/**
	 * rideInfo and route have plain getters and stay null until they are set.
	 */
	private static RideInfo rideInfo;

	private static Route route;

	private static Route onceRoute;

	private static Route longTermRoute;

	private static RegisterBean registerBean;

	public static RideInfo getRideInfo() {
		return rideInfo;
	}

	public static void setRideInfo(RideInfo rideInfo) {
		TempBeanHolder.rideInfo = rideInfo;
	}

	public static Route getRoute() {
		return route;
	}

	public static void setRoute(Route route) {
		TempBeanHolder.route = route;
	}

	/**
	 * Never returns null: setting null discards the old route, and the next read builds an empty
	 * one.
	 */
	public static Route getOnceRoute() {
		if (onceRoute == null) {
			onceRoute = new Route();
		}
		return onceRoute;
	}

	public static void setOnceRoute(Route onceRoute) {
		TempBeanHolder.onceRoute = onceRoute;
	}

	/**
	 * Built lazily in the same way but kept apart from onceRoute, so edits to one never show in
	 * the other.
	 */
	public static Route getLongTermRoute() {
		if (longTermRoute == null) {
			longTermRoute = new Route();
		}
		return longTermRoute;
	}

	public static void setLongTermRoute(Route longTermRoute) {
		TempBeanHolder.longTermRoute = longTermRoute;
	}

	/**
	 * 注册开始时清空后，第一次读取时新建
	 */
	public static RegisterBean getRegisterBean() {
		if (registerBean == null) {
			registerBean = new RegisterBean();
		}
		return registerBean;
	}

	public static void setRegisterBean(RegisterBean registerBean) {
		TempBeanHolder.registerBean = registerBean;
	}
}
