package com.fenletix.onetouch.pki;

import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.ChallengeStorage;

import java.util.ArrayList;

/**
 * Deletes each profile on the server, one after the other, with the authentication data at the
 * same index. A failed delete does not stop the others.
 */
public class DeleteProfilesFromServer {

    private final ConnectionFactory connectionFactory;
    private final ArrayList<ProfilePKI> profiles;
    private final ArrayList<PKIData> dataForAuthentication;
    private final ChallengeStorage challengeStorage;

    public DeleteProfilesFromServer(ConnectionFactory connectionFactory, ArrayList<ProfilePKI> profiles, ArrayList<PKIData> dataForAuthentication, ChallengeStorage challengeStorage) {
        this.connectionFactory = connectionFactory;
        this.profiles = profiles;
        this.dataForAuthentication = dataForAuthentication;
        this.challengeStorage = challengeStorage;
    }

    public void start() {
        for (int i = 0; i < profiles.size(); i++) {
            try {
                new DeleteProfilePKI(connectionFactory, profiles.get(i), dataForAuthentication.get(i), challengeStorage).start();
            } catch (DeleteProfilePKIException ignore) {
            }
        }
    }
}
