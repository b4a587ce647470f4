/*
 * A request wrapper that copies the body into memory on the first read. Each later getInputStream
 * or getReader call gets a fresh stream over that copy, so the body can be read more than once.
 * The underlying request stream is read at most once.
 */
package com.syrirel.codewarning.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.springframework.util.StreamUtils;

public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {
    /**
     * 请求体body, 首次读取时保存, 之后可重复读取
     */
    private byte[] body;

    public BodyReaderHttpServletRequestWrapper(HttpServletRequest request) {
        super(request);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException {
        // The underlying stream is drained only on the first call. Without this check, a second
        // call would read a stream that is already consumed.
        if (body == null) {
            body = StreamUtils.copyToByteArray(getRequest().getInputStream());
        }
        // Each call builds a new stream that starts at byte 0, so callers never share a read
        // position.
        ByteArrayInputStream in = new ByteArrayInputStream(body);
        return new ServletInputStream() {
            @Override
            public boolean isFinished() {
                // The stream is finished once every cached byte has been read; an empty body
                // counts as finished at once.
                return in.available() == 0;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // Async, listener-driven reading is not supported. isReady can always be true
                // because the bytes are already in memory.
                throw new UnsupportedOperationException();
            }

            @Override
            public int read() {
                return in.read();
            }
        };
    }

    @Override
    public BufferedReader getReader() throws IOException {
        // Decodes as UTF-8 whatever encoding the request declares. It goes through getInputStream,
        // so it shares the cached bytes.
        return new BufferedReader(new InputStreamReader(getInputStream(), StandardCharsets.UTF_8));
    }
}
