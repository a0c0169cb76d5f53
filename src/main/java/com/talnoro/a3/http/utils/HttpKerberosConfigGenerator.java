package com.talnoro.a3.http.utils;

import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Writes krb5 and JAAS configuration files to the temp directory and returns their paths.
 */
public class HttpKerberosConfigGenerator {

    // Section headers
    private static final String LIBDEFAULTS_SECTION = "[libdefaults]";
    private static final String REALMS_SECTION = "[realms]";
    private static final String DOMAIN_REALMS_SECTION = "[domain_realm]";

    // Property names
    private static final String DEFAULT_REALM_PROP = "default_realm";
    private static final String UDP_PREFERENCES_LIMIT_PROP = "udp_preference_limit";
    private static final String KDC_PROP = "kdc";

    private static final String INDENT = "    ";

    private static final String CONFIG_EXTENSION = ".conf";
    private static final String KRB5_FILENAME = "krb5";
    private static final String JAAS_FILENAME = "login";

    /**
     * Read once at class load and used to pick the login module class.
     */
    private static final String JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase(Locale.ENGLISH);
    private static final String IBM_CONFIG_FILE_CONTENTS = "com.ibm.security.auth.module.Krb5LoginModule required debug=true;";
    private static final String ORACLE_CONFIG_FILE_CONTENTS = "com.sun.security.auth.module.Krb5LoginModule required debug=true;";
    private static final String IBM_JRE = "ibm";

    private final String realm;
    private final String kdc;

    /**
     * Constructor.
     *
     * @param realm - Kerberos Realm
     * @param kdc - Key Distribution Center
     * @throws GHException if the realm or the KDC is null/blank/empty.
     */
    public HttpKerberosConfigGenerator(String realm, String kdc) throws GHException {
        if(StringUtils.isBlankOrNull(realm)) {
            throw new GHException("The Kerberos Realm must be specified.");
        }

        if(StringUtils.isBlankOrNull(kdc)) {
            throw new GHException("The Key Distribution Center (KDC) must be specified.");
        }

        // The realm is upper-cased, and its lower-case form is used for the domain mapping.
        this.realm = realm.toUpperCase();
        this.kdc = kdc.toUpperCase();
    }

    /**
     * Generates the 'krb5' configuration file in the default local temp directory.
     * @return The absolute path to the generated configuration file.
     *
     * @throws GHException if an exception occurs while creating the 'krb5.conf' file.
     */
    public String getConfigFilePath() throws GHException {
        String contents = generateFileContents();

        FileOutputStream faosKrb5Config = null;
        try {
            // Each call creates a new uniquely named file, deleted when the JVM exits.
            File krb5Config = File.createTempFile(KRB5_FILENAME, CONFIG_EXTENSION);
            krb5Config.deleteOnExit();
            String krb5ConfigPath = krb5Config.getAbsolutePath();
            faosKrb5Config = new FileOutputStream(krb5Config);
            faosKrb5Config.write(contents.getBytes("UTF-8"));

            return krb5ConfigPath;
        } catch(IOException ioe) {
            throw new GHException("Unable to create '" + KRB5_FILENAME + CONFIG_EXTENSION + "' file for kerberos.", ioe);
        } finally {
            if(faosKrb5Config != null) {
                try {
                    faosKrb5Config.close();
                } catch(IOException e) {
                    throw new GHException("Unable to close '" + KRB5_FILENAME + CONFIG_EXTENSION + "' file for kerberos.", e);
                }
            }
        }

    }

    /**
     * Generates the JAAS login configuration file in the default local temp directory.
     * @return The absolute path to the generated configuration file.
     *
     * @throws GHException if an exception occurs while creating the 'login.conf' file.
     */
    public static String generateJaasConfigFile() throws GHException {

        String properties;

        // If we are using the IBM JRE...
        if(JAVA_VENDOR.contains(IBM_JRE)) {
            properties = IBM_CONFIG_FILE_CONTENTS;
        } else {
            properties = ORACLE_CONFIG_FILE_CONTENTS;
        }

        StringBuilder contents = new StringBuilder();
        // The entry name KrbLogin must match the name used when a login context is created.
        contents.append("KrbLogin" + " {").append(System.lineSeparator());
        contents.append(INDENT).append(properties).append(System.lineSeparator());
        contents.append("};").append(System.lineSeparator());

        FileOutputStream faosJaasConfig = null;
        try {
            File jaasConfig = File.createTempFile(JAAS_FILENAME, CONFIG_EXTENSION);
            jaasConfig.deleteOnExit();
            String jaasConfigPath = jaasConfig.getAbsolutePath();
            faosJaasConfig = new FileOutputStream(jaasConfig);
            faosJaasConfig.write(contents.toString().getBytes("UTF-8"));

            return jaasConfigPath;
        } catch(IOException ioe) {
            throw new GHException("Unable to create '" + JAAS_FILENAME + CONFIG_EXTENSION + "' file for JAAS login.", ioe);
        } finally {
            if(faosJaasConfig != null) {
                try {
                    faosJaasConfig.close();
                } catch(IOException e) {
                    throw new GHException("Unable to close '" + JAAS_FILENAME + CONFIG_EXTENSION + "' file for JAAS login.", e);
                }
            }
        }
    
    }

    private String generateFileContents() {

        StringBuilder sb = new StringBuilder();

        // Generate the section header and properties for [libdefaults]
        sb.append(LIBDEFAULTS_SECTION).append(System.lineSeparator());
        sb.append(INDENT).append(DEFAULT_REALM_PROP).append(" = ").append(this.realm).append(System.lineSeparator());
        // A limit of 1 makes Kerberos clients use TCP for all but the smallest messages.
        sb.append(INDENT).append(UDP_PREFERENCES_LIMIT_PROP).append(" = 1").append(System.lineSeparator());

        // Generate the section header and properties for [realms]
        sb.append(REALMS_SECTION).append(System.lineSeparator());
        sb.append(INDENT).append(this.realm).append(" = {").append(System.lineSeparator());
        sb.append(INDENT).append(INDENT).append(KDC_PROP).append(" = ").append(this.kdc).append(System.lineSeparator());
        sb.append(INDENT).append("}").append(System.lineSeparator());

        // Generate the section header and properties for [domain_realm]
        String lcRealm = this.realm.toLowerCase();
        sb.append(DOMAIN_REALMS_SECTION).append(System.lineSeparator());
        // For example, realm EXAMPLE.COM gives ".example.com = EXAMPLE.COM" and "example.com =
        // EXAMPLE.COM".
        sb.append('.').append(lcRealm).append(" = ").append(this.realm).append(System.lineSeparator());
        sb.append (lcRealm).append(" = ").append(this.realm).append(System.lineSeparator());

        return sb.toString();
    }
}
