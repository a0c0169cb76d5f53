/*
 * Consumer header support that adds no members to its base class.
 */
package com.talnoro.a3.http.model.header;

final class HTTPReceiveReplyHeaderSupport extends AbstractConsumerHeaderSupport {
}
