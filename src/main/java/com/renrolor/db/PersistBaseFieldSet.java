package com.renrolor.db;

/**
 * One column of a generated prepared statement: the value, its type
 * ("String", "Boolean", "Integer", "Double", "Date") and the operator of the
 * where clause.
 */
public class PersistBaseFieldSet {

	private Object value;
	private String type;
	private String operator;

	public PersistBaseFieldSet(Object value, String type, String operator) {
		this.value = value;
		this.type = type;
		this.operator = operator;
	}

	public Object getValue() {
		return value;
	}

	public String getType() {
		return type;
	}

	public String getOperator() {
		return operator;
	}

	@Override
	public String toString() {
		return type + " " + operator + " " + value;
	}

}
