/*
 * Java face of a native key-value dictionary with string keys and values typed as 32-bit int,
 * string, float or BufferVariant. Each public method forwards mNativePtr to a static native
 * function. The is* methods report a key's type so callers can pick the matching getter. Iteration
 * keeps its state on the native side: call loopReset() first, then loopNextKey() repeatedly.
 * release() or finalize() frees the native object and leaves the handle at zero.
 */
package cn.garretix;

public class GarreTixDictionary {
    /**
     * Set once by the constructor from nativeCreate(); the accessors pass it on without checking
     * it for zero.
     */
    private long mNativePtr = 0;
    private String TAG = "GarreTix";
    public GarreTixDictionary()
    {
        mNativePtr = this.nativeCreate();
    }
    private native long nativeCreate();
    private native void nativeDestroy(long nativePtr);

    protected void finalize()
    {
        if(mNativePtr!=0)
            this.nativeDestroy(mNativePtr);
        // Zeroing after destroying means a later release() or finalize() on the same object skips
        // nativeDestroy.
        mNativePtr = 0;
    }
    public void release()
    {
        if(mNativePtr!=0)
            this.nativeDestroy(mNativePtr);
        mNativePtr = 0;
    }
    public int size()
    {
        return this.nativeSize(this.mNativePtr);
    }
    private native static int nativeSize(long nativePtr);
    /**
     * Resets the native key cursor; call it before the first loopNextKey() so iteration starts
     * from a known position.
     */
    public void loopReset()
    {
        this.nativeLoopReset(this.mNativePtr);
    }
    private native static void nativeLoopReset(long nativePtr);
    /**
     * Returns the key at the native cursor; the Java side keeps no count, so bound the loop with
     * size().
     */
    public String loopNextKey()
    {
        return this.nativeLoopNextKey(this.mNativePtr);
    }
    private native static String nativeLoopNextKey(long nativePtr);
    public void setInt32(String key,int value)
    {
        this.nativeSetInt32(this.mNativePtr,key,value);
    }
    private native static void nativeSetInt32(long nativePtr,String key,int value);
    public int getInt32(String key)
    {
        return this.nativeGetInt32(mNativePtr,key);
    }
    private native static int nativeGetInt32(long nativePtr,String key);
    public boolean isInt32(String key)
    {
        return this.nativeIsInt32(mNativePtr,key);
    }
    private native static boolean nativeIsInt32(long nativePtr,String key);
    public void setString(String key,String value)
    {
        this.nativeSetString(mNativePtr,key,value);
    }
    private native static void nativeSetString(long nativePtr,String key,String value);
    public String getString(String key)
    {
        return this.nativeGetString(mNativePtr,key);
    }
    private native static String nativeGetString(long nativePtr,String key);
    public boolean isString(String key)
    {
        return this.nativeIsString(mNativePtr,key);
    }
    private native static boolean nativeIsString(long nativePtr,String key);
    public void setFloat(String key,float value)
    {
        this.nativeSetFloat(mNativePtr,key,value);
    }
    private native static void nativeSetFloat(long nativePtr,String key,float value);
    public float getFloat(String key)
    {
        return this.nativeGetFloat(mNativePtr,key);
    }
    private native static float nativeGetFloat(long nativePtr,String key);
    public boolean isFloat(String key)
    {
        return this.nativeIsFloat(mNativePtr,key);
    }
    private native static boolean nativeIsFloat(long nativePtr,String key);
    /**
     * Hands the Java BufferVariant object itself to native code, not a copy of its bytes.
     */
    public void setBufferVariant(String key,BufferVariant value)
    {
        this.nativeSetBufferVariant(mNativePtr,key,value);
    }
    private native static void nativeSetBufferVariant(long nativePtr,String key,BufferVariant value);
    public BufferVariant getBufferVariant(String key)
    {
        return this.nativeGetBufferVariant(mNativePtr,key);
    }
    private native static BufferVariant nativeGetBufferVariant(long nativePtr,String key);
    public boolean isBufferVariant(String key)
    {
        return this.nativeIsBufferVariant(mNativePtr,key);
    }
    private native static boolean nativeIsBufferVariant(long nativePtr,String key);
}
