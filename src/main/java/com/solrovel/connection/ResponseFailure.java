/*
 * Immutable pair of a failure code and a description. ConnectHelper uses NO_RESPONSE with a
 * localized message, and BUSINUSS_ERROR with the server's ResultStr or an empty string when the
 * reply could not be parsed.
 */
package com.solrovel.connection;

public class ResponseFailure {
    public static final int RESPONSE_FAILURE_UNKNOWN = -1;
    
    public static final int RESPONSE_FAILURE_NO_NET = 0;
    
    public static final int RESPONSE_FAILURE_NO_RESPONSE = 1;
    
    public static final int RESPONSE_FAILURE_PARSE_ERROR = 2;
    
    public static final int RESPONSE_FAILURE_BUSINUSS_ERROR = 3;
    
    private int mFailureType = -1;
    
    private String mFailureDesc = null;
    
    public ResponseFailure(int responseFailureType,String responseFailureDesc){
        mFailureType = responseFailureType;
        mFailureDesc = responseFailureDesc;
    }
    
    public String getFailureDesc(){
        return mFailureDesc;
    }
    
    public int getFailureType(){
        return mFailureType;
    }
}
