/*
 * Parses a time-step code such as "30S", "5M" or "2H" into a unit and a count, checks the count
 * against that unit's range, and turns it back into text or into seconds. All checks happen in the
 * constructor.
 */
package com.fenletix.commons.oath.ocra;

import com.fenletix.commons.oath.OATHException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeStep {

	/**
	 * The whole input must match, so "30s" and "100S" are rejected, while "05S" is accepted and
	 * printed back as "5S".
	 */
	private static final Pattern PATTERN = Pattern.compile("(\\d{1,2})([SMH])"); // Seconds, Minutes or Hours
	private static final int GROUP_TYPE = 2;
	private static final int GROUP_VALUE = 1;

	public enum Type {
		S,M,H
	}
	private final Type type;
	private final int value;

	public TimeStep(String input){
		if(input == null || input.equals("")) throw new OATHException("TimeStep must not be empty ot null");
		Matcher m = PATTERN.matcher(input);
		if(!m.matches()) throw new OATHException("Invalid TimeStep: %s", input);
		value = Integer.parseInt(m.group(GROUP_VALUE));
		type = Type.valueOf(m.group(GROUP_TYPE));

		// Seconds and minutes accept 1 to 59 and hours accept 0 to 48, so "0H" is valid and gives
		// zero seconds.
		if(type == Type.S){
			if(value < 1 || value > 59) throw new OATHException("Invalid TimeStep: %s", input);
		} else if(type == Type.M){
			if(value < 1 || value > 59) throw new OATHException("Invalid TimeStep: %s", input);
		} else if(type == Type.H){
			if(value < 0 || value > 48) throw new OATHException("Invalid TimeStep: %s", input);
		}
	}

	@Override
	public String toString() {
		return String.format("%d%s", value, type.toString());
	}

	/**
	 * For example, "2H" gives 2*60*60 = 7200 seconds.
	 */
	public int getSeconds(){
		if(type == Type.S)
			return value;
		else if(type == Type.M)
			return (value * 60);
		else if(type == Type.H)
			return (value * 60 * 60);
		else
			return 0;
	}

}
