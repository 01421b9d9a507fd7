/*
 * Article subclass that adds no fields, only its own serialVersionUID.
 */
package com.valvaren.leader.obj;

public class Note extends Article
{
	private static final long serialVersionUID = -645790233123746939L;
	
}
