package modules.units.converter;

import android.content.Context;

/**
 * Holds the context the unit converter opens its data with; MainActivity sets it at start.
 */
public class CoreOwner {
    public static Context context;
}
