/*
 * Stand-in for the platform's licence server. It always refuses: no setting, date or test makes
 * it grant, so every licence check the project makes ends in its refusal message.
 */
package kd.bos.license;

import java.util.Collection;

public class LicenseServer {

    /** The server's answer; on a grant it would carry the purchased and used counts. */
    public record LicenseAnswer(boolean granted, String message, int totalCount, int usedCount) {
    }

    public static LicenseAnswer check(String certCode, String entity, Collection<Long> personIndexIds) {
        return new LicenseAnswer(false, "licence " + certCode + " of " + entity + " is not granted", 0, 0);
    }
}
