/*
 * Declares the lookup that turns a CUID into JCo connection properties.
 */
package com.sap.bip.jco;

import java.util.Properties;

public interface IJCoDestinationHandler {
    Properties getConnectionProperties(String cuid);
}
