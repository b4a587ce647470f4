/*
 * A servlet filter, registered as a Spring component, that passes each request down the chain
 * inside BodyReaderHttpServletRequestWrapper.
 */
package com.syrirel.codewarning.config;

import com.syrirel.codewarning.utils.BodyReaderHttpServletRequestWrapper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Component;

/**
 * 包装请求, 使请求体body在接口读取后仍可再次读取
 */
@Component
public class BodyReaderFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // The cast assumes an HTTP request, so a non-HTTP ServletRequest would throw
        // ClassCastException. Filters and handlers after this one receive the wrapper.
        chain.doFilter(new BodyReaderHttpServletRequestWrapper((HttpServletRequest) request), response);
    }
}
