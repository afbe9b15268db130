/*
 * Builds an HTTP-based Backend for an account and converts between server settings and URI
 * strings. createBackend decodes the account's store URI once and gives the same settings to both
 * the HttpStore and the HttpTransport. Both of these also share the factory's trust manager
 * factory. Store and transport URIs go through the same decoder and creator, so both use one
 * format.
 */
package com.melletix.k9.backends

import com.melletix.k9.Account
import com.melletix.k9.backend.BackendFactory
import com.melletix.k9.backend.api.Backend
import com.melletix.k9.backend.http.HttpBackend
import com.melletix.k9.backend.http.HttpStoreUriCreator
import com.melletix.k9.backend.http.HttpStoreUriDecoder
import com.melletix.k9.mail.ServerSettings
import com.melletix.k9.mail.ssl.TrustManagerFactory
import com.melletix.k9.mail.store.http.HttpStore
import com.melletix.k9.mail.store.http.HttpStoreSettings
import com.melletix.k9.mail.transport.HttpTransport
import com.melletix.k9.mailstore.K9BackendStorageFactory

class HttpBackendFactory(
    private val backendStorageFactory: K9BackendStorageFactory,
    private val trustManagerFactory: TrustManagerFactory
) : BackendFactory {
    /**
     * The prefix that marks transport URIs handled by this factory.
     */
    override val transportUriPrefix = "http"

    override fun createBackend(account: Account): Backend {
        val accountName = account.displayName
        val backendStorage = backendStorageFactory.createBackendStorage(account)

        // The decoded value serves as HttpStoreSettings here and as plain ServerSettings in
        // decodeStoreUri.
        val httpStoreSettings = HttpStoreUriDecoder.decode(account.storeUri)

        val httpStore = createHttpStore(httpStoreSettings, account)
        val httpTransport = HttpTransport(trustManagerFactory, httpStoreSettings, account)

        return HttpBackend(
            accountName,
            backendStorage,
            httpStore,
            httpTransport
        )
    }

    private fun createHttpStore(serverSettings: HttpStoreSettings, account: Account): HttpStore {
        return HttpStore(trustManagerFactory, serverSettings, account)
    }

    override fun decodeStoreUri(storeUri: String): ServerSettings {
        return HttpStoreUriDecoder.decode(storeUri)
    }

    override fun createStoreUri(serverSettings: ServerSettings): String {
        return HttpStoreUriCreator.create(serverSettings)
    }

    /**
     * Transport URIs are decoded with the store decoder, so they yield the same settings type as
     * store URIs.
     */
    override fun decodeTransportUri(transportUri: String): ServerSettings {
        return HttpStoreUriDecoder.decode(transportUri)
    }

    override fun createTransportUri(serverSettings: ServerSettings): String {
        return HttpStoreUriCreator.create(serverSettings)
    }
}
