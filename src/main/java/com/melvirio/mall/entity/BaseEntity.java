package com.melvirio.mall.entity;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Base of the entities. toString gives the object as Gson JSON, which Gson can read back.
 */
public class BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

}
