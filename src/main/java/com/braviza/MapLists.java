/*
 * Public fields hold one map point parsed from server JSON.
 */
package com.braviza;

public class MapLists {

    public String name,address,data,info,lat,lng;
    public int color,active;

    public MapLists() {

    }

}
