/*
 * Feeds hand-written server replies to the app's JSON parsers and checks the beans they build: a
 * login reply with nested notice counts, a list of rides whose driver field is either an object or
 * a bare id, and a driver's coordinates. Each test calls the parsers' shared instances directly,
 * with no screen involved.
 */
package com.dalredex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalredex.bean.DriverInfo;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.User;
import com.dalredex.dao.DbHelper;
import com.dalredex.dao.UserDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

	@Test
	public void loginReplyGivesTheSessionAndUnreadCountsAndBadJsonAnEmptyUser() throws Exception {
		// The notice field is itself a JSON string inside the reply, so its counts come from a
		// second parse: n1 is 1 and n3 is 5 here.
		User user = UserParser.getInstance().parse("{\"uid\":7,\"sessionkey\":\"sk7\",\"nickname\":\"小王\","
				+ "\"validate\":1,\"notice\":\"{\\\"n1\\\":1,\\\"n2\\\":0,\\\"n3\\\":5}\"}");
		assertEquals(7, user.getUid());
		assertEquals("sk7", user.getSessionKey());
		assertEquals("小王", user.getNickname());
		assertEquals(1, user.getN1());
		assertEquals(5, user.getN3());

		// Input that isn't JSON yields a User whose uid stays 0, rather than an exception or null.
		assertEquals(0, UserParser.getInstance().parse("not json").getUid());
	}

	@Test
	public void orderListReplyReadsDriverObjectsOrDriverIds() throws Exception {
		// Clears the shared static database helper and user DAO, so this parse does not start from
		// objects an earlier test left in the class loader.
		DbHelper.db = null;
		UserDao.instance = null;
		List<RideInfo> rides = ArrayParser.getInstance(RideInfoParser.getInstance()).parse("["
				+ "{\"id\":12,\"from\":\"东站\",\"to\":\"机场\",\"persons\":2,\"new2\":\"\",\"new\":3,\"money\":15,"
				+ "\"offlinepay\":1,\"status\":1,\"passenger\":{\"uid\":7,\"face\":\"p.png\",\"validate\":1},"
				+ "\"driver\":{\"uid\":9,\"class\":\"大众\",\"num\":\"浙B12345\",\"latitude\":29.8,\"longitude\":121.5}},"
				+ "{\"id\":13,\"new2\":\"4\",\"status\":0,\"driver\":\"9\"}]");
		assertEquals(2, rides.size());

		RideInfo taken = rides.get(0);
		assertEquals(12, taken.getRid());
		assertEquals("东站", taken.getStartPlace());
		// The first ride has an empty new2 and new 3, and gets 3. The second ride has only new2
		// "4" and gets 4, so either key can supply the unread count.
		assertEquals(3, taken.getNewMsg());
		assertTrue(taken.isOfflinepay());
		// status is an index into Status, so 1 maps to Execution.
		assertEquals(RideInfo.Status.Execution, RideInfo.Status.values()[taken.getStatus()]);
		assertEquals("p.png", taken.getPassengerInfo().getFace());
		assertEquals(9, taken.getDriverInfo().getUid());
		assertEquals(29.8, taken.getDriverInfo().getLatitude(), 1e-9);

		RideInfo waiting = rides.get(1);
		assertEquals(4, waiting.getNewMsg());
		// A driver given as a bare id string fills only driverId, and no DriverInfo is built.
		assertEquals(9, waiting.getDriverId());
		assertNull(waiting.getDriverInfo());
		// An empty reply gives an empty list rather than failing.
		assertTrue(ArrayParser.getInstance(RideInfoParser.getInstance()).parse("").isEmpty());
	}

	@Test
	public void driverReplyKeepsFractionalCoordinates() throws Exception {
		DriverInfo driver = DriverInfoParser.getInstance().parse("{\"uid\":9,\"latitude\":29.876,\"longitude\":121.560634}");
		assertEquals(29.876, driver.getLatitude(), 1e-9);
		assertEquals(121.560634, driver.getLongitude(), 1e-9);
	}
}
