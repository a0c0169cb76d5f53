/*
 * Concrete producer header support that takes all its behaviour unchanged from
 * AbstractProducerHeaderSupport.
 */
package com.talnoro.a3.http.model.header;

final class HTTPProducerHeaderSupport extends AbstractProducerHeaderSupport {

}
