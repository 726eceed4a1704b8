/*
 * One key and its value; the value may be null.
 */
package com.dralarex.shadowsocks.repo.model

data class Kv(val key: String, val value: String?)
