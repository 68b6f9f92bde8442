/*
 * Plain public fields with no checks; third stays zero until it is assigned.
 */
package io.rong.imlib.model;

/**
 * One entry of a message expansion: key, value and timestamp.
 */
public class ExpansionEntry {
    public String first;
    public String second;
    public long third;
}
