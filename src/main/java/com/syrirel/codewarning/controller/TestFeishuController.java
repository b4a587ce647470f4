/*
 * Two POST endpoints under /test/msg force a NullPointerException inside a live request and report
 * it through SendCodeWarningUtil. Both print the configured URL, swallow the exception and answer
 * true; /demo takes id and name as request parameters, while /demo2 binds a JSON body to TestDto.
 */
package com.syrirel.codewarning.controller;

import com.syrirel.codewarning.Dto.TestDto;
import com.syrirel.codewarning.utils.SendCodeWarningUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/test/msg", produces = "application/json")
public class TestFeishuController {

    private static final Logger log = LoggerFactory.getLogger(TestFeishuController.class);

    @Value(value = "${feishu.webhook.url}")
    private String url;

    @PostMapping("/demo")
    public Boolean save(HttpServletRequest request, @RequestParam(value = "id") Long id, @RequestParam(value = "name") String name) throws IOException {
        try {
            System.out.println(url);
            String s = null;
            // Calling trim on null throws NullPointerException, so control always reaches the
            // catch block.
            s.trim();

        } catch (Exception e) {
            // Reporting runs on the request thread, so RequestContextHolder still holds this
            // request when getMessage reads its URL, parameters and method.
            SendCodeWarningUtil.autoNotifyErrorMessage(e);
        }
        return true;
    }

    @PostMapping("/demo2")
    public Boolean save2(HttpServletRequest request, @RequestBody TestDto dto) throws IOException {
        System.out.println(url);
        try {
            String s = null;
            s.trim();
        } catch (Exception e) {
            SendCodeWarningUtil.autoNotifyErrorMessage(e);
        }

        return true;
    }

}
