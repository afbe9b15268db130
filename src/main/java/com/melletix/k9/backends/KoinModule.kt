/*
 * Registers Koin singletons for each backend factory, plus a BackendManager keyed by protocol
 * name; the HTTP factory's two dependencies are resolved from elsewhere in the graph.
 */
package com.melletix.k9.backends

import com.melletix.k9.backend.BackendManager
import org.koin.dsl.module

internal val backendsModule = module {
    single {
        BackendManager(
            mapOf(
                "imap" to get<ImapBackendFactory>(),
                "pop3" to get<Pop3BackendFactory>(),
                "webdav" to get<WebDavBackendFactory>(),
                "http" to get<HttpBackendFactory>()
            )
        )
    }

    single { ImapBackendFactory() }

    single { Pop3BackendFactory() }

    single { WebDavBackendFactory() }

    single { HttpBackendFactory(get(), get()) }
}
