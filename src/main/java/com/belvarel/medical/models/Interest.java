/*
 * Data holder for one selectable interest; toString shows its name.
 */
package com.belvarel.medical.models;

public class Interest {

	public String id;
	public String name;
	public String type;
	public String sequence;
	public boolean isSelected = false;

	@Override
	public String toString() {
		return name;
	}
}
