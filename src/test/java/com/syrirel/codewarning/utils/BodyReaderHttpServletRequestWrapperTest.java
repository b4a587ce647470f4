/*
 * Checks that the wrapper returns exactly the request bytes on two successive getInputStream
 * calls.
 */
package com.syrirel.codewarning.utils;

import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.util.StreamUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

class BodyReaderHttpServletRequestWrapperTest {

    @Test
    void bodyIsKeptByteForByteAndReadAgain() throws IOException {
        // Includes bytes that are not valid UTF-8 and a zero byte, so any text decoding or
        // truncation would change the array.
        byte[] body = {'{', (byte) 0xE9, (byte) 0xFF, 0, '}'};
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setContent(body);
        BodyReaderHttpServletRequestWrapper wrapper = new BodyReaderHttpServletRequestWrapper(request);

        assertArrayEquals(body, StreamUtils.copyToByteArray(wrapper.getInputStream()));
        // The second read must return the same bytes, which shows the cache is used.
        assertArrayEquals(body, StreamUtils.copyToByteArray(wrapper.getInputStream()));
    }

}
