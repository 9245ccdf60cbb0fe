package com.ralrotec.conic;

//-----------------------------------------------------------------------------
/// A special point on a conic.
public class SpecialPoint implements Cloneable
{
    /// x-coordinate of the point
    public double x;
    /// y-coordinate of the point
    public double y;
    /// Type of special point
    public SPECIAL_POINT_TYPE type;

    @Override
    public SpecialPoint clone()
    {
        SpecialPoint result = null;
        try
        {
            // If super.clone fails, a fresh instance is used instead. The fields are copied
            // explicitly so both paths give the same result.
            result = (SpecialPoint) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        if(result == null)
            result = new SpecialPoint();
        result.x = this.x;
        result.y = this.y;
        result.type = this.type;
        return result;
    }
}
