/*
 * Supplies a Connection to callers that need one for an HTTP request.
 */
package com.fenletix.commons.http;

public interface ConnectionFactory
{
    Connection getConnection();
}
