/*
 * Wraps a native buffer handle. A constructor passes a region of a Java byte array to native code
 * under a ParamOption, data() reads the bytes back through the stored handle, and release() or
 * finalize() frees that handle.
 */
package cn.garretix;

public class BufferVariant {
    public static enum ParamOption
    {
        /**
         * getValue() passes these ids to nativeCreateFromByteArray as plain ints, so changing them
         * changes what native code receives.
         */
        Shareble (0), Transferred (1), DeepCopy (2);
        ParamOption(int id)
        {
            this.id = id;
        }
        private final int id;
        public int getValue()
        {
            return this.id;
        }
    };

    /**
     * Zero means no native object is held; release() and finalize() check it and zero it after
     * destroying, so the handle is destroyed only once.
     */
    private long mNativePtr = 0;
    private String TAG = "GarreTix";
    native private long nativeDestroy(long nativePtr);
    private BufferVariant()
    {
    }
    private BufferVariant(BufferVariantType type,ParamOption option) throws Exception
    {
        throw new Exception("Not Implemented");
    }
    public BufferVariant(byte []data,int offset,BufferVariantType type,ParamOption option)
    {
        this.mNativePtr = nativeCreateFromByteArray(data,offset,type.getValue(),option.getValue());
    }
    public BufferVariant(byte []data,int offset,BufferVariantType type)
    {
        // Transferred is the default option when the caller gives none.
        this(data,offset,type,ParamOption.Transferred);
    }
    native private long nativeCreateFromByteArray(byte []data,int offset,int type,int option);
    native private byte[] nativeGetByteArrayFormBufferVariant(long nativePtr);
    public byte[] data()
    {
        return this.nativeGetByteArrayFormBufferVariant(mNativePtr);
    }
    protected void finalize()
    {
        if(0!=mNativePtr){
            android.util.Log.i(TAG,"better release BufferVariant!");
            this.nativeDestroy(this.mNativePtr);
            this.mNativePtr = 0;
        }
    }
    public void release()
    {
        if(0!=mNativePtr){
            this.nativeDestroy(this.mNativePtr);
            this.mNativePtr = 0;
        }
    }
};
