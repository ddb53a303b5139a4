/*
 * Wraps another connection factory so that every request sent through its connections also carries
 * a fixed set of header strings. getConnection asks the base factory for a new connection and
 * wraps it. Each HTTP method of the wrapper forwards to the base connection unchanged, except that
 * its headers argument becomes ArrayUtil.concat(fixedHeaders, requestHeaders). The factory and
 * every connection it creates hold the same fixedHeaders array reference.
 */
package com.fenletix.onetouch.http;

import com.fenletix.commons.http.Connection;
import com.fenletix.commons.http.ConnectionException;
import com.fenletix.commons.http.ConnectionFactory;
import com.fenletix.commons.http.ConnectionResult;
import com.fenletix.commons.util.ArrayUtil;

public class FixedHeadersConnectionFactory implements ConnectionFactory {

	private final ConnectionFactory baseConnectionFactory;
	private final String[] fixedHeaders;

	public FixedHeadersConnectionFactory(ConnectionFactory baseConnectionFactory, String[] fixedHeaders) {
		this.baseConnectionFactory = baseConnectionFactory;
		this.fixedHeaders = fixedHeaders;
	}

	public ConnectionFactory getBaseConnectionFactory() {
		return baseConnectionFactory;
	}

	@Override
	public Connection getConnection() {
		// Each call yields a fresh base connection with its own wrapper; nothing is pooled or
		// cached here.
		return new FixedHeadersConnection(baseConnectionFactory.getConnection(), fixedHeaders);
	}



	/**
	 * Delegating connection: url, type, content type and body bytes pass through as given, and
	 * only the headers are combined before the base call.
	 */
	private static class FixedHeadersConnection extends Connection {
		private final Connection baseConnection;
		private final String[] fixedHeaders;

		public FixedHeadersConnection(Connection baseConnection, String[] fixedHeaders) {
			this.baseConnection = baseConnection;
			this.fixedHeaders = fixedHeaders;
		}

		@Override public ConnectionResult get(String url, String type, String[] requestHeaders) throws ConnectionException {
			return baseConnection.get(url, type, ArrayUtil.concat(fixedHeaders, requestHeaders));
		}

		@Override public ConnectionResult head(String url, String type, String[] requestHeaders) throws ConnectionException {
			return baseConnection.head(url, type, ArrayUtil.concat(fixedHeaders, requestHeaders));
		}

		@Override public ConnectionResult post(String url, String contentType, String[] requestHeaders, byte[] bytes) throws ConnectionException {
			return baseConnection.post(url, contentType, ArrayUtil.concat(fixedHeaders, requestHeaders),bytes);
		}

		@Override public ConnectionResult put(String url, String contentType, String[] requestHeaders, byte[] bytes) throws ConnectionException {
			return baseConnection.put(url, contentType, ArrayUtil.concat(fixedHeaders, requestHeaders),bytes);
		}

		@Override public ConnectionResult delete(String url, String[] requestHeaders) throws ConnectionException {
			return baseConnection.delete(url, ArrayUtil.concat(fixedHeaders, requestHeaders));
		}
	}
}
