/*
 * Serializable type with no fields, only a fixed serialVersionUID.
 */
package com.valvaren.leader.obj;

import java.io.Serializable;

public class ClubBrief   implements Serializable
{
	private static final long serialVersionUID = -26559756691017L;
}
