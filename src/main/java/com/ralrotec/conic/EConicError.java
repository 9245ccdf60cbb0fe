/*
 * Status codes for a Conic, each paired with an int code that its constructor records in a shared
 * map.
 */
package com.ralrotec.conic;

public enum EConicError
{
    /// Everything is ok
    EConic_OK(0),
    /// The algebraic structure is not initialized
    EConic_NOT_INITIALIZED(1),
    /// Mathematics errors
    EConic_MATHERROR(2),
    /// Verify error
    EConic_VERIFY_ERROR(3),
    EConic_MATHERROR_SPPOINT(4);

    private int intValue;
    private static java.util.HashMap<Integer, EConicError> lookup;

    private EConicError(int value)
    {
        intValue = value;
        getLookup().put(value, this);
    }

    /**
     * Built on first use because the constructors run before later static initializers; lookup has
     * no initializer, so the entries survive.
     */
    private static java.util.HashMap<Integer, EConicError> getLookup()
    {
        if (lookup == null)
        {
            synchronized (EConicError.class)
            {
                if (lookup == null)
                {
                    lookup = new java.util.HashMap<Integer, EConicError>();
                }
            }
        }
        return lookup;
    }
}
