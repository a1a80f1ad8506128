/*
 * A plain holder for a list of strings that starts empty rather than null.
 */
package com.valletra.htstudio.snapshot.screenshot;

import java.util.ArrayList;

public class Feature {
    public ArrayList<String> data = new ArrayList<>();
}
