/*
 * Ties each JCo client call to a tracing passport. On callStarted, the current trace context's hex
 * passport is decoded, wrapped for JCo, stored under the client id and returned. On callFinished,
 * the stored passport is removed and its network form goes out hex-encoded as an outgoing
 * passport. A finish with no stored passport sends nothing.
 */
package com.sap.bip.jco;

import com.sap.conn.jco.ext.ClientPassportManager;
import com.sap.jdsr.passport.DSRPassport;
import com.sap.jdsr.passport.DSRPassportJco;
import com.sap.jdsr.passport.EncodeDecode;
import com.sap.jdsr.util.ConvertHelper;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.tracelog.Context;
import com.sap.tracelog.TraceLog;
import com.sap.tracelog.introscope.OutgoingPassportHandler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class TraceLogClientPassportManager implements ClientPassportManager
{
    /**
     * Holds one passport per client id; a second start for the same id before its finish replaces
     * the first.
     */
    private final Map<Integer, DSRPassport> m_passportMap = new ConcurrentHashMap<Integer, DSRPassport>();

    TraceLogClientPassportManager()
    {
        // no implementation required
    }

    /*
     * JCO has finished a remote call.  The passport stored for the client is handed on as an outgoing passport.
     */
    public void callFinished(int clientId, long bytesSent, long bytesReceived)
    {
        TraceLog.S("JCo callFinished() with clientID %d : sendBytes=%d, receivedBytes=%d", clientId, bytesSent, bytesReceived);
        
        /* END PASSPORT */
        DSRPassport passport = m_passportMap.remove(clientId);
        if (null != passport)
        {
            String hexpass = ConvertHelper.byteArrayToHex(passport.getNetPassport());
            OutgoingPassportHandler.newOutgoingPassport(hexpass, hexpass);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.conn.jco.ext.ClientPassportManager#callStarted(int, java.lang.String, java.lang.String)
     */
    public DsrIPassport callStarted(int clientID, String systemID, String function_name)
    {
        String hexpass = Context.Info.get().passport();
        TraceLog.S("JCo callStarted() with clientID %d, systemID %s, function_name %s.  Passport: %s.", clientID, systemID, function_name, hexpass);
        // An empty passport, a failed hex conversion or a failed decode returns null and stores
        // nothing.
        if (hexpass == null || hexpass.length() == 0) {
            return null;
        }
        
        byte[] bytepass = ConvertHelper.hexToByteArray(hexpass); 
        if (bytepass == null) {
            return null;
        }
        
        DSRPassport pass = EncodeDecode.decodeBytePassport(bytepass);
        if (pass == null) {
            return null;
        }

        DSRPassportJco passJco = new DSRPassportJco(pass);
        // Stored under the client id so that callFinished can find and remove it.
        m_passportMap.put(clientID, passJco);
        
        return passJco;
    }    
}
