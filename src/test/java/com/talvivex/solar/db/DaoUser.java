/*
 * Mutable bean for one user row holding id, name and age; the two-argument constructor leaves age
 * null, and boxed types let absent columns stay null.
 */
package com.talvivex.solar.db;

/**
 * Row of dao_user, the domain of the cached DAO tests.
 */
public class DaoUser {
	private Integer id;
	private String name;
	private Integer age;

	public DaoUser() {
	}

	public DaoUser(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}
}
