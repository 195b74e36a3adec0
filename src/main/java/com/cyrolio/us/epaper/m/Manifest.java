/*
 * Holds this app's C2D_MESSAGE permission name, used with GCM messaging.
 */
package com.cyrolio.us.epaper.m;

public final class Manifest 
{
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.cyrolio.us.epaper.m.permission.C2D_MESSAGE";
    }
    
}
