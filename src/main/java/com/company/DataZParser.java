/*
 * One-method contract for the parsing step; a missing input file surfaces as
 * FileNotFoundException.
 */
package com.company;

import java.io.FileNotFoundException;

/**
 * Reads the tokenData/i_jdata.z files that SuffixArrayBuilder leaves and writes the clone results.
 */
public interface DataZParser {
    void parseDataZ() throws FileNotFoundException;
}
