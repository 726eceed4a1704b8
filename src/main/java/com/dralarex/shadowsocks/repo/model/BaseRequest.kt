/*
 * An empty open class with no members, so subclasses inherit nothing.
 */
package com.dralarex.shadowsocks.repo.model

open class BaseRequest
