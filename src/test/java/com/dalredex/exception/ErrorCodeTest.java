/*
 * Checks that ErrorCode.fromCode turns server code strings into enum constants, including a code
 * shared by several constants, and that unmatched, empty or null codes all give UNKNOWN_ERROR.
 */
package com.dalredex.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ErrorCodeTest {

    @Test
    public void serverCodesMapToTheConstantsTheHandlersDispatchOn() {
        assertEquals(ErrorCode.INSUFFICIENT_BALANCE, ErrorCode.fromCode("-113"));
        assertEquals(ErrorCode.USERNAME_IS_ERROR, ErrorCode.fromCode("-7"));
        assertEquals(ErrorCode.AUTHENTICATION_FAILED, ErrorCode.fromCode("1002"));
        // shared codes resolve to the first constant declared
        assertEquals(ErrorCode.DATABASE_IS_INVALID, ErrorCode.fromCode("11"));
        assertEquals(ErrorCode.RECONNECT_FAILED, ErrorCode.fromCode("1001"));
    }

    @Test
    public void unknownOrEmptyCodesFallBackToUnknownError() {
        // The sign matters: "-7" maps to USERNAME_IS_ERROR, but "7" matches no constant and falls
        // through like empty and null.
        assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.fromCode("7"));
        assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.fromCode(""));
        assertEquals(ErrorCode.UNKNOWN_ERROR, ErrorCode.fromCode(null));
    }
}
