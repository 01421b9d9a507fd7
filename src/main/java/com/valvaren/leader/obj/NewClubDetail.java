/*
 * Plain club header with a name, a brief and an ads image URL.
 */
package com.valvaren.leader.obj;

public class NewClubDetail  {

    public String name;
    public String brief;
    public String adsImageUrl;


}
