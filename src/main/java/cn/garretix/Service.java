/*
 * Abstract base that talks to a native service object through one command channel. Each call fills
 * a cmd dictionary, passes it with a command id to nativeCommand, and reads any reply from a data
 * dictionary. The getters and setters for id, type and description all follow this pattern and
 * release both dictionaries before returning. When command returns false, the getters fall back to
 * 0, "Unknown" or "".
 */
package cn.garretix;

public abstract class Service {
	  /**
	   * Command ids sent to native code; the KEY_ strings below name the dictionary entries each
	   * command reads or writes.
	   */
	  private int CID_GET_SERVICE_ID = 1806281;
	  private int CID_GET_SERVICE_TYPE = 1806282;
	  private int CID_SET_SERVICE_TYPE = 1807041;
	  private int CID_GET_SERVICE_DESC = 1806283;
	  private int CID_SET_SERVICE_DESC = 1806284;
	  private String KEY_GET_SERVICE_ID_RESULT_ID ="id";
	  private String KEY_GET_SERVICE_TYPE_RESULT_TYPE ="type";
	  private String KEY_SET_SERVICEE_TYPE_PARAM_TYPE ="type";
	  private String KEY_GET_SERVICE_DESC_RESULT_DESC ="desc";
	  private String KEY_SET_SERVICE_DESC_PARAM_DESC ="desc";
	    
	  /**
	   * Comes from nativeInit(); the protected long constructor leaves it at its default zero, and
	   * then finalize() skips disposal.
	   */
	  protected long nativePtr;
	  
	  public Service(){nativePtr=nativeInit();}
	  
	  protected Service(long ptr){}
	  
      private native long nativeInit();
      
      protected void finalize()
      {
          if(nativePtr!=0)
              nativeDispose(nativePtr);
          nativePtr=0;
      }
      private native void nativeDispose(long ptr);
      
      private native boolean nativeCommand(int cid, GarreTixDictionary cmd, GarreTixDictionary data);
      /**
       * Passes any command id straight to native code; its boolean decides whether the getters
       * trust data to hold a result.
       */
      public boolean command(int cid, GarreTixDictionary cmd, GarreTixDictionary data)
      {
          return nativeCommand(cid, cmd, data);
      }
      
      public int getServiceId()
      {
          GarreTixDictionary cmd=new GarreTixDictionary();
          GarreTixDictionary data=new GarreTixDictionary();
          int result = 0;
          if( command( CID_GET_SERVICE_ID, cmd, data ))
          {
              result = data.getInt32(KEY_GET_SERVICE_ID_RESULT_ID);
          }
          // Both dictionaries are released whether or not the command succeeded, freeing their
          // native memory without waiting for finalize().
          cmd.release();
          data.release();
          return result;
      }
      public String getServiceType()
      {
          GarreTixDictionary cmd=new GarreTixDictionary();
          GarreTixDictionary data=new GarreTixDictionary();
          String result = "Unknown";
          if( command( CID_GET_SERVICE_TYPE, cmd, data ))
          {
              result = data.getString(KEY_GET_SERVICE_TYPE_RESULT_TYPE);
          }
          cmd.release();
          data.release();
          return result;
      }
      
      public void setServiceType(String value)
      {
          GarreTixDictionary cmd=new GarreTixDictionary();
          GarreTixDictionary data=new GarreTixDictionary();
          cmd.setString(KEY_SET_SERVICEE_TYPE_PARAM_TYPE, value);
          // The setters ignore the command's result, so a failed set goes unreported.
          command( CID_SET_SERVICE_TYPE, cmd, data );
          cmd.release();
          data.release();
      }
      public String getServiceDesc()
      {
          GarreTixDictionary cmd=new GarreTixDictionary();
          GarreTixDictionary data=new GarreTixDictionary();
          String result = "";
          if( command( CID_GET_SERVICE_DESC, cmd, data ))
          {
              result = data.getString(KEY_GET_SERVICE_DESC_RESULT_DESC);
          }
          cmd.release();
          data.release();
          return result;
      }
      public void setServiceDesc(String value)
      {
          GarreTixDictionary cmd=new GarreTixDictionary();
          GarreTixDictionary data=new GarreTixDictionary();
          cmd.setString(KEY_SET_SERVICE_DESC_PARAM_DESC, value);
          command( CID_SET_SERVICE_DESC, cmd, data );
          cmd.release();
          data.release();
      }
};
