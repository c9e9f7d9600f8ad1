package com.renrolor.libraries;

import java.awt.Desktop;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class for web and network (browser) utility functions.
 */
public class WebUtilities {

    private static Logger log = LogManager.getLogger();

    /**
     * Open the default browser with a specific website.
     * @param urlString The website as URL String
     * @return true if the website was passed to the browser without an error
     */
    public static boolean openWebsite(String urlString) {

        boolean result = false;

        if(Desktop.isDesktopSupported()){
            try {

                Desktop.getDesktop().browse(new URL(urlString).toURI());
                result = true;

            } catch ( MalformedURLException e ) {
                log.trace("Malformed URL", e);
            } catch (Exception e) {
                log.error("Error in openWebsite", e);
            }
        }

        return result;
    }

}
