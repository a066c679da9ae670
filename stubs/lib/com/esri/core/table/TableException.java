// Stand-in for the ArcGIS Runtime 10.x SDK, not the real library: a failed table operation.
package com.esri.core.table;

public class TableException extends Exception {
    public TableException(String message, Throwable cause) { super(message, cause); }
}
