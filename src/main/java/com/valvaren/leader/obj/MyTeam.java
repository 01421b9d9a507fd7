/*
 * Plain record of a friend's id, name and icon, plus a completion flag.
 */
package com.valvaren.leader.obj;

public class MyTeam {

    public boolean isComplete;
    public String friendName;
    public String friendIcon;
    public String friendId;
}
