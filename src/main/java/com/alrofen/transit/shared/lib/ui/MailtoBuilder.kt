/*
 * Builds an ACTION_SENDTO intent whose mailto URI is assembled from the collected recipients,
 * subject and body. The setters validate or normalise their input and return the builder for
 * chaining. createIntent then calls buildUri, which writes the To addresses into the URI path and
 * the other fields as percent-encoded query parameters.
 */
package com.alrofen.transit.shared.lib.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns

/**
 * Helper class that builds 'mailto:' intents.
 */
internal class MailtoBuilder private constructor(private val context: Context) {

	companion object {

		/**
		 * Encodes the part before and the part after the last '@' of the given recipient separately.
		 */
		fun encodeEmailAddress(recipient: String): String {
			val index = recipient.lastIndexOf('@')

			val user = recipient.substring(0, index)
			val host = recipient.substring(index + 1)

			return Uri.encode(user) + "@" + Uri.encode(host)
		}

		fun convertToCrLf(text: String): String {
			// CRLF pairs are folded first so that each does not become two breaks. Example:
			// "a\rb\nc\r\nd" becomes "a\r\nb\r\nc\r\nd".
			return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n")
		}

		fun create(context: Context): MailtoBuilder {
			return MailtoBuilder(context)
		}
	}

	/**
	 * Sets drop duplicate addresses and keep insertion order.
	 */
	private val toRecipients = mutableSetOf<String>()
	private val ccRecipients = mutableSetOf<String>()
	private val bccRecipients = mutableSetOf<String>()

	private var subject: String? = null
	private var body: String? = null

	/**
	 * Returns whether the URI has a query after this call, so the next parameter knows to start
	 * with '&' rather than '?'. A null value adds nothing.
	 */
	private fun appendParameter(mailto: StringBuilder, field: String, value: String?, hasQueryParameters: Boolean): Boolean {
		return if (value == null) {
			hasQueryParameters
		} else {
			mailto.append(if (hasQueryParameters) '&' else '?').append(field).append('=').append(Uri.encode(value))
			true
		}
	}

	private fun appendRecipients(mailto: StringBuilder, field: String, recipients: Set<String>, hasQueryParameters: Boolean): Boolean {
		return if (recipients.isEmpty()) {
			hasQueryParameters
		} else {
			mailto.append(if (hasQueryParameters) '&' else '?').append(field).append('=')
			appendEncodedRecipients(mailto, recipients)
			true
		}
	}

	private fun appendEncodedRecipients(mailto: StringBuilder, recipients: Set<String>) {
		// Without this return, the trailing-comma trim below would cut the ':' of "mailto:" when
		// there are no recipients.
		if (recipients.isEmpty()) return
		for (recipient in recipients) {
			mailto.append(encodeEmailAddress(recipient)).append(',')
		}
		mailto.setLength(mailto.length - 1)
	}

	private fun validateEmail(email: String) {
		require(Patterns.EMAIL_ADDRESS.matcher(email).matches()) { "Argument is not a valid email address (according to Patterns.EMAIL_ADDRESS)" }
	}

	private fun validateNoLineBreaks(text: String) {
		val containsCarriageReturn = text.indexOf('\r') != -1
		val containsNewline = text.indexOf('\n') != -1
		require(!containsCarriageReturn && !containsNewline) { "Argument must not contain line breaks" }
	}

	private fun buildUri(): Uri {
		val mailto = StringBuilder(1024)
		mailto.append("mailto:")

		var hasQueryParameters = false

		appendEncodedRecipients(mailto, toRecipients)
		hasQueryParameters = appendRecipients(mailto, "cc", ccRecipients, hasQueryParameters)
		hasQueryParameters = appendRecipients(mailto, "bcc", bccRecipients, hasQueryParameters)
		hasQueryParameters = appendParameter(mailto, "subject", subject, hasQueryParameters)
		hasQueryParameters = appendParameter(mailto, "body", body, hasQueryParameters)
		return Uri.parse(mailto.toString())
	}

	/**
	 * Sets the mail body.
	 */
	fun setBody(body: String) = apply {
		this.body = convertToCrLf(body)
	}

	/**
	 * Constructs an Intent that can be used to launch an app that handles "mailto:" URIs.
	 */
	fun createIntent(): Intent {
		return Intent(Intent.ACTION_SENDTO, buildUri())
	}

	/**
	 * Sets the mail subject.
	 */
	fun setSubject(subject: String) = apply {
		validateNoLineBreaks(subject)
		this.subject = subject
	}

	/**
	 * Adds the specified recipient.
	 * This is an addition to the already existing recipients.
	 */
	fun addRecipient(to: String) = apply {
		validateEmail(to)
		toRecipients.add(to)
	}

}
