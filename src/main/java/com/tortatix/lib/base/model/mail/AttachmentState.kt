package com.tortatix.lib.base.model.mail

/**
 * Metadata fields are nullable since a URI_ONLY attachment has had no metadata loaded.
 */
interface AttachmentState {
    val contentType: String?
    val fileName: String?
    val name: String?
    val size: Long?
    val state: LoadingState

    enum class LoadingState {
        /**
         * Only a URI is available for this attachment. No metadata has been loaded.
         */
        URI_ONLY,

        /**
         * Metadata has been loaded, but no actual data.
         */
        METADATA,

        /**
         * All attachment metadata and data has been loaded.
         */
        COMPLETE,

        /**
         * All attachment loading has been cancelled.
         */
        CANCELLED
    }
}
