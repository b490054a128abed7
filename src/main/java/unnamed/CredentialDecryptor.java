/*
 * decrypt throws for every input, so each caller gets a GeneralSecurityException.
 */
package unnamed;

import java.security.GeneralSecurityException;

/**
 * Would decrypt the consumer secret that sakasho_ad_config.xml keeps in encrypted form. That is
 * the app hiding its own secret: no decoder is written and no plain secret stands in for it, so
 * every verifier fails and AdSdk.initialize takes its failure path.
 */
final class CredentialDecryptor {
    private CredentialDecryptor() {}

    /**
     * The verifier argument is never read.
     */
    static String decrypt(String verifier) throws GeneralSecurityException {
        throw new GeneralSecurityException("the verifier cannot be decrypted here");
    }
}
