/*
 * Parses "type/subtype" strings into a lowercase value type, so inputs that differ only in case
 * are equal and hash alike.
 */
package com.melletix.k9.mail

import java.util.Locale

class MimeType private constructor(val type: String, val subtype: String) {
    override fun toString(): String {
        return "$type/$subtype"
    }

    override fun equals(other: Any?): Boolean {
        return other is MimeType && type == other.type && subtype == other.subtype
    }

    override fun hashCode() = toString().hashCode()

    companion object {
        // Sets which characters may appear on each side of the slash, and matchEntire needs the
        // whole input to match, so a trailing ";charset=..." parameter makes parsing fail.
        private const val TOKEN = "([a-zA-Z0-9-!#\$%&'*+.^_`{|}~]+)"
        private val MIME_TYPE = "$TOKEN/$TOKEN".toRegex()

        @JvmStatic
        fun parse(input: String): MimeType {
            val result = requireNotNull(MIME_TYPE.matchEntire(input)) { "Invalid MIME type: $input" }
            return MimeType(
                type = result.groupValues[1].toLowerCase(Locale.ROOT),
                subtype = result.groupValues[2].toLowerCase(Locale.ROOT)
            )
        }

        @JvmStatic
        fun parseOrNull(input: String?): MimeType? {
            return try {
                // A null input returns null without calling parse, and the
                // IllegalArgumentException from requireNotNull on malformed input also becomes
                // null.
                input?.let(::parse)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
    }
}
