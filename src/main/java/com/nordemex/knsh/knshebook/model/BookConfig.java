/*
 * Holds a single book id string with no persistence annotations.
 */
package com.nordemex.knsh.knshebook.model;

public class BookConfig {
    public String book_id;
}
