/*
 * Plain holder for a list of image strings, with no persistence annotations.
 */
package com.nordemex.knsh.knshebook.model;

import java.util.ArrayList;

public class SaveData {
    /**
     * The list is never created here, so it stays null until a caller assigns one.
     */
    public ArrayList<String> images;
}
