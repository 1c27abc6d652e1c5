/*
 * Properties whose credential entries can be supplied live by a CredentialProvider instead of from
 * stored values. While a provider is set, reads of the five keys in userProps go to the provider,
 * and the language falls back to the stored value when the provider returns null. Removing the SSO
 * ticket key detaches the provider, and after that all reads use the stored entries again.
 */
package com.sap.bip.jco;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class PropertiesWithDynamicCreds extends Properties {
    private static final long serialVersionUID = 3399229379406355581L;

    public static interface CredentialProvider {
        public String getSSOTicket();

        public String getUserID();

        public String getUser();

        public String getPassword();

        public String getLanguage();
    }

    /**
     * When null, the object behaves like plain Properties for every key.
     */
    CredentialProvider credentialProvider = null;

    static final Set<String> userProps = new HashSet<String>();

    static {
        userProps.add("jco.client.user");
        userProps.add("jco.client.passwd");
        userProps.add("jco.client.mysapsso2");
        userProps.add("jco.destination.user_id");
        userProps.add("jco.client.lang");
    }


    public PropertiesWithDynamicCreds(Properties props) {
        super();
        this.putAll(props);
    }

    public PropertiesWithDynamicCreds() {
        super();
    }

    public PropertiesWithDynamicCreds(Properties props,
                                      CredentialProvider credentialProvider) {
        this(props);
        setCredentialProvider(credentialProvider);
    }

    public PropertiesWithDynamicCreds(CredentialProvider credentialProvider) {
        this();
        setCredentialProvider(credentialProvider);
    }

    /**
     * Returns null for a key outside userProps. For every key except the language, a null from the
     * provider is returned as is, with no fallback to the stored value.
     */
    String getUserProperty(String key) {
        if (key.equals("jco.destination.user_id")) {
            return credentialProvider.getUserID();
        } else if (key.equals("jco.client.mysapsso2")) {
            return credentialProvider.getSSOTicket();
        } else if (key.equals("jco.client.user")) {
            return credentialProvider.getUser();
        } else if (key.equals("jco.client.passwd")) {
            return credentialProvider.getPassword();
        } else if (key.equals("jco.client.lang")) {
            String language = credentialProvider.getLanguage();
            if(language != null) {
              return language;
            }
            // Reads the stored value through super so that this override is not entered again.
            return super.getProperty("jco.client.lang");
        }
        return null;
    }

    @Override
    public Object get(Object key) {
        if (key instanceof String) {
            String stringKey = (String) key;
            // Non-String keys cannot be credential keys, so they go straight to the map.
            if (credentialProvider != null && userProps.contains(stringKey)) {
                return getUserProperty(stringKey);
            }
        }
        return super.get(key);
    }

    @Override
    public String getProperty(String key) {
        if (credentialProvider != null && userProps.contains(key)) {
            return getUserProperty(key);
        }
        return super.getProperty(key);
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        if (credentialProvider != null && userProps.contains(key)) {
            return getUserProperty(key);
        }
        return super.getProperty(key, defaultValue);
    }

    @Override
    public Object remove(Object key) {
        // Besides removing the stored entry, this clears the provider, so the user, password, user
        // ID and language keys also stop being resolved dynamically.
        if (credentialProvider != null && key.equals("jco.client.mysapsso2")) {
            credentialProvider = null;
        }
        return super.remove(key);
    }

    @Override
    public boolean containsKey(Object key) {
        // While a provider is set, the SSO ticket key is reported as present even if no value is
        // stored for it.
        if (credentialProvider != null && key.equals("jco.client.mysapsso2")) {
            return true;
        }
        return super.containsKey(key);
    }

    public void setCredentialProvider(CredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

}
