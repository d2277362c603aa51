/*
 * Indexes CA certificates by subject principal, so that finding an issuer only tries certificates
 * whose subject equals the certificate's issuer name. Among those candidates, the first whose
 * public key verifies the signature is returned. Candidates keep insertion order.
 */
package security.certs

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

/** An [IssuerLookup] that uses a pre-constructed map looked up by the issuer's X500Principal */
class CertIssuerIndex(vararg caCerts: X509Certificate): IssuerLookup {
    val issuersBySubject: LinkedHashMap<X500Principal, MutableSet<X509Certificate>>
    init {
        issuersBySubject = LinkedHashMap()
        for (ca in caCerts) {
            val subject = ca.subjectX500Principal
            // Several CAs may share one subject, for example across key rollover, so each name
            // keeps a set rather than one certificate.
            issuersBySubject.getOrPut(subject) { LinkedHashSet() }.add(ca)
        }
    }
    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        // An unknown issuer name returns null without trying any keys.
        val subjectMatches = issuersBySubject[cert.issuerX500Principal] ?: return null
        var issuer: X509Certificate? = null
        for (possibleIssuer in subjectMatches) {
            try {
                cert.verify(possibleIssuer.publicKey)
                issuer = possibleIssuer
                break
            }
            catch(ex: Exception)
            {
                // not signed by this candidate, try the next one
            }
        }
        // This is null when no candidate's key verifies the signature.
        return issuer
    }

    /**
     * Equality compares the map contents, so indexes built from the same certificates are equal.
     */
    override fun equals(other: Any?) =
        other === this || (other is CertIssuerIndex && other.issuersBySubject == issuersBySubject)
    override fun hashCode() = issuersBySubject.hashCode()
}
