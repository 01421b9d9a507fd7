/*
 * Plain wrapper holding a list of NewClubData media items.
 */
package com.valvaren.leader.obj;

import java.util.List;

public class NewClubMedia {
    public List<NewClubData> medias;
}
