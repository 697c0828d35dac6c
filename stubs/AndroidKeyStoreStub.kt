// Stands in for Android's hardware-backed keystore, the JCA provider "AndroidKeyStore" that
// Robolectric lacks (KeyStoreException: AndroidKeyStore not found). It gives TvLicenseRepository what
// it uses: an AES KeyGenerator that takes a KeyGenParameterSpec and keeps the key under the spec's
// alias, and a KeyStore that finds it again. Keys live in memory only. Installed by StubServers, or by
// a test or start calling AndroidKeyStoreStub.install().
package com.calrerel.tvlauncher.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class AndroidKeyStoreStub : Provider("AndroidKeyStore", "1.0", "In-memory stand-in for Android's keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) =
            require(stream == null) { "AndroidKeyStore is loaded with load(null)." }
        /**
         * Hands back the generated SecretKeySpec itself, so getEncoded gives the raw key bytes; on
         * Android a keystore key's getEncoded returns null and its material never leaves the
         * keystore.
         */
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]?.first
        override fun engineGetCreationDate(alias: String): Date? = keys[alias]?.second
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = (key as? SecretKey ?: throw KeyStoreException("Only secret keys are kept.")) to Date()
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("Wrapped keys are not supported.")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
            throw KeyStoreException("Certificates are not supported.")
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) =
            throw UnsupportedOperationException("AndroidKeyStore keys never leave the device.")
    }

    class AesGenerator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) =
            throw IllegalStateException("AndroidKeyStore keys need a KeyGenParameterSpec.")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec ?: throw InvalidAlgorithmParameterException("Expected a KeyGenParameterSpec.")
            random?.let { this.random = it }
        }
        override fun engineGenerateKey(): SecretKey {
            val spec = checkNotNull(spec) { "KeyGenerator was not initialised." }
            // With no key size in the spec this gives 256 bits, where Android's AES keystore
            // generator defaults to 128.
            val bits = spec.keySize.takeIf { it > 0 } ?: 256
            if (bits !in setOf(128, 192, 256)) throw InvalidAlgorithmParameterException("AES keys are 128, 192 or 256 bits.")
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            // Purposes, block modes, paddings and user-authentication rules in the spec are not
            // kept, so any cipher use works with this key; Android's keystore enforces them.
            keys[spec.keystoreAlias] = key to Date()
            return key
        }
    }

    companion object {
        private val keys: MutableMap<String, Pair<SecretKey, Date>> = ConcurrentHashMap()

        /** Adds the provider once; a copy from another class loader (another Robolectric sandbox) is replaced. */
        fun install() {
            if (Security.getProvider("AndroidKeyStore")?.javaClass == AndroidKeyStoreStub::class.java) return
            Security.removeProvider("AndroidKeyStore")
            Security.addProvider(AndroidKeyStoreStub())
        }
    }
}
