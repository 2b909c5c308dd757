// Stand-in for the network SDK base library's security utils (com.heytap.baselib): ECDSA check with java.security.
package com.heytap.baselib.utils

import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

object SecurityUtils {
    object ECDSA {
        /** Checks a SHA256withECDSA signature of data; publicKey is an X.509-encoded EC key in Base64. */
        fun verify(data: ByteArray, signature: ByteArray, publicKey: String): Boolean = try {
            Signature.getInstance("SHA256withECDSA").run {
                initVerify(KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))))
                update(data)
                verify(signature)
            }
        } catch (e: Exception) {
            false
        }
    }
}
