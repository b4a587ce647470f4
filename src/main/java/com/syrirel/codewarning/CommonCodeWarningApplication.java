/*
 * Spring Boot entry point; it component-scans this package and its subpackages, so the
 * configuration classes and the controller get registered.
 */
package com.syrirel.codewarning;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CommonCodeWarningApplication {

    public static void main(String[] args) {
        SpringApplication.run(CommonCodeWarningApplication.class, args);
    }

}
