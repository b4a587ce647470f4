/*
 * Checks that ProfileConfig, given an application context with no active profile, stores "default"
 * in SendCodeWarningUtil's static PROFILE_ACTIVE field.
 */
package com.syrirel.codewarning.config;

import com.syrirel.codewarning.utils.SendCodeWarningUtil;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ProfileConfigTest {

    @Test
    void noActiveProfileFallsBackToDefaultProfile() {
        ProfileConfig config = new ProfileConfig();
        // A bare context is injected through reflection in place of autowiring, so no profile is
        // active.
        ReflectionTestUtils.setField(config, "context", new GenericApplicationContext());

        config.initProfileActive();
        assertEquals("default", ReflectionTestUtils.getField(SendCodeWarningUtil.class, "PROFILE_ACTIVE"));
    }

}
