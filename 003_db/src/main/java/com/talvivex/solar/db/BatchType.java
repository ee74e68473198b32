/*
 * Selects which executor operation BatchCallback applies to each list element.
 */
package com.talvivex.solar.db;

enum BatchType {
    INSERT, UPDATE, DELETE;
}
