/*
 * Wraps a single domain string as a data class compared by value.
 */
package com.valvaren.leader.model.bean

data class FieldList(val domain: String)
