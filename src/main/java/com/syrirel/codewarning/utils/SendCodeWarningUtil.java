/*
 * Turns a caught Throwable into a text webhook message and posts it asynchronously.
 * autoNotifyErrorMessage cuts the stack trace down to its first ten lines. getMessage then adds
 * the URL, parameters, method and a trace id from the current servlet request, and sendMessage
 * builds the JSON payload and submits the POST to WARNING_EXECUTOR. The webhook URL, profile name
 * and executor are static state filled in by the setters.
 */
package com.syrirel.codewarning.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class SendCodeWarningUtil {
    private static final Logger log = LoggerFactory.getLogger(SendCodeWarningUtil.class);
    /**
     * 飞书webhook
     */
    private static String WEBHOOK_URL;
    /**
     * 跟踪Id
     */
    public static final String TRACE_ID = "trace_id";
    /**
     * 当前环境
     */
    private static String PROFILE_ACTIVE;
    /**
     * 线程池
     */
    public static ThreadPoolTaskExecutor WARNING_EXECUTOR;

    public static void setWebHookUrl(String url) {
        WEBHOOK_URL = url;
    }

    public static void setProfileActive(String profileActive) {
        PROFILE_ACTIVE = profileActive;
    }

    public static void setWarningExecutor(ThreadPoolTaskExecutor warningExecutor) {
        WARNING_EXECUTOR = warningExecutor;
    }

    /**
     * 处理异常信息发送
     *
     * @param e
     */
    public static void autoNotifyErrorMessage(Throwable e) {
        // This is logged at error level on every call, even when getMessage later finds no request
        // and sends nothing.
        log.error("当前环境:{}", PROFILE_ACTIVE);


        // 1 异常内容+要求条件判断
        String msg = getThrowMsg(e);

        // 2 准备webhook发送
        getMessage(msg);
    }


    public static void getMessage(String msg) {
        String url = "";
        String requestParameters = "";
        String method = "";

        ServletRequestAttributes requestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();

        // Without a bound request, for example on a pool thread, no message is built or sent.
        if (requestAttributes == null) {
            return;
        }
        HttpServletRequest request = requestAttributes.getRequest();
        // 获取请求内容
        url = request.getRequestURL().toString();
        requestParameters = request.getQueryString();
        String requestPostBody = getRequestPostBody(request);
        method = request.getMethod();

        HttpServletResponse response = requestAttributes.getResponse();

        // 是否存在traceId
        String traceId = findTraceId(response);


        // A present query string wins over the body: for POST /test/msg/demo?id=1&name=a the
        // parameters field reads id=1&name=a, and without a query string the body text collected
        // above is used.
        sendMessage(msg, url, null == requestParameters
            ? requestPostBody : requestParameters, method, traceId
        );
    }


    public static void sendMessage(String msg, String url, String requestParameters, String method, String traceId) {
        Map<String, Object> json = new HashMap<>();
        Map<String, Object> text = new HashMap<>();

        json.put("msg_type", "text");

        // The labeled lines come in a fixed order: trace id, profile, URL, parameters, method,
        // then the stack excerpt.
        text.put("text", "*traceId:  " + traceId + "\n*当前运行环境:  " + PROFILE_ACTIVE
            + "\n*接口地址:  " + url + "\n*请求参数:  "
            + JSONUtil.toJsonStr(requestParameters) + "\n*请求方式:  "
            + method + "\n*异常内容:" + "\n" + msg);
        json.put("content", text);

        // 异步线程执行飞书通知
        CompletableFuture.runAsync(() -> {
            HttpRequest.post(WEBHOOK_URL)
                .body(JSONUtil.toJsonStr(json), "application/json;charset=UTF-8").execute().body();
        }, WARNING_EXECUTOR);
    }

    /**
     * 获取post请求体body
     *
     * @param request
     * @return
     */
    public static String getRequestPostBody(HttpServletRequest request) {
        // Reads the request's input stream line by line; on IOException it logs and returns
        // whatever was collected, possibly the empty string.
        BufferedReader reader = null;
        String wholeStr = "";

        try {
            HttpHelper.getBodyString(request);

            reader = new BufferedReader(new InputStreamReader(request.getInputStream()));

            String str = "";

            while ((str = reader.readLine()) != null) {

                // Line breaks are dropped, so a pretty-printed JSON body comes out as a single
                // line.
                wholeStr += str;
            }
        } catch (IOException e) {
            e.printStackTrace();
            log.error("获取body异常");
        }

        return wholeStr;
    }

    /**
     * 查找返回头中的traceId
     *
     * @param response
     * @return
     */
    public static String findTraceId(HttpServletResponse response) {

        // Uses a trace_id header if one is already set on the response; otherwise it builds epoch
        // milliseconds followed by a UUID with its dashes removed (32 hex characters), which is
        // only logged and placed in the message.
        String traceId = response.getHeader(TRACE_ID);

        if (StringUtils.isEmpty(traceId)) {
            traceId = System.currentTimeMillis() + UUID.randomUUID().toString().replace(
                "-", "");
            log.info("自定义traceId:{}", traceId);
        }

        return traceId;
    }

    /**
     * 获取异常中的前10行
     *
     * @param e
     * @return
     */
    public static String getThrowMsg(Throwable e) {
        // Prints the full trace into a StringWriter, reads it back line by line and keeps at most
        // the first ten lines, joined with no separator.
        InputStream is = null;
        BufferedReader br = null;
        String str = "";
        String wholeStr = "";
        int i = 0;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // 将异常打印到io流中
        e.printStackTrace(pw);
        // 获取异常内容
        String stackMessage = sw.toString();

        is = new ByteArrayInputStream(stackMessage.getBytes());
        br = new BufferedReader(new InputStreamReader(is));

        // 只获取异常的前10行
        while (true) {
            try {
                if ((str = br.readLine()) == null) {
                    break;
                }
            } catch (IOException ioException) {
                ioException.printStackTrace();
            }
            if (i == 10) {
                break;
            }
            wholeStr += str;
            i++;
        }

        return wholeStr;
    }

}
