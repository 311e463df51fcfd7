/*
 * Callback base class whose four methods do nothing by default, so subclasses override only the
 * events they need.
 */
package com.solrovel.connection;

public abstract class ResponseCallback {
   
    public void onProgress(int progress){
        
    }
    
    public void onSuccess(String response){
        
    }
    
    public void onFailure(ResponseFailure responseFailure){
        
    }
    
    public void onCancel(){
        
    }
}
