/*
 * Unit tests for two static helpers of SendCodeWarningUtil: looking up a trace id from the
 * response, and cutting an exception down to a short message.
 */
package com.syrirel.codewarning.utils;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SendCodeWarningUtilTest {

    @Test
    void findTraceIdTakesResponseHeaderElseMakesOne() {
        MockHttpServletResponse response = new MockHttpServletResponse();
        // No TRACE_ID header is set yet, so a non-empty id must be generated.
        String made = SendCodeWarningUtil.findTraceId(response);
        assertFalse(made.isEmpty());

        // Once the header exists, its value must be returned unchanged.
        response.setHeader(SendCodeWarningUtil.TRACE_ID, "abc123");
        assertEquals("abc123", SendCodeWarningUtil.findTraceId(response));
    }

    @Test
    void getThrowMsgKeepsFirstTenLines() {
        RuntimeException e = new RuntimeException("boom");
        // Twenty frames, more than are kept, so the cut-off shows.
        StackTraceElement[] frames = new StackTraceElement[20];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new StackTraceElement("Frame", "m" + i, "Frame.java", i);
        }
        e.setStackTrace(frames);

        String msg = SendCodeWarningUtil.getThrowMsg(e);
        // 首行为异常信息, 其后9行为调用栈
        assertTrue(msg.startsWith("java.lang.RuntimeException: boom"), msg);
        // m8 is the last frame kept and m9 the first dropped, which fixes the cut at exactly nine
        // frames.
        assertTrue(msg.contains("Frame.m8("), msg);
        assertFalse(msg.contains("Frame.m9("), msg);
    }

}
