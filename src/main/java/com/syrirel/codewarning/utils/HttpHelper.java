/*
 * A static helper that reads a request's whole body as UTF-8 text.
 */
package com.syrirel.codewarning.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletRequest;

import org.springframework.util.StreamUtils;

public class HttpHelper {

    /**
     * 读取请求体body
     *
     * @param request
     * @return
     */
    public static String getBodyString(ServletRequest request) throws IOException {
        // This consumes the stream. A later read of the same body works only when the request is
        // the caching wrapper.
        return StreamUtils.copyToString(request.getInputStream(), StandardCharsets.UTF_8);
    }

}
