/*
 * Prints a startup banner to standard output once Spring Boot has started. It prints the extension
 * service's message when that message has non-blank text, and the built-in ASCII banner otherwise.
 */
package com.torritro.ishare.eip.admin.service.sys.config;

import com.torritro.ishare.eip.admin.service.sys.extend.AdminExtendService;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class ApplicationRunnerImpl implements ApplicationRunner {
    @Autowired
    private AdminExtendService adminExtendService;

    @Override
    public void run(final ApplicationArguments args) throws Exception {
        final String defaultMsg = "                                               \n" +
                "  ___   _   _    ___    ___    ___   ___   ___ \n" +
                " / __| | | | |  / __|  / __|  / _ \\ / __| / __|\n" +
                " \\__ \\ | |_| | | (__  | (__  |  __/ \\__ \\ \\__ \\\n" +
                " |___/  \\__,_|  \\___|  \\___|  \\___| |___/ |___/\n" +
                "                                               ";
        // Without a service there is no custom message to ask for, so the default banner still
        // appears.
        if (adminExtendService == null) {
            System.out.println(defaultMsg);
            return;
        }
        final String msg = adminExtendService.getApplicationRunnerSuccessMsg();
        // A null or blank message such as "   " falls through to the default banner instead of
        // printing an empty line.
        if (StringUtils.isNotBlank(msg)) {
            System.out.println(msg);
            return;
        }
        System.out.println(defaultMsg);
    }
}
