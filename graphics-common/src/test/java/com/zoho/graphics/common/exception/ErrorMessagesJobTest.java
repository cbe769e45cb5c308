package com.zoho.graphics.common.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** J2: the common errors load from the server home and give each code's message and status. */
class ErrorMessagesJobTest {

    @Test
    void codesGiveTheirMessageAndStatus() {
        GraphicsSecurityException e = new GraphicsSecurityException(3953);
        assertEquals(3953, e.getErrorCode());
        // 3953 is served with status 409, and code 1 below gives 500.
        assertEquals(409, e.getHttpStatusCode());
        assertEquals(ErrorMessages.getCommonErrorMessage(3953), e.getErrMsg());
        // The lookup by name returns the code, here 3956 for the domain limit.
        assertEquals(3956, ErrorMessages.geCommonErrorCode("MAXIMUM_DOMAIN_LIMIT_REACHED"));
        // an unknown code falls back to the general failure
        assertEquals(ErrorCode.GENERAL_FAILURE, ErrorMessages.geCommonErrorCode("NO_SUCH_ERROR"));
        assertEquals(500, ErrorMessages.getCommonHttpStatusCode(1));
    }
}
