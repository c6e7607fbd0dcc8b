/* Stand-in for the WS-AppServer: a unit of work over the database, for the current user. */
package com.cordys.cpc.bsf.busobject;

import com.eibus.xml.nom.Document;

public class BusObjectManager {

    /** The user a manager works for. */
    public static class UserCredentials {
        public String getOrganizationalUser() {
            return BSF.getUser();
        }
    }

    public BusObjectManager(Object connector, Document document) {
    }

    public UserCredentials getUserCredentials() {
        return new UserCredentials();
    }

    public void startTransaction(int transactionId) {
        Database.setAutoCommit(false);
    }

    public void commitTransaction(int transactionId, boolean commit) {
        Database.endTransaction(commit);
    }
}
