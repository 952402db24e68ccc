/*
 * Holds one public static int field, resourceId, which any code may reassign.
 */
package app.ids;

public abstract class ResourceIds {
    public static int resourceId = 2131820577;
}
