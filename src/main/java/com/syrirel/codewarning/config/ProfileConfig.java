/*
 * At startup, passes one profile name to SendCodeWarningUtil so that each warning message can say
 * which environment raised it.
 */
package com.syrirel.codewarning.config;

import com.syrirel.codewarning.utils.SendCodeWarningUtil;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProfileConfig {


    @Autowired
    private ApplicationContext context;

    @PostConstruct
    public void initProfileActive() {
        String[] profiles = context.getEnvironment().getActiveProfiles();
        // With several active profiles only the first is used; with none, the first default
        // profile is used instead, which Spring names "default" unless it is configured otherwise.
        SendCodeWarningUtil.setProfileActive(profiles.length > 0 ? profiles[0] : context.getEnvironment().getDefaultProfiles()[0]);
    }

}
