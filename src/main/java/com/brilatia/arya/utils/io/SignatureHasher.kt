/*
 * Turns package signatures into lowercase hex SHA-1 fingerprints, one 40-character string per
 * signature in input order, reusing one lazily created MessageDigest.
 */
package com.brilatia.arya.utils.io

import android.content.pm.Signature

import java.security.MessageDigest

object SignatureHasher {

    private val md5DigestLazy = lazy { MessageDigest.getInstance("MD5") }
    private val sha1DigestLazy = lazy { MessageDigest.getInstance("SHA-1") }

    private fun toHex(digest: ByteArray): String {
        val builder = StringBuilder()
        for (byte in digest) {
            // Masking with 0xff drops sign extension, e.g. byte -1 gives "ff"; single digits get a
            // leading 0, so 0x0a gives "0a".
            val hex = Integer.toHexString(0xff and byte.toInt())
            if (hex.length < 2) {
                builder.append(0)
            }
            builder.append(hex)
        }
        return builder.toString()
    }

    fun sha1Signatures(signatureArray: Array<Signature>): ArrayList<String> {
        val sha1Signatures = ArrayList<String>();
        for (signature in signatureArray) {
            // digest() resets the shared instance after each hash.
            val sha1 = toHex(sha1Digest.digest(signature.toByteArray()))
            sha1Signatures.add(sha1);
        }
        return sha1Signatures;
    }

    private val sha1Digest: MessageDigest
        get() = sha1DigestLazy.value

}
