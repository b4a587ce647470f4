/*
 * Reads the feishu.webhook.url property at startup and hands it to SendCodeWarningUtil, whose
 * asynchronous sender posts each warning to that address.
 */
package com.syrirel.codewarning.config;

import com.syrirel.codewarning.utils.SendCodeWarningUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class WebHookConfig {
    @Value(value = "${feishu.webhook.url}")
    private String webHookUrl;

    @PostConstruct
    public void initWebHookUrl() {
        SendCodeWarningUtil.setWebHookUrl(webHookUrl);
    }
}
