/*
 * At startup this hands the Spring-managed ThreadPoolTaskExecutor to SendCodeWarningUtil's static
 * setter, so the static utility can use that pool.
 */
package com.syrirel.codewarning.config;

import com.syrirel.codewarning.utils.SendCodeWarningUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

@Configuration
public class WarningExecutorConfig {
    /**
     * Injected by type, which requires a ThreadPoolTaskExecutor bean in the context.
     */
    @Autowired
    private ThreadPoolTaskExecutor taskExecutor;

    /**
     * This runs after injection, so taskExecutor is already set when it is passed on.
     */
    @PostConstruct
    public void initWarningExecutor() {
        SendCodeWarningUtil.setWarningExecutor(taskExecutor);
    }
}
